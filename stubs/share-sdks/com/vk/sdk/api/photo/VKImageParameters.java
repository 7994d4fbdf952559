// Stand-in for the VK SDK 1.x (com.vk.sdk; the served 1.6.x differs in the members the app calls): those members only.
package com.vk.sdk.api.photo;

/** How a picture is encoded for the upload: JPEG with a quality, or PNG. */
public class VKImageParameters {
    public final String type;
    public final float quality;

    private VKImageParameters(String type, float quality) {
        this.type = type;
        this.quality = quality;
    }

    public static VKImageParameters jpgImage(float quality) {
        return new VKImageParameters("jpg", quality);
    }

    public static VKImageParameters pngImage() {
        return new VKImageParameters("png", 1f);
    }
}
