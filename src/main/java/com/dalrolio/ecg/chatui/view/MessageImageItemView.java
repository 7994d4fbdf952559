/*
 * Binds a sticker message row. After inflation the view keeps its image view, and each bind hands
 * that view and the row's item to ImageMessageHelper, which fills in the picture; the adapter and
 * holder given to the bind are not used.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.ecg.chatui.helper.ImageMessageHelper;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;

/** A sticker message: its picture (ImageMessageHelper). */
public class MessageImageItemView extends MessageItemView {
    private ImageView mImageView;

    public MessageImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up once here and not on every bind, so the view has to be inflated before
        // setMessageContent runs.
        mImageView = (ImageView) findViewById(R.id.ecg_chatui_chat_message_image);
    }

    @Override
    public <T extends IMessageView> void setMessageContent(BaseQuickAdapter adapter, BaseViewHolder holder, T item) {
        ImageMessageHelper.setImageMessage(mImageView, item);
    }
}
