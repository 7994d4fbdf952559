/*
 * Builds a dialog without a title bar from the cs__custom_dialog layout and wires its four views.
 * The left button is labelled from the language table and only dismisses the dialog.
 * setRightButton installs a handler that dismisses the dialog and then runs the caller's listener.
 * setTitle fills the title and content texts, and setLeftButton and setRightButton switch their
 * button between visible and gone.
 */
package com.dalrolio.chatservice.chatui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.model.LanguageManager;

/** The chat's message dialog: an optional title, the text, a cancel (left) and an action (right) button; either button closes it. */
public class CustomDialog extends Dialog {
    private final TextView title;
    private final TextView content;
    private final Button left;
    private final Button right;

    public CustomDialog(Context context) {
        super(context);
        // This must come before setContentView, because Android rejects window features once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cs__custom_dialog);
        title = (TextView) findViewById(R.id.customDialogTitle);
        content = (TextView) findViewById(R.id.customDialogContent);
        left = (Button) findViewById(R.id.customDialogLeft);
        right = (Button) findViewById(R.id.customDialogRight);
        left.setText(LanguageManager.getLangByKey("cancel_btn_label"));
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** A null or empty title hides the title line. */
    public void setTitle(String title, String content) {
        this.title.setText(title);
        // GONE rather than INVISIBLE, so a missing title leaves no blank space above the content.
        this.title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        this.content.setText(content);
    }

    public void setLeftButton(boolean show) {
        left.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setRightButton(String text, boolean show, final View.OnClickListener listener) {
        right.setText(text);
        right.setVisibility(show ? View.VISIBLE : View.GONE);
        // Each call replaces the previous click handler on the right button.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing comes first, so the dialog closes even when the listener is null.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
