/*
 * Holds one FirebaseDatabase handle in a lazily created singleton and uses two nodes: new posts
 * are pushed under review_topics, and topic themes are read once from topic_themes. Both calls are
 * asynchronous and report through IDataChange from the database's callbacks, with OnSuccess
 * carrying a key or a theme list and OnFailed reporting a database error.
 */
package com.dalrolio.timeline.manager;

import android.content.Context;

import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.model.TopicTheme;
import com.dalrolio.timeline.view.IDataChange;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/** The timeline's data in Firebase: the topic themes, and the posts waiting for review. */
public class FirebaseManager {
    /**
     * Node names at the database root, readable within the package.
     */
    static final String TOPIC_THEMES = "topic_themes";
    static final String REVIEW_TOPICS = "review_topics";
    private static FirebaseManager instance;

    private final FirebaseDatabase database = FirebaseDatabase.getInstance();

    /**
     * Synchronized so that two threads calling at once get the same instance.
     */
    public static synchronized FirebaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseManager();
        }
        return instance;
    }

    /** Queues the post for review; success carries its key. */
    public void createTopic(TimelineItem topic, final IDataChange callback) {
        // push() makes a new child with a generated key, so each call queues a separate post, and
        // ref.getKey() in the callback is that key. The post is stored as toMap's fields, with
        // themeId rather than the whole theme.
        database.getReference(REVIEW_TOPICS).push().setValue(topic.toMap(), new DatabaseReference.CompletionListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onComplete(DatabaseError error, DatabaseReference ref) {
                if (error == null) {
                    callback.OnSuccess(ref.getKey());
                } else {
                    callback.OnFailed();
                }
            }
        });
    }

    public void queryTopicThemes(final IDataChange<List<TopicTheme>> callback) {
        database.getReference(TOPIC_THEMES).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                List<TopicTheme> themes = new ArrayList<TopicTheme>();
                // The node is read once, not kept as a live listener, and children are added in
                // the order the snapshot gives them. An empty or missing node yields an empty list
                // and OnSuccess, not OnFailed.
                for (DataSnapshot child : snapshot.getChildren()) {
                    themes.add(TopicTheme.wrap(child));
                }
                callback.OnSuccess(themes);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                callback.OnFailed();
            }
        });
    }
}
