/*
 * Collects fragments of a message that should be colored, each with a color index and an optional
 * underline, and later applies them as spans to a Spannable built from the message text. Each
 * fragment is located in the rendered text by its first occurrence. It then gets a foreground
 * color from getColorByIndex and, if asked, an underline drawn in that color. The two high indexes
 * select skin-aware colors from the current theme instead of fixed ones.
 */
package com.dalrolio.ecg.chatui.helper;

import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

public class MessageSpanList {

    private static final String TAG = "MessageSpanList";
    public static final int ALLIANCE_ALL_COLOR_INDEX = 9999;
    public static final int BUILD_UP_COLOR_INDEX = 9998;

    protected final String message;
    protected final List<MessageSpan> spans;

    public MessageSpanList(String message) {
        this.message = message;
        this.spans = new ArrayList<>();
    }

    public MessageSpanList(String message, String text, int textColorIndex) {
        this.message = message;
        this.spans = new ArrayList<>();
        spans.add(new MessageSpan(text, textColorIndex));
    }

    /**
     * The answer is taken from the first non-null span alone: true when its text is non-empty.
     */
    public boolean hasColorText() {
        if (spans == null || spans.isEmpty()) {
            return false;
        }
        for (MessageSpan span : spans) {
            if (span != null) {
                return !TextUtils.isEmpty(span.text);
            }
        }
        return false;
    }

    public void append(String text, int textColorIndex) {
        this.spans.add(new MessageSpan(text, textColorIndex));
    }

    public void append(String text, int textColorIndex, boolean hasUnderline) {
        this.spans.add(new MessageSpan(text, textColorIndex, hasUnderline));
    }

    public void appendColorSpan(Spannable spannableStr) {
        try {
            if (spannableStr == null) {
                return;
            }

            if (!hasColorText()) {
                return;
            }

            String text = spannableStr.toString();
            for (MessageSpan span : spans) {
                if (span == null) {
                    continue;
                }
                if (TextUtils.isEmpty(span.text)) {
                    continue;
                }
                int textColor = getColorByIndex(span.textColorIndex);
                // Only the first occurrence of each fragment is colored. If the fragment is not in
                // the text, indexOf returns -1, setSpan throws, and the catch logs it without
                // applying the remaining spans.
                int nameStart = text.indexOf(span.text);
                spannableStr.setSpan(new ForegroundColorSpan(textColor), nameStart, nameStart
                        + span.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (span.hasUnderline) {
                    spannableStr.setSpan(new UnderlineColorText(textColor), nameStart, nameStart + span.text.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "appendColorSpan err:", e);
        }
    }

    /**
     * Indexes 1 to 6 map to fixed ARGB constants. The two named indexes read colors through
     * SkinCompatResources so they follow the active skin, and any other index, 0 included, gets
     * the default constant.
     */
    private int getColorByIndex(int colorIndex) {
        int color = 0;
        switch (colorIndex) {
            case 1:
                color = 0xFF56E578;
                break;
            case 2:
                color = 0xFF4599F8;
                break;
            case 3:
                color = 0xFFAF49EA;
                break;
            case 4:
                color = 0xFFE8771F;
                break;
            case 5:
                color = 0xFFEDD538;
                break;
            case 6:
                color = 0xFFFF0000;
                break;
            case ALLIANCE_ALL_COLOR_INDEX:
                int id = UIManager.getColorId("ecg_chatui_chat_alliance_all_text_color");
                color = SkinCompatResources.getColor(UIManager.getContext(), id);
                break;
            case BUILD_UP_COLOR_INDEX:
                int build_id = UIManager.getColorId("ecg_chatui_chat_message_build_up_name_text_color");
                color = SkinCompatResources.getColor(UIManager.getContext(), build_id);
                break;
            default:
                color = 0xFFC7BEB3;
                break;
        }
        return color;
    }

    /**
     * One fragment to style: its text, the color index passed to getColorByIndex, and whether it
     * also gets an underline.
     */
    static class MessageSpan {
        String text;
        int textColorIndex;
        boolean hasUnderline;

        MessageSpan(String text, int textColorIndex) {
            this(text, textColorIndex, false);
        }

        MessageSpan(String text, int textColorIndex, boolean hasUnderline) {
            this.text = text;
            this.textColorIndex = textColorIndex;
            this.hasUnderline = hasUnderline;
        }
    }

    /**
     * An underline whose line takes the given color instead of the text color where the platform
     * allows it.
     */
    static class UnderlineColorText extends UnderlineSpan {
        private int underlineColor;

        public UnderlineColorText(int underlineColor) {
            this.underlineColor = underlineColor;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // 设置下划线颜色
            try {
                // TextPaint.setUnderlineText(int, float) is looked up by reflection and given the
                // color and a thickness of 2.0. If the lookup or call fails, the plain underline
                // is used, drawn in the paint's current color.
                Method method = TextPaint.class.getMethod("setUnderlineText", int.class, float.class);
                method.invoke(paint, underlineColor, 2.0f);
            } catch (Exception e) {
                paint.setUnderlineText(true);
            }
        }
    }
}
