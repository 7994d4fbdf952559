package com.mellaren.of.share;

/**
 * A sharer for one platform. Results are the ShareManager result codes: 1 success, 2 failure,
 * 3 cancel.
 */
public interface IShare {

    void share(ShareContent content);

    interface ShareListener {
        void onShareResult(int type, int result);
    }
}
