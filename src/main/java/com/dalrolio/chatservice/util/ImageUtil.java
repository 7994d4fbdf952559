package com.dalrolio.chatservice.util;

import android.content.Context;

import com.dalrolio.chatservice.controller.ChatServiceController;

import java.io.File;

/** Where the chat keeps its pictures. */
public class ImageUtil {
    /** Directory under the app's files dir for the common pictures the chat shows. */
    private static final String COMMON_PIC_DIR = "chatservice/common_pic";

    /**
     * The absolute path of the common picture with this file name. Throws IllegalStateException
     * before the chat service has its application context.
     */
    public static String getCommonPicLocalPath(String fileName) {
        Context context = ChatServiceController.getApplicationContext();
        if (context == null) throw new IllegalStateException("Chat service not initialised");
        return new File(new File(context.getFilesDir(), COMMON_PIC_DIR), fileName).getAbsolutePath();
    }
}
