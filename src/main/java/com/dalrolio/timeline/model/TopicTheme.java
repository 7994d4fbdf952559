package com.dalrolio.timeline.model;

import com.google.firebase.database.DataSnapshot;

/** A topic theme: its text, shown as a post's prefix, in its own colours. */
public class TopicTheme {
    private String id;
    private String text;
    private Integer textColor;
    private Integer backgroundColor;

    /** A theme from the database: its key is the id; text, textColor and backgroundColor ("#RRGGBB"). */
    public static TopicTheme wrap(DataSnapshot snapshot) {
        if (snapshot == null || !snapshot.exists()) {
            return null;
        }
        TopicTheme theme = new TopicTheme();
        theme.id = snapshot.hasChild("id") ? Wrap.string(snapshot, "id") : snapshot.getKey();
        theme.text = Wrap.string(snapshot, "text");
        theme.textColor = Wrap.color(snapshot, "textColor");
        theme.backgroundColor = Wrap.color(snapshot, "backgroundColor");
        return theme;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean hasTextColor() {
        return textColor != null;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean hasBackgroundColor() {
        return backgroundColor != null;
    }

    public int getBackGroundColor() {
        return backgroundColor;
    }
}
