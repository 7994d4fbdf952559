/*
 * Inflates the bar's layout into itself, keeps the title, add and choice views, and hides add and
 * choice until setAddEnable or setChoiceEnable shows them. Clicks go to each button rather than to
 * the bar: setOnClickListener wires the four button ids, and the choice button flips its own
 * selected state before the listener runs, so isChoiceChecked already reports the new state inside
 * the listener. The title's clicks are wired separately through setOnDeveloperClick.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalrolio.ecg.chatui.lib.R;

import skin.support.widget.SkinCompatLinearLayout;

/**
 * A chat screen's bar: back, the title, add, the choice switch and close. Its click listener
 * gets the button clicked (ids ecg_chatui_actionbar_back, _add, _choice, _close); the title takes
 * the developers' clicks.
 */
public class Actionbar extends SkinCompatLinearLayout {
    /**
     * These are the ids wired by setOnClickListener; each must exist in the inflated layout, since
     * findViewById's result is used without a null check.
     */
    private static final int[] BUTTONS = {R.id.ecg_chatui_actionbar_back, R.id.ecg_chatui_actionbar_add,
            R.id.ecg_chatui_actionbar_choice, R.id.ecg_chatui_actionbar_close};
    private final TextView title;
    private final View add;
    private final View choice;

    public Actionbar(Context context) {
        this(context, null);
    }

    public Actionbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ecg_chatui_actionbar, this, true);
        title = (TextView) findViewById(R.id.ecg_chatui_actionbar_title);
        add = findViewById(R.id.ecg_chatui_actionbar_add);
        choice = findViewById(R.id.ecg_chatui_actionbar_choice);
        // Both start as GONE, taking no space, until a screen turns them on.
        setAddEnable(false);
        setChoiceEnable(false);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setAddEnable(boolean enable) {
        add.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setChoiceEnable(boolean enable) {
        choice.setVisibility(enable ? VISIBLE : GONE);
    }

    public boolean isChoiceChecked() {
        return choice.isSelected();
    }

    public void setOnDeveloperClick(OnClickListener listener) {
        title.setOnClickListener(listener);
    }

    /**
     * Registers nothing on the bar itself. Calling it again replaces the listener on all four
     * buttons, and with a null listener the choice button still toggles.
     */
    @Override
    public void setOnClickListener(final OnClickListener listener) {
        for (int id : BUTTONS) {
            findViewById(id).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle happens before forwarding, so a listener reading isChoiceChecked
                    // sees the state after this click: an unselected choice becomes selected and
                    // the listener reads true.
                    if (v == choice) choice.setSelected(!choice.isSelected());
                    if (listener != null) listener.onClick(v);
                }
            });
        }
    }
}
