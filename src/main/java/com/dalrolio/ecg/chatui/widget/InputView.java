/*
 * Builds a chat input bar around an InputAtTextView that switches between typing, voice recording,
 * an emoji panel and a horn mode, and hands finished input to a Listener. Views are looked up and
 * wired once in onFinishInflate. Three flags record whether the keyboard is shown, horn mode is on
 * and voice mode is on. Many actions first call VerifiedManager.checkVerified and do nothing when
 * it fails. A global layout listener infers from the window's visible frame whether the soft
 * keyboard is up.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.dalrolio.chatservice.chatui.helper.MessageLimitHelper;
import com.dalrolio.chatservice.emoj.EmojiManager;
import com.dalrolio.chatservice.emoj.model.Emoji;
import com.dalrolio.chatservice.verify.VerifiedManager;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.view.emoji.EmojiPanel;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiClickListener;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiSubscribeListener;

import java.util.List;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatLinearLayout;

public class InputView extends SkinCompatLinearLayout implements View.OnClickListener{
    private static final String TAG = "InputView";

    /**
     * Pixels of root-view height below the visible frame above which the keyboard counts as shown.
     * Gaps of this size or less count as hidden.
     */
    private static final int MIN_KEYBOARD_HEIGHT = 300;

    private VoiceRecordView mVoiceRecordView;
    private InputAtTextView mInputView;
    private ImageView mMessageView;
    private View mHornLayout;
    private CheckBox mHornView;
    private View mContainerView;
    private View mEmojiLayout;
    private CheckBox mEmojiView;
    private ImageView mVoiceButton;
    private ImageView mRedPackageView;

    private EmojiPanel mEmojPanel;

    /**
     * Set by the layout listener and by the show and hide methods. isSoftKeyBoardShow returns it.
     */
    private boolean mKeyBoardShow = false;
    /**
     * Passed as the rumor flag with each text message.
     */
    private boolean mHornMode = false;
    private boolean mVoiceMode = false;

    private Listener mListener;

    /**
     * Receives everything the bar sends. Each call is skipped while no listener is set.
     */
    public interface Listener {
        void sendMessage(String text, boolean rumor);
        void sendAtMessage(String text, InputAtTextView.EntryList entryList, boolean rumor);
        void sendEmoj(Emoji emoj);
        void sendRedPackage();
        void sendVoiceMessage(String path, int recordTime);
    }

    public InputView(Context context) {
        super(context);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initView must run first, because init attaches listeners to the views it finds.
        initView();
        init();
    }

    private void initView() {
        mContainerView = findViewById(R.id.ecg_chatui_input_layout);
        mVoiceButton = findViewById(R.id.ecg_chatui_input_voice_button);
        mVoiceRecordView = findViewById(R.id.ecg_chatui_input_voice);
        mHornLayout = findViewById(R.id.ecg_chatui_input_horn_layout);
        mHornView = findViewById(R.id.ecg_chatui_input_horn);
        mInputView = findViewById(R.id.ecg_chatui_input_edit);
        mRedPackageView = findViewById(R.id.ecg_chatui_input_red_package);
        mEmojiLayout = findViewById(R.id.ecg_chatui_input_emoji_layout);
        mEmojiView = findViewById(R.id.ecg_chatui_input_emoji);
        mMessageView = findViewById(R.id.ecg_chatui_input_message);
        mEmojPanel = findViewById(R.id.ecg_chatui_input_emoj_panel);
    }

    private void init() {
        mVoiceButton.setOnClickListener(this);
        mMessageView.setOnClickListener(this);
        mHornView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onHornCheckedChanged(isChecked);
            }
        });
        mVoiceRecordView.setVoiceRecordListener(new VoiceRecordView.VoiceRecordListener() {
            @Override
            public void onRecordFinish(String path, int recordTime) {
                if (null != mListener) {
                    mListener.sendVoiceMessage(path, recordTime);
                }
            }

            @Override
            public void onRecordCancel() {

            }
        });
        mInputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Posting lets the focus change finish before the keyboard is hidden and focus
                    // is dropped, so an unverified user cannot keep the field focused.
                    if (!VerifiedManager.checkVerified(v.getContext())) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                hideSoftKeyBoard();
                                mInputView.clearFocus();
                            }
                        });
                    }
                }
            }
        });
        mRedPackageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (VerifiedManager.checkVerified(v.getContext())) {
                    if (null != mListener) {
                        mListener.sendRedPackage();
                    }
                }
            }
        });
        mEmojiView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (VerifiedManager.checkVerified(buttonView.getContext())) {
                    onEmojiCheckedChanged(isChecked);
                }
            }
        });
        if (EmojiManager.getInstance().isShowEmojiTip()) {
            mEmojiView.setButtonDrawable(SkinCompatResources.getDrawable(getContext(), R.drawable.ecgnc_icon_inputview_emoji_red));
        } else {
            mEmojiView.setButtonDrawable(SkinCompatResources.getDrawable(getContext(), R.drawable.ecg_chatui_chat_inputview_emoji_id));
        }
        mEmojPanel.setOnEmojiClickListener(new OnEmojiClickListener() {
            @Override
            public void onEmojiClick(ImageView imageView, Emoji emoji) {
                // Emoji that can sit inside text are inserted into the field. Others go to the
                // listener as a separate emoji message.
                if (emoji.isSupportInput()) {
                    EmojiManager.input(mInputView, emoji);
                } else {
                    if (null != mListener) {
                        mListener.sendEmoj(emoji);
                    }
                }
            }
        });
        mEmojPanel.setOnSubscribeListener(new OnEmojiSubscribeListener() {
            @Override
            public void onEmojiSubscribe() {
                hideSoftKeyBoard();
            }
        });
        // Only a change in the gap triggers a callback, and previousDiff starts at -1 so the first
        // layout always reports. Example: root height 2000 and visible bottom 1200 give 800, which
        // is above 300, so the keyboard counts as shown.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int previousDiff = -1;
            @Override
            public void onGlobalLayout() {
                final int diff = getHeightDifference();
                if (previousDiff != diff) {
                    if (diff > MIN_KEYBOARD_HEIGHT) {
                        onSoftKeyBoardShow();
                    } else {
                        onSoftKeyBoardHide();
                    }
                }
                previousDiff = diff;
            }
        });
    }

    /**
     * Besides visibility, the input and the voice recorder get a left margin from resources only
     * when both the voice and horn buttons are hidden, and zero otherwise. Margins change only
     * when the layout params support them.
     */
    public void setEnable(boolean voiceEnable, boolean hornEnable, boolean redPackageEnable, boolean emojiEnable) {
        mVoiceButton.setVisibility(voiceEnable ? VISIBLE : GONE);
        mHornLayout.setVisibility(hornEnable ? VISIBLE : GONE);
        mRedPackageView.setVisibility(redPackageEnable ? VISIBLE : GONE);
        mEmojiLayout.setVisibility(emojiEnable ? VISIBLE : GONE);
        ViewGroup.LayoutParams params = mInputView.getLayoutParams();
        int padding = 0;
        if (!voiceEnable && ! hornEnable) {
            padding = (int) getResources().getDimension(R.dimen.ecg_chatui_actionbar_close_padding_id);
        }
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).leftMargin = padding;
        }
        mInputView.setLayoutParams(params);
        ViewGroup.LayoutParams vparams = mVoiceRecordView.getLayoutParams();
        if (vparams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) vparams).leftMargin = padding;
        }
        mVoiceRecordView.setLayoutParams(vparams);
    }

    public void setInputEnable(boolean enable) {
        mInputView.setEnabled(enable);
        mMessageView.setEnabled(enable);
    }

    public void setInputHint(CharSequence hint) {
        mInputView.setHint(hint);
    }

    /**
     * Moves the cursor to the end of the new text. Null or empty text puts it at 0.
     */
    public void setInputText(CharSequence text) {
        int lenght = TextUtils.isEmpty(text) ? 0 : text.length();
        mInputView.setText(text);
        mInputView.setSelection(lenght);
    }

    public void setInputAtList(List<InputAtTextView.Entry> atList) {
        mInputView.setInputAtList(atList);
    }

    public void setData(List<IFriend> friends) {
        mInputView.setData(friends);
    }

    @Override
    public void onClick(View v) {
        // Only the voice button requires verification. The other ids go straight to their
        // handlers.
        if (v.getId() == R.id.ecg_chatui_input_voice_button) {
            if (!VerifiedManager.checkVerified(v.getContext())) {
                return;
            }
            onVoiceClick();
        } else if (v.getId() == R.id.ecg_chatui_input_edit) {
            onInputClick();
        } else if (v.getId() == R.id.ecg_chatui_input_message) {
            onMessageClick();
        }
    }

    /**
     * Height of the root view lying below the visible window frame, the area a keyboard over the
     * window covers.
     */
    private int getHeightDifference() {
        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        return getRootView().getHeight() - r.bottom;
    }

    private void onSoftKeyBoardShow() {
        mKeyBoardShow = true;
        // If the emoji box was checked, unchecking it runs its listener, which hides the panel
        // when checkVerified passes, so the panel and keyboard are not shown together.
        mEmojiView.setChecked(false);
    }

    private void onSoftKeyBoardHide() {
        mKeyBoardShow = false;
    }

    private void onInputClick() {

    }

    /**
     * Toggles voice mode. Leaving it brings back the keyboard. Entering it hides the emoji panel
     * and the keyboard. Keyboard calls are posted so they run after the current click.
     */
    private void onVoiceClick() {
        if (mVoiceMode) {
            hideVoice();
            postShowSoftKeyBoard();
        } else {
            showVoice();
            hideEmojiPanel();
            postHideSoftKeyBoard();
        }
    }

    public String getText() {
        return mInputView.getText().toString();
    }

    public InputAtTextView.EntryList getAtList() {
        return mInputView.getAtList();
    }

    /**
     * Over-limit text only shows a tip and stays in the field. Otherwise, tracked mentions choose
     * sendAtMessage over sendMessage, and horn mode becomes the rumor flag. The field and mentions
     * are cleared even with no listener set. The listener gets the live EntryList, which
     * clearAtList empties right after the call returns.
     */
    private void onMessageClick( ) {
        String text = mInputView.getText().toString();
        if (MessageLimitHelper.isLimit(text)) {
            MessageLimitHelper.showLimitTip(getContext());
        } else {
            if (null != mListener) {
                if (mInputView.hasAtList()) {
                    mListener.sendAtMessage(text, mInputView.getAtList(), mHornMode);
                }else {
                    mListener.sendMessage(text, mHornMode);
                }
            }
            mInputView.setText(null);
            mInputView.clearAtList();
        }
    }

    /**
     * Turning horn mode on opens the keyboard and closes the emoji panel. While it is on, the
     * emoji button is hidden and the container uses the horn background.
     */
    private void onHornCheckedChanged(boolean isChecked) {
        if (isChecked) {
            showSoftKeyBoard();
            hideEmojiPanel();
        }

        mHornMode = isChecked;
        mContainerView.setBackgroundResource(isChecked ?
                R.color.ecg_chatui_chat_inputview_horn_background_id :
                R.color.ecg_chatui_chat_inputview_background_id);
        mEmojiLayout.setVisibility(isChecked ? GONE : VISIBLE);
    }

    /**
     * Checking replaces voice and keyboard with the panel. The icon is then re-read from
     * EmojiManager, after showEmojiPanel has reported the click to it.
     */
    private void onEmojiCheckedChanged(boolean isChecked) {
        if (isChecked) {
            hideVoice();
            hideSoftKeyBoard();
            showEmojiPanel();
        } else {
            hideEmojiPanel();
        }

        if (EmojiManager.getInstance().isShowEmojiTip()) {
            mEmojiView.setButtonDrawable(SkinCompatResources.getDrawable(getContext(), R.drawable.ecgnc_icon_inputview_emoji_red));
        } else {
            mEmojiView.setButtonDrawable(SkinCompatResources.getDrawable(getContext(), R.drawable.ecg_chatui_chat_inputview_emoji_id));
        }
    }

    private void showEmojiPanel() {
        if (mEmojPanel != null) {
            mEmojPanel.setVisibility(VISIBLE);
        }
        EmojiManager.getInstance().onEmojiClick();
    }

    public void hideEmojiPanel() {
        if (mEmojPanel != null) {
            mEmojPanel.setVisibility(View.GONE);
        }
    }

    private void showVoice() {
        mVoiceButton.setImageDrawable(SkinCompatResources.getDrawable(getContext(), R.drawable.ecgnc_icon_inputview_keyword));
        mVoiceRecordView.showVoice();
        mVoiceMode = true;
    }

    private void hideVoice() {
        mVoiceButton.setImageDrawable(SkinCompatResources.getDrawable(getContext(),R.drawable.ecgnc_icon_inputview_voice));
        mVoiceRecordView.hideVoice();
        mVoiceMode = false;
    }

    public boolean isSoftKeyBoardShow() {
        return mKeyBoardShow;
    }

    public void postHideSoftKeyBoard() {
        post(new Runnable() {
            @Override
            public void run() {
                hideSoftKeyBoard();
            }
        });
    }

    /**
     * Acts only while the input field is attached to a window, and only then clears the keyboard
     * flag. The hide request uses this view's window token.
     */
    public void hideSoftKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && mInputView.getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            mKeyBoardShow = false;
        }
    }

    public void postShowSoftKeyBoard() {
        post(new Runnable() {
            @Override
            public void run() {
                showSoftKeyBoard();
            }
        });
    }

    /**
     * Focus is requested first because showSoftInput targets the field. The flag is set without
     * waiting for the layout listener to confirm it.
     */
    public void showSoftKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputMethodManager) {
            mInputView.requestFocus();
            inputMethodManager.showSoftInput(mInputView, 0);
            mKeyBoardShow = true;
        }
    }

    /**
     * Null is allowed, and sends are then skipped.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

}
