package com.evvenix.brainpopfeaturedmovieandroid;

public class ContextDataQuiz extends ContextDataItem
{
	QuizState state;
	
	ContextDataQuiz(String screen, Item item)
	{
		// Quiz entries are never featured and never keep a unit or subject.
		super(screen, item, false, false);

		state = new QuizState();
	}
	
	ContextDataQuiz(ContextDataItem d)
	{
		super(d);
		
		// The quiz state starts fresh rather than being copied from d.
		state = new QuizState();
	}	
	
	public void setCurrentQuizState()
	{
		QuizManager.getInstance().state.clone(state);
	}
	
	public void updateCurrentQuizState()
	{
		QuizManager.getInstance().state.set(state);
	}
	
	@Override
	public void log()
	{
		super.log();
	}	
}
