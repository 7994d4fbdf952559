/*
 * Binds a text message row and lets callers switch its words between the original and a
 * translation. onFinishInflate caches the container, content, tip and translate button.
 * setMessageContent resets the translate button, has TextMessageHelper fill the row, then wires a
 * long press and, for most posts, a tap to one shared MessageClick. setOriginText and
 * setTranslateText both render through TextMessageHelper.getText and withEmoji, and the OnUIThread
 * variants queue the same calls with post so they can be made from other threads.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.chatservice.emoj.EmojiManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.ecg.chatui.helper.MessageClick;
import com.dalrolio.ecg.chatui.helper.TextMessageHelper;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.TextMessageItem;

/**
 * A message shown by its words in a bubble (TextMessageHelper): its links, the translate button
 * and, under the words, the translation's tip. Holding the words offers the message's actions; a
 * tap on a message that opens something (a red package, a game card) opens it.
 */
public class MessageTextItemView extends MessageItemView {
    private View mContainer;
    private TextView mContentView;
    private TextView mTranslateTipView;
    private View mTranslateButton;

    public MessageTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContainer = findViewById(R.id.ecg_chatui_chat_message_container);
        mContentView = (TextView) findViewById(R.id.ecg_chatui_chat_message_content);
        mTranslateTipView = (TextView) findViewById(R.id.ecg_chatui_chat_message_translate_tip);
        mTranslateButton = findViewById(R.id.ecg_chatui_chat_message_translate);
    }

    @Override
    public <T extends IMessageView> void setMessageContent(BaseQuickAdapter adapter, BaseViewHolder holder, T item) {
        // Only TextMessageItem rows are bound; anything else leaves the row as it was.
        if (!(item instanceof TextMessageItem)) {
            return;
        }
        // Rows are reused, so the button is hidden first; whatever TextMessageHelper.setText sets
        // afterwards stands.
        setTranslateButtonVisible(false);
        TextMessageHelper.setText(this, (TextMessageItem) item);
        // One click object serves both the long press and the tap, so both lead to the same
        // MessageClick handling.
        final MessageClickWrap click = new MessageClickWrap(adapter, holder, new MessageClick(adapter, holder, this, item.getMessage()));
        mContentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                click.onClick(v);
                // Returning true consumes the long press, so no tap is delivered after it.
                return true;
            }
        });
        MsgItem msgItem = (MsgItem) item.getMessage().getMessage();
        // Plain text posts and horn messages get no tap listener, and null also clears one left on
        // a reused row. Other posts respond to a tap.
        mContentView.setOnClickListener(msgItem.post == MsgItem.POST_TEXT || msgItem.isHornMessage() ? null : click);
    }

    public TextView getContentView() {
        return mContentView;
    }

    public View getContainer() {
        return mContainer;
    }

    /** The message's own words, with its links and icons. */
    public void setOriginText() {
        // Rebuilt from the bound message (mMessageView), so it replaces a translation. The tip is
        // hidden because there is no translation to name.
        mContentView.setText(withEmoji(TextMessageHelper.getText(getContext(), mContentView, mMessageView.getMessage())));
        mTranslateTipView.setVisibility(GONE);
    }

    /** The words with their typed emoji as pictures, as the input shows them. */
    private Spannable withEmoji(Spannable text) {
        if (text != null && EmojiManager.getInstance().isSupport()) {
            Paint.FontMetrics metrics = mContentView.getPaint().getFontMetrics();
            // Ascent is negative, so this is the full text height. With an ascent of -30 and a
            // descent of 8, each emoji is drawn 38 by 38.
            float emojSize = metrics.descent - metrics.ascent;
            // Replaces in place on the same Spannable, which is then returned; a null text is
            // passed through untouched.
            EmojiManager.getInstance().replaceWithImages(getContext(), text, emojSize, emojSize);
        }
        return text;
    }

    public void setContentTextColor(int color) {
        mContentView.setTextColor(color);
    }

    public void setTranslateButtonVisible(boolean visible) {
        mTranslateButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTranslateButtonVisibleOnUIThread(final boolean visible) {
        // View.post runs the change from the UI thread's queue, so this can be called from a
        // background callback.
        post(new Runnable() {
            @Override
            public void run() {
                setTranslateButtonVisible(visible);
            }
        });
    }

    public View getTranslateButton() {
        return mTranslateButton;
    }

    /** The translation in place of the words, and the tip naming the language it was written in. */
    public void setTranslateText(String text, String tip) {
        mContentView.setText(withEmoji(TextMessageHelper.getText(getContext(), mContentView, mMessageView.getMessage(), text)));
        mTranslateTipView.setText(tip);
        // A null or empty tip hides the tip line instead of showing a blank one.
        mTranslateTipView.setVisibility(TextUtils.isEmpty(tip) ? GONE : VISIBLE);
    }

    public void setTranslateTextOnUIThread(final String text, final String tip) {
        post(new Runnable() {
            @Override
            public void run() {
                setTranslateText(text, tip);
            }
        });
    }
}
