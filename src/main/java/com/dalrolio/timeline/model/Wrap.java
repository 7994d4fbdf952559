package com.dalrolio.timeline.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;

/** Reading the timeline's values from the database: strings, numbers and "#RRGGBB" colours. */
class Wrap {
    static String string(DataSnapshot snapshot, String name) {
        Object value = snapshot.child(name).getValue();
        return value == null ? null : String.valueOf(value);
    }

    static long number(DataSnapshot snapshot, String name) {
        Object value = snapshot.child(name).getValue();
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0 : Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean flag(DataSnapshot snapshot, String name) {
        return Boolean.parseBoolean(string(snapshot, name));
    }

    /** The colour, or null when there is none or it does not parse. */
    static Integer color(DataSnapshot snapshot, String name) {
        String value = string(snapshot, name);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
