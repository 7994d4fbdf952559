package com.dalrolio.timeline.view;

import android.os.Bundle;

import com.dalrolio.timeline.R;

/** Who liked and who read a post. */
public class FansListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, getString(R.string.timeline_fans));
    }
}
