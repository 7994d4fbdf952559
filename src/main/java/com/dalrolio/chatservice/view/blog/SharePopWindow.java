/*
 * Builds a content-sized popup with a single button. A tap closes the popup and hands the post's
 * title and link to the system share chooser as plain text; the title is also the subject and the
 * chooser's heading.
 */
package com.dalrolio.chatservice.view.blog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.dalrolio.chatservice.model.LanguageManager;

/** The blog's share menu under the share button: shares the post's title and link with the apps that take text. */
public class SharePopWindow extends PopupWindow {

    public SharePopWindow(final Activity activity, final String title, final String url) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button share = new Button(activity);
        share.setText(LanguageManager.getLangByKey("blog_share"));
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the popup is gone when the chooser comes up.
                dismiss();
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, title + " " + url);
                activity.startActivity(Intent.createChooser(send, title));
            }
        });
        setContentView(share);
        // Focusable and outside-touchable, together with the background drawable set below, let a
        // touch outside the popup or the back key close it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xFF12131A));
    }
}
