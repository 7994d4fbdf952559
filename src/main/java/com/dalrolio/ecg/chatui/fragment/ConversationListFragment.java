/*
 * Shows the player's conversations in a RecyclerView backed by ConversationAdapter. onCreateView
 * builds the list and its click handling. onInitData subscribes to ConversationManager's chat
 * subject, and each emission re-runs onQueryData while the fragment is shown. onQueryData replaces
 * the adapter's rows with the freshly queried list. Every subscription goes into one
 * CompositeDisposable, which is disposed in onDestroy. A tap opens the moderators' list, the
 * blocked players' list or a ChatActivity for the tapped conversation.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.ecg.chatui.activity.BlockConversationActivity;
import com.dalrolio.ecg.chatui.activity.ChatActivity;
import com.dalrolio.ecg.chatui.activity.ModConversationActivity;
import com.dalrolio.ecg.chatui.adapter.ConversationAdapter;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.utils.WrapUtils;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ConversationManager;
import com.dalrolio.ecg.chatui.viewmodel.IConversationListView;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BlockConversationItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.ModConversationItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * The custom tab: the player's conversations (system notices, random rooms, chats, groups, then
 * one row for the chats with moderators and one for the blocked players' chats); a tap opens one.
 */
public class ConversationListFragment extends BaseFragment {
    /**
     * Set in onCreateView and written by onQueryData, so a query relies on the view having been
     * created first.
     */
    private ConversationAdapter mAdapter;
    /**
     * Holds the chat-subject subscription and every query subscription; disposing it ends all
     * their callbacks together.
     */
    private final CompositeDisposable mDisposable = new CompositeDisposable();

    /**
     * Nothing is prepared before the view exists; setup happens in onCreateView and onInitData.
     */
    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.ecg_chatui_fragment_conversation_list, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.ecg_chatui_chat_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new ConversationAdapter();
        // The listener reads rows from mAdapter itself rather than the adapter argument; both
        // refer to the same adapter here.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View v, int position) {
                IConversationView row = mAdapter.getItem(position);
                // The moderators' row and the blocked players' row open their lists.
                if (row instanceof ModConversationItem) {
                    ModConversationActivity.showActivity(getActivity());
                } else if (row instanceof BlockConversationItem) {
                    BlockConversationActivity.showActivity(getActivity());
                } else if (row.getConversation() != null) {
                    IConversation conversation = row.getConversation();
                    // Assumes every such conversation wraps a ChatChannel, or the cast throws;
                    // WrapUtils turns the channel into the id passed to ChatActivity with the
                    // conversation's type.
                    ChatChannel channel = (ChatChannel) conversation.getConversation();
                    ChatActivity.showActivity(getActivity(), WrapUtils.wrapConversationId(channel), conversation.getType());
                }
            }
        });
        list.setAdapter(mAdapter);
        return view;
    }

    @Override
    protected void onInitData() {
        // Emissions are moved to the main thread before the visibility check and the query; while
        // the fragment is hidden they are ignored, so the list is not refreshed then.
        mDisposable.add(ConversationManager.getInstance().getChatSubject().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object conversationId) {
                        if (isFragmentShow()) onQueryData();
                    }
                }));
    }

    @Override
    protected void onQueryData() {
        // Each call adds one more subscription to mDisposable; the result replaces the adapter's
        // whole data set rather than merging into it.
        mDisposable.add(ConversationManager.getInstance().querySingleCustomConversationList()
                .subscribe(new Consumer<IConversationListView>() {
                    @Override
                    public void accept(IConversationListView list) {
                        mAdapter.setNewData(list.getConversationList());
                    }
                }));
    }

    @Override
    public void onDestroy() {
        // Disposed before the superclass teardown so no pending emission can reach onQueryData or
        // the adapter afterwards.
        mDisposable.dispose();
        super.onDestroy();
    }
}
