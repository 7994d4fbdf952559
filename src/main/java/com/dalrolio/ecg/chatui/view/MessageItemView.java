/*
 * Base row view for chat messages. After inflation it finds the shared row widgets (avatar, name,
 * time, choice box, send progress, failure icon and error tip). setMessage binds an IMessageView
 * to them and leaves the message body to each subclass's setMessageContent. The bound item is kept
 * in mMessageView, which the choice logic and the avatar click read. Click listeners are wrapped
 * in MessageClickWrap, so while the adapter is in choice mode any tap toggles the row's selection
 * instead of running its normal action.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.ecg.chatui.adapter.ChatAdapter;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.widget.AvatarView;
import com.dalrolio.ecg.chatui.widget.NameView;

import skin.support.widget.SkinCompatLinearLayout;

public abstract class MessageItemView extends SkinCompatLinearLayout {

    private static final String TAG = "MessageItemView";

    //消息头像
    protected AvatarView mAvatarView;
    //消息标题
    protected NameView mTitleView;
    //发送失败提示
    protected TextView mErrorTipView;
    //消息时间
    protected TextView mTimeTipView;
    //选中按钮
    protected CheckBox mChoiceView;
    protected View mChoiceLayout;
    //发送中旋转图标
    protected ProgressBar mSendProgress;
    //发送失败图标
    protected ImageView mSendFailView;
    /**
     * Holds the item from the latest setMessage. It is assigned before the other binding steps
     * because setChoice and the avatar listener read it.
     */
    protected IMessageView mMessageView;

    public MessageItemView(Context context) {
        super(context);
    }

    public MessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initItemView();
    }

    private void initItemView(){
        mChoiceLayout = findViewById(R.id.ecg_chatui_chat_message_choice_layout);
        mChoiceView = (CheckBox)findViewById(R.id.ecg_chatui_chat_message_choice);
        mTimeTipView = (TextView)findViewById(R.id.ecg_chatui_chat_message_time_tip);
        mAvatarView = (AvatarView) findViewById(R.id.ecg_chatui_avater_container);
        mTitleView = (NameView)findViewById(R.id.ecg_chatui_chat_message_title);
        mErrorTipView = (TextView) findViewById(R.id.ecg_chatui_chat_message_error_tip);
        mSendFailView = (ImageView)findViewById(R.id.ecg_chatui_chat_message_fail);
        mSendProgress = (ProgressBar) findViewById(R.id.ecg_chatui_chat_message_progressbar);
    }

    public <T extends IMessageView> void setMessage(BaseQuickAdapter adapter, BaseViewHolder holder, T item){
        // A null item leaves the row showing whatever it was last bound to.
        if(item == null){
            return;
        }
        mMessageView = item;
        setChoice(adapter, holder);
        setTimeTip(item);
        setPlayer(adapter, holder, item);
        setMessageContent(adapter, holder, item);
        setSendState(item);
        setErrorTip(item);
    }

    protected <T extends IMessageView> void setChoice(BaseQuickAdapter adapter,BaseViewHolder holder){
        boolean choiceMode = ChatAdapter.isChoiceMode(adapter);
        if(mChoiceLayout!=null){
            if(choiceMode){
                // In choice mode, messages where isNpc is true and the user's own sent messages
                // cannot be picked. Their box is INVISIBLE so the row keeps the same indent as
                // selectable ones, while received messages show the box. Outside choice mode the
                // box is GONE and takes no space.
                if(mMessageView.isNpc()||!mMessageView.isReceive()){
                    mChoiceLayout.setVisibility(View.INVISIBLE);
                }else{
                    mChoiceLayout.setVisibility(View.VISIBLE);
                }
            }
            else{
                mChoiceLayout.setVisibility(View.GONE);
            }
        }

        boolean choiced = choiceMode&&ChatAdapter.isItemChecked(adapter,holder);
        if(mChoiceView!=null){
            // The old listener is removed before setChecked, so restoring the checked state of a
            // reused row does not fire a toggle into the adapter.
            mChoiceView.setOnCheckedChangeListener(null);
            mChoiceView.setChecked(choiced);
            mChoiceView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A user change calls setItemChecked, the same call MessageClickWrap makes for
                    // taps in choice mode; the isChecked value is not passed on.
                    ChatAdapter.setItemChecked(adapter,holder);
                }
            });
        }
    }

    protected <T extends IMessageView> void setPlayer(BaseQuickAdapter adapter,BaseViewHolder holder,T item){
        item.setAvatar(mAvatarView);

        View.OnClickListener playerListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMessageView.showPlayer();
            }
        };

        MessageClickWrap playerWrap = new MessageClickWrap(adapter,holder,playerListener);
        mAvatarView.setOnClickListener(playerWrap);

        mTitleView.setName(item.getName(), item.getVip(), item.isSVip(), item.getNationalFlag());
    }

    protected <T extends IMessageView> void setTimeTip(T item){
        boolean show = item.showTimeTip();
        if(show){
            mTimeTipView.setText(item.getTimeTip());
            mTimeTipView.setVisibility(View.VISIBLE);
        }else{
            mTimeTipView.setVisibility(View.GONE);
        }
    }

    public abstract <T extends IMessageView> void setMessageContent(BaseQuickAdapter adapter,BaseViewHolder holder,T item);

    protected <T extends IMessageView> void setSendState(T item){
        boolean receive = item.isReceive();
        // Received messages never show send progress or failure; the null checks allow layouts
        // without those widgets.
        if(receive){
            if(mSendProgress!=null){
                mSendProgress.setVisibility(View.GONE);
            }
            if(mSendFailView!=null){
                mSendFailView.setVisibility(View.GONE);
            }
        }else{
            // For sent messages, state 0 shows the spinner and state 1 the failure icon; any other
            // state shows neither. This branch has no null checks, so layouts used for sent
            // messages need both widgets.
            int state = item.getState();
            mSendProgress.setVisibility(0 == state ? View.VISIBLE : View.GONE);
            mSendFailView.setVisibility(1 == state ? View.VISIBLE : View.GONE);
        }
    }

    protected <T extends IMessageView >void setErrorTip(T item) {
        if(mErrorTipView == null){
            return;
        }
        Spannable errorTip = item.getErrorTip();
        // A null tip hides the view; the item's getErrorTip decides whether a tip exists.
        if (errorTip == null) {
            mErrorTipView.setVisibility(View.GONE);
        } else {
            mErrorTipView.setText(errorTip);
            mErrorTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wraps a row click: outside choice mode it runs the wrapped listener, and in choice mode it
     * toggles the row's selection through ChatAdapter and skips the listener.
     */
    protected static class MessageClickWrap implements View.OnClickListener {

        final BaseQuickAdapter adapter;
        final BaseViewHolder holder;
        final View.OnClickListener listener;

        MessageClickWrap(BaseQuickAdapter adapter , BaseViewHolder holder,View.OnClickListener listener){
            this.adapter = adapter;
            this.holder = holder;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if(!ChatAdapter.isChoiceMode(adapter)){
                if(listener!=null){
                    listener.onClick(v);
                }
            }
            else{
                ChatAdapter.setItemChecked(adapter,holder);
            }
        }
    }
}
