package com.mellaren.of.kings;

import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.dalrolio.chatservice.model.LanguageManager;
import com.mellaren.of.publish.VnttSDKManager;

import io.branch.referral.Branch;

import org.dalvaria.IF.COKLifecycleCallbacks;
import org.dalvaria.IF.LanguageAdaptation;

/** The game's application: its app-level initialisation, run in the game's process. */
public class EmpireApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        LanguageAdaptation.onApplicationCreate(this);
        LanguageManager.init(this);
        VnttSDKManager.init(this);
        UtilCOKApplication.onCreate(this);
        // The SDKs that the lifecycle hooks call come first: Adjust with this build's token, Branch with the manifest's key.
        Adjust.onCreate(new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION));
        Branch.getAutoInstance(this);
        registerActivityLifecycleCallbacks(new COKLifecycleCallbacks());
    }
}
