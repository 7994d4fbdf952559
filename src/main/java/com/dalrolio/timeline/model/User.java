package com.dalrolio.timeline.model;

/** A timeline user, known by the game's uid. */
public class User {
    private final String uid;

    public User(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
