/*
 * Popup shown while a voice clip is being recorded, with an icon, a countdown number and a tip
 * line. Its content is inflated in onCreate, which runs on the first show, so until then the view
 * fields are null and every setter checks them and does nothing. VoiceRecordView drives it:
 * showVoice at start, updateVoiceVolume for the level icon, showCountdown near the time limit, and
 * showShortTip or showLongTip before dismissal.
 */
package com.dalrolio.ecg.chatui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;

import skin.support.content.res.SkinCompatResources;

public class VoiceDialog extends AlertDialog {
    private ImageView mVoiceIconView;
    private TextView mVoiceContentView;
    private TextView mVoicePopupView;


    public VoiceDialog(Context context) {
        super(context);
    }

    public VoiceDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected VoiceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // Runs once per dialog instance, during the first show; the ids below are looked up in
        // this content.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ecg_chatui_chat_voice_popup_layout, null);
        setContentView(view);

        mVoiceIconView = findViewById(R.id.voice_popup_window_icon);
        mVoiceContentView = findViewById(R.id.voice_popup_window_content);
        mVoicePopupView = findViewById(R.id.voice_popup_window_tip);
    }

    /**
     * show() has to come first: it triggers onCreate, which creates the tip view that setTip then
     * fills; the reverse order would drop the tip on a first call.
     */
    public void showVoice() {
        if (!isShowing()) {
            show();
        }
        setTip(LanguageManager.getLangKey("670600"));
    }

    /**
     * Short and long tips share one icon and differ only in the tip text; both hide the countdown
     * number through setVoiceIcon.
     */
    public void showShortTip() {
        setTip(LanguageManager.getLangKey("670602"));
        setVoiceIcon(SkinCompatResources.getDrawable(getContext(), R.drawable.ecgnc_background_voice_record_mark));
    }

    public void showLongTip() {
        setTip(LanguageManager.getLangKey("670603"));
        setVoiceIcon(SkinCompatResources.getDrawable(getContext(), R.drawable.ecgnc_background_voice_record_mark));
    }

    /**
     * Swaps in the countdown icon and shows the remaining seconds as text, e.g. 7 becomes "7"; the
     * number stays visible until setVoiceIcon hides it again.
     */
    public void showCountdown(int time) {
        if (mVoiceIconView != null) {
            mVoiceIconView.setImageDrawable(SkinCompatResources.getDrawable(getContext(), R.drawable.ecgnc_background_voice_record_counttime));
        }
        if (mVoiceContentView != null) {
            mVoiceContentView.setText(time + "");
            mVoiceContentView.setVisibility(View.VISIBLE);
        }
    }

    public void updateVoiceVolume(int size) {
        Drawable drawable = SkinCompatResources.getDrawable(getContext(), getBackgroundDrawableId(size));
        setVoiceIcon(drawable);
    }

    private void setTip(String tip) {
        if (mVoicePopupView != null) {
            mVoicePopupView.setText(tip);
        }
    }

    /**
     * Any icon change outside the countdown also hides the countdown number.
     */
    private void setVoiceIcon(Drawable drawable) {
        if (mVoiceIconView != null) {
            mVoiceIconView.setImageDrawable(drawable);
        }
        if (mVoiceContentView != null) {
            mVoiceContentView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a level to one of seven frames: 0 gives frame 01 and 6 gives frame 07; anything else,
     * such as 7 or -1, falls back to frame 01.
     */
    private int getBackgroundDrawableId(int value) {
        int resId;
        switch (value) {
            case 0:
                resId = R.drawable.ecgnc_animation_record_voice_01;
                break;
            case 1:
                resId = R.drawable.ecgnc_animation_record_voice_02;
                break;
            case 2:
                resId = R.drawable.ecgnc_animation_record_voice_03;
                break;
            case 3:
                resId = R.drawable.ecgnc_animation_record_voice_04;
                break;
            case 4:
                resId = R.drawable.ecgnc_animation_record_voice_05;
                break;
            case 5:
                resId = R.drawable.ecgnc_animation_record_voice_06;
                break;
            case 6:
                resId = R.drawable.ecgnc_animation_record_voice_07;
                break;
            default:
                resId = R.drawable.ecgnc_animation_record_voice_01;
                break;
        }
        return resId;
    }
}
