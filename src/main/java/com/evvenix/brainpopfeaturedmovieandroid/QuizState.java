/*
 * Tracks quiz progress: the current question index, whether the current question has had a wrong
 * attempt, and a right flag per question. A question counts as right only when its first attempt
 * is correct, and the score counts those flags over the topic's questions.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import java.util.ArrayList;

public class QuizState {
	public int currentQuestion=0;
	public boolean answeredWrong=false;
	public class Answer{
		public boolean right=false;
		Answer(){}
	}
	public ArrayList<Answer> answers;
	QuizState(){
		currentQuestion=0;
		answeredWrong=false;
		fillAnswers();
	}
	public void set(QuizState state){
		fillAnswers();
		int cnt=ContentManager.getInstance().content.currentTopic.quiz.questions.size();
		for(int i=0;i<cnt;i++){
			answers.get(i).right=state.answers.get(i).right;
			currentQuestion=state.currentQuestion;
			answeredWrong=state.answeredWrong;
		}
	}
	public void copyTo(QuizState state){
		int cnt=0;
		if(answers!=null)cnt=answers.size();
		state.fillAnswers();
		for(int i=0;i<cnt;i++){
			state.answers.get(i).right=answers.get(i).right;
			state.currentQuestion=currentQuestion;
			state.answeredWrong=answeredWrong;
		}
	}
	/**
	 * Always creates ten fresh slots, so question indexes of 10 or more have no slot.
	 */
	public void fillAnswers(){
		if(answers!=null && answers.size()>0){
			answers.clear();
		}
		answers=new ArrayList<Answer>();
		for(int i=0;i<10;i++){
			answers.add(new Answer());
		}
	}
	public boolean answer(int answer){
		Content.Topic c=ContentManager.getInstance().content.currentTopic;
		Content.Question q=c.quiz.questions.get(currentQuestion);
		// Wrong then right leaves the flag false and clears answeredWrong for the next question;
		// right on the first try sets it true.
		if(q.answerIndex==answer){
			if(answeredWrong)answers.get(currentQuestion).right=false;
			else answers.get(currentQuestion).right=true;
			answeredWrong=false;
			
			return true;
		}
		answers.get(currentQuestion).right=false;
		answeredWrong=true;

		return false;
	}
	public void reset(){
		if(answers!=null)answers.clear();
		fillAnswers();
		currentQuestion=0;
		answeredWrong=false;
	}
	/**
	 * Counts the right flags among the first n slots, where n is the current topic's question
	 * count.
	 */
	public int calculateScore(){
		int score=0;
		int cnt=ContentManager.getInstance().content.currentTopic.quiz.questions.size();
		for(int j=0;j<cnt;j++){
			if(answers.get(j).right)score++;
		}
		return score;
	}
}
