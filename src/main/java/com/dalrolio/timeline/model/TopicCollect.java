package com.dalrolio.timeline.model;

import com.google.firebase.database.DataSnapshot;

/** A post the user collected, and when. */
public class TopicCollect {
    private String topicId;
    private long time;

    /** A collect from the database: topicId and time (milliseconds). */
    public static TopicCollect wrap(DataSnapshot snapshot) {
        TopicCollect collect = new TopicCollect();
        collect.topicId = Wrap.string(snapshot, "topicId");
        collect.time = Wrap.number(snapshot, "time");
        return collect;
    }

    public String getTopicId() {
        return topicId;
    }

    public long getTime() {
        return time;
    }
}
