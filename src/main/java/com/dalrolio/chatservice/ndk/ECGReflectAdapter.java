package com.dalrolio.chatservice.ndk;

/** Runs work on the game's GL thread; the same helper as ECGNativeJniAdapter.runOnGLThread. */
public class ECGReflectAdapter {
    public static void runOnGLThread(Runnable runnable) {
        ECGNativeJniAdapter.runOnGLThread(runnable);
    }
}
