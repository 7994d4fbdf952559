package com.melvetra.realm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

/**
 * The rider on the loading cover's hill line: a plain gold shape that gallops (bobs up and down)
 * while the cover is resumed and stands still while paused.
 */
final class RealmLoadingRider extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private long startedAt;

    RealmLoadingRider(Context context) {
        super(context);
        paint.setColor(0xFFF1D494);
    }

    void resume() {
        if (running) return;
        running = true;
        startedAt = SystemClock.uptimeMillis();
        postInvalidateOnAnimation();
    }

    void pause() {
        running = false;
    }

    void release() {
        running = false;
    }

    /** The vertical gallop offset in pixels, one stride every 400 ms. */
    float gallopOffset() {
        if (!running) return 0;
        double phase = ((SystemClock.uptimeMillis() - startedAt) % 400) / 400.0;
        return (float) (Math.abs(Math.sin(phase * Math.PI)) * getHeight() * 0.12);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float lift = gallopOffset();
        float width = getWidth(), height = getHeight();
        canvas.drawRoundRect(width * 0.1f, height * 0.3f - lift, width * 0.9f, height * 0.95f - lift,
                height * 0.2f, height * 0.2f, paint);
        if (running) postInvalidateOnAnimation();
    }
}
