/*
 * An immutable comment record: all six values are set in the constructor and only read back
 * through getters, so a changed vote count needs a new instance.
 */
package com.dalrolio.timeline.model;

/** A comment on a post, with its vote counts. */
public class CommentItem {
    private final String id;
    private final String createUid;
    private final String commentContent;
    private final String replyToUsername;
    private final long upvoteCount;
    private final long downvoteCount;

    /**
     * Takes the values as given, without checks; null strings stay null and the counts are not
     * bounded.
     */
    public CommentItem(String id, String createUid, String commentContent, String replyToUsername,
                       long upvoteCount, long downvoteCount) {
        this.id = id;
        this.createUid = createUid;
        this.commentContent = commentContent;
        this.replyToUsername = replyToUsername;
        this.upvoteCount = upvoteCount;
        this.downvoteCount = downvoteCount;
    }

    public String getId() {
        return id;
    }

    public String getCreateUid() {
        return createUid;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getReplyToUsername() {
        return replyToUsername;
    }

    public long getUpvoteCount() {
        return upvoteCount;
    }

    public long getDownvoteCount() {
        return downvoteCount;
    }
}
