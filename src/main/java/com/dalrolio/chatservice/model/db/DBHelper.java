package com.dalrolio.chatservice.model.db;

import android.content.Context;

import java.io.File;

/** Where the chat keeps its files. */
public class DBHelper {
    /** The directory of avatar pictures, ending with "/". */
    public static String getHeadDirectoryPath(Context context) {
        return new File(context.getFilesDir(), "chatservice/head").getAbsolutePath() + "/";
    }
}
