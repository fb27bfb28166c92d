/*
 * Lists the units of the subject stored in ContentManager's content: a header image chosen by
 * subject and language, and a ListView filled by an EvveNixAdapter in units mode. As on the topics
 * screen, onStop clears the adapter's AQuery when finishing, and localTest picks a random unit and
 * goes to "browse_topics".
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

public class BrowseUnitsActivity extends EvveNixActivity {

	private ListView listView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHeader("browse_movies");
        setButton(0, "main_menu");
        setButton(1, "featured_movie");
        setButton(2, "browse_movies");
        setButton(3, "search");

        loadContent(R.id.browseunits_layout, R.layout.browseunits_layout);

        listView = (ListView) findViewById(R.id.browseunits_listview);
        LinearLayout.LayoutParams params =  (LinearLayout.LayoutParams) listView.getLayoutParams();
        listView.setLayoutParams(params);

        ImageView header = (ImageView) findViewById(R.id.browseunits_header);
        
    	int subjectIndex = ContentManager.getInstance().content.currentSubject;
        // A subject image name such as "x" becomes "header_x_units", resolved through
        // getLanguageDrawable.
        header.setImageResource(Global.getLanguageDrawable("header_" + Global.getSubjectImageName(subjectIndex) + "_units"));
        
        LinearLayout.LayoutParams headerParams =  (LinearLayout.LayoutParams) header.getLayoutParams();
        header.setLayoutParams(headerParams);

        EvveNixAdapter adapter = new EvveNixAdapter(this, EvveNixAdapter.AdapterTypeUnits);
        listView.setAdapter(adapter);
    }
    
    public void onStop() {
    	super.onStop();
    	
    	EvveNixAdapter adapter = (EvveNixAdapter) listView.getAdapter();
    	
    	if(isFinishing()) {
    		adapter.clearAQuery();
    	}
    	
    }
    
	@Override
	public int getInitialDelay() {
		// With getRndInt returning 237: 237 % 100 = 37, and 37 * 50 + 1000 = 2850.
		return (Global.getRndInt() % 100) * 50 + 1000;
	}
	
	@Override
	public int localTest() {

		boolean cancelTest = (Global.getRndInt() % 8) == 0;
		
		if(cancelTest) return super.localTest();
		
		// An empty item list makes the modulo throw ArithmeticException.
		int row = Global.getRndInt() % ContentManager.getInstance().content.items.size();

		String name = ContentManager.getInstance().content.items.get(row).name;
    	
    	Item item = ContentManager.getInstance().content.getItemWithName(name);
		// The unit's name, icon URL and data URL are passed on to the topics screen.
		ContextDataMovie data = new ContextDataMovie("browse_topics", new Item(item.name, item.iconUrl, item.dataUrl), false, true);

    	didTest("Selected unit " + name);
		ScreenManager.getInstance().gotoScreen(this, data);

		return 0;
	}
	
}
