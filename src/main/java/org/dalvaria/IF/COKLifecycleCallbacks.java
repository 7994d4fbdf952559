/*
 * Tracks the life of the game's main activity and sets up the analytics, attribution and login
 * SDKs around it. Each callback except the Adjust resume and pause calls returns early unless the
 * activity is an IF. On create it initializes the Facebook SDK objects when Facebook is enabled,
 * and it starts Nanigans tracking. On start it opens a Branch session whose referral values are
 * sent to native code. On resume and pause it reports foreground and background to the publisher,
 * and on destroy it stops the profile tracker. The three fields are each built at most once,
 * guarded by null checks, and reused if the main activity is created again.
 */
package org.dalvaria.IF;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.nanigans.android.sdk.NanigansEventManager;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.Iterator;
import java.util.Set;

import org.cocos2dx.ext.Device;
import org.cocos2dx.ext.Native;
import org.dalvaria.stac.empire.sns.FBUtil;
import org.dalvaria.util.GameContext;
import org.json.JSONObject;

@SuppressLint("NewApi")
public final class COKLifecycleCallbacks implements Application.ActivityLifecycleCallbacks{
	    private static final String TAG = "COKLifecycleCallbacks";
		/**
		 * Created at most once by initProfileTracker; onActivityDestroyed checks it for null
		 * because it stays null when Facebook is disabled.
		 */
		private ProfileTracker profileTracker;
		private CallbackManager callbackManager;
		private AppEventsLogger appEventsLogger;
		
		/**
		 * The check is by type, so any IF instance counts as the main activity; other activities
		 * only get the debug log.
		 */
		private boolean isMainActivity(Activity activity) {
			if(activity instanceof IF){
				return true;
			}
			SDKLog.d(TAG, "notMainActivity");
			return false;
		}
	    
	    @Override
	    public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
	    	SDKLog.d(TAG, "onActivityCreated");
	    	if(!isMainActivity(activity)){
	    		return;
	    	}
			//check whether facebook disabled - low android version
			if (Build.VERSION.SDK_INT < 15) {
				GameContext.getGameInstance().facebookEnabled = false;
			}
	    	
			if(GameContext.getGameInstance().facebookEnabled){
				//facebook app log
				FacebookSdk.sdkInitialize(GameContext.getGameInstance());
				FacebookSdk.setApplicationName("Clash of Kings");
		    	initProfileTracker(activity);
				initCallbackManager(activity);
				initAppEventsLogger(activity);
				
				FBUtil.createLikeButton(activity);
			}
			// Nanigans setup has its own try, so a failure such as a missing resource is printed
			// and does not abort activity creation.
			try {
				NanigansEventManager.getInstance().setDebug(false);
				NanigansEventManager.getInstance().setTrackingEnabled(true);
				NanigansEventManager.getInstance().onActivityCreate(activity, activity.getResources().getString(R.string.fb_app_id), 217314);
				String publishchannel = IF.getInstance().getPublishImpl().getPublishChannel();
				String androidId = publishchannel == "amazon" ? Device.readNewUid():Device.getUid();
				SDKLog.d(TAG, "COKLifecycleCallbacks"+androidId);
	            NanigansEventManager.getInstance().setUserId(androidId);
	            NanigansEventManager.getInstance().trackAppLaunch();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	    }		

		@Override
		public void onActivityStarted(Activity activity) {
	    	SDKLog.d(TAG, "onActivityStarted");

	    	if(!isMainActivity(activity)){
	    		return;
	    	}
			
			//Branch SDK	
			Branch branch = Branch.getInstance();
			// Branch calls this when the session is ready; on success each non-empty key is passed
			// to native code with its string value, one try per key so one bad value does not stop
			// the rest.
			Branch.BranchReferralInitListener brl = new Branch.BranchReferralInitListener() {
			    @Override
			    public void onInitFinished(JSONObject referringParams, BranchError error) {
			    	if(referringParams != null)
			        	SDKLog.d(TAG, "Branch onInitFinished: " + referringParams.toString());

			        if (error == null) {
	                    Iterator<?> keys = referringParams.keys();
	                    while( keys.hasNext() ){
	                    	String key = keys.next().toString();
	                    	if(key != null && !"".equals(key)){
	                    		try {
	                    			Native.nativeSetBranchValue(key,referringParams.getString(key));
								} catch (Exception e) {
									e.printStackTrace();
								}
	                    		
	                    	}
	                    }
					
					} else {
						SDKLog.d(TAG, error.getMessage());
					}
			    }
			};
			// The data URI of the launching intent is passed so Branch can read the link the
			// activity was opened with.
			Uri uri = activity.getIntent().getData();
			branch.initSession(brl, uri, activity);
			
			try {
				// Runs on every start of the main activity; any exception is printed and ignored.
				Jni.cancelAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }

	    @Override
	    public void onActivityResumed(Activity activity) {
	    	SDKLog.d(TAG, "onActivityResumed");
	    	// Adjust resume and pause run before the main-activity check, so they are reported for
	    	// every activity of the app.
	    	Adjust.onResume();
	    	if(!isMainActivity(activity)){
	    		return;
	    	}
	    	try {
		    	// Exceptions, for example from a missing fb_app_id, are swallowed so that the
		    	// foreground event below still fires.
		    	String appId = activity.getResources().getString(R.string.fb_app_id);
		    	if(GameContext.getGameInstance().facebookEnabled){
		    		AppEventsLogger.activateApp(activity.getApplication(),appId);
		    	}
	    	} catch (Exception ex) {
	    	}
	    	GameContext.getGamePublisher().triggerEventAppForground();
	    }

	    @Override
	    public void onActivityPaused(Activity activity) {
	    	SDKLog.d(TAG, "onActivityPaused");
	    	Adjust.onPause();
	    	if(!isMainActivity(activity)){
	    		return;
	    	}
	    	
	    	// Pairs with triggerEventAppForground in onActivityResumed.
	    	GameContext.getGamePublisher().triggerEventAppBackground();
	    }

	    @Override
	    public void onActivityStopped(Activity activity) {
	    	SDKLog.d(TAG, "onActivityStopped");
	    	if(!isMainActivity(activity)){
	    		return;
	    	}

	    }

	    @Override
	    public void onActivitySaveInstanceState(Activity activity,
	                                            Bundle outState) {
			SDKLog.d(TAG, "onActivitySaveInstanceState");
			if(!isMainActivity(activity)){
				return;
			}

	    }

	    @Override
	    public void onActivityDestroyed(Activity activity) {
			SDKLog.d(TAG, "onActivityDestroyed");
			if(!isMainActivity(activity)){
				return;
			}

			if(profileTracker != null){
				profileTracker.stopTracking();
			}
			// Called whether or not Facebook is enabled, matching the unconditional
			// onActivityCreate call.
			NanigansEventManager.getInstance().onDestroy();
	    }
	    
		private void initProfileTracker(final Activity activity){
			if(profileTracker != null){
				return;
			}
			
			// When a profile and a current token both exist, the id, name and token are copied
			// into finals and handed to native code on the GL thread; then, if FBUtil.preRequest
			// is 5, the pending feed dialog is shown again.
			profileTracker = new ProfileTracker() {
				@Override
				protected void onCurrentProfileChanged(Profile oldProfile,
						Profile newProfile) {
					AccessToken token = AccessToken.getCurrentAccessToken();
					if(newProfile != null && token != null){
						String id = newProfile.getId();
						String name = newProfile.getName();
						SDKLog.d(TAG, "fb onCurrentProfileChanged id " + id);
						SDKLog.d(TAG, "fb onCurrentProfileChanged name " + name);
						SDKLog.d(TAG, "fb change FBUtil.preRequest=" + FBUtil.preRequest);

						final String tempId = id;
						final String tempName = name;
						final String tmpAccessToken = token.getToken();
						GameContext.getGameInstance().runOnGLThread(new Runnable() {
							
							@Override
							public void run() {
								FBUtil.nativeSetIsLogin(true,tempId,tempName,tmpAccessToken);
							}
						});

						SDKLog.d(TAG, "fb onCurrentProfileChanged FBUtil.preRequest=" + FBUtil.preRequest);
						int requestType = FBUtil.preRequest;
						SDKLog.d(TAG, "fb onCurrentProfileChanged requestType=" + requestType);
						if(requestType == 5){
							SDKLog.d(TAG, "fb onCurrentProfileChanged execute feed");
							// A feedType of 1 is lowered to 0 when the token lacks
							// publish_actions, before rePublishFeedDialog runs.
							if(FBUtil.feedType == 1){
								AccessToken accessToken = AccessToken.getCurrentAccessToken();
								Set<String> permission = accessToken.getPermissions();
								if(permission.contains("publish_actions") == false){
									FBUtil.feedType = 0;
								}
							}
							FBUtil.rePublishFeedDialog();
						}
					}else{
						SDKLog.d(TAG, "fb onCurrentProfileChanged profile is null");
					}
				}
			};
			// preRequest is reset to 0 only when the tracker is first created, so no earlier value
			// triggers a feed on the first profile change.
			FBUtil.preRequest = 0;
		}
		
		private void initCallbackManager(Activity activity){
			if(callbackManager != null){
				return;
			}
			
			// The manager is stored on the game instance through setCallbackManager; the login
			// callback registered with it has empty bodies, so success, cancel and error need no
			// handling here.
			callbackManager = CallbackManager.Factory.create();
			GameContext.getGameInstance().setCallbackManager(callbackManager);
			LoginManager.getInstance().registerCallback(callbackManager,
				    new FacebookCallback<LoginResult>() {

				        @Override
				        public void onSuccess(LoginResult loginResult) {
				        }

						@Override
						public void onCancel() {
						}

						@Override
						public void onError(FacebookException error) {
						}
				    });
		}
		
		private void initAppEventsLogger(Activity activity){
			if(appEventsLogger != null){
				return;
			}
	    	// If reading fb_app_id fails, the logger is still built with this placeholder id and
	    	// the error is logged.
	    	String appId = "nullerr";
	    	try {
				appId = activity.getResources().getString(R.string.fb_app_id);
			} catch (Exception e) {
				SDKLog.e(TAG, "getAppEventsLogger Exception getResources().getString");
			}
	        appEventsLogger = AppEventsLogger.newLogger(GameContext.getGameInstance(), appId, null);
	        GameContext.getGameInstance().setAppEventsLogger(appEventsLogger);
		}

}
