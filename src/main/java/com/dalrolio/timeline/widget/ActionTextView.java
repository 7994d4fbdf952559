/*
 * A text view whose long press builds a QuickAction popup holding only the items that setEnable
 * turned on. The item chosen goes to the listener given to setOnActionItemClickListener. Both
 * flags start false, so a long press does nothing until setEnable turns at least one of them on.
 */
package com.dalrolio.timeline.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dalrolio.timeline.R;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/** A post's or a comment's text: a long press offers copy (action 0) and translate (action 1), as enabled. */
public class ActionTextView extends TextView {
    private boolean cropEnable;
    private boolean translateEnable;
    private QuickAction.OnActionItemClickListener listener;

    public ActionTextView(Context context) {
        this(context, null);
    }

    public ActionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Returning the result of showActions tells the framework whether the long press was used.
        // False lets the usual long-press handling go on.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return showActions();
            }
        });
    }

    public void setEnable(boolean cropEnable, boolean translateEnable) {
        this.cropEnable = cropEnable;
        this.translateEnable = translateEnable;
    }

    public void setOnActionItemClickListener(QuickAction.OnActionItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A new popup is built on each long press, so later calls to setEnable or to the listener
     * setter take effect on the next press. With both flags off, no popup is made and the press is
     * left unhandled.
     */
    private boolean showActions() {
        if (!cropEnable && !translateEnable) {
            return false;
        }
        QuickAction quickAction = new QuickAction(getContext());
        if (cropEnable) {
            quickAction.addActionItem(new ActionItem(0, getContext().getString(R.string.timeline_copy)));
        }
        if (translateEnable) {
            quickAction.addActionItem(new ActionItem(1, getContext().getString(R.string.timeline_translate)));
        }
        quickAction.setOnActionItemClickListener(listener);
        quickAction.show(this);
        return true;
    }
}
