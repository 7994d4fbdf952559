/*
 * Shows one member attribute as a title plus a text that an image button collapses or expands. The
 * expanded flag is stored as a Boolean tag on the content view. The click handler reads that tag
 * to choose the toggle direction, and every bind resets the view to collapsed. Child views are
 * looked up in onFinishInflate, so setMessage only works on a view inflated from its layout.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.MemberAttributeItem;

import skin.support.widget.SkinCompatLinearLayout;

public class MemberAttributeItemView extends SkinCompatLinearLayout {

    private TextView mTitleView;
    private TextView mContentView;
    private ImageView mImageView;

    public MemberAttributeItemView(Context context) {
        super(context);
    }

    public MemberAttributeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MemberAttributeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initItemView();
    }

    private void initItemView(){
        mTitleView = (TextView)findViewById(R.id.ecg_chatui_chat_message_attribute_title);
        mContentView = (TextView)findViewById(R.id.ecg_chatui_chat_message_attribute_text);
        mImageView = (ImageView)findViewById(R.id.ecg_chatui_chat_message_attribute_button);
    }

    public <T extends IMessageView> void setMessage(T message){
        if(message == null){
            return;
        }
        // The item must be a MemberAttributeItem; any other IMessageView makes this cast throw.
        setMemberAttributeContent((MemberAttributeItem) message);
    }

    private void setMemberAttributeContent(MemberAttributeItem message){
        mTitleView.setText(message.getAttributeTitle() );
        // Binding always starts collapsed, which also clears any expanded state left on a reused
        // view by an earlier message.
        collapseMemberAttribute(message);
        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
               if(isAppend()){
                   collapseMemberAttribute(message);
               }else{
                   appendMemberAttribute(message);
               }
            }
        });
    }

    private boolean isAppend(){
        Object tag = mContentView.getTag();
        // A missing or non-Boolean tag counts as collapsed.
        if(tag == null || !(tag instanceof Boolean)){
            return false;
        }
        return (boolean) tag;
    }

    private void collapseMemberAttribute(MemberAttributeItem message){
        mContentView.setText(message.getAttributeContent(false));
        mContentView.setTag(false);
        // While collapsed the button shows the append icon, and while expanded the collapse icon,
        // so its image matches the action the next tap takes.
        mImageView.setImageResource(R.drawable.chat_item_member_attribute_append);
    }

    private void appendMemberAttribute(MemberAttributeItem message){
        mContentView.setText(message.getAttributeContent(true));
        mContentView.setTag(true);
        mImageView.setImageResource(R.drawable.chat_item_member_attribute_collapse);
    }
}
