package com.dalrolio.timeline.manager;

import android.content.ClipData;
import android.content.Context;

/** Copies a post's or a comment's text to the system clipboard. */
public class ClipboardManager {
    public static void copy(Context context, String text) {
        android.content.ClipboardManager clipboard =
                (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("timeline", text));
        }
    }
}
