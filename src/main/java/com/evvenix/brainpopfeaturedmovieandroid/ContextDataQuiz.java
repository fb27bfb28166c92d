package com.evvenix.brainpopfeaturedmovieandroid;

public class ContextDataQuiz extends ContextDataItem
{
	QuizState state;
	
	ContextDataQuiz(String screen, Item item)
	{
		// Entries made by this constructor are never featured and keep no unit or subject.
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
		QuizManager.getInstance().state.copyTo(state);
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
