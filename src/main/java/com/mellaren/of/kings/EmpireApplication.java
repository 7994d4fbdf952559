package com.mellaren.of.kings;

import android.app.Application;

import com.dalrolio.chatservice.model.LanguageManager;
import com.mellaren.of.publish.VnttSDKManager;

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
    }
}
