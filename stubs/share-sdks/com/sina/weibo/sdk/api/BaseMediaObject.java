// Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk; not served by a registry): the members the app calls.
package com.sina.weibo.sdk.api;

import android.os.Bundle;

/** A part of a Weibo message; it travels to the Weibo app as intent extras under its own prefix. */
public abstract class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;
    public String actionUrl;

    public void toBundle(Bundle bundle, String prefix) {
        bundle.putString(prefix + "title", title);
        bundle.putString(prefix + "description", description);
        bundle.putString(prefix + "action_url", actionUrl);
        bundle.putByteArray(prefix + "thumb", thumbData);
    }
}
