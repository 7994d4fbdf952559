/*
 * Draws one filled circle per page in a centred row, with the selected page's dot in the lit
 * colour. init sets the page count and selectTo sets the current page, and each asks for a redraw.
 */
package com.dalrolio.ecg.chatui.view.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** One dot a page under the emoji pages; the current page's dot is lit. */
public class EmojiViewPagerIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pages;
    private int selected;

    public EmojiViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(int pages) {
        this.pages = pages;
        invalidate();
    }

    public void selectTo(int position) {
        selected = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 4f;
        // Dots have a radius of height/4 and centres 4 radii apart. A height of 20, a width of 100
        // and 3 pages give a radius of 5 and centres at 30, 50 and 70.
        float start = (getWidth() - (pages * 4 - 2) * radius) / 2 + radius;
        for (int i = 0; i < pages; i++) {
            paint.setColor(i == selected ? 0xFFE8C080 : 0xFF7A6A5C);
            canvas.drawCircle(start + i * 4 * radius, getHeight() / 2f, radius, paint);
        }
    }
}
