// Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk; not served by a registry): the members the app calls.
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        if (multiMessage == null) return;
        if (multiMessage.textObject != null) multiMessage.textObject.toBundle(bundle, "wb_text_");
        if (multiMessage.imageObject != null) multiMessage.imageObject.toBundle(bundle, "wb_image_");
        if (multiMessage.mediaObject != null) multiMessage.mediaObject.toBundle(bundle, "wb_media_");
    }
}
