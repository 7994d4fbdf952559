package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;

import skin.support.widget.SkinCompatTextView;

/** The bar under the country tab that switches to the other chat (battle or country): its title names it. */
public class TabSubLayout extends SkinCompatTextView {
    public TabSubLayout(Context context) {
        super(context);
    }

    public TabSubLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        setText(title);
    }
}
