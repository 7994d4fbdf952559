/*
 * Stores each vote as an int under the comment's id in one private preferences file. The two
 * readers compare the stored value with zero, and a comment never voted on reads as 0.
 */
package com.dalrolio.timeline.manager;

import android.content.Context;
import android.content.SharedPreferences;

/** The user's own votes on comments, kept on the device: 1 up, -1 down, 0 none. */
public class CommentManager {
    private static final String PREFERENCES_NAME = "timeline_comment_votes";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void setVote(Context context, String commentId, int vote) {
        // apply writes in the background and gives no result. A later setVote for the same id
        // overwrites the earlier one, and setting 0 makes both readers return false.
        prefs(context).edit().putInt(commentId, vote).apply();
    }

    public static boolean isUpVote(Context context, String commentId) {
        // Any positive value counts as up, for example 2. An id never stored reads as 0, so
        // isUpVote and isDownVote are then both false.
        return prefs(context).getInt(commentId, 0) > 0;
    }

    public static boolean isDownVote(Context context, String commentId) {
        return prefs(context).getInt(commentId, 0) < 0;
    }
}
