/*
 * Shows the items of ContentManager's current content as rows of two ItemCellLayout cells, giving
 * them checkerboard medium and light backgrounds and adding dark empty filler cells. Icons load
 * asynchronously through AQuery, with a spinner in each cell. A shared touch listener delays the
 * pressed highlight by 100 ms, and on release it finds the item by the cell's title and asks
 * ScreenManager to open a screen chosen by the adapter type.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;

/**
 * An adapter that shows items two per row for the units, topics and search screens.
 */
public class EvveNixAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * Once clearAQuery sets this to null, getView still fills text and backgrounds but starts no
	 * more icon loads.
	 */
	private AQuery aq;
	/**
	 * Values for type, which choose the screen that a tapped cell opens.
	 */
	public static final int AdapterTypeUnits = 0;
	public static final int AdapterTypeTopics = 1;
	public static final int AdapterTypeSearch = 2;
	private final int type;
	public void clearAQuery() {
		aq = null;
	}
	/**
	 * Constructor
	 * 
	 * @param context
	 *            The context
	 * @param type
	 *            The adapter type
	 */
	public EvveNixAdapter(Context context,int type) {
		mContext = context;
		aq = new AQuery(context);
		this.type = type;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		// The row count is the item count halved and rounded up, with a floor of 6. For example, 7
		// items give 3 + 1 = 4 rows, which is then raised to 6, so the list is padded with dark
		// empty rows.
		int size = ContentManager.getInstance().content.items.size();
		int rowcount = size / 2 + (size % 2);
		if (rowcount < 6)
			return 6;
		return rowcount;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		// Cells read the content list directly by position, so no item object or id is provided.
		return null;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * Reads the cell's title from its TextView with id 1 and finds the matching content item.
	 * Units open browse_topics with the current subject attached. Topics and search both open
	 * play_the_movie and differ only in the last flag.
	 */
	private final View.OnClickListener handleUnits = new View.OnClickListener() {
		public void onClick(View v) {
			Global.getInstance().playClick();
			TextView t = (TextView) v.findViewById(1);
			if (t == null) {
				return;
			}
			Item item;
			switch (type) {
			case AdapterTypeUnits:
				item = ContentManager.getInstance().content 
				.getItemWithName(t.getText().toString());
				if (item==null) {
					return;
				}
				{
					ContextDataMovie data = new ContextDataMovie("browse_topics",
						new Item(item.name,item.iconUrl,item.dataUrl), false, true);
					data.subject = ContentManager.getInstance().content.currentSubject;
					ScreenManager.getInstance().gotoScreen(mContext,data);
				}
				break;
			case AdapterTypeTopics:
				item = ContentManager.getInstance().content 
				.getItemWithName(t.getText().toString());
				if (item==null) {
					return;
				}
				{
					ContextDataMovie data = new ContextDataMovie("play_the_movie",
					new Item(item.name,item.iconUrl,item.dataUrl), false, true);	
					ScreenManager.getInstance().gotoScreen(mContext,data);
				}
				
				break;
			case AdapterTypeSearch:
				 item = ContentManager.getInstance().content 
				.getItemWithName(t.getText().toString());
				if (item==null) {
					return;
				}
				{
					ContextDataMovie data = new ContextDataMovie("play_the_movie",
					new Item(item.name,item.iconUrl,item.dataUrl), false, false);
					ScreenManager.getInstance().gotoScreen(mContext,data);
				}
				
				break;
			}
		}
	};
	/**
	 * Listener instance shared by every cell. waiting is true between ACTION_DOWN and the delayed
	 * highlight, so a quick tap or an early drag never flashes the pressed background.
	 */
	private final View.OnTouchListener itemTouchListener = new View.OnTouchListener() {

		private Handler timerHandler = new Handler();
		private boolean waiting = false;

		@Override
		public boolean onTouch(final View v, MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			Logger.write("Event, code = " + event.getAction());
			if (v instanceof ItemCellLayout) {
				final ItemCellLayout ll = (ItemCellLayout) v;
				Rect visibleRect = new Rect();
				ll.getLocalVisibleRect(visibleRect);
				// Event coordinates are relative to the cell, so testing them against its local
				// visible rect tells whether the finger is still over the visible part.
				boolean insideVisibleRect = visibleRect.contains((int) x, (int) y);
				Logger.write("Event, code = " + event.getAction());
				if ((event.getAction()==MotionEvent.ACTION_DOWN)
						&& insideVisibleRect) {

					// Returning true on DOWN claims the gesture, so the later MOVE, UP and CANCEL
					// events come here.
					waiting = true;
					Runnable r = new Runnable() {
						@Override
						public void run() {
							ll.setBackgroundResource(R.drawable.all_table_background_pressed);
							waiting = false;
						}
					};
					timerHandler.postDelayed(r, 100);
					return true;
				} else {
					// While the highlight is pending, leaving the cell or lifting or cancelling
					// ends the wait. Otherwise the event is consumed with nothing changed.
					if (waiting) {
						if (!insideVisibleRect) {
							waiting = false;
						}
						if ((event.getAction()==MotionEvent.ACTION_CANCEL)
								|| (event.getAction()==MotionEvent.ACTION_UP)) {
							waiting = false;
						}
						if (waiting) {
							return true;
						} else {
							// Removes every runnable posted to this handler, which all cells
							// share, so the pending highlight never fires after the wait ends.
							timerHandler.removeCallbacksAndMessages(null);
						}
					}
					// The cell shows pressed only for MOVE or DOWN inside it. Otherwise the
					// resting background is restored from the cell tag set in getView: null means
					// medium and non-null means light.
					boolean pressed = false;
					if ((event.getAction()==MotionEvent.ACTION_CANCEL)){
						pressed = false;
					}
					if (event.getAction()==MotionEvent.ACTION_UP){
						pressed = false;
					}
					if ((event.getAction()==MotionEvent.ACTION_MOVE||
							event.getAction()==MotionEvent.ACTION_DOWN)){
						pressed = insideVisibleRect;
					}
					if (pressed) {
						ll.setBackgroundResource(R.drawable.all_table_background_pressed);
					} else {
						if (ll.getTag()==null) {
							ll.setBackgroundResource(R.drawable.all_table_background_medium);
						} else {
							ll.setBackgroundResource(R.drawable.all_table_background_light);
						}
					}
					// On release it plays the click and navigates as handleUnits does, then
					// returns false.
					if ((event.getAction()==MotionEvent.ACTION_UP)) {
						Global.getInstance().playClick();
						TextView t = (TextView) v.findViewById(1);
						if (t == null) {
							return false;
						}
						Item item;
						switch (type) {
						case AdapterTypeUnits:
							item = ContentManager.getInstance().content
							.getItemWithName(t.getText().toString());
							if (item==null) {
								return false;
							}
							{
								ContextDataMovie data = new ContextDataMovie("browse_topics",
									new Item(item.name,item.iconUrl,item.dataUrl), false, true);
								data.subject = ContentManager.getInstance().content.currentSubject;
								ScreenManager.getInstance().gotoScreen(mContext,data);
							}
							break;
						case AdapterTypeTopics:
							item = ContentManager.getInstance().content
							.getItemWithName(t.getText().toString());
							if (item==null) {
								return false;
							}
							{
								ContextDataMovie data = new ContextDataMovie("play_the_movie",
								new Item(item.name,item.iconUrl,item.dataUrl), false, true);	
								ScreenManager.getInstance().gotoScreen(mContext,data);
							}
							
							break;
						case AdapterTypeSearch:
							item = ContentManager.getInstance().content 
							.getItemWithName(t.getText().toString());
							if (item==null) {
								return false;
							}
							{
								ContextDataMovie data = new ContextDataMovie("play_the_movie",
								new Item(item.name,item.iconUrl,item.dataUrl), false, false);
								ScreenManager.getInstance().gotoScreen(mContext,data);
							}
							
							break;
						}
						return false;
					}
					return true;
				}
			}
			return false;
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout ll;
		boolean clean_up = false;
		// A new row gets two cells, each holding an icon, a title and a progress bar, found by ids
		// 0, 1 and 2. These ids are also the ones the listeners use. The ViewHolder is stored as
		// the row's tag, while each cell's own tag holds its background shade.
		if (convertView == null) {
			ll = new LinearLayout(mContext);
			AbsListView.LayoutParams p = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					Global.getPx(90));
			ll.setLayoutParams(p);
			ItemCellLayout l1 = new ItemCellLayout(mContext, 300,
					AbsListView.LayoutParams.MATCH_PARENT, 1);
			{
				l1.addIcon(mContext, 7, 7 , 80, 80, 0, 2);
				l1.addText(mContext, 97, 0, 188, 90, "", 18,
						Global.interstate_black_condensed, Typeface.NORMAL,
						R.color.units_topics, 1);
			}
			ItemCellLayout l2 = new ItemCellLayout(mContext, 300,
					AbsListView.LayoutParams.MATCH_PARENT, 1);
			{
				l2.addIcon(mContext, 7, 7, 80, 80, 0, 2);
				l2.addText(mContext, 97, 0, 188, 90, "", 18,
						Global.interstate_black_condensed, Typeface.NORMAL,
						R.color.units_topics, 1);
			}
			ll.addView(l1);
			ll.addView(l2);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.t1 = (TextView) ll.getChildAt(0).findViewById(1);
			viewHolder.i1 = (ImageView) ll.getChildAt(0).findViewById(0);
			viewHolder.p1 = (ProgressBar) ll.getChildAt(0).findViewById(2);
			viewHolder.t2 = (TextView) ll.getChildAt(1).findViewById(1);
			viewHolder.i2 = (ImageView) ll.getChildAt(1).findViewById(0);
			viewHolder.p2 = (ProgressBar) ll.getChildAt(1).findViewById(2);
			ll.setTag(viewHolder);
		} else {
			ll = (LinearLayout) convertView;
			clean_up = true;
		}
		ViewHolder viewHolder = (ViewHolder) ll.getTag();
		TextView t1 = viewHolder.t1;
		ImageView i1 = viewHolder.i1;
		ProgressBar p1 = viewHolder.p1;
		TextView t2 = viewHolder.t2;
		ImageView i2 = viewHolder.i2;
		ProgressBar p2 = viewHolder.p2;
		if (t1 == null|| i1 == null||p1==null||t2 == null|| i2 == null|| p2==null) {
			return ll;
		}
		// In recycled rows the old icons are cleared and the spinners shown again, so the previous
		// item's image does not linger while the new one loads.
		if (clean_up) {
			{
				i1.setImageBitmap(null);
				i2.setImageBitmap(null);
				p1.setVisibility(View.VISIBLE);
				p2.setVisibility(View.VISIBLE);
			}
		}
		ItemCellLayout ll1 = (ItemCellLayout) ll.getChildAt(0);
		ItemCellLayout ll2 = (ItemCellLayout) ll.getChildAt(1);
		int size = ContentManager.getInstance().content.items.size();
		// Index of the last row that holds an item. With 7 items it is 7/2 + 1 - 1 = 3, and with 0
		// items it is -1, so every row becomes filler.
		int lastrow = (size/ 2 + (size % 2)-1); 
		// 0 = medium, 1 = light, 2 = empty (dark)
		int type1 = 0;
		int type2 = 0;
		// Even rows start medium and odd rows start light. On the last row with an odd item count,
		// the second cell is empty (type 2); for example, 7 items make row 3 light then dark.
		if (position<lastrow) {
			if (position%2==0) {
				type1 = 0;
				type2 = 1;
			} else {
				type1 = 1;
				type2 = 0;
			}
		}
		if (position == lastrow) {
			if ((size % 2)==1) {
				if (position%2==0) {
					type1 = 0;
					type2 = 2;
				} else {
					type1 = 1;
					type2 = 2;
				}
			} else {
				if (position%2==0) {
					type1 = 0;
					type2 = 1;
				} else {
					type1 = 1;
					type2 = 0;
				}
			}
		}
		if (position>lastrow) {
			type1 = 2;
			type2 = 2;
		}
		// The tag written here, null for medium and true for light, tells the touch listener which
		// background to restore after a press.
		switch (type1) {
		case 0: {
			ll1.setBackgroundResource(R.drawable.all_table_background_medium);
			ll1.setTag(null);
			break;
		}
		case 1: {
			ll1.setBackgroundResource(R.drawable.all_table_background_light);
			ll1.setTag(true);
			break;
		}
		case 2: {
			// Empty cells lose their touch listener, so taps do nothing, and their icon, spinner
			// and text are cleared.
			ll1.setBackgroundResource(R.drawable.all_table_background_dark);
			ll1.setOnTouchListener(null);
			i1.setImageDrawable(null);
			p1.setVisibility(View.INVISIBLE);	
			t1.setText("");
			break;
		}
		}
		switch (type2) {
		case 0: {
			ll2.setBackgroundResource(R.drawable.all_table_background_medium);
			ll2.setTag(null);
			break;
		}
		case 1: {
			ll2.setBackgroundResource(R.drawable.all_table_background_light);
			ll2.setTag(true);
			break;
		}
		case 2: {
			ll2.setBackgroundResource(R.drawable.all_table_background_dark);
			ll2.setOnTouchListener(null);
			i2.setImageDrawable(null);
			p2.setVisibility(View.INVISIBLE);
			t2.setText("");
			break;
		}
		}
		// Row p shows items 2p and 2p+1; the second is skipped when that cell is empty.
		if (position<=lastrow) {
			String name = ContentManager.getInstance().content.items.get(position*2).name;
			String iUrl = ContentManager.getInstance().content.items.get(position*2).iconUrl;
			if (aq!=null) {
				aq.id(i1).progress(p1).image(iUrl,false,false,0,0,null,AQuery.FADE_IN,1f);
			}
			t1.setText(name.toUpperCase());
			// The listener is attached again on every bind because recycled cells may have lost it
			// as filler.
			ll1.setOnTouchListener(itemTouchListener);
			if (type2!=2) {
				name = ContentManager.getInstance().content.items.get(position*2+1).name;
				iUrl = ContentManager.getInstance().content.items.get(position*2+1).iconUrl;
				t2.setText(name.toUpperCase());
				if (aq!=null) {
					aq.id(i2).progress(p2).image(iUrl,false,false,0,0,null,AQuery.FADE_IN,1f);
				}
				ll2.setOnTouchListener(itemTouchListener);
			}
		} 
		return ll;
	}
	/**
	 * Cached child views of one row: t, i and p are the text, icon and progress bar of the first
	 * (1) and second (2) cell.
	 */
	static class ViewHolder {
		public TextView t1;
		public ImageView i1;
		public ProgressBar p1;
		public TextView t2;
		public ImageView i2;
		public ProgressBar p2;
	}
}
