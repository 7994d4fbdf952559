// Stand-in for the VK SDK 1.x (com.vk.sdk; the served 1.6.x differs in the members the app calls): those members only.
package com.vk.sdk;

public class VKScope {
    public static final String FRIENDS = "friends";
    public static final String WALL = "wall";
    public static final String PHOTOS = "photos";
    public static final String NOHTTPS = "nohttps";
    public static final String MESSAGES = "messages";
    public static final String DOCS = "docs";
}
