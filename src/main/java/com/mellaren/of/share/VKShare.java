package com.mellaren.of.share;

import android.app.Activity;

import com.mellaren.of.vk.VkShareUtil;

/** VK share through VkShareUtil, which logs in when needed and reports the result itself. */
public class VKShare extends BaseShare {

    @Override
    public void init(Activity activity) {
        super.init(activity);
        VkShareUtil.init(activity);
    }

    @Override
    public void destroy() {
        super.destroy();
        VkShareUtil.destroy();
    }

    @Override
    protected void shareInner(ShareContent content) {
        VkShareUtil.shareVK(content);
    }

    @Override
    protected int getDefaultType() {
        return ShareManager.SHARE_VK;
    }
}
