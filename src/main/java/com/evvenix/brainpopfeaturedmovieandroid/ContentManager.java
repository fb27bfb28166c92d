/*
 * Coordinates content loading through one shared instance. Each load method sets a loading type,
 * clears the failure flag, queues plist or search requests and starts them. Each request reports
 * back through success or failure with its ID. success uses the loading type and the ID to store
 * parsed data in content, and then it finishes the screen load, waits for other pending requests,
 * or starts preloading a preview image or a quiz. Preloaded images are tracked in a list.
 * handlePreloadingResult reports success only when every preloader has succeeded, while failure
 * cancels all requests and unassigned preloaders before failing the screen load.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.util.Log;

import com.androidquery.AQuery;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ContentManager implements LoadCallback, ImagePreloadingHandler
{	
	/**
	 * Set by failure and cancel. While it is true, success ignores every callback, so responses
	 * that arrive late change nothing. Each load method clears it before queuing requests.
	 */
	private boolean _didFail;
	/**
	 * Selects how success handles an ID (0 index, 4 topic, 5 units, 6 unit topics, 7 search
	 * screen, 8 search-only results); it is set by whichever load method ran last.
	 */
	private int _loadingType;
	private static ContentManager instance = null;	
	public boolean indexLoaded = false;
	/**
	 * Day number of the last finished index preload: shifted epoch milliseconds integer-divided by
	 * a day, the same formula isIndexFresh compares against.
	 */
	public long indexLoadedTime = 0;
	/**
	 * Starts true so the first loadIndexPlist fetches from the network; it is cleared once the
	 * index preload succeeds.
	 */
	public boolean invalidIndex = true;

	/**
	 * Created lazily by checkArray. Assigned entries stay in the list after loading, so
	 * getBitmapForUrl can still find their bitmaps.
	 */
	public ArrayList<ImagePreloader> _preloaders = null;
	/**
	 * Built by startPreloading and set to null after assigning, cancelling or finishing a preload.
	 */
	public AQuery aq = null;
	
	/**
	 * For loading type 8, the outcome is reported here instead of to ScreenManager.
	 */
	public LoadCallback searchCallback;
	
	private void checkArray()
	{
		if (_preloaders == null) { _preloaders = new ArrayList<ImagePreloader>(); }	
	}
	
	/**
	 * Only queues a preloader bound to ScreenManager.caller; nothing loads until startPreloading
	 * runs. A url added twice gets two preloaders.
	 */
	public void addToPreloading(String url)
	{
		checkArray();
		Logger.write ("BwainPOPBitmapManager", "AQuery: adding " + url + " to queue of size " + _preloaders.size());			
		_preloaders.add(new ImagePreloader(ScreenManager.caller, url, this));		
	}
	
	/**
	 * Starts each unassigned preloader with a fresh AQuery, and results come back through
	 * handlePreloadingResult. When the list is null, empty or has nothing unassigned, the result
	 * is checked at once so a load with no images still completes.
	 */
	private void startPreloading() // asynchronous function!
	{
		boolean didOne = false;
		Logger.write ("BwainPOPBitmapManager", "AQuery: starting preloading");
		aq = new AQuery(ScreenManager.caller);	
		if (_preloaders != null) 
		{
			if (_preloaders.size() == 0) 
			{ 
				handlePreloadingResult();
				return;
			}			
			for (int i = 0; i < _preloaders.size(); i++)
			{
				ImagePreloader il = _preloaders.get(i);
				if (!(il.assigned))
				{				
					didOne = true;
					_preloaders.get(i).load(aq);
				}
			}
		}
		else
		{
			handlePreloadingResult();
		}
		if (!didOne) 
		{
			handlePreloadingResult();
		}
	}
	
	public void assignPreloaded(Context context) // synchronous function!
	{
		int total = 0;
		Logger.write ("BwainPOPBitmapManager", "AQuery: assigning context " + context + " to all unassigned images");
		if (_preloaders != null)
		{
			// Hands each unassigned preloader to context; total only feeds the log line.
			for (int i = _preloaders.size() - 1; i > -1; i--)
			{
				if (!(_preloaders.get(i).assigned))
				{
					_preloaders.get(i).assign(context);
					total++;
				}
			}
			aq = null;			
		}
		Logger.write ("BwainPOPBitmapManager", "AQuery: assigned " + total);
	}
	
	/**
	 * Assigned images survive. Walking from the end lets remove(i) run without shifting entries
	 * still to be visited.
	 */
	private void cancelPreloading() // synchronous function!
	{
		Logger.write ("BwainPOPBitmapManager", "AQuery: cancelling preloading images that might still be loading");
		if (_preloaders != null)
		{
			for (int i = _preloaders.size() - 1; i > -1; i--)
			{
				ImagePreloader il = _preloaders.get(i);
				Logger.write ("BwainPOPBitmapManager", "check: " + il.url + "iv: " + il.iv + " a: " + il.assigned + " c: " + il.getContext());			
				if (!(_preloaders.get(i).assigned))
				{
					_preloaders.get(i).release();
					_preloaders.remove(i);					
				}
			}
			aq = null;
		}
	}	
	
	/**
	 * Removes the preloaders whose release(context) returns true, walking backwards so indices
	 * stay valid during removal.
	 */
	public void cancelPreloaded(Context context) // synchronous function!
	{
		int total = 0;
		Logger.write ("BwainPOPBitmapManager", "AQuery: cancelling preloaded images for " + context);
		if (_preloaders != null)
		{
			for (int i = _preloaders.size() - 1; i > -1; i--)
			{
				ImagePreloader il = _preloaders.get(i);
				Logger.write ("BwainPOPBitmapManager", "check: " + il.url + "iv: " + il.iv + " a: " + il.assigned + " c: " + il.getContext());
				if (il.release(context))
				{
					_preloaders.remove(i);
					total++;
				}
			}
			aq = null;
		}
		Logger.write ("BwainPOPBitmapManager", "AQuery: removed " + total);
	}
	
	/**
	 * Returns the bitmap of the first preloader whose url matches ignoring case and whose context
	 * equals context. Returns null when the list is null or nothing matches.
	 */
	public Bitmap getBitmapForUrl(String url, Context context)
	{
		Bitmap bitmap = null;
		if (_preloaders != null)
		{
			for (int i = 0; i < _preloaders.size(); i++)
			{
				ImagePreloader il = _preloaders.get(i);
				if (il.url.equalsIgnoreCase(url) && (il.getContext() != null) && (il.getContext().equals(context))) { bitmap = il.bitmap; return bitmap; }		
			}
		}
		return bitmap;
	}
	
	/**
	 * SUCCESS counts as done and FAILURE as failed. Success is reported only when every preloader
	 * is in state SUCCESS; any other mix waits for a later call. With no list at all it succeeds
	 * at once.
	 */
	@Override
	public void handlePreloadingResult()
	{
		int success = 0;
		if (_preloaders != null)
		{
			for (int i = 0; i < _preloaders.size(); i++)
			{
				int state = _preloaders.get(i).state; 
				if (state == ImagePreloader.SUCCESS) { success++; } // success
				// A FAILURE reports failure for the preloading ID, and failure then fails the
				// screen load.
				if (state == ImagePreloader.FAILURE) // failure
				{
					cancelPreloading();
					failure(ImagePreloader.PRELOADING);					
				}
			}
			// Example: three preloaders with two in SUCCESS and one still loading give 2 against
			// 3, so nothing is reported yet.
			if (success == _preloaders.size()) 
			{
				aq = null;
				success(ImagePreloader.PRELOADING);
			}
			return;
		}
		aq = null;
		success(ImagePreloader.PRELOADING);
	}
	
	/**
	 * Computes today's day number with the same offset and division that success uses for
	 * indexLoadedTime. It is fresh when today is not later than the stored day; for example,
	 * stored day 19000 gives true on day 19000 and false on day 19001.
	 */
	public boolean isIndexFresh()
	{
		long dayConstant = DateUtils.DAY_IN_MILLIS;
		long currentTimeInMillis = (System.currentTimeMillis() + 25200000L);
		long currentDay = currentTimeInMillis / dayConstant;
		Logger.write("Current day = " + currentDay + " indexLoadedTime = " + indexLoadedTime + " indexLoaded = " + indexLoaded);
		if (currentDay <= indexLoadedTime) return true;
		return false;
	}
	
	/**
	 * Creates the shared instance on the first call; later calls return that same object.
	 */
	public static ContentManager getInstance() // singleton
	{
	    if (instance == null) instance = new ContentManager();
	    return instance;
	}
	
	protected ContentManager()
	{
	}
	
	/**
	 * Makes pending success callbacks be ignored, then cancels requests and unassigned preloaders.
	 * Unlike failure, it does not tell ScreenManager.
	 */
	public void cancel()
	{
		_didFail = true;
		cancelAllRequests();
		cancelPreloading();
	}
	
	/**
	 * Dispatches by ID and _loadingType; it is called by each loader, by handlePreloadingResult,
	 * and directly by load methods as a shortcut when no fetch is needed.
	 */
	@Override
	public void success(String ID)
	{
		if (!_didFail)
		{
			// The loader is fetched before removal so its parsed data is still at hand. Removing
			// it first lets _requests.isEmpty() tell when the last of several parallel requests
			// has arrived.
			PlistLoader p = getRequest(ID);
			removeRequest(ID);
			Logger.write("Network call success: " + ID + " loadingType = " + _loadingType + " _requests.size() = " + _requests.size());			
			if (ID.equals("Login")) 
			{ 
				ScreenManager.getInstance().loadSuccess(); 
				return; 
			}
			switch (_loadingType)
			{
				case 0: // index data
					// A finished image preload marks the index valid and stamps today's day
					// number, so later index loads can skip the network.
					if (ID.equals(ImagePreloader.PRELOADING)) { indexLoaded = true; invalidIndex = false; indexLoadedTime = (System.currentTimeMillis() + 25200000L) / DateUtils.DAY_IN_MILLIS; ScreenManager.getInstance().loadSuccess(); } // successful load of featured image
					if (ID.equals("Index")) 
					{
						if (p == null) { failure(ID); return; }
						if (p.dictionary == null) { failure(ID); return; }
						content.setIndexData(p.dictionary);
					}
					if (ID.equals("Topic")) 
					{ 
						if (p == null) { failure(ID); return; }
						if (p.dictionary == null) { failure(ID); return; }
						content.featuredTopic.setData(p.dictionary);					
						content.featuredTopic.isFeatured = true;
						content.setCurrentTopicToFeatured();
					}				
					// After both Index and Topic have arrived, the featured topic's preview icon
					// is preloaded. The PRELOADING ID is excluded so its own success does not
					// start another preload. IndexTopicAlreadyLoaded matches no branch above and,
					// with nothing pending, goes straight to preloading.
					if (_requests.isEmpty() && !(ID.equals(ImagePreloader.PRELOADING))) { addToPreloading(content.currentTopic.moviePreviewIconUrl); startPreloading(); }	
					break;
				case 4: // topic data
					// A finished preload completes the screen. Otherwise the CurrentTopic data is
					// stored (p is null on the shortcut path), and the next step depends on the
					// screen type.
					if (ID.equals(ImagePreloader.PRELOADING)) { ScreenManager.getInstance().loadSuccess(); return; }
					if (p != null) { content.currentTopic.setData(p.dictionary); }
					if (ScreenManager.getInstance().getType().equals("play_the_movie") && !ProfileManager.getInstance().loggedIn) { addToPreloading(content.currentTopic.moviePreviewIconUrl); startPreloading(); }
					else if ("take_the_quiz".equals(ScreenManager.getInstance().getType())) { content.currentTopic.loadQuiz(); startPreloading(); } // load a quiz
					else { ScreenManager.getInstance().loadSuccess(); }
					break;
				case 5: // unit data
					if (p == null) { failure(ID); return; }
					content.setUnitListData(p.dictionary);
					ScreenManager.getInstance().loadSuccess();
					break;
				case 6: // current unit data
					if (p == null) { failure(ID); return; }
					content.setTopicListData(p.dictionary);
					ScreenManager.getInstance().loadSuccess();
					break;
				case 7: // search data
					// SearchTerms and SearchResults may both be pending. Each stores its raw text,
					// and only the last one to arrive finishes the screen.
					if (ID.equals("SearchTerms"))
					{
						if (p == null) { failure(ID); return; }
						content.setSearchTerms(p.result);
					}
					if (ID.equals("SearchResults")) 
					{ 
						if (p == null) { failure(ID); return; }
						if (!content.setSearchResults(p.result)) { ScreenManager.getInstance().loadFailed(Global.getStr("could_not_load_screen_message")); return; }
					}
					if (_requests.isEmpty()) { ScreenManager.getInstance().loadSuccess(); } // both search terms and search results can arrive at the same time
					break;
				case 8: // search results data
					// Search-only results go to searchCallback and never to ScreenManager; a
					// missing loader or rejected results count as failure.
					if (p == null) { if (searchCallback != null) { searchCallback.failure(ID); } return; }
					if (!content.setSearchResults(p.result)) 
					{ 
						if (searchCallback != null) { searchCallback.failure(ID); }
						return;
					}
					if (searchCallback != null) { searchCallback.success(ID); }
					break;
			}
		}
	}

	@Override
	public void failure(String ID)
	{		
		// Every pending request is cancelled and _didFail is set, so sibling responses still in
		// flight are ignored by success.
		cancelPreloading();
		_didFail = true;
		Logger.write("Network call failed: " + ID + " loadingType = " + _loadingType + " _requests.size() = " + _requests.size());		
		cancelAllRequests();
		// A failed SearchResults request of a search-only load goes to searchCallback, and no screen
		// load is failed.
		if (ID.equalsIgnoreCase("SearchResults") && _loadingType == 8)
		{
			if (searchCallback != null) { searchCallback.failure(ID); }
			return;
		}
		ScreenManager.getInstance().loadFailed();		
	}
	
	/**
	 * content holds the data screens read; savedContent is the private snapshot used by saveState,
	 * reloadState and purgeState.
	 */
	public Content content = new Content();
	private final Content savedContent = new Content();
	
	public void saveState()
	{
		Logger.write("Saving current content state 'content' into 'savedContent'.");
		content.save(savedContent);
	}

	public void reloadState()
	{
		Logger.write("Loading content state 'savedContent' into current content state 'content'.");
		content.load(savedContent);
	}
	
	public void purgeState()
	{
		Logger.write("Purging 'savedContent' to save memory.");
		savedContent.purge();
	}
	
	/**
	 * Fetches the index and the featured topic in parallel only while the index is invalid.
	 * Otherwise it fakes a success that goes straight to preloading the featured preview icon.
	 */
	public void loadIndexPlist()
	{
		_loadingType = 0;
		_didFail = false;
		Context bcontext = EvveNixApp.getContext();
		if (invalidIndex)
		{
			addRequest(new PlistLoader(bcontext, DeviceManager.getIndexPlist(), "Index", this));
			addRequest(new PlistLoader(bcontext, DeviceManager.getFeaturedPlist(), "Topic", this));
			startAllRequests();
		}
		else
		{
			success("IndexTopicAlreadyLoaded");
		}
	}
	
	/**
	 * Clears the current items first. It queues a results request for a non-empty keyword, and a
	 * terms request only when no terms are cached and a network is available. With an empty
	 * keyword and nothing to fetch, the screen finishes at once and startAllRequests has nothing
	 * to start.
	 */
	public void loadSearchTerms(String keyword) 
	{
		_loadingType = 7;
		_didFail = false;
		Context bcontext = EvveNixApp.getContext();
		content.items.clear();
		if (!Global.isEmpty(keyword))
		{
			String encoded = "";
			try { encoded = URLEncoder.encode( keyword, "utf-8"); } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
			Logger.write("Starting to search for " + encoded);
			// search_url is a format string filled with ipad or iphone, depending on which plists
			// the device uses.
			addRequest(new PlistLoader(bcontext, String.format(Global.getStr("search_url"), DeviceManager.useiPadPlists ? "ipad" : "iphone") + "?keyword=" + encoded, "SearchResults", this));
		}
		if ((content.searchTerms.size() == 0) && (Global.haveNetworkConnection()))
		{
			Logger.write("Loading keyword list now");
			addRequest(new PlistLoader(bcontext, Global.getStr("search_autocomplete_movie_names"), "SearchTerms", this));
		}
		else
		{
			if (Global.isEmpty(keyword)) ScreenManager.getInstance().loadSuccess();
		}
		startAllRequests();
	}
	
	/**
	 * Requests the units of content.currentSubject; success stores them under loading type 5.
	 */
	public void loadCurrentSubjectUnitsPlist()
	{
		_loadingType = 5;
		_didFail = false;
		Logger.write("Starting to read the current subject: " + Global.getSubjectName(content.currentSubject));
		Context bcontext = EvveNixApp.getContext(); 
		addRequest(new PlistLoader(bcontext, content.subjects.get(content.currentSubject).unitsUrl, "Units", this));
		startAllRequests();
	}
	
	/**
	 * Requests the topics of content.currentUnit; success stores them under loading type 6.
	 */
	public void loadCurrentUnitTopicsPlist()
	{
		_loadingType = 6;
		_didFail = false;
		Logger.write("Starting to read the current unit: " + content.currentUnit.name);
		Context bcontext = EvveNixApp.getContext();		
		addRequest(new PlistLoader(bcontext, content.currentUnit.dataUrl, "Topics", this));
		startAllRequests();
	}
	
	/**
	 * For a non-featured item, a dataUrl matching the current topic, or a setCurrentTopic that
	 * returns true, skips the network and calls success directly; otherwise CurrentTopic is
	 * fetched. A featured entry reuses the featured topic loaded with the index and picks the next
	 * step by screen type. The quiz screen fails when the quiz or its questions are missing.
	 */
	public void loadTopicFromData(ContextDataItem data)
	{
		_loadingType = 4;
		_didFail = false;
		if (data.item != null)
		{
			Logger.write("Starting to read the current topic: " + data.item.name);
		}
		else if (data.isFeatured)
		{
			Logger.write("Featured topic! Already read");
		}		
		Context bcontext = EvveNixApp.getContext();
		if (!data.isFeatured)
		{
			Logger.write("Testing " + data.item.dataUrl + " against " + content.currentTopic.dataUrl);
			if (!data.item.dataUrl.equalsIgnoreCase(content.currentTopic.dataUrl)) 
			{
				if (!content.setCurrentTopic(data))
				{
					addRequest(new PlistLoader(bcontext, content.currentTopic.dataUrl, "CurrentTopic", this));
					startAllRequests();
				}
				else
				{
					success("CurrentTopic"); // this is a sneak call that the topic was preloaded already
				}
			} 
			else { success("CurrentTopic"); } // sneak call, already read!
		} 
		else 
		{
			content.setCurrentTopicToFeatured();
			if (ScreenManager.getInstance().getType().equals("play_the_movie"))
			{
				addToPreloading(content.currentTopic.moviePreviewIconUrl);
				startPreloading();
			}
			else if ("take_the_quiz".equals(ScreenManager.getInstance().getType()))
			{
				if (content.currentTopic.quiz == null) { failure("Couldn't load quiz."); return; }				
				if (content.currentTopic.quiz.questions == null) { failure("Couldn't load questions"); return; }
				content.currentTopic.loadQuiz();
				startPreloading();
			}
			else { ScreenManager.getInstance().loadSuccess(); }
		}
	}
	
	/**
	 * Starts a single SearchResults request under loading type 8, so its outcome goes to
	 * searchCallback.
	 */
	public void loadSearchResults(Context context, String keyword)
	{
		_loadingType = 8;
		_didFail = false;
		Context bcontext = EvveNixApp.getContext();
		String encoded = "";
		try { encoded = URLEncoder.encode( keyword, "utf-8"); } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
		Logger.write("Starting to do a search for " + encoded);
		addRequest(new PlistLoader(bcontext, String.format(Global.getStr("search_url"), DeviceManager.useiPadPlists ? "ipad" : "iphone") + "?keyword=" + encoded, "SearchResults", this));
		startAllRequests();
	}
	
	/**
	 * Pending loaders. success removes each one as it arrives and cancelAllRequests clears them
	 * all, so an empty list means no response is outstanding.
	 */
	private final ArrayList<PlistLoader> _requests = new ArrayList<PlistLoader>();
	
	private void startAllRequests()
	{
		for (int i = 0; i < _requests.size(); i++)
		{
			PlistLoader p = _requests.get(i);
			p.start();
		}
	}	
	
	/**
	 * Cancelling before clearing makes each loader drop any response already in flight through its
	 * _cancelled flag.
	 */
	private void cancelAllRequests()
	{
		for (int i = 0; i < _requests.size(); i++)
		{
			PlistLoader p = _requests.get(i);
			p.cancel();
		}
		_requests.clear();		
	}	
	
	private void addRequest(PlistLoader p)
	{
		_requests.add(p);
	}
	
	/**
	 * Removes only the first loader with a matching ID.
	 */
	private void removeRequest(String ID)
	{
		for (int i = 0; i < _requests.size(); i++)
		{
			PlistLoader p = _requests.get(i);
			if (p.ID.equals(ID)) { _requests.remove(i); break; }
		}
	}	
	
	private PlistLoader getRequest(String ID)
	{
		for (int i = 0; i < _requests.size(); i++)
		{
			PlistLoader p = _requests.get(i);
			if (p.ID.equals(ID)) return p;
		}
		return null;		
	}
	
	/**
	 * Performs one HTTP GET. The body is parsed as a plist into dictionary, or kept as raw text in
	 * result for the two search IDs, and the outcome is reported to the callback under the
	 * loader's ID.
	 */
	private class PlistLoader
	{
		public NSDictionary dictionary;
		public String result;
		
		public String ID;

		
		private final Context _context;
		private final String _url;
		private final LoadCallback _callback;
		private final AsyncHttpClient _client;
		
		private boolean _cancelled;

		
		PlistLoader(Context context, String url, String ID, LoadCallback callback)
		{
			this.ID = ID;
			_callback = callback;
			_client = new AsyncHttpClient();
			_client.setTimeout(120000); // 2 minute timeout!
			_context = context;
			_url = url;
			_cancelled = false;
		}
		
		public void start()
		{
			Logger.write("Starting network call to " + _url + " from context " + _context);
			_client.get(_context, _url, new AsyncHttpResponseHandler()
			{
				@Override
				public void onSuccess(String response)
				{
					// Responses arriving after cancel are ignored.
					if (!_cancelled)
					{
						try
						{
							if (!PlistLoader.this.ID.equals("SearchTerms") && !PlistLoader.this.ID.equals("SearchResults")) dictionary = (NSDictionary)PropertyListParser.parse(response.getBytes());
							else result = response;
							
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						
						// A parse error leaves dictionary null, which fails plist IDs; the search
						// IDs fail only on a null body.
						if ((dictionary == null) && !PlistLoader.this.ID.equals("SearchTerms") && !PlistLoader.this.ID.equals("SearchResults"))
						{
							if (_callback != null) _callback.failure(PlistLoader.this.ID);
						}
						else if (response == null) 
						{ 
							if (_callback != null) _callback.failure(PlistLoader.this.ID);
						}
						else
						{
							if (_callback != null) _callback.success(PlistLoader.this.ID);
						}
					}
				}

				@Override
				public void onFailure(Throwable error)
				{
					if (!_cancelled)
					{
						Logger.write("Failed " + _url + " with error" + error);
						if (_callback != null) _callback.failure(PlistLoader.this.ID);
					}
				}
			});
		}
		
		/**
		 * Cancels every request the client made for _context, interrupting those already running,
		 * and flags the loader so that late callbacks are dropped.
		 */
		public void cancel()
		{
			Log.v("EvveNix", "Trying to cancel all connections from context " + _context);
			_client.cancelRequests(_context, true);
			_cancelled = true;
		}
	}
}
