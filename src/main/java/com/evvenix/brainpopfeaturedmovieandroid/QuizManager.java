/*
 * Runs the quiz screens inside one shared layout. setQuizScreen builds the current question with
 * lettered answer badges, touch areas and staggered pop-in animations, and a touch released over
 * an answer calls answer, which scores it through the shared QuizState and plays a right or wrong
 * frame animation. A staged Handler callback then shrinks the screen and either advances to the
 * next question or just removes the animation so the same question can be tried again. After the
 * last question endQuizScreen shows the score and a name field, and gotoHighScores stores the
 * score and navigates on. reset must run first to supply the context, the container and a cleared
 * state, and the activity's blockEvents flag is raised during transitions and lowered when each
 * one finishes.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("NewApi")
public class QuizManager {
	/**
	 * Container that every quiz view is added to and cleared from; it is supplied by reset.
	 */
	public RelativeLayout r;
	/**
	 * Must be an EvveNixActivity, since several methods cast it to reach blockEvents.
	 */
	public Context context;
	/**
	 * Replaced by a new Handler on every showAnimation call; the staged callback reposts itself on
	 * it.
	 */
	public Handler delay;
	public OnClickListener listener;
	QuizManager(){}
	
	private static QuizManager instance=null;
	/**
	 * Lazily creates one shared instance; standardQuizButton reaches the quiz through it rather
	 * than through a held reference.
	 */
	public static QuizManager getInstance(){
		if(instance==null)instance=new QuizManager();
		return instance;
	}
	
	/**
	 * Progress and per-question results; reset clears this object instead of replacing it.
	 */
	QuizState state=new QuizState();
	
	/**
	 * Must run before any screen is built, since the other methods read context and r without
	 * checks. Clearing the state restarts the quiz at question 0.
	 */
	public void reset(Context c,RelativeLayout r,OnClickListener listener){
		context=c;
		this.r=r;
		this.listener=listener;
		state.reset();
	}

	/**
	 * Indexes the current topic's questions by state.currentQuestion, so that index must stay
	 * below the question count; setQuizScreen checks for the end before calling this.
	 */
	public Content.Question getCurrentQuestion(){
		Content.Topic c=ContentManager.getInstance().content.currentTopic;
		return c.quiz.questions.get(state.currentQuestion);
	}
	
	/**
	 * The state records the result before either animation starts.
	 */
	public void answer(int answer){
		if(state.answer(answer))showRightAnimation();
		else showWrongAnimation();
	}

	/**
	 * Blocks activity events until the staged sequence started by showAnimation builds the next
	 * screen.
	 */
	public void showRightAnimation(){
		((EvveNixActivity)context).blockEvents=true;
		showAnimation("right");
	}
	
	/**
	 * Events stay blocked until removeMoby lowers the flag after the wrong animation.
	 */
	public void showWrongAnimation(){
		((EvveNixActivity)context).blockEvents=true;
		showAnimation("wrong");
	}
	
	/**
	 * Frame animations are built on first use and cached until releaseAnimations frees their
	 * bitmaps.
	 */
	private AnimationDrawable wrong;
	private AnimationDrawable right;
	/**
	 * The most recently shown animation view; releaseAnimations removes only this one.
	 */
	private ImageView anim;
	
	/**
	 * Removes the animation view, recycles every bitmap frame and detaches callbacks, then nulls
	 * both fields so the next showAnimation rebuilds them from resources.
	 */
	public void releaseAnimations(){
		r.removeView(anim);
		Drawable d;
		if(wrong!=null){
			
			for(int i=0;i<wrong.getNumberOfFrames();i++){
				d=wrong.getFrame(i);
				if(d instanceof BitmapDrawable)((BitmapDrawable)d).getBitmap().recycle();
				d.setCallback(null);
			}
			wrong.setCallback(null);
			wrong=null;
		}
		if(right!=null){
			for(int i=0;i<right.getNumberOfFrames();i++){
				d=right.getFrame(i);
				if(d instanceof BitmapDrawable)((BitmapDrawable)d).getBitmap().recycle();
				d.setCallback(null);
			}
			right.setCallback(null);
			right=null;
		}
		if(Global.MANUAL_GC)System.gc();
	}
	
	public void showAnimation(final String type){
		AnimationDrawable frameAnimation;
		if(type.equals("right")){
			// Six frames (i = 1 to 6) at 80 ms each give a 480 ms loop; resource names carry the
			// language prefix, so each language needs its own frames.
			if(right==null){
				right = new AnimationDrawable();
				for(int i=1;i<7;i++){
					String resName=Global.language+"_right_"+i;
					BitmapDrawable frame=new BitmapDrawable(context.getResources(),Global.getScaledBitmap(context, resName,400,400));
					right.addFrame(frame, 80);
				}
				right.setOneShot(false);
			}
			frameAnimation=right;
		}
		else{
			// Three frames at 120 ms each give a 360 ms loop.
			if(wrong==null){
				wrong = new AnimationDrawable();
				for(int i=1;i<4;i++){
					String resName=Global.language+"_wrong_"+i;
					BitmapDrawable frame=new BitmapDrawable(context.getResources(),Global.getScaledBitmap(context, resName,400,400));
					wrong.addFrame(frame, 120);
				}
				wrong.setOneShot(false);
			}
			frameAnimation=wrong;
		}
			
		// A running AnimationDrawable ignores start, so stopping the cached one lets the start
		// below replay it.
		frameAnimation.stop();
		anim=new ImageView(context);
		// The view is 400 by 400 at (100,100); the getPx(200) pivot below is the centre of that
		// size, so the pop-in grows from the middle.
		Global.setPosition(anim, 100, 100, 400, 400);
		anim.setBackgroundDrawable(frameAnimation);
		
		// Grows from 0 to full size over 600 ms with an overshoot, and fillAfter holds the full
		// size afterwards.
		ScaleAnimation s=new ScaleAnimation(0.0f,1.0f,0.0f,1.0f,Global.getPx(200),Global.getPx(200));
		s.setInterpolator(new OvershootInterpolator());
		s.setFillAfter(true);
		s.setStartTime(0);
		s.setDuration(600);
		
		anim.startAnimation(s);
		r.addView(anim);
		// emptyScreenAnimated and removeMoby find this view again by this tag.
		anim.setTag("animation");
		frameAnimation.start();
		
		

		// Three passes on the same Handler. Pass 0 (after 125 ms) plays the sound and waits 1500
		// ms; pass 1 shrinks the screen and waits 1000 ms for right or 400 ms for wrong; pass 2
		// builds the next question or, for wrong, removes the animation. A right answer therefore
		// reaches the next screen about 2625 ms after the touch, and a wrong one is cleared after
		// about 2025 ms.
		Runnable stages=new Runnable(){
			public int stage=0;
			@Override
			public void run() {
				if(stage==1){
					emptyScreenAnimated(type);
					if(type.equals("right"))delay.postDelayed(this, 1000);
					else delay.postDelayed(this, 400);
					stage++;
				}
				else if(stage==2){
					if(type.equals("right")){
						// Advancing first makes setQuizScreen build the next question or, past the
						// last one, the end screen.
						state.currentQuestion++;
						right.stop();
						setQuizScreen();
						if(Global.memoryClass<64){
						}
					}
					else {
						wrong.stop();
						removeMoby();
						if(Global.memoryClass<64){
						}
					}
					// Drops any pending repost so the sequence ends here.
					delay.removeCallbacks(this);
				}
				else{
					stage++;
					if(type.equals("wrong"))Global.getInstance().playWrong();
					else Global.getInstance().playRight();
					
					delay.postDelayed(this, 1500);
				}
				
			}
		};
		// A Handler created this way binds to the calling thread's looper, so showAnimation must
		// be called on the UI thread.
		delay=new Handler();
		delay.postDelayed(stages,125);
	}
	/**
	 * Ends the wrong-answer sequence by lowering the event block and removing the animation view
	 * by its tag, leaving the question on screen.
	 */
	public void removeMoby(){
		((EvveNixActivity)context).blockEvents=false;
		r.removeView(r.findViewWithTag("animation"));
	}
	/**
	 * Shrinks the animation view and, for a right answer, every answer view, finding them by the
	 * tags setQuizScreen gave them.
	 */
	public void emptyScreenAnimated(String type){
		//Empty the screen.
		ScaleAnimation s=new ScaleAnimation(1.0f,0.0f,1.0f,0.0f,Global.getPx(200),Global.getPx(200));
		s.setFillAfter(true);
		s.setStartTime(0);
		s.setStartOffset(0);
		s.setDuration(500);
		r.findViewWithTag("animation").startAnimation(s);
		
		// For a wrong answer the answers stay, because the same question remains.
		if(!type.equals("wrong")){
			Content.Question q=getCurrentQuestion();
			// Walks tags from 2n-1 down to 0 with growing offsets, which reverses the pop-in
			// order: with four answers tag 7 starts at 125 ms and tag 0 at 1000 ms.
			for(int i=q.answers.size()*2-1;i>-1;i--){
				s=new ScaleAnimation(1.0f,0.0f,1.0f,0.0f);
				s.setFillAfter(true);
				s.setStartTime(0);
				s.setStartOffset((q.answers.size()*2-i)*125);
				s.setDuration(250);
				r.findViewWithTag(""+i).startAnimation(s);
			}
				
		}
	}
	/**
	 * Replaces the quiz with the score, a name field and a tappable label; the keyboard's action
	 * key and the label both submit the typed name to gotoHighScores.
	 */
	public void endQuizScreen(){
		r.removeAllViews();
		//Congratulations
		ImageView congrats=new ImageView(context);
		Global.setPosition(congrats,32,32,536,46);
		congrats.setImageResource(Global.getLanguageDrawable("congratulations"));
		
		//Score
		int score=state.calculateScore();
		int totalq=ContentManager.getInstance().content.currentTopic.quiz.questions.size();
		// The percentage is truncated: 2 of 3 gives 66.66…, stored as 66. An empty quiz gives
		// 0.0/0, which is NaN and casts to 0.
		int percent=(int)(100.0*score/totalq);
		
		r.addView(congrats);
		TextView t=new TextView(context);
		LinearLayout box=Global.getTextBox(context, 0,116,600,80,t);
		t.setGravity(Gravity.CENTER);
		t.setText(String.format(Global.getStr("quiz_score_message"), score,totalq,percent));
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getPx(35));
		t.setTypeface(Global.interstate_black, Typeface.NORMAL);
		t.setTextColor(EvveNixApp.getContext().getResources().getColor(R.color.black));
		
		r.addView(box);
		//Text input
		
		final EditText te = new EditText(context);
		LinearLayout nameBox=Global.getTextBox(context,143,222,312,55,te);
		te.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getPx(20));
		te.setTextColor(EvveNixApp.getContext().getResources().getColor(R.color.black));
		
		r.addView(nameBox);
		te.setImeOptions(EditorInfo.IME_ACTION_GO);
		// The visible-password variation plus the no-suggestions flag request a plain keyboard
		// without word suggestions.
		te.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		te.setClickable(true);
		te.setFocusable(true);
		te.requestFocus();
		InputMethodManager imm = (InputMethodManager) EvveNixApp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(te, InputMethodManager.SHOW_IMPLICIT);
		te.setOnEditorActionListener(new EditText.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Only an accompanying key event with ACTION_DOWN submits; an action reported with
		        // a null event is ignored, and returning false leaves the default handling in
		        // place.
		        if ((event != null && (event.getAction() == KeyEvent.ACTION_DOWN))) {
		        	Global.getInstance().playClick();
		            gotoHighScores(te.getText().toString());
		        }
		        return false;
			}
		});
		
		//Enter your name
		
		TextView label=new TextView(context);
		LinearLayout labelBox=Global.getTextBox(context, 0,298, 600,30, label);
		label.setGravity(Gravity.CENTER);
		label.setText(Global.getStr("quiz_enter_your_name"));
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getPx(25));
		label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		label.setTextColor(EvveNixApp.getContext().getResources().getColor(R.color.black));
		label.setClickable(true);
		r.addView(labelBox);
		//Add a hitbox to the label
		final ImageView hitbox=new ImageView(context);
		// An invisible 200 by 40 view over the middle of the label row turns the label into a
		// submit button.
		Global.setPosition(hitbox, 200, 298, 200, 40);
		r.addView(hitbox);
		hitbox.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Global.getInstance().playClick();
            	gotoHighScores(te.getText().toString());
			}
		});
		
		
		((EvveNixActivity)context).blockEvents=false;
	}
	/**
	 * Saves the name, the item the quiz belongs to and the score, then moves to the score list.
	 * For a featured quiz, the item is built from the featured topic's title and icon URL instead
	 * of taken from the history entry.
	 */
	public void gotoHighScores(String name){
		ContextDataItem data=(ContextDataItem)HistoryManager.getInstance().getCurrentItem();
		Item item=data.item;
		if(data.isFeatured){
			item=new Item(ContentManager.getInstance().content.featuredTopic.title,ContentManager.getInstance().content.featuredTopic.iconUrl,null);
		}
		HighScoreManager.getInstance().addScore(new HighScoreManager.HighScore(name,item,state.calculateScore()));
		
		
		// The current history entry is overwritten rather than a new one pushed, and the index is
		// stepped back one before goForward is called.
		HistoryManager.getInstance().replaceCurrentHistoryWith(new ContextData("see_your_scores"));
		HistoryManager.getInstance().historyIndex--;
		ScreenManager.getInstance().goForward(context);
	}
	/**
	 * Builds one question screen from state.currentQuestion, or the end screen once that index
	 * equals the question count. Answer m's lettered badge is tagged 2m and its text or icon 2m+1,
	 * which emptyScreenAnimated relies on. Events stay blocked for 1000 ms while the staggered
	 * pop-ins run.
	 */
	public void setQuizScreen(){
		EvveNixActivity bp=(EvveNixActivity)context;
		bp.blockEvents=true;
		if(state.currentQuestion==ContentManager.getInstance().content.currentTopic.quiz.questions.size()){
			endQuizScreen();
			return;
		}
		int theId=0;
		r.removeAllViews();
		Content.Question q=getCurrentQuestion();
		// A non-empty icon on the first answer selects the 2 by 2 picture grid; otherwise answers
		// are stacked as text rows.
		if(!Global.isEmpty(q.answers.get(0).iconUrl)){
			for(int k=0;k<2;k++){
				for(int l=0;l<2;l++){
					// Row-major index: k = 1 and l = 1 give m = 3, answer d, with its icon at
					// (400,330).
					int m=k*2+l;
					// With fewer than four answers, the later grid cells stay empty.
					if(q.answers.size()>m){
						switch(m){
							case 0:
								theId=R.drawable.all_button_answer_a_normal;
								break;
							case 1:
								theId=R.drawable.all_button_answer_b_normal;
								break;
							case 2:
								theId=R.drawable.all_button_answer_c_normal;
								break;
							case 3:
								theId=R.drawable.all_button_answer_d_normal;
								break;
						}
						
						ImageView answerIcon=new ImageView(context);
						answerIcon.setTag(""+(m*2+1));
						answerIcon.setImageBitmap(ContentManager.getInstance().getBitmapForUrl(q.answers.get(m).iconUrl, context));
						answerIcon.setScaleType(ScaleType.FIT_XY);
						Global.setPosition(answerIcon, 120+l*280, 150+k*180, 160, 120);
						
						ScaleAnimation iconScale=new ScaleAnimation(0.0f,1.0f,0.0f,1.0f);
						iconScale.setFillAfter(true);
						iconScale.setStartTime(0);
						// Each icon pops in 100 ms after its badge, and each answer 250 ms after
						// the previous one: answer c's badge appears at 500 ms and its icon at 600
						// ms.
						iconScale.setStartOffset(100+m*2*125);
						iconScale.setDuration(250);
						answerIcon.startAnimation(iconScale);
						
						ImageView a=new ImageView(context);
						a.setBackgroundResource(theId);
						Global.setPosition(a, 20+l*280, 150+k*180, 90, 90);
						a.setTag(""+(m*2));
						standardQuizButton b=new standardQuizButton(context,a,m);
						Global.setPosition(b,20+l*280,140+k*180,270,140);
						b.setCenter();

						ScaleAnimation scale=new ScaleAnimation(0.0f,1.0f,0.0f,1.0f);
						scale.setFillAfter(true);
						scale.setStartTime(0);
						scale.setStartOffset(m*2*125);
						scale.setDuration(250);
						a.startAnimation(scale);
						
						// The touch area is added first so the icon and the badge are drawn above
						// it.
						r.addView(b);
						r.addView(answerIcon);
						r.addView(a);
					}
				}
			}
		}
		else{
			// Text rows are 100 px apart starting at y = 150, so answer c sits at y = 350 with its
			// badge at x = 30 and its text box at x = 140.
			for(int i=0;i<q.answers.size();i++){
				
				switch(i){
					case 0:
						theId=R.drawable.all_button_answer_a_normal;
						break;
					case 1:
						theId=R.drawable.all_button_answer_b_normal;
						break;
					case 2:
						theId=R.drawable.all_button_answer_c_normal;
						break;
					case 3:
						theId=R.drawable.all_button_answer_d_normal;
						break;
				}
	
				TextView t=new TextView(context);
				LinearLayout box=Global.getTextBox(context, 140,i*100+150,430,90,t);
				t.setText(q.answers.get(i).text);
				t.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getPx(20));
				t.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
				t.setTextColor(EvveNixApp.getContext().getResources().getColor(R.color.black));
				t.setTag(""+(i*2+1));
				
				ImageView a=new ImageView(context);
				a.setBackgroundResource(theId);
				Global.setPosition(a, 30, 150+i*100, 90, 90);
				a.setTag(""+(i*2));
	
				ScaleAnimation scale=new ScaleAnimation(0.0f,1.0f,0.0f,1.0f);
				scale.setFillAfter(true);
				scale.setStartTime(0);
				scale.setStartOffset(i*2*125);
				scale.setDuration(250);
				a.startAnimation(scale);
				
				ScaleAnimation textScale=new ScaleAnimation(0.0f,1.0f,0.0f,1.0f);
				textScale.setFillAfter(true);
				textScale.setStartTime(0);
				// An offset of (2i+1)*125 places each text between its own badge and the next
				// badge: answer b's badge appears at 250 ms and its text at 375 ms.
				textScale.setStartOffset((i*2+1)*125);
				textScale.setDuration(250);
				t.startAnimation(textScale);
	
				standardQuizButton b=new standardQuizButton(context,a,i);
				// The touch area spans the whole row, badge and text, 560 by 110 from x = 20.
				Global.setPosition(b, 20, 140+i*100, 560, 110);
				b.setCenter();
				r.addView(b);
				r.addView(box);
				r.addView(a);
			}
		}
		ImageView im=new ImageView(context);
		// The question number image is looked up by a one-based resource name, so question index 0
		// uses all_question_1.
		im.setBackgroundResource(Global.getResId("all_question_"+(state.currentQuestion+1),R.drawable.class));
		Global.setPosition(im, 35, 35, 80, 80);
		r.addView(im);
		
		TextView question=new TextView(context);
		int width=430;
		// With a question picture at x = 450, the text box narrows from 430 to 290 so it ends at x
		// = 430, left of the picture.
		if(!Global.isEmpty(q.iconUrl)){
			ImageView qim=new ImageView(context);
			Global.setPosition(qim, 450, 30, 120, 90);
			qim.setScaleType(ScaleType.FIT_XY);
			qim.setImageBitmap(ContentManager.getInstance().getBitmapForUrl(q.iconUrl, context));
			r.addView(qim);
			width=290;
		}
		LinearLayout box=Global.getTextBox(context, 140,5,width,142,question);
		question.setText(q.text);
		question.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getPx(20));
		question.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		question.setTextColor(EvveNixApp.getContext().getResources().getColor(R.color.black));
		r.addView(box);
		
		// Lifts the event block 1000 ms after the screen is built.
		Handler h=new Handler();
		Runnable unblock=new Runnable(){
			@Override
			public void run() {
		        EvveNixActivity bp=(EvveNixActivity)context;
		        bp.blockEvents=false;
			}
		};
		h.postDelayed(unblock, 1000);
	}
	/**
	 * Transparent touch area behind an answer badge. While a finger is down inside it, it shows a
	 * rounded highlight and swaps the badge to its pressed image scaled up. Releasing inside
	 * reports the answer index to the singleton.
	 */
	public class standardQuizButton extends ImageView implements OnTouchListener{
		public Context context;
		public int index;
		public ImageView button;
		public int cx;
		public int cy;
		public ShapeDrawable sd;
		public RoundRectShape rs;
		public boolean inside=false;
		public boolean pressed=false;
		standardQuizButton(Context context,ImageView button,int index){
			super(context);
			this.context=context;
			this.button=button;
			this.index=index;
			// Before layout the badge's position and size read 0, so this gives (0,0); setCenter
			// replaces the value.
			this.cx=(int)(button.getLeft()+button.getWidth()/2.0);
			this.cy=(int)(button.getTop()+button.getHeight()/2.0);
			this.setScaleType(ScaleType.FIT_XY);
			this.setOnTouchListener(this);
			
			try{
				// A software layer lets the rounded clipPath in onDraw take effect; on platforms
				// without setLayerType the missing-method error is swallowed.
				this.setLayerType( View.LAYER_TYPE_SOFTWARE, null );
			}catch(NoSuchMethodError er){
				
			}
		}
		/**
		 * Scale pivots for the badge, in the badge's own pixel coordinates.
		 */
		public void setCenter(){
			cx=Global.getPx(50);
			cy=Global.getPx(50);
		}
		@Override
		protected void onDraw(Canvas canvas) {
            // Clips to a rectangle with 25 px corners so the highlight image shows rounded.
            float radius=25;
            Path clipPath = new Path();
            RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
            clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
		}
		/**
		 * Clears the highlight and shrinks the badge back from 1.2 to 1.0 around the pivot. The
		 * click sound plays on every call, including when a drag leaves the area.
		 */
		public void off(){
			Global.getInstance().playClick();

			this.setImageDrawable(null);
			this.invalidate();
			// Index 0 maps to "a" and index 2 to "all_button_answer_c_normal".
			char ans=(char)('a'+index);
			int resid=Global.getResId("all_button_answer_"+ans+"_normal", R.drawable.class);
			
			ScaleAnimation scale=new ScaleAnimation(1.2f,1.0f,1.2f,1.0f,cx,cy);
			scale.setFillAfter(true);
			scale.setStartTime(0);
			scale.setStartOffset(0);
			scale.setDuration(100);
			button.startAnimation(scale);
			button.setImageResource(resid);
		}
		/**
		 * Shows the highlight, switches the badge to its pressed image and grows it to 1.2;
		 * fillAfter keeps it enlarged until off runs.
		 */
		public void on(){
			this.invalidate();
			this.setImageResource(R.drawable.all_back_button);
			char ans=(char)('a'+index);
			int resid=Global.getResId("all_button_answer_"+ans+"_pressed", R.drawable.class);

			button.setImageResource(resid);
			
			ScaleAnimation scale=new ScaleAnimation(1.0f,1.2f,1.0f,1.2f,cx,cy);
			scale.setFillAfter(true);
			scale.setStartTime(0);
			scale.setStartOffset(0);
			scale.setDuration(100);
			button.startAnimation(scale);
			this.invalidate();
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float x=event.getX();
			float y=event.getY();
			int w=v.getWidth();
			int h=v.getHeight();
			if(pressed){
				//finger continues to move on
				if((x>=0 && y>= 0 && x<=w && y<=h)){
					if(!inside)on();
					inside=true;
				}else{
					if(inside)off();
					inside=false;
				}
			}
			// On a down event the movement check above was skipped, because pressed was still
			// false.
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				if(!pressed){
					inside=true;
					on();
					pressed=true;
				}
				pressed=true;
			}
			if(event.getAction()==MotionEvent.ACTION_UP){
				if(pressed){
					pressed=false;
					if(inside){
						// off runs before answer so the badge is restored before the result
						// animation starts.
						off();
						QuizManager.getInstance().answer(index);
					}
				}
				pressed=false;
			}
			// A cancelled gesture undoes the highlight without answering.
			if(event.getAction()==MotionEvent.ACTION_CANCEL && pressed){
				if(inside)off();
				pressed=false;
			}
			return true;
		}
	}
}
