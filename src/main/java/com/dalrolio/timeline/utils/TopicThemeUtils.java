package com.dalrolio.timeline.utils;

import android.text.TextUtils;

import com.dalrolio.timeline.model.TopicTheme;

import java.util.ArrayList;
import java.util.List;

public class TopicThemeUtils {
    /** The themes that can be shown: those with an id and a text, in their order. */
    public static List<TopicTheme> wrapValidThemes(List<TopicTheme> themes) {
        List<TopicTheme> valid = new ArrayList<TopicTheme>();
        if (themes != null) {
            for (TopicTheme theme : themes) {
                if (theme != null && !TextUtils.isEmpty(theme.getId()) && !TextUtils.isEmpty(theme.getText())) {
                    valid.add(theme);
                }
            }
        }
        return valid;
    }
}
