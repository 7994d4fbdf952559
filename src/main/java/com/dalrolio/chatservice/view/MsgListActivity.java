package com.dalrolio.chatservice.view;

import android.app.ListActivity;

/**
 * The older chat's mail list. Nothing in this build opens it; the new chat UI only asks whether a
 * conversation was opened from it (ChatActivityManager).
 */
public class MsgListActivity extends ListActivity {
}
