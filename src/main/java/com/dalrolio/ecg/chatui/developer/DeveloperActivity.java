package com.dalrolio.ecg.chatui.developer;

import android.app.Activity;
import android.os.Bundle;

import com.dalrolio.ecg.chatui.lib.R;

/** The developers' screen, reached through DeveloperClick behind its switch and password. */
public class DeveloperActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecg_chatui_activity_developer);
    }
}
