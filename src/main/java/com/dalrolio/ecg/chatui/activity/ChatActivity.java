package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.ecg.chatui.fragment.ChatFragment;
import com.dalrolio.ecg.chatui.helper.GameAction;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.widget.Actionbar;

/** One conversation's screen (extras conversation_id, conversation_type, flg_from): its chat page. */
public class ChatActivity extends BaseFragmentActivity {
    private static final String TAG = "ChatActivity";
    public static final String EXTRA_ID = "conversation_id";
    public static final String EXTRA_TYPE = "conversation_type";
    public static final String EXTRA_FLAG_FROM = "flg_from";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecg_chatui_activity_chat);
        String id = getIntent().getStringExtra(EXTRA_ID);
        int type = getIntent().getIntExtra(EXTRA_TYPE, 3);
        Actionbar actionbar = (Actionbar) findViewById(R.id.ecg_chatui_actionbar);
        actionbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ecg_chatui_actionbar_back) {
                    finish();
                } else if (v.getId() == R.id.ecg_chatui_actionbar_close) {
                    onClose();
                }
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ecg_chatui_chat_container, ChatFragment.newInstance(id, type)).commit();
        }
    }

    /** The conversation shown is the game's current one (the chat reopens it). */
    @Override
    protected void onResume() {
        super.onResume();
        GameAction.setCurrentConversationToGame(getIntent().getStringExtra(EXTRA_ID), getIntent().getIntExtra(EXTRA_TYPE, 3));
    }

    public boolean isSoftKeyBoardShow() {
        return false;
    }

    public static void showActivity(Context context, String conversationId, int conversationType) {
        showActivity(context, conversationId, conversationType, -1);
    }

    public static void showActivity(Context context, String conversationId, int conversationType, int flagFrom) {
        SDKLog.d(TAG, "showActivity id:" + conversationId + ", type:" + conversationType);
        if (!(context instanceof Activity)) return;
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_ID, conversationId);
        intent.putExtra(EXTRA_TYPE, conversationType);
        intent.putExtra(EXTRA_FLAG_FROM, flagFrom);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
