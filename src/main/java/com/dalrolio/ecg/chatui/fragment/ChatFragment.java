package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.emoj.model.Emoji;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.InputAtContent;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.ecg.chatui.activity.ChatActivity;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.activity.RedPackageInfoActivity;
import com.dalrolio.ecg.chatui.adapter.ChatAdapter;
import com.dalrolio.ecg.chatui.data.utils.WrapUtils;
import com.dalrolio.ecg.chatui.helper.AutoTranslateHelper;
import com.dalrolio.ecg.chatui.helper.ChatUIHelper;
import com.dalrolio.ecg.chatui.helper.HornMessageHelper;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatListUIManager;
import com.dalrolio.ecg.chatui.manager.ConversationManager;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.voice.VoicePlayer;
import com.dalrolio.ecg.chatui.widget.Actionbar;
import com.dalrolio.ecg.chatui.widget.InputAtTextView;
import com.dalrolio.ecg.chatui.widget.InputView;
import com.dalrolio.ecg.chatui.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * One conversation's messages (country, battle, alliance or any other), the horn banners over
 * them and the input under them. Shown, it marks them read and translates what the config says;
 * hidden, it reports its unread count as the tab's tip to the main screen and keeps the draft.
 */
public class ChatFragment extends BaseFragment implements InputView.Listener {
    private static final String TAG = "ChatFragment";
    private static final String ARG_ID = "conversation_id";
    private static final String ARG_TYPE = "conversation_type";
    private String mConversationId;
    private int mConversationType;
    private IConversationView mConversation;
    private ChatAdapter mAdapter;
    private RecyclerView mList;
    private InputView mInputView;
    private ScrollView mScrollView;
    private boolean mDraftShown;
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
        mInputView = (InputView) view.findViewById(R.id.ecg_chatui_input_view);
        mInputView.setListener(this);
        mScrollView = (ScrollView) view.findViewById(R.id.ecg_chatui_chat_scroll_view);
        mScrollView.init(mConversationType);
        return view;
    }

    /** Follows the chat: a change of this conversation refreshes it, a horn shows in the banner. */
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
        mDisposable.add(ConversationManager.getInstance().getScrollSubject().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object item) {
                        if (item instanceof MsgItem && mScrollView != null
                                && ((MsgItem) item).channelType == WrapUtils.wrapChannelType(mConversationType)) {
                            mScrollView.showHornScrollText(item);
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
    protected void onFragmentHide() {
        super.onFragmentHide();
        saveDraft();
        VoicePlayer.getInstance().onPause();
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
        if (getActivity() instanceof ChatActivity) ((Actionbar) getActivity().findViewById(R.id.ecg_chatui_actionbar)).setTitle(conversation.getTitle());
        mAdapter.setNewData(conversation.getMessages());
        if (mAdapter.getItemCount() > 0) mList.scrollToPosition(mAdapter.getItemCount() - 1);
        mInputView.setEnable(conversation.isVoiceEnable(), conversation.isHornEnable(), conversation.isRedPackageEnable(), true);
        mInputView.setInputEnable(conversation.isSendEnable());
        String hint = conversation.getSendHint();
        if (!TextUtils.isEmpty(hint)) mInputView.setInputHint(hint);
        mInputView.setData(conversation.getAtList());
        if (!mDraftShown && conversation.hasDraft()) {
            mDraftShown = true;
            mInputView.setInputText(conversation.getDraft());
            List<InputAtTextView.Entry> atList = ChatUIHelper.getAtList(conversation.getDraftAtList());
            if (atList != null) mInputView.setInputAtList(atList);
        }
        if (isFragmentShow()) {
            conversation.markAsRead();
            AutoTranslateHelper.translate(mConversationType, conversation, mList, mAdapter);
        }
        setTabTip(conversation.getUnreadCount());
    }

    private void saveDraft() {
        if (mConversation == null || mInputView == null) return;
        mConversation.saveDraft(mInputView.getText(), ChatUIHelper.getAtList(mInputView.getAtList()));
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

    @Override
    public boolean isSoftKeyBoardShow() {
        return mInputView != null && mInputView.isSoftKeyBoardShow();
    }

    @Override
    public void hideExpandView() {
        if (mInputView != null) {
            mInputView.hideEmojiPanel();
            mInputView.hideSoftKeyBoard();
        }
    }

    @Override
    public void recordState() {
        if (mConversation != null) ChatListUIManager.getInstance().saveChatPosition(mConversation, mList);
    }

    @Override
    public void clearState() {
        if (mConversation != null) ChatListUIManager.getInstance().restoreChatPosition(mConversation, mList);
    }

    /**
     * Choice mode marks other players' messages; leaving it with some marked makes a group of their
     * senders (through the main screen).
     */
    @Override
    public void onChoice(boolean isShow) {
        if (mAdapter == null) return;
        List<String> senders = new ArrayList<String>();
        for (IMessageView item : mAdapter.getCheckedItems()) {
            String uid = ((MsgItem) item.getMessage().getMessage()).uid;
            if (!senders.contains(uid)) senders.add(uid);
        }
        mAdapter.setChoiceMode(isShow);
        if (!isShow && !senders.isEmpty() && getParentFragment() instanceof ChatTabFragment) {
            ((ChatTabFragment) getParentFragment()).onGroupMemberChoice(this, senders);
        }
    }

    // ---------- the input's sends ----------

    @Override
    public void sendMessage(String text, boolean rumor) {
        send(text, null, rumor);
    }

    @Override
    public void sendAtMessage(String text, InputAtTextView.EntryList entryList, boolean rumor) {
        send(text, ChatUIHelper.getAtList(entryList), rumor);
    }

    /** Nothing is sent for empty words; a horn is sent once the game allows it (coins, first use). */
    private void send(final String text, final List<InputAtContent> atList, boolean rumor) {
        if (mConversation == null || TextUtils.isEmpty(text == null ? null : text.trim())) return;
        if (!rumor) {
            if (atList == null || atList.isEmpty()) mConversation.sendMessage(text);
            else mConversation.sendMessage(text, atList);
            return;
        }
        HornMessageHelper.checkHorn(getActivity(), new HornMessageHelper.Listener() {
            @Override
            public void onResult(boolean checkResult, boolean usePoint) {
                if (!checkResult || mConversation == null) return;
                if (atList == null || atList.isEmpty()) mConversation.sendHornMessage(text, usePoint);
                else mConversation.sendHornMessage(text, atList, usePoint);
            }
        });
    }

    @Override
    public void sendEmoj(Emoji emoj) {
        if (mConversation != null) mConversation.sendEmoji(emoj);
    }

    /** The red-package form for this conversation (1 kingdom, 2 alliance). */
    @Override
    public void sendRedPackage() {
        String id = mConversation == null ? mConversationId
                : WrapUtils.wrapConversationId((ChatChannel) mConversation.getConversation().getConversation());
        RedPackageInfoActivity.showActivity(getActivity(), id, mConversationType == 2 ? 2 : 1);
    }

    @Override
    public void sendVoiceMessage(String path, int recordTime) {
        if (mConversation != null) mConversation.sendVoice(path, recordTime);
    }
}
