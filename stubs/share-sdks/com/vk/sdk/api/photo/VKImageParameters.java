// Stand-in for the VK SDK 1.x (com.vk.sdk; the served 1.6.x differs in the members the app calls): those members only.
package com.vk.sdk.api.photo;

/** How a picture would be encoded for VK's upload: JPEG with a quality, or PNG. */
public class VKImageParameters {
    public static VKImageParameters jpgImage(float quality) {
        return new VKImageParameters();
    }

    public static VKImageParameters pngImage() {
        return new VKImageParameters();
    }
}
