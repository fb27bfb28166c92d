/*
 * Runs a topic search screen with a text box that suggests terms by first letter, a submit button
 * and a results list, plus a row of subject labels on tablets. Any search, whether from the
 * keyboard, the button or a picked suggestion, ends in doSearch(String). That method registers
 * this activity as the content manager's search callback, shows the loading screen and requests
 * results. success or failure then hides the loading screen and calls processSearchResponse, which
 * adds or removes a prompt image over the list and hides the keyboard. The typed text and last
 * keyword are read from the current history item in onCreate and written back to it in
 * saveScreenState.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Search Topics class
 * 
 *
 */
public class SearchTopicsActivity extends EvveNixActivity implements TextWatcher, LoadCallback {		
	
	public AutoCompleteTextView autoComplete;
	public ListView listView;
	/**
	 * Shows the search results; success calls notifyDataSetChanged on it, and onStop clears its
	 * queries once the activity is finishing.
	 */
	public EvveNixAdapter adapter;
	
	public boolean searching = false;		//whether we are starting a search
	public String lastKeyword;				//lastkeyword searched
	
	/**
	 * ImageButton whose pressed and normal backgrounds are chosen by its subject and the current
	 * Global.language.
	 */
	public class SubjectButton extends ImageButton
	{
		String _subject;
		
		public SubjectButton(Context context) {
			super(context);
		}

		public SubjectButton(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public SubjectButton(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
		
		/**
		 * The subject must be stored before setupDesign runs, because the drawable names are built
		 * from it.
		 */
		public void setSubject(String subject)
		{
			_subject = subject;
			setupDesign();
		}
		
		public String getSubject()
		{
			return _subject;
		}
		
		/**
		 * Sets up design for subject button (i.e. pressed/not-pressed states)
		 * 
		 */
		public void setupDesign()
		{
			// Zero height with weight 77 lets a LinearLayout parent share out the height, so these
			// params only apply inside a LinearLayout.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0, 77f);
			this.setLayoutParams(p);
		
			Class<?> res = R.drawable.class;
			// With subject "math" and language "en", this looks up
			// "button_subject_math_pressed_en", and the next line looks up
			// "button_subject_math_normal_en".
			Drawable pressed = this.getResources().getDrawable(Global.getResId("button_subject_"+_subject+"_pressed_" + Global.language, res));
			Drawable normal = this.getResources().getDrawable(Global.getResId("button_subject_"+_subject+"_normal_" + Global.language, res));
			
			StateListDrawable d = new StateListDrawable(); 
			// StateListDrawable uses the first state that matches, so the pressed state must be
			// added before the wildcard; otherwise the normal image would always show.
			d.addState(new int[]{android.R.attr.state_pressed}, pressed);
			d.addState(StateSet.WILD_CARD, normal);
			this.setBackgroundDrawable(d);
			this.setSoundEffectsEnabled(false);	
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHeader("search");
		this.setButton(0, "main_menu");
		this.setButton(1, "featured_movie");
		this.setButton(2, "more_evvenix");
		this.setButton(3, "browse_movies");
		// The content layout must be loaded before the findViewById calls below, which look up
		// views inside it.
		this.loadContent(R.id.searchtopics_layout, R.layout.searchtopics_layout);
		
		//setup listview
		listView = (ListView)findViewById(R.id.searchtopics_listview);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)listView.getLayoutParams();		
		listView.setLayoutParams(p);
				
		//setup autocomplete
		autoComplete = (AutoCompleteTextView)findViewById(R.id.searchtopics_autocomplete);
		Global.setPosition(autoComplete, 27, 28, 430, 41);		
		ImageView v = new ImageView(this);
		v.setScaleType(ScaleType.FIT_XY);
		v.setImageResource(R.drawable.all_search_entry);
		Global.setPosition(v, 23, 26, 432, 41);
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.searchtopics_header);
		rl.addView(v);
		autoComplete.addTextChangedListener(this);
		// An empty adapter means no suggestions show until onTextChanged loads the list for the
		// first typed letter.
		String[] noSuggestions = {};
		autoComplete.setAdapter(new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, noSuggestions));
		autoComplete.bringToFront();
		
		ContextDataSearch data = (ContextDataSearch)HistoryManager.getInstance().getCurrentItem();       
        //set the text without triggering the drop down
        autoComplete.setFocusable(false);
        autoComplete.setFocusableInTouchMode(false);
        autoComplete.setText(data.searchField);
        autoComplete.setFocusable(true);
        autoComplete.setFocusableInTouchMode(true);
        lastKeyword = data.searchKeyword;
		
		//setup search button						
		ImageView iv = (ImageView)this.findViewById(R.id.searchtopics_searchbutton);
		iv.setImageResource(Global.getLanguageDrawable("button_search_submit"));
		autoComplete.setSingleLine();
		
		autoComplete.setOnEditorActionListener(new OnEditorActionListener() {

		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // A hardware Enter with IME_NULL sends both a down and an up event, so only the
		        // down event counts and one press searches once. Every action is consumed by
		        // returning true, and an empty box is skipped without the error the button would
		        // show.
		        if ((actionId == EditorInfo.IME_NULL  && event.getAction() == KeyEvent.ACTION_DOWN)
		            || (actionId == EditorInfo.IME_ACTION_DONE)
		            || (actionId == EditorInfo.IME_ACTION_GO)
		            || (actionId == EditorInfo.IME_ACTION_SEARCH)
		            || (actionId == EditorInfo.IME_ACTION_NEXT)
		            ) {
		        	
		        	if (!Global.isEmpty(autoComplete.getText().toString()))
		        	{
		        		doSearch();
		        		autoComplete.dismissDropDown();	
		        	}
		        }
		        return true;
		    }
		});
		
		//onclick for drop down
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Logger.write("BwainPOP","yo " + position);
				ListAdapter listAdapter = autoComplete.getAdapter();
				// The clicked item comes from whichever adapter is set at that moment, normally
				// the letter list built by loadAdapterWithLetter.
				String searchString = listAdapter.getItem(position). toString();
				doSearch(searchString);
				
			}
		};
		autoComplete.setOnItemClickListener(listener);
		
		ImageView button = (ImageView)this.findViewById(R.id.searchtopics_searchbutton);
		RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams)button.getLayoutParams();
		// Margins and size are design units converted by Global.getPx, for example 466 wide units
		// from the left edge.
		buttonParams.leftMargin = Global.getPx(466);
		buttonParams.topMargin = Global.getPx(28);
		buttonParams.width = Global.getPx(110);
		buttonParams.height = Global.getPx(38);		
		button.setLayoutParams(buttonParams);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks are ignored while searching is true; doSearch sets it and success or
				// failure clears it.
				if (!searching)
				{
					Global.getInstance().playClick();
					doSearch();
				}
				
			}
		});
		
		adapter = new EvveNixAdapter(this, EvveNixAdapter.AdapterTypeSearch);	//for search results
		listView.setAdapter( adapter);

		// With no restored keyword this adds the prompt image. With a keyword but no content
		// items, it also shows the no-results error.
		this.processSearchResponse();	//start off hidden (usually)
		
		// remove blue focus border around AutoCompleteView
		autoComplete.clearFocus();
		
		// Focus this dummy before the (hidden) keyboard suddenly shows up and steals focus
		LinearLayout focusDummy = (LinearLayout)this.findViewById(R.id.searchtopics_focusdummy);
		focusDummy.requestFocus();
				
		boolean isTablet = getResources().getBoolean(R.bool.isTablet); 
		
		RelativeLayout mainView = (RelativeLayout)findViewById(R.id.searchtopics_mainview);
		
		//add subjects to button
		
		if(isTablet) {//adding subjects to tablet as a label buttons on background image
		
		// A 4-unit border at y 460 is followed by an 86-unit band from y 464 to 550, which the
		// labels sit on.
		View line = new View(this);
		line.setBackgroundColor(getResources().getColor(R.color.border));
		Global.setPosition(line, 0, 460, 600, 4);
		mainView.addView(line);
		View back = new View(this);
		back.setBackgroundColor(getResources().getColor(R.color.subjects_back));
		Global.setPosition(back, 0, 464, 600, 86);
		mainView.addView(back);
		String title = "";
		// The switch overwrites x and w for every index, while y stays 503 and h stays 40 for all
		// seven labels.
		int x = 5;
		int y = 503;
		int h = 40;
		int w = 0;
		LabelButton l;
		
		// Each case sets a label's title, left edge and width in design units. The index is passed
		// on as the label's subject.
		for (int i = 0; i < 7; i++)
		{
			switch (i)
			{
			case 0: title = "SCIENCE"; x = 45; w = 50; break;
			case 1: title = "SOCIAL STUDIES"; x = 145; w = 110; break;
			case 2: title = "ENGLISH"; x = 245; w = 60; break;
			case 3: title = "MATH"; x = 313; w = 50; break;
			case 4: title = "ARTS & MUSIC"; x = 400; w = 110; break;
			case 5: title = "HEALTH"; x = 493; w = 60; break;
			case 6: title = "TECH"; x = 555; w = 50; break; 
			}
	
			l = new LabelButton(this);
			// The loop index i (0 to 6) is passed as the subject, and the design units are
			// converted to pixels here.
			l.setTitleAndSubject(title, i, Global.getPx(x), Global.getPx(y), Global.getPx(w), Global.getPx(h));
			mainView.addView(l);
		}
		
		}
		
	}
	
	/***
	 * Releases the adapter's queries when the activity is finishing
	 */
	public void onStop() {
        super.onStop();
        EvveNixAdapter listAdapter = (EvveNixAdapter)listView.getAdapter();
        
        // Queries are cleared only when the activity is finishing, so a screen that is only
        // stopped, for example behind another one, keeps them.
        if(this.isFinishing()){
        	listAdapter.clearAQuery();        	
        }
	}
	
	/**
	 * Chooses the search results mode
	 */
	public void processSearchResponse()
	{
		// Three outcomes: with no keyword the prompt shows; with a keyword and zero content items
		// the prompt shows along with an error dialog; otherwise the prompt is removed.
		boolean showMoby = false;
		
		if (Global.isEmpty(lastKeyword))
		{
			showMoby = true;	//no string - just show prompt
		}
		else if (ContentManager.getInstance().content.items.size() == 0)
		{
			showMoby = true;
			//show no search results in code
			error(Global.getStr("search_results_title"), String.format(Global.getStr("search_results_no_results"), lastKeyword));
		}
		//else show results one way or another
		
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.searchtopics_mainview);
		// The lookup by tag means repeated calls never stack a second prompt image.
		ImageView v = (ImageView)rl.findViewWithTag("Moby_Search");
		if (showMoby)
		{
		
			if (v == null)
			{
				ImageView mobyView = new ImageView(this);
				mobyView.setImageResource(R.drawable.all_moby_search);
				// The prompt covers the whole 600 by 540 design area of the main view.
				Global.setPosition(mobyView, 0, 0, 600, 540);
				mobyView.setScaleType(ScaleType.FIT_XY);
				mobyView.setTag("Moby_Search");				
				rl.addView(mobyView);
			}
		}
		else
		{
			if (v != null)
			{
				//remove
				rl.removeView(v);
			}
		}
		
		//close keyboard if open
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);		
		imm.hideSoftInputFromWindow(autoComplete.getWindowToken(), 0);
		
		//do not show keyboard if open
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	/**
	 * Performs a search with the text that is currently in the text box
	 */
	public void doSearch()
	{
		// Reads the box at call time, so the keyboard action and the button both search for the
		// text currently shown.
		doSearch(autoComplete.getText().toString());
	}
	
	/**
	 * Performs a search given a string
	 * 
	 * @param s String to search with
	 */
	public void doSearch(String s)
	{
		//debug keys
		if(s.equalsIgnoreCase("RSTRTPP")){
			// Certain exact strings, matched without regard to case, run a maintenance action and
			// return without searching; they are checked before the empty-string test.
			ScreenManager.getInstance().restartTheApp(this);
			return;}
		if(s.equalsIgnoreCase("DMPDEBUG")){
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent .setType("text/plain");
			intent .putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {""});
			intent .putExtra(android.content.Intent.EXTRA_SUBJECT, "Device Model Product Information");
			intent .putExtra(android.content.Intent.EXTRA_TEXT, "Device: " +Build.DEVICE +" Model: "+Build.MODEL +" Product: "+Build.PRODUCT+" Memory class: " +Global.memoryClass);
			startActivity(Intent.createChooser(intent, ""));
			return;
		}
		s.equalsIgnoreCase("GIMMEMX");
		s.equalsIgnoreCase("GIMMEUS");
		if(s.equalsIgnoreCase("MEM")){
			toastMemory();
			return;}		

		//not null, do search then
		
		if (Global.isEmpty(s))
		{
			// Only an empty string reaches this error; the keyboard path never gets here, because
			// it checks for empty text first.
			this.showErrorOnUi(Global.getStr("search_results_title"), Global.getStr("search_results_no_search_string_error_message"));
		}
		else
		{			
			// The callback must be set before loadSearchResults so that success or failure reaches
			// this activity.
			ContentManager.getInstance().searchCallback = this;
			searching = true;
			showLoadingScreen(true);
			ContentManager.getInstance().loadSearchResults(this, s);
		}
	}
	
	public void success(String ID)
	{
		showLoadingScreen(false);
		searching = false;
		
		adapter.notifyDataSetChanged();
		
		// The keyword is read back from the box rather than passed in with the result;
		// processSearchResponse then uses it to choose the mode.
		lastKeyword = autoComplete.getText().toString();
		
		processSearchResponse();
		doTest();
	}
	
	/**
	 * The list is not refreshed here, so processSearchResponse counts whatever items the content
	 * manager already holds.
	 */
	public void failure(String ID)
	{
		showLoadingScreen(false);
		searching = false;
		
		processSearchResponse();
		doTest();
	}
	
	/**
	 * Holds the uppercase letter whose terms are loaded; 0 means none yet, and typing the same
	 * letter again skips the rebuild.
	 */
	public char currentLetter = 0;
	
	/**
	 * Sets list of search terms based on currently typed letter
	 * 
	 * @param c Which letter (by ascii code) the user is searching
	 */
	public void loadAdapterWithLetter(char c)
	{		
		char upper = Character.toUpperCase(c);
		if (currentLetter != upper)
		{
			currentLetter = upper;
			boolean startedScan = false;
			
			List<String> list = ContentManager.getInstance().content.searchTerms;
			List<String> newlist = new ArrayList<String>();
			
			Logger.write("BwainPOP", "list size " + list.size());
			
			for (int i=0; i<list.size(); i++)
			{
				String item = list.get(i);
				
				char letter = 0;
				
				// Null or empty terms keep letter 0, so they never match a typed letter.
				if (item != null && !item.equals("")) {letter = Character.toUpperCase((item.charAt(0)));}
				
				if (upper == letter)
				{
					startedScan = true;
					newlist.add(item);
				}
				else
				{
					if (startedScan) {break;}
				}
			}

			//update list
			ArrayAdapter<String> letterAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, newlist);
			this.autoComplete.setAdapter(letterAdapter);
		}
	}
	
	public void afterTextChanged(Editable editable) {		
		Logger.write("BwainPOP", "changed text" + editable);
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only the first character drives the suggestions. Clearing the box keeps the last list
		// and letter. The list is set here, before the box filters it in its own afterTextChanged.
		if (s.length()>0)
		{
			char c = s.charAt(0);
			this.loadAdapterWithLetter(c);
		}
	}
	
	public void pressedNavButton(String type)
	{	
		super.pressedNavButton(type);	//call super
	}
	
	@Override
	public void saveScreenState() 
	{        
        //Save some of the UI stuff and searched string
        ContextDataSearch data = (ContextDataSearch)HistoryManager.getInstance().getCurrentItem();
        data.setSearchData(this.autoComplete.getText().toString(), this.lastKeyword);
		data.setUIData(this.listView.getScrollY(), 0, true);
	}
	
	public int getInitialDelay()
	{
		// For a random value of 237, this gives 1000 + 37 * 50 = 2850 ms.
		return 1000 + (Global.getRndInt() % 100) * 50;
	}
	/**
	 * Picks one of three actions at random: defer to the base test, search for a random term, or
	 * open a random result item. It returns the chosen delay, which stays 0 for the last two
	 * unless there are no items.
	 */
	public int localTest()
	{
		int delay = 0;
		
		
		// A remainder of 0 modulo 8 hands control to the base class's test.
		if (Global.getRndInt() % 8==0)
		{
			delay = super.localTest();
		}
		else if (Global.rnd.nextBoolean())								//should we test searching?
		{
			//search for a random search term
			
			int rand = Global.getRndInt() % ContentManager.getInstance().content.searchTerms.size();
			String keyword = ContentManager.getInstance().content.searchTerms.get(rand);
			autoComplete.setText(keyword);
			this.doSearch();
		}
		else
		{
			//do search results test
			if (ContentManager.getInstance().content.items.size() == 0) {delay = delay(1000); return delay;}
			
			//choose a random item
			
			int rand = Global.getRndInt() % ContentManager.getInstance().content.items.size();
			Item item = ContentManager.getInstance().content.items.get(rand);
			
			// The item is passed as a new Item built from its name, icon URL and data URL.
			ContextDataMovie data = new ContextDataMovie("play_the_movie", new Item(item.name, item.iconUrl, item.dataUrl), false, false);
			ScreenManager.getInstance().gotoScreen(this, data);
		}		
		
		return delay;
	}
}
/* END CLASS */
