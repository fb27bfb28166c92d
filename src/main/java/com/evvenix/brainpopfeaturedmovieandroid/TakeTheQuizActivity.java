/*
 * Shows a quiz for the current history item, which is cast to ContextDataQuiz. It sets the header
 * and four navigation buttons according to login state, then gives QuizManager the content view
 * and an answer listener. Leaving is allowed only before or after the questions. getInitialDelay
 * and localTest drive automatic answering.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

public class TakeTheQuizActivity extends EvveNixActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ContextDataQuiz data = (ContextDataQuiz) HistoryManager.getInstance().getCurrentItem();
        // The featured flag picks the header key.
        setHeader(data.isFeatured ? "featured_quiz" : "take_the_quiz");
        
        if (ProfileManager.getInstance().loggedIn) {
        	setButton(0, "main_menu");
        	setButton(1, "play_the_movie");
        	setButton(2, "related_movies");
        	setButton(3, "search");
        } else {
        	setButton(0, "main_menu");
        	setButton(1, "play_the_movie");
        	setButton(2, "browse_movies");
        	setButton(3, "search");
        }

        loadContent(R.id.takethequiz_layout, R.layout.takethequiz_layout);
       	Global.getBreadCrumbTrail(R.id.takethequiz_breadcrumb, this);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each view's tag holds an integer, and halving it maps pairs of views to one
				// answer. For example, tags 4 and 5 both answer 2.
				int i = Integer.parseInt(v.getTag().toString());
				QuizManager.getInstance().answer(i / 2);
			}
		};

		RelativeLayout r = (RelativeLayout) findViewById(R.id.takethequiz_content);
		QuizManager.getInstance().reset(this, r, listener);
    	QuizManager.getInstance().setQuizScreen();
    	
    	Global.trackPage("quiz");
	}
	
	@Override
	public void saveScreenState() {
		//Nothing to save
	}

	@Override
	protected void onStop() {
        super.onStop();
        
        // Animations are released only when the screen is really closing, not when it is merely
        // hidden.
        if (this.isFinishing()) {
        	QuizManager.getInstance().releaseAnimations();
        }
	}

	@Override
	public void tryingLeave() {	}
	
	@Override
	public void cancelLeave() { }
	
	@Override
	public boolean canLeave() {
		// Returns true only when currentQuestion is 0 or 10.
		return (QuizManager.getInstance().state.currentQuestion == 0 || QuizManager.getInstance().state.currentQuestion == 10);
	}
	
	@Override
	public String leaveTitle() {
		return Global.getStr("confirm_exit_quiz_title");
	}
	
	@Override
	public String leaveDescription() {
		return Global.getStr("confirm_exit_quiz_message");
	}
	
	@Override
	public int getInitialDelay() {
		// For a non-negative random value this gives 5000 to 9950 ms. For example, 237 gives 37*50
		// + 5000 = 6850.
		return 5000 + ((Global.getRndInt() % 100) * 50);
	}
	
	@Override
	public int localTest() {
		int answer = Global.getRndInt() % 4;
		int timedelay = 0;
		
		// On the last question the test jumps to high scores under a fixed name. On any other
		// question it picks a random answer from 0 to 3 and waits delay(7000).
		if (QuizManager.getInstance().state.currentQuestion == ContentManager.getInstance().content.currentTopic.quiz.questions.size() - 1) {
			QuizManager.getInstance().gotoHighScores("MOBY");
		} else {
			QuizManager.getInstance().answer(answer);
			timedelay = delay(7000);
		}
		
		return timedelay;
	}
}
