/*
 * Fits a fixed 600 by 986 design layout onto the device screen, sets device-specific defaults, and
 * reports the device to a web service whose answer can switch plist variants and set upgrade
 * prompts. setupDevice must run before scale or getY, because it fills the shared static layout
 * fields those two read. getInstance creates the single instance and runs init, which picks
 * defaults from Global.get_W() and Build values. getDeviceSettings starts a DeviceRequest, whose
 * asynchronous handler updates useiPadPlists and the Global upgrade fields before calling back.
 * The plist URL getters read useiPadPlists, so their result depends on whether that request has
 * already completed.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager { 

	public static final String TAG = "DeviceManager";
	
	/**
	 * designHeight and headerHeight are the reference sizes in design units. newDesignHeight and
	 * newHeaderHeight start equal to them and are recomputed by setupDevice when the header is
	 * shrunk to fit a wider screen.
	 */
	public static int designWidth = 600;
	public static int designHeight = 986;
	public static int newDesignHeight = 986;
	public static int minDesignHeight = 966;
	public static int headerHeight = 170;
	public static int newHeaderHeight = 170;  // May be adjusted
	/**
	 * Filled by setupDevice: the pixel size of the scaled design area, its top-left offset for
	 * centering, and screen pixels per design unit. pixelScalingFactor is 0 until setupDevice
	 * runs, so scale and getY return 0 before then.
	 */
	public static int screenDesignWidth;
	public static int screenDesignHeight;
	public static int screenX;
	public static int screenY;
	public static float pixelScalingFactor;
	
	/**
	 * Converts a design-space length to screen pixels, rounding up. Only a value exactly equal to
	 * designHeight is swapped for newDesignHeight first, so a full-height request follows the
	 * shrunk header; e.g. with factor 1600/966, scale(100) gives ceil(165.6) = 166.
	 */
	public static int scale(int x) {
		int y = x;
		if (x == DeviceManager.designHeight) {
			y = DeviceManager.newDesignHeight;
		}
		return (int) Math.ceil(y*DeviceManager.pixelScalingFactor);
	}
	
	/**
	 * Maps a design y coordinate to screen pixels. Points at or below the header's bottom edge
	 * move up by the amount the header was shrunk, while points inside the header keep their
	 * value; e.g. with newHeaderHeight 150, getY(200) scales 180 and getY(100) scales 100.
	 */
	public static int getY(int y) {
		int newy = y;
		if (y >= DeviceManager.headerHeight) {
			newy = y - (DeviceManager.headerHeight - DeviceManager.newHeaderHeight);
		}
		return (int) Math.ceil(newy * DeviceManager.pixelScalingFactor);
	}
	
	
	private static DeviceManager instance = null;
	
	/**
	 * Creates the instance on the first call and runs init only then; later calls return the same
	 * object without re-reading device values.
	 */
	public static DeviceManager getInstance() {
		if (instance == null) {
			instance = new DeviceManager();
			instance.init();
		}
		return instance;
	}
	
	/**
	 * Chooses the screen rectangle the design is drawn into, plus the scaling factor. It keeps the
	 * design width-to-height ratio between 600/986 and 600/966 by shrinking the header by up to 20
	 * units, and letterboxes beyond that. The results go to the static fields that scale and getY
	 * read.
	 */
	public void setupDevice(int screenwidth, int screenheight) {
		float viewAspect = (float) designWidth / (float) designHeight;
		float screenAspect = (float) screenwidth / (float) screenheight;
		
		// The display metrics only feed the log line below.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) EvveNixApp.getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);
		int displayWidth = metrics.widthPixels;
		int displayHeight = metrics.heightPixels;
		
		// The screen is at least as wide, relative to its height, as 600:986, so the header
		// absorbs the extra width.
		if (screenAspect >= viewAspect) {
			// Up to 600:966 the design fills the whole screen; e.g. 600 x 980 gives design height
			// 980, header 170 - 6 = 164 and factor 980/980 = 1.0.
			if (screenAspect <= (float)designWidth / (float)minDesignHeight) {
				newHeaderHeight = (int) (headerHeight - ((float) designHeight - (float) Math.floor(designWidth * screenheight / screenwidth)));
				screenDesignWidth = screenwidth;
				screenDesignHeight = designWidth * screenheight / screenwidth;
			} else {
				// Wider than 600:966: the header shrinks by the full 20, the height fills the
				// screen and the width is centered; e.g. 1200 x 1600 gives width 960000/966 = 993,
				// screenX 103 and factor 1600/966.
				newHeaderHeight = headerHeight - (designHeight - minDesignHeight);
				screenDesignWidth = designWidth * screenheight / minDesignHeight;
				screenDesignHeight = screenheight;	
			}
		} else {
			// Narrower than 600:986: the width fills the screen and the height is scaled from
			// minDesignHeight. newHeaderHeight is not assigned here and keeps its previous value,
			// so 480 x 854 gives height 463680/600 = 772 and, with header 170, factor 772/986.
			screenDesignWidth = screenwidth;
			screenDesignHeight = minDesignHeight * screenwidth / designWidth;
		}
		// The design height drops by exactly what the header lost, so the content below the header
		// keeps its proportions.
		newDesignHeight = designHeight - (headerHeight - newHeaderHeight);
		// Halving the leftover space centers the design area; the int casts truncate odd
		// remainders.
		screenX = (int) ((screenwidth - screenDesignWidth) / 2.0);
		screenY = (int) ((screenheight - screenDesignHeight) / 2.0);
		
		// Measured on height so that newDesignHeight design units span exactly screenDesignHeight
		// pixels.
		pixelScalingFactor = screenDesignHeight / (float) newDesignHeight;
		
		Logger.write(TAG,
				"Screen dimensions = " + screenwidth + " x " + screenheight +
				" View dimensions = " + designWidth + " x " + designHeight + 
				" Real view dimensions = " + screenDesignWidth + " x " + screenDesignHeight + 
				" Upper left coordinate on screen = (" + screenX + ", " + screenY + ")" +
				" pixelScalingFactor = " + pixelScalingFactor +
				" h/w = " + displayHeight + "/" + displayWidth +
				" new design height = " + newDesignHeight
				);
	}
	
	/**
	 * Sets the device defaults. The iphone plists are used when Global.get_W() is 480 or less, or
	 * when the model starts with GT-. stickToTop is false only for a model named Kindle Fire.
	 * Later, the server response can only turn useiPadPlists off, never back on.
	 */
	private void init() {
		if (Global.get_W() <= 480) {
			useiPadPlists = false;
		} else {
			useiPadPlists = true;
		}
		
		stickToTop = true;
		if (Build.PRODUCT.equalsIgnoreCase("NOOKTABLET"))
			stickToTop = true;
		if (Build.MODEL.equalsIgnoreCase("KINDLE FIRE"))
			stickToTop = false;
		if (Build.MODEL.substring(0, 3).equalsIgnoreCase("GT-"))
			useiPadPlists = false;
		
		allowFullscreen = true;
	}	
	
//	
// DEVICE SETTINGS
//
	
	
	public static boolean stickToTop = true;
	/**
	 * Device settings read elsewhere in the app; init sets them, and a matching device_list entry
	 * in the server response can later clear useiPadPlists.
	 */
	public static boolean allowFullscreen = true;
	public static boolean useiPadPlists = true;
	/**
	 * Keeps the most recent request reachable; each accepted call to getDeviceSettings replaces
	 * it.
	 */
	private DeviceRequest request = null;
				
	public static boolean shouldStickToTopForCurrentDevice() {
		return stickToTop;
	}
	
	/**
	 * Builds the featured plist URL from the language and useiPadPlists, returning null for any
	 * language other than the Mexican or English constants.
	 */
	public static String getFeaturedPlist() {
		String plist = null;
		if (Global.language.equals(Global.LanguageMexican)) {
			plist = "http://esp.movieapp.example/featured/" + (useiPadPlists ? "ipad" : "iphone") + ".plist";
		} else if (Global.language.equals(Global.LanguageEnglish)) {
			plist = "http://www.movieapp.example/featured/" + (useiPadPlists ? "ipad" : "iphone") + ".plist";
		}
		return plist;
	}
	
	/**
	 * Same choice as getFeaturedPlist, for the index plist in the idevice folder.
	 */
	public static String getIndexPlist() {
		String plist = null;
		if (Global.language.equals(Global.LanguageMexican)) {
			plist = "http://esp.movieapp.example/idevice/" + (useiPadPlists ? "ipad" : "iphone") + "_index.plist";
		} else if (Global.language.equals(Global.LanguageEnglish)) {
			plist = "http://www.movieapp.example/idevice/" + (useiPadPlists ? "ipad" : "iphone") + "_index.plist";
		}
	    return plist;
	}		
		
	/**
	 * Static guard: set when a request starts and cleared in both response handlers, so at most
	 * one device request is in flight.
	 */
	private static boolean isSending = false;
	 
	/*
	 * Sends the device information to the specs_url server. The response is used to decide
	 * whether the iPad plists should be used and whether the app should be upgraded.
	 * 
	 * Calls the failure callback if a request is already running or there is no network connection.
	 */
	public void getDeviceSettings(LoadCallback callback) {
		if (isSending) {
    		if (callback != null) {
    			callback.failure("DeviceInfo");
    		}
    	} else if (!Global.haveNetworkConnection()) {
    		if (callback != null) {
    			callback.failure("DeviceInfo");
    		}    		
    	} else {
    		// Set before start so that any call made while the request is running is refused.
    		isSending = true;
    		request = new DeviceRequest(callback);
	    	request.start();
    	}		
	}
	
//	
// REQUEST CLASS FOR SENDING DEVICE SETTINGS TO WEB SERVICE
//
	
	public class DeviceRequest {
		
		/**
		 * A plain key=value query string built from OS, Build and Global values. The values are
		 * not escaped one by one; the whole string is Base64-encoded into the URL below.
		 */
		public String _deviceInfo;
		public String _url;
		private final AsyncHttpClient _client;
		private boolean _cancelled;
		private final LoadCallback _callback;

		DeviceRequest(LoadCallback callback) {
			_deviceInfo = null;
			_callback = callback;
			_client = new AsyncHttpClient();
			_deviceInfo =  
					"os_version=" + System.getProperty("os.version") +
					"&os_version_incremental=" + Build.VERSION.INCREMENTAL +
					"&api_level=" + android.os.Build.VERSION.SDK_INT + 
					"&device=" + android.os.Build.DEVICE +
					"&model=" + android.os.Build.MODEL +
					"&product=" + android.os.Build.PRODUCT +
					"&screen_width=" + Global.getScreenwidth() +
					"&screen_height=" + Global.getScreenheight() +
					"&taskbar_height=" + Global.getTaskbarHeight() +
					"&screen_dpi=" + Global.getDensity() +
					"&memory_class=" + Global.memoryClass +
					"&app_version=" + Global.appVersion +
					"&app_language=" + Global.language +
					"&app_version_code=" + Global.appVersionCode;
			
			// Removing line breaks keeps the encoded payload on a single line.
			_deviceInfo = _deviceInfo.replace("\r", "");
			_deviceInfo = _deviceInfo.replace("\n", "");
			
			Logger.write("BwainPOPLoginLogout", "_deviceInfo = " + _deviceInfo);
			
			// The device information is sent as URL-safe Base64 (no padding, no wrap), URL-encoded in the specs parameter.
			_url = Global.getStr("specs_url") + "?specs=" + 
					URLEncoder.encode(Base64.encodeToString(_deviceInfo.getBytes(), 
							Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));			
			// cancel sets this flag, so any handler that runs later skips every update and the
			// callback.
			_cancelled = false;
		}

		/**
		 * Issues an asynchronous GET; the handlers run later. Each handler clears isSending before
		 * checking _cancelled, so even a cancelled request releases the guard if its handler runs.
		 */
		public void start() {
			Logger.write("BwainPOPLoginLogout", "Starting device request to " + _url + " with device information: " + _deviceInfo);
			
			_client.get(EvveNixApp.getContext(), _url, new AsyncHttpResponseHandler() {
				@Override
		        public void onSuccess(String response) {
					isSending = false;
	            	// A cancelled request changes no state and calls no callback.
	            	if(!_cancelled){
					    
	            		// Parse the version_code and update prompt location information.
	            		JSONObject obj = null;
	            		// An unparseable body leaves obj null. Every field then keeps its default,
	            		// version code 0 clears any pending upgrade, and success is still
	            		// reported.
	            		try {
	            			obj = new JSONObject(response);
	            		} catch (JSONException e) {
							e.printStackTrace();
						}
	            		// Each key is optional: a missing or mistyped key keeps its default here,
	            		// e.g. display_count falls back to 1.
	            		int app_version_code = 0;
	            		String app_version_name = null;
	            		String app_version_description = null;
	            		String app_market_url = null;
	            		boolean app_force_upgrade = false;
	            		int app_display_count = 1;  
	            		if (obj != null) {
	            			try {
	            				app_version_code = obj.getInt("version_code");
	            			} catch (JSONException e) {
	            			}
	                		try {
	                			app_version_name = obj.getString("version_name");
	                		} catch (JSONException e) {
	                		}
	                		try {
	    	            		app_version_description = obj.getString("version_description");
	            			} catch (JSONException e) {
	                		}
	    	              	try {
	    	            		app_market_url = obj.getString("market_url");
	            			} catch (JSONException e) {
	            			}
	    	            	try {
	    	            		// force_upgrade counts only when it is the string Y, in any case.
	    	            		app_force_upgrade = obj.getString("force_upgrade").equalsIgnoreCase("Y");
	    	            	} catch (JSONException e) {
	    	            	}
	    	            	try {
	    	            		app_display_count = obj.getInt("display_count");
	    	            	} catch (JSONException e) {
	    	            	}
	    	            }
	            		
	            		// Process the device_list to check device matching criteria 
	            		JSONArray devices = null;
	            		if (obj != null) {
	            			try {
	            				devices = obj.getJSONArray("device_list");	
	            			} catch (JSONException e) {
	            			}
	            		}
	            		if (devices != null) {
	            			try {
	            				// A malformed element throws out of the whole loop, so the entries
	            				// after it are not checked.
	            				for (int i=0 ; i < devices.length() ; i++) {
	            					JSONObject dev = devices.getJSONObject(i);
	            					String device = null;
	            	        		String model = null;
	            	        		String product = null;
	            	        		String ipad = null;
	            	        		try {
	            	        			device = dev.getString("device");
	            	        		} catch (JSONException e) {
	            					}
	            	                try {
	            	                	model = dev.getString("model");
	            	                } catch (JSONException e) {
	            	                }
	            	                try {
	            	                	product = dev.getString("product");
	            	                } catch (JSONException e) {
	            	                }
	        	            		try {
	            	                    ipad = dev.getString("ipad");
	        	            		} catch (JSONException e) {
	        	                	}
	        	            		try {
	            	                    // hls is read, but its value is not kept.
	            	                    dev.getString("hls");
	        	            		} catch (JSONException e) {
	        	                	}
	            	                // A criterion missing from the entry leaves its flag false, so
	            	                // an entry must give device, model and product to match at
	            	                // all.
	            	                boolean deviceMatch = false;
	            	                boolean modelMatch = false;
	            	                boolean productMatch = false;
	            	                
	            	                Logger.write("Checking for device " + device + " and model " + model + " and product " + product);
	            					
	        						// Check if the device matches the answer for device, model, and product
	            	                if (device != null) {
	            	                	// Patterns: '*' matches anything, '<x' means starts with
	            	                	// x, '>x' ends with x and '-x' contains x. Any other value
	            	                	// must equal the field, ignoring case. The prefix forms
	            	                	// compare case-sensitively; e.g. model '<GT-' matches
	            	                	// GT-P1000 but not gt-p1000.
	            	                	if (!device.equalsIgnoreCase("*")) {
	            	                		// Match starts/ends with
	            	                		if (device.substring(0,1).equalsIgnoreCase("<") && Build.DEVICE.startsWith(device.substring(1,device.length())))
	            	                			deviceMatch = true;
	            	                		if (device.substring(0,1).equalsIgnoreCase(">") && Build.DEVICE.endsWith(device.substring(1,device.length())))
	            	                			deviceMatch = true;
	            	                		// Match contains
	            	                		if (device.substring(0,1).equalsIgnoreCase("-") && Build.DEVICE.contains(device.substring(1,device.length())))
	            	                			deviceMatch = true;
	            	                		// Match equality
	            	                		if (Build.DEVICE.equalsIgnoreCase(device))
	            	                			deviceMatch = true;
	            	                	} else {
	            	                		deviceMatch = true;
	            	                	}
	            	                }
	            	                // Same pattern rules, applied to Build.MODEL.
	            	                if (model != null) {
	            	                	if (!model.equalsIgnoreCase("*")) {
	            	                		// Match starts/ends with
	            	                		if (model.substring(0,1).equalsIgnoreCase("<") && Build.MODEL.startsWith(model.substring(1,model.length())))
	            	                			modelMatch = true;
	            	                		if (model.substring(0,1).equalsIgnoreCase(">") && Build.MODEL.endsWith(model.substring(1,model.length())))
	            	                			modelMatch = true;
	            	                		// Match contains
	            	                		if (model.substring(0,1).equalsIgnoreCase("-") && Build.MODEL.contains(model.substring(1,model.length())))
	            	                			modelMatch = true;
	            	                		// Match equality
	            	                		if (Build.MODEL.equalsIgnoreCase(model))
	            	                			modelMatch = true;
	            	                	} else {
	            	                		modelMatch = true;
	            	                	}
	            	                }
	            	                // Same pattern rules, applied to Build.PRODUCT.
	            	                if (product != null) {
	            	                	if (!product.equalsIgnoreCase("*")) {	
	            	                		// Match starts/ends with
	            	                		if (product.substring(0,1).equalsIgnoreCase("<") && Build.PRODUCT.startsWith(product.substring(1,product.length())))
	            	                			productMatch = true;
	            	                		if (product.substring(0,1).equalsIgnoreCase(">") && Build.PRODUCT.endsWith(product.substring(1,product.length())))
	            	                			productMatch = true;
	            	                		// Match contains
	            	                		if (product.substring(0,1).equalsIgnoreCase("-") && Build.PRODUCT.contains(product.substring(1,product.length())))
	            	                			productMatch = true;
	            	                		// Match equality
	            	                		if (Build.PRODUCT.equalsIgnoreCase(product))
	            	                			productMatch = true;
	            	                	} else {
	            	                		productMatch = true;
	            	                	}
	            	                }
	            	                // Every matching entry is applied in turn. Any match with ipad
	            	                // N turns the iPad plists off, and a later match cannot turn
	            	                // them back on.
	            	                if (deviceMatch && modelMatch && productMatch) {
	            	                	Logger.write("MATCHED!");
	            	                	if (ipad != null && ipad.equalsIgnoreCase("N"))
	            	                		useiPadPlists = false;
	            	                	
	            	                }
	            				}
	            			} catch (JSONException e) {
	            				e.printStackTrace();
	            			}
	            		}
	            		
	            		// Update the global settings for upgrade status
	                	if (app_version_code > Global.appVersionCode) {
					        Global.shouldUpgrade = true;
					        Global.upgradeToVersion = app_version_code;
					        Global.upgradeCount = app_display_count;
					        Global.upgradeMessage = app_version_description;
					        Global.upgradeUrl = app_market_url;
					        Global.upgradeToVersionName = app_version_name;
					        Global.forceUpgrade = app_force_upgrade;
					    } else {
					        Global.shouldUpgrade = false;
					        Global.upgradeCount = 0;
					        Global.upgradeToVersion = 0;
					        Global.upgradeMessage = null;
					        Global.upgradeUrl = null;
					        Global.upgradeToVersionName = null;
					        Global.forceUpgrade = false;
					    }
	                	Logger.write("BwainPOPLoginLogout", "DeviceInfo response:  shouldUpgrade = " + Global.shouldUpgrade + 
					    		" upgradeCount = " + Global.upgradeCount + 
					    		" upgradeToVersion = " + Global.upgradeToVersion + 
						        " upgradeToVersionName = " + Global.upgradeToVersionName + 
						        " updateUrl = " + Global.upgradeUrl + 
						        " upgradeMessage = " + Global.upgradeMessage + 
						        " forceUpgrade = " + Global.forceUpgrade);
	                	// Success is reported whenever the request was not cancelled, even if
	                	// parsing failed.
	                	if (_callback != null) {
	    					_callback.success("DeviceInfo");
	    				}
	               }
		        } 
				
				// A network or HTTP failure clears the upgrade state, so a failed check never
				// leaves an earlier prompt pending.
				@Override
		        public void onFailure(Throwable error) {
					Logger.write("BwainPOPLoginLogout", "Failed sending DeviceInfo with error" + error);
	            	isSending = false;
	            	if(!_cancelled){
					    Global.shouldUpgrade = false;
					    Global.upgradeCount = 0;
					    Global.upgradeToVersion = 0;
					    Global.upgradeMessage = null;
					    Global.upgradeUrl = null;
					    Global.upgradeToVersionName = null;
					    Global.forceUpgrade = false;
	            		if (_callback != null) {
	    					_callback.failure("DeviceInfo");
	    				}
	            	}
		        }
			});
		}

		/**
		 * Cancels this client's requests started with the app context, allowing running ones to be
		 * interrupted, and marks the request cancelled so that any handler still invoked skips its
		 * updates and callback.
		 */
		public void cancel() {
			Logger.write("BwainPOPLoginLogout", "Trying to cancel DeviceInfo request");
			_client.cancelRequests(EvveNixApp.getContext(), true);
			_cancelled = true;
		}
	}	
	
}
