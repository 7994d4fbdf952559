// Stand-in for the VK SDK 1.x (com.vk.sdk; the served 1.6.x differs in the members the app calls): those members only.
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

/** A picture for the share dialog, which VK's API would upload (this stand-in cannot reach it). */
public class VKUploadImage {
    public VKUploadImage(Bitmap image, VKImageParameters parameters) {
    }
}
