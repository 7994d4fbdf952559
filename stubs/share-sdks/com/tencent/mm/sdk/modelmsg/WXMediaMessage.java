// Stand-in for the WeChat SDK (legacy com.tencent.mm.sdk package): a message with one media object.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXMediaMessage {
    public interface IMediaObject {
        void serialize(Bundle bundle);
    }

    public String title;
    public String description;
    public IMediaObject mediaObject;

    void toBundle(Bundle bundle) {
        bundle.putString("wx_title", title);
        bundle.putString("wx_description", description);
        if (mediaObject != null) mediaObject.serialize(bundle);
    }
}
