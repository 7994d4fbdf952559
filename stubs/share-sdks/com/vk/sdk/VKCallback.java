// Stand-in for the VK SDK 1.x (com.vk.sdk; the served 1.6.x differs in the members the app calls): those members only.
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<T> {
    void onResult(T result);

    void onError(VKError error);
}
