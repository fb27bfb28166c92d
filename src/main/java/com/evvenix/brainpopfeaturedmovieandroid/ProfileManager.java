/*
 * Holds the app-wide login state in a singleton and talks to the login and logout endpoints
 * through the inner LoginRequest. login checks for a request in flight, empty input and network,
 * then sets isLoggingIn and starts a request. The response handler parses the JSON reply into the
 * public fields, saves the credentials on success and reports the result to the caller's
 * LoadCallback. isLoggingIn blocks a second login or logout while one is pending and is cleared
 * when the response arrives. Credentials are kept in shared preferences so rememberLogin can send
 * them again.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileManager implements LoadCallback {
	
	public String message;
	public String subscription;
	public String userId;
	public String sessionid;
	public String accountType;
	/**
	 * 0 means logged in; -1 after clear, a failed request, or a missing or unparsable value.
	 */
	public int login_status;
	
	private static ProfileManager instance = null;

	public static ProfileManager getInstance() {
		if ( instance == null ) {
			instance = new ProfileManager();
		}
		return instance;
	}

	private LoginRequest request = null;

	/**
	 * Guard against overlapping login or logout requests. login and logout set it, and the
	 * response handlers and cancelRequest clear it.
	 */
	private boolean isLoggingIn = false;

	public boolean loggedIn = false;

	
	/**
	 * Resets the session fields but leaves userId and the stored credentials untouched.
	 */
	public void clear() {
		message = null;
		subscription = null;
		sessionid = null;
		loggedIn = false;
		isLoggingIn = false;
		request = null;
		accountType = null;
		login_status = -1;
	}
	
	public void cancelRequest() {
		if ( request != null ) {
			// The request is marked cancelled, so its handler skips the callback. isLoggingIn is
			// cleared at once, so a new login can start straight away.
			request.cancel();
			isLoggingIn = false;
		}
	}
	
	public String getUsername() {
		SharedPreferences settings = EvveNixApp.getContext().getSharedPreferences(Global.EvveNixPreferences, Activity.MODE_PRIVATE);
		String username = settings.getString("username", null);
		
		return username;
	}

	public void saveUsernameAndPassword( String username, String password ) {
		SharedPreferences settings = EvveNixApp.getContext().getSharedPreferences(Global.EvveNixPreferences, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("username", username);
		editor.putString("password", password);

		Logger.write( "BwainPOPLoginLogout",  "Saving user credentials for " + username + "." );
		editor.commit();
	}

	/**
	 * Returns true only when both stored values exist and login actually started. The
	 * RememberLogin ID makes LoginRequest use the login URL and POST.
	 */
	public boolean rememberLogin( LoadCallback callback ) {
		boolean started = false;
		Logger.write( "BwainPOPLoginLogout",  "rememberLogin: isLoggingIn = " + isLoggingIn );
		SharedPreferences settings = EvveNixApp.getContext().getSharedPreferences(Global.EvveNixPreferences, Activity.MODE_PRIVATE);
		String username = settings.getString("username", null);
		String password = settings.getString("password", null);
		
		if(username != null && password != null) {
			started = login(username, password, callback, "RememberLogin");
		} else {
			Logger.write( "BwainPOPLoginLogout",  "No user credentials saved." );
		}
		
		return started;
	}
	
	public void forgetLogin() {
		SharedPreferences settings = EvveNixApp.getContext().getSharedPreferences(Global.EvveNixPreferences, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("username");
		editor.remove("password");
		editor.commit();
	}

	public void quickLogout() {
		// Runs only when a session exists, because LoginRequest builds the logout URL from
		// sessionid. It sends no callback, skips the isLoggingIn guard and sets no state of its
		// own.
		if(sessionid != null) {
			loggedIn = false;
			userId = null;
			subscription = null;
			accountType = null;
			
			Logger.write( "BwainPOPLoginLogout", "Doing quick logout" );
			request = new LoginRequest(null, null, "QuickLogout", null);
			request.start();
		}
	}
	
	public void logout(LoadCallback callback) {
		// While another request is pending, this reports failure with the ID "Logout" and starts
		// nothing.
		if ( isLoggingIn ) {
			if ( callback != null ) {
				callback.failure( "Logout" );
			}
			return;
		}

		isLoggingIn = true;

		request = new LoginRequest(null, null, "Logout", callback);
		request.start();
	}

	// ----------------------------------------------------------------------------
	// Function to log the user into the EvveNix login servlet. Will create a loginRequest and fire off the request.
	// Requires the username and password, and stores the result of the request and some other info in the public vars
	// above.
	// ----------------------------------------------------------------------------
	
	public boolean login(String username, String password, LoadCallback callback) {
		return login( username, password, callback, "Login" );
	}

	public boolean login( String username, String password, LoadCallback callback, String ID ) {
		// loggedIn is reset before any check, so even a rejected attempt leaves the user logged
		// out.
		loggedIn = false;
		
		if ( this.isLoggingIn ) {
			message = "Already trying to log in"; 
			if(callback != null)
				callback.failure( ID );
			return false;
		}
		
		// An empty username wins over an empty password when choosing the message. Either case
		// also removes the stored credentials.
		if(Global.isEmpty(username) || Global.isEmpty(password)) {
			if(Global.isEmpty(username)) {
				message = Global.getStr("login_error_no_username");
			} else if(Global.isEmpty(password)) {
				message = Global.getStr("login_error_no_password");
			}
			forgetLogin();
			
			
			if(callback != null) {
				callback.failure( ID );
			}
			
			return false;
		}
		
		// Each rejected case sets message, calls failure with the ID and returns false.
		if ( !Global.haveNetworkConnection() ) {
			message = Global.getStr("server_error_message");
			if ( callback != null ) {
				callback.failure( ID );
			}
			return false;
		}

		// Set before start, so a call made while the request is pending is rejected.
		isLoggingIn = true;

		request = new LoginRequest( username, password, ID, callback );
		request.start();

		return true;
	}
	
	@Override
	public void success( String ID ) {
		// ProfileManager's own LoadCallback methods only update the two flags.
		loggedIn = true;
		isLoggingIn = false;
	}

	@Override
	public void failure( String ID ) {
		loggedIn = false;
		isLoggingIn = false;
		
	}

	// ----------------------------------------------------------------------------
	// This class is the one that actually specifies how the request will be constructed.
	// The login request consists of two things:
	// 1) the URL, which is built once the object is created.
	// 2) The request parameters. The login function requires a username and password, which are sent in the
	// body of a POST request, never in the URL.
	//
	// The request also updates the profile state and notifies the callback based on the result.
	// ----------------------------------------------------------------------------
	public class LoginRequest {
		public String ID;
		public String username;
		public String password;

		/**
		 * Built in the constructor from the ID; for logout it already contains the current session
		 * id.
		 */
		public String _url;

		private final AsyncHttpClient _client;
		private RequestParams _params = null;
		private boolean _cancelled;
		private final LoadCallback _callback; // This callback is called when the request is completed (successfully or
												// unsuccessfully)

		LoginRequest(String username, String password, String ID, LoadCallback callback ) {
			this.ID = ID;
			_callback = callback;
			_client = new AsyncHttpClient();

			this.username = username;
			this.password = password;

			// Login and RememberLogin send a POST with mode, username and password. Any other ID,
			// Logout or QuickLogout, is a GET to the logout URL with sessionid appended as id.
			if(ID.equals("Login") || ID.equals("RememberLogin")) {
				_url = Global.getStr("login_url");
				_params = new RequestParams();
				_params.put("mode", "ios");
				_params.put("username", username);
				_params.put("password", password);
			} else {
				_url = Global.getStr("logout_url") + "?id=" + sessionid;
			}

			_cancelled = false;
		}

		// Function that FIRES OFF the request. Binds the callback for when the request
		// succeeds or fails. In those cases it just calls onSuccess() or onFailure() (see below)
		public void start() {
			Logger.write( "BwainPOPLoginLogout", "Starting " + ID + " request" );

			AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess( String response ) {
					// The flags are reset before the cancellation check, so a cancelled request
					// still releases the guard.
					isLoggingIn = false;
					loggedIn = false;
					if ( _cancelled ) {
						return;
					}
					// QuickLogout only clears user fields and has no callback. Logout also removes
					// the stored credentials and reports success.
					if(ID.equals("QuickLogout")) {
						loggedIn = false;
						userId = null;
						subscription = null;
					} else if(ID.equals("Logout")) {
						loggedIn = false;
						userId = null;
						subscription = null;
						forgetLogin();
						
						if(_callback != null) {
							_callback.success(ID);
						}
					} else {
						// Initialize the variables with a bogus value
						
						JSONObject data = null;
						Logger.write("BwainPOPLoginLogout", "Login response");
						login_status = -1;
						
						try {
							data = new JSONObject(response);
						} catch ( JSONException e1 ) {
							e1.printStackTrace();
						}
						// A body that cannot be parsed clears every field. Otherwise each key is
						// read on its own, so a missing key nulls only its own field.
						if(data == null) {
							login_status = -1;
							subscription = null;
							message = null;
							sessionid = null;
							accountType = null;
						} else {
							try {
								login_status = data.getInt( "login_status" );
							} catch (JSONException e) {
								login_status = -1;
							}
							try {
								subscription = data.getString( "subscription" );
							} catch (JSONException e) {
								subscription = null;
							}
							try {
								message = data.getString( "message" );
							} catch (JSONException e) {
								message = null;
							}
							try {
								data.getString( "i" );
							} catch (JSONException e) {
								
							}
							try {
								sessionid = data.getString( "sessionid" );
							} catch (JSONException e) {
								sessionid = null;
							}
							try {
								accountType = data.getString( "account_type" );
							} catch (JSONException e) {
								accountType = null;
							}
						}
						Logger.write("BwainPOPLoginLogout", "Login response message: " + message);
						
						// Only login_status 0 counts; for example, a status of 1 or a missing
						// status gives a failure and clears subscription.
						if(login_status == 0) {
							loggedIn = true;
						} else {
							loggedIn = false;
							subscription = null;
						}

						// Without a callback, state is still updated, but the credentials are not
						// saved and no analytics event is sent.
						if(_callback != null) {
							if(loggedIn) {
								ProfileManager.getInstance().saveUsernameAndPassword(username, password);
								
								trackLogin(subscription);
								// Builds the label for the analytics event that is sent with
								// category "Mobile Actions" and the subscription as its action.
								String deviceDetails = "Language: " + Global.language + " | OS: " + System.getProperty("os.version") + " (" + android.os.Build.VERSION.INCREMENTAL + ") | ";
								deviceDetails += "API: " + android.os.Build.VERSION.SDK_INT + " | ";
								deviceDetails += "Device: " + android.os.Build.DEVICE + " | ";
								deviceDetails += "Model: " + android.os.Build.MODEL + " | ";
								deviceDetails += "Product: " + android.os.Build.PRODUCT + ".";
								
								Tracker easyTracker = EasyTracker.getInstance(EvveNixApp.getContext());
								easyTracker.send(MapBuilder.createEvent("Mobile Actions", subscription, deviceDetails, null).build());
								
								if(_callback != null) {
									_callback.success(ID);
								}
							} else {
								if(_callback != null) {
									_callback.failure(ID);
								}
							}
						}
					}
				}

				@Override
				public void onFailure(Throwable error) {
					Logger.write("BwainPOPLoginLogout", "Failed " + ID + " with error" + error);
					// State is cleared even for a cancelled request; only the callback is skipped
					// then.
					isLoggingIn = false;
					loggedIn = false;
					userId = null;
					subscription = null;
					login_status = -1;
					message = null;
					sessionid = null;
					if ( _cancelled ) {
						return;
					}
					if ( _callback != null ) {
						_callback.failure( ID );
					}
				}
			};
			// Only login requests have params, so they go out as POST and logout requests as GET.
			if ( _params != null ) {
				_client.post(EvveNixApp.getContext(), _url, _params, handler);
			} else {
				_client.get(EvveNixApp.getContext(), _url, handler);
			}
		}
		
		public void trackLogin(String subscription) {
			// Intentionally empty
		}

		public void cancel() {
			Logger.write( "BwainPOPLoginLogout", "Trying to cancel login" );
			// Cancels every request this client made for the app context, allowing running ones to
			// be interrupted. _cancelled makes a late response skip its callback.
			_client.cancelRequests(EvveNixApp.getContext(), true);
			_cancelled = true;
		}
	}

}
