/*
 * Renders an emoji as a square inline image in text, size pixels on each side. The drawable comes
 * from the emoji on first request and is cached for reuse. getSize reserves the square and, when
 * font metrics are passed in, sets them so the square is centred on the text's vertical middle.
 * draw moves the canvas to that same centre before painting.
 */
package com.dalrolio.chatservice.emoj.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

public final class EmojiSpan extends DynamicDrawableSpan {
    private final Context context;
    private final Emoji emoji;
    private final float size;
    private Drawable deferredDrawable;

    public EmojiSpan(Context context, Emoji emoji, float size) {
        this.context = context;
        this.emoji = emoji;
        this.size = size;
    }

    @Override
    public Drawable getDrawable() {
        // Fetched once and reused; the bounds put the square at the origin, which draw relies on
        // after it translates the canvas.
        if (deferredDrawable == null) {
            deferredDrawable = emoji.getDrawable(context);
            deferredDrawable.setBounds(0, 0, (int) size, (int) size);
        }
        return deferredDrawable;
    }

    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        if (fm != null) {
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float h = metrics.descent - metrics.ascent;
            // E.g. ascent -20 and descent 6 give h 26 and a centre of -7; with size 30 the line
            // gets ascent and top -22, descent and bottom 8.
            float convertCenterY = metrics.ascent + h / 2f;
            // 转换为canvas坐标系
            fm.ascent = (int) (convertCenterY - size / 2f);
            fm.top = fm.ascent;
            fm.bottom = (int) (convertCenterY + size / 2f);
            fm.descent = fm.bottom;
        }
        return (int) size;
    }

    /**
     * Draws the emoji vertically centered on the text line.
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float h = metrics.descent - metrics.ascent;
        // y is the baseline, so y plus descent minus half of h is the text's middle, the same
        // point getSize used, and subtracting half the size gives the square's top edge.
        float convertCenterY = y + metrics.descent - h / 2f - size / 2f;
        canvas.save();
        canvas.translate(x, convertCenterY);
        b.draw(canvas);
        canvas.restore();
    }
}
