package com.dalrolio.ecg.chatui.manager;

import android.Manifest;

/** The Android permissions the chat UI asks for: the microphone, for voice messages. */
public class PermissionManager {
    public static final String[] VOICE_PERMISSION = {Manifest.permission.RECORD_AUDIO};
}
