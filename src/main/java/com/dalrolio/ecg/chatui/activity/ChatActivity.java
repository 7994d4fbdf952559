/*
 * Hosts a ChatFragment for the conversation named in the intent and routes the action bar. Back
 * goes through ChatActivityManager to the screen the chat came from; close returns to the game.
 * Each resume reports the conversation to the game, and permission results are passed on to
 * EasyPermissions. Both static showActivity methods leave the starting of the screen to
 * ChatActivityManager.
 */
package com.dalrolio.ecg.chatui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dalrolio.ecg.chatui.fragment.BaseFragment;
import com.dalrolio.ecg.chatui.fragment.ChatFragment;
import com.dalrolio.ecg.chatui.helper.GameAction;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatActivityManager;
import com.dalrolio.ecg.chatui.widget.Actionbar;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * One conversation's screen (extras conversation_id, conversation_type, flag_game, flg_from): its
 * chat page. Back returns to the list it was opened from (ChatActivityManager).
 */
public class ChatActivity extends BaseFragmentActivity {
    public static final String EXTRA_ID = "conversation_id";
    public static final String EXTRA_TYPE = "conversation_type";
    public static final String EXTRA_FROM_GAME = "flag_game";
    public static final String EXTRA_FLAG_FROM = "flg_from";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecg_chatui_activity_chat);
        Actionbar actionbar = (Actionbar) findViewById(R.id.ecg_chatui_actionbar);
        actionbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ecg_chatui_actionbar_back) {
                    onBackPressed();
                } else if (v.getId() == R.id.ecg_chatui_actionbar_close) {
                    onClose();
                }
            }
        });
        // Only on a fresh start: after recreation the fragment manager restores the ChatFragment
        // itself, and adding it again would stack a second page.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ecg_chatui_chat_container, ChatFragment.newInstance(getConversationId(), getConversationType())).commit();
        }
    }

    private String getConversationId() {
        return getIntent().getStringExtra(EXTRA_ID);
    }

    private int getConversationType() {
        // A missing type reads as 3.
        return getIntent().getIntExtra(EXTRA_TYPE, 3);
    }

    private int getFlagFrom() {
        // -1 when the starter gave no origin.
        return getIntent().getIntExtra(EXTRA_FLAG_FROM, -1);
    }

    /** The conversation shown is the game's current one (the chat reopens it, from where it was opened). */
    @Override
    protected void onResume() {
        super.onResume();
        GameAction.setCurrentConversationToGame(getConversationId(), getConversationType(), getFlagFrom());
    }

    @Override
    public void onBackPressed() {
        // Passes the origin and the flag_game extra (false when absent), so the manager can choose
        // where to return before this screen closes.
        ChatActivityManager.onChatActivityBack(this, getConversationType(), getConversationId(), getFlagFrom(),
                getIntent().getBooleanExtra(EXTRA_FROM_GAME, false));
        // Closes with finish instead of super.onBackPressed, so the default back handling does not
        // also run.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions delivers the result to this activity as its receiver.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public boolean isSoftKeyBoardShow() {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.ecg_chatui_chat_container);
        // False while the page is missing or is not a BaseFragment.
        return page instanceof BaseFragment && ((BaseFragment) page).isSoftKeyBoardShow();
    }

    public static void showActivity(Context context, String conversationId, int conversationType) {
        ChatActivityManager.showChatActivity(context, conversationId, conversationType);
    }

    public static void showActivity(Context context, String conversationId, int conversationType, int flagFrom) {
        ChatActivityManager.showChatActivity(context, conversationId, conversationType, flagFrom);
    }
}
