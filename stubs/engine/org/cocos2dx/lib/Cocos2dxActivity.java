// Stand-in for the native game engine's Java activity (the C++ engine is not rebuilt here).
// It shows a plain game view inside android.R.id.content and runs GL-thread work on one thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {
    static {
        System.loadLibrary("engine_stand_in"); // the engine's JNI functions (stubs/engine-native)
    }

    private HandlerThread glThread;
    private Handler glHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glThread = new HandlerThread("GLThread");
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
        FrameLayout gameView = new FrameLayout(this);
        gameView.setBackgroundColor(0xFF101820);
        setContentView(gameView);
    }

    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }

    @Override
    protected void onDestroy() {
        glThread.quit();
        super.onDestroy();
    }
}
