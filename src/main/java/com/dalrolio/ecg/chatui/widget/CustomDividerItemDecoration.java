/*
 * A DividerItemDecoration that swaps the default divider drawable for the chat's own, resolved
 * against the context's theme; the orientation is passed through unchanged.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

import com.dalrolio.ecg.chatui.lib.R;

/** The chat lists' divider line. */
public class CustomDividerItemDecoration extends DividerItemDecoration {
    public CustomDividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
        setDrawable(context.getResources().getDrawable(R.drawable.ecg_chatui_divider, context.getTheme()));
    }
}
