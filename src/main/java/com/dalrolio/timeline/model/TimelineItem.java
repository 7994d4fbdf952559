/*
 * Carries a post in both directions. wrap builds it from a database node, reading the full theme
 * and the keyword list, while the setters and toMap build the field map sent by FirebaseManager
 * and HttpController. The two sides differ: wrap fills the theme but never mediaInfo, and toMap
 * writes themeId and mediaInfo but not the theme, the keywords or the id. getTextSpan turns the
 * post into styled text through SpanHelper.
 */
package com.dalrolio.timeline.model;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.dalrolio.timeline.utils.SpanHelper;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A post (topic) of the timeline: type 1 text only, 2 with pictures. */
public class TimelineItem {
    private String id;
    private String createUid;
    private int topicType;
    private String text;
    private String themeId;
    private TopicTheme theme;
    private ArrayList<PhotoInfo> mediaInfo;
    private long createTime;
    /**
     * Initialised here so it is never null; wrap appends to it and getSpecialText returns this
     * same list.
     */
    private List<SpecialText> specialText = new ArrayList<SpecialText>();

    /**
     * A post from the database: its key is the id; createUid, topicType, text, createTime, its theme
     * (a theme node) and specialText (keyword nodes). Null when there is nothing there or no text.
     */
    public static TimelineItem wrap(DataSnapshot snapshot) {
        // A node without a text child is not treated as a post at all, so callers must handle a
        // null result.
        if (snapshot == null || !snapshot.exists() || !snapshot.hasChild("text")) {
            return null;
        }
        TimelineItem item = new TimelineItem();
        item.id = snapshot.getKey();
        item.createUid = Wrap.string(snapshot, "createUid");
        // A missing or non-numeric value reads as 0, and the long is cast to int.
        item.topicType = (int) Wrap.number(snapshot, "topicType");
        item.text = Wrap.string(snapshot, "text");
        item.createTime = Wrap.number(snapshot, "createTime");
        // A missing theme child makes TopicTheme.wrap return null, and themeId then stays null
        // too. Otherwise themeId is the theme's id, which TopicTheme takes from its own id child
        // or from its key.
        item.theme = TopicTheme.wrap(snapshot.child("theme"));
        item.themeId = item.theme == null ? null : item.theme.getId();
        for (DataSnapshot child : snapshot.child("specialText").getChildren()) {
            item.specialText.add(SpecialText.wrap(child));
        }
        return item;
    }

    /** The post as the timeline services store it. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("createUid", createUid);
        map.put("topicType", topicType);
        map.put("text", text);
        map.put("createTime", createTime);
        // With no theme, themeId is left out of the map rather than stored as null.
        if (themeId != null) {
            map.put("themeId", themeId);
        }
        // mediaInfo is always written, as an empty list when none was set. For example, two
        // pictures give a list of two maps, each with url, width and height.
        List<Object> photos = new ArrayList<Object>();
        if (mediaInfo != null) {
            for (PhotoInfo photo : mediaInfo) {
                photos.add(photo.toMap());
            }
        }
        map.put("mediaInfo", photos);
        return map;
    }

    /** A new builder each call: the theme prefix and the styled text. */
    public SpannableStringBuilder getTextSpan() {
        return SpanHelper.getTextSpan(this);
    }

    public String getId() {
        return id;
    }

    /**
     * Returns a new User on each call, or null when the post's creator uid is null or empty.
     */
    public User getCreateUser() {
        return TextUtils.isEmpty(createUid) ? null : new User(createUid);
    }

    public void setCreateUid(String createUid) {
        this.createUid = createUid;
    }

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public TopicTheme getTheme() {
        return theme;
    }

    public void setMediaInfo(ArrayList<PhotoInfo> mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns the live list, so a caller's changes show in the post.
     */
    public List<SpecialText> getSpecialText() {
        return specialText;
    }
}
