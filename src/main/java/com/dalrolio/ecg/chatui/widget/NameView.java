/*
 * Shows one user's name row: the name text, an optional VIP badge whose icon and label come from
 * the VIP arguments, and an optional country flag. Child views are looked up once in
 * onFinishInflate, and each setName call rewrites all three parts, so a call fully replaces
 * whatever the previous call showed.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolio.ecg.chatui.lib.R;

import skin.support.widget.SkinCompatLinearLayout;

public class NameView extends SkinCompatLinearLayout {
    private ImageView mNationalFlagView;
    private View mVipLayout;
    private ImageView mVipIconView;
    private TextView mVipTextView;
    private TextView mNameView;


    public NameView(Context context) {
        super(context);
    }

    public NameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Caches the child views by id; setName uses them without null checks, so it must not be
     * called before inflation has finished.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mNationalFlagView = findViewById(R.id.ecg_chatui_name_national_flag);
        mVipLayout = findViewById(R.id.ecg_chatui_name_vip_layout);
        mVipIconView = findViewById(R.id.ecg_chatui_name_vip_icon);
        mVipTextView = findViewById(R.id.ecg_chatui_name_vip_text);
        mNameView = findViewById(R.id.ecg_chatui_name_text);
    }

    /**
     * Passes a null flag, so this form always hides the flag.
     */
    public void setName(CharSequence name, CharSequence vipLevel, boolean isSvip) {
        setName(name, vipLevel, isSvip, null);
    }

    public void setName(CharSequence name, CharSequence vipLevel, boolean isSvip, Drawable countryFlagDrawable) {
        mNameView.setText(name);

        // A null or empty level hides the whole badge; the previous label and icon stay in place
        // but unseen.
        if (TextUtils.isEmpty(vipLevel)) {
            mVipLayout.setVisibility(GONE);
        } else {
            mVipTextView.setText(vipLevel);
            mVipIconView.setImageResource(isSvip? R.drawable.ecg_chatui_name_svip_icon_id : R.drawable.ecg_chatui_name_vip_icon_id);
            mVipLayout.setVisibility(VISIBLE);
        }

        if (countryFlagDrawable == null) {
            mNationalFlagView.setVisibility(View.GONE);
            // Clearing the drawable drops the previous flag image, so a reused row does not keep
            // showing it.
            mNationalFlagView.setImageDrawable(null);
        } else {
            mNationalFlagView.setVisibility(View.VISIBLE);
            mNationalFlagView.setImageDrawable(countryFlagDrawable);
        }

    }

}
