/*
 * Initializes the DMM OLG ID SDK and then Parse for the given Application, in that order. Anything
 * thrown during the Parse setup, including errors that are not exceptions, is printed and
 * swallowed so application startup continues.
 */
package com.mellaren.of.kings;

import android.app.Application;
import android.util.Log;

import com.galratix.android.sdk.olgid.DmmOlgId;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseUser;

import org.dalvaria.IF.UtilApplication;

public class UtilCOKApplication extends UtilApplication {
	public static void onCreate(Application application) {
		Log.d("COK", "UtilDiffApplication onCreate");
		// This call sits before the try block, so an exception from the SDK initialization is not
		// caught here and reaches the caller.
		DmmOlgId.initializeSDK(application,  
                "YOUR_DMM_APP_ID",  
                "YOUR_DMM_CLIENT_ID",  
                "YOUR_DMM_CLIENT_SECRET",  
                "YOUR_DMM_CONSUMER_KEY",  
                "YOUR_DMM_CONSUMER_SECRET", 
                "com.mellaren.of.kings.EmpireApplication://auth", 
                null, 
                "release",  
                "YOUR_DMM_LICENSE_KEY");
		try {
			Parse.initialize(application,parseAppId,parseAppKey);
			ParseUser.enableAutomaticUser();
			ParseACL defaultACL = new ParseACL();
			ParseACL.setDefaultACL(defaultACL, true);
			
		} catch (Exception e) {
			e.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
