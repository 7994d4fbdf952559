// Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk; not served by a registry): the members the app calls.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
