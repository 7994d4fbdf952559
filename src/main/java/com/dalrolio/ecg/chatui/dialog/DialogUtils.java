/*
 * Walks a context's wrapper chain to find the Activity behind it. A dialog counts as showable only
 * when that Activity exists and is not finishing.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/** Dialogs need a living activity: found behind a context. */
public class DialogUtils {
    public static Activity getActivity(Context context) {
        // Unwraps one layer per pass. A null or non-wrapper context, such as the end of an
        // application context's chain, ends the loop and gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean checkActivity(Context context) {
        Activity activity = getActivity(context);
        return activity != null && !activity.isFinishing();
    }
}
