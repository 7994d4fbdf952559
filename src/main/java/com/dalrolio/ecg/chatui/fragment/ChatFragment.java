package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.adapter.ChatAdapter;
import com.dalrolio.ecg.chatui.data.utils.WrapUtils;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ConversationManager;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * One conversation's messages (country, battle, alliance or any other). Shown, it marks them
 * read; hidden, it reports its unread count as the tab's tip to the main screen.
 */
public class ChatFragment extends BaseFragment {
    private static final String TAG = "ChatFragment";
    private static final String ARG_ID = "conversation_id";
    private static final String ARG_TYPE = "conversation_type";
    private String mConversationId;
    private int mConversationType;
    private IConversationView mConversation;
    private ChatAdapter mAdapter;
    private RecyclerView mList;
    private final CompositeDisposable mDisposable = new CompositeDisposable();

    public static ChatFragment newInstance(int conversationType) {
        return newInstance(null, conversationType);
    }

    public static ChatFragment newInstance(String conversationId, int conversationType) {
        ChatFragment fragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_ID, conversationId);
        bundle.putInt(ARG_TYPE, conversationType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        mConversationId = getArguments().getString(ARG_ID);
        mConversationType = getArguments().getInt(ARG_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.ecg_chatui_fragment_chat, container, false);
        mList = (RecyclerView) view.findViewById(R.id.ecg_chatui_chat_list);
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new ChatAdapter();
        mList.setAdapter(mAdapter);
        return view;
    }

    /** Follows the chat: a change of this conversation refreshes it. */
    @Override
    protected void onInitData() {
        mDisposable.add(ConversationManager.getInstance().getChatSubject().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object conversationId) {
                        ChatChannel channel = mConversation == null ? null : (ChatChannel) mConversation.getConversation().getConversation();
                        if (channel == null || conversationId.equals(WrapUtils.wrapConversationId(channel))
                                || conversationId.equals(channel.channelID)) {
                            refresh();
                        }
                    }
                }));
    }

    @Override
    protected void onQueryData() {
        ConversationManager.getInstance().enterConversation(mConversationId, mConversationType);
        refresh();
    }

    @Override
    public void onDestroy() {
        mDisposable.dispose();
        super.onDestroy();
    }

    private void refresh() {
        mDisposable.add(ConversationManager.getInstance().querySingleConversation(mConversationId, mConversationType)
                .subscribe(new Consumer<IConversationView>() {
                    @Override
                    public void accept(IConversationView conversation) {
                        show(conversation);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        SDKLog.d(TAG, "no conversation " + mConversationId + " of type " + mConversationType);
                    }
                }));
    }

    private void show(IConversationView conversation) {
        mConversation = conversation;
        if (mAdapter == null) return;
        mAdapter.setNewData(conversation.getMessages());
        if (mAdapter.getItemCount() > 0) mList.scrollToPosition(mAdapter.getItemCount() - 1);
        if (isFragmentShow()) conversation.markAsRead();
        setTabTip(conversation.getUnreadCount());
    }

    /** The country page's tip goes through its tab, the alliance page's to the main screen. */
    private void setTabTip(int count) {
        Fragment parent = getParentFragment();
        if (parent instanceof ChatTabFragment) {
            ((ChatTabFragment) parent).setTabTip(this, count);
        } else if (mConversationType == 2 && ChatMainActivity.checkActivity(getActivity())) {
            ((ChatMainActivity) getActivity()).setTabTip(ChatMainActivity.TAB_ALLIANCE, count);
        }
    }

    /** The messages shown (oldest first). */
    public ChatAdapter getAdapter() {
        return mAdapter;
    }
}
