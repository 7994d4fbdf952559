/*
 * Holds a keyword and its styling, read by wrap from a database node through Wrap's helpers.
 * Colours are nullable Integers, so the has methods can tell an unset or unparsable colour from a
 * real one, while the boolean flags default to false. Whether the keyword is clickable is decided
 * by TopicUtils from this object.
 */
package com.dalrolio.timeline.model;

import com.dalrolio.timeline.utils.TopicUtils;
import com.google.firebase.database.DataSnapshot;

/** A keyword of a post with its own style; from canClickVersion on, a tap on it opens the avatar picker. */
public class SpecialText {
    private String text;
    private Integer textColor;
    private boolean textBold;
    private Integer underlineColor;
    private boolean underlineBold;
    private Integer backgroundColor;
    private String canClickVersion;

    /** A keyword from the database: text, textColor, textBold, underlineColor, underlineBold, backgroundColor, canClickVersion. */
    public static SpecialText wrap(DataSnapshot snapshot) {
        SpecialText special = new SpecialText();
        special.text = Wrap.string(snapshot, "text");
        special.textColor = Wrap.color(snapshot, "textColor");
        special.textBold = Wrap.flag(snapshot, "textBold");
        special.underlineColor = Wrap.color(snapshot, "underlineColor");
        special.underlineBold = Wrap.flag(snapshot, "underlineBold");
        special.backgroundColor = Wrap.color(snapshot, "backgroundColor");
        special.canClickVersion = Wrap.string(snapshot, "canClickVersion");
        return special;
    }

    public String getText() {
        return text;
    }

    public boolean hasTextColor() {
        return textColor != null;
    }

    /**
     * Call only when hasTextColor is true: the Integer field is unboxed here, and a null would
     * throw a NullPointerException. The same holds for getUnderlineColor and getBackgroundColor.
     */
    public int getTextColor() {
        return textColor;
    }

    public boolean isTextBold() {
        return textBold;
    }

    public boolean hasUnderlineColor() {
        return underlineColor != null;
    }

    public int getUnderlineColor() {
        return underlineColor;
    }

    public boolean isUnderlineBold() {
        return underlineBold;
    }

    public boolean hasBackgroundColor() {
        return backgroundColor != null;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Delegates the whole decision to TopicUtils.canClick, passing this keyword.
     */
    public boolean canClick() {
        return TopicUtils.canClick(this);
    }

    public String getCanClickVersion() {
        return canClickVersion;
    }
}
