package com.dalrolio.timeline.widget.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the picture picker for a result: "select_result" holds the chosen pictures' paths (an
 * ArrayList of String), at most count of them.
 */
public class MultiImageSelector {
    public static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_SHOW_CAMERA = "show_camera";
    static final String EXTRA_SELECT_COUNT = "max_select_count";

    private boolean showCamera = true;
    private int count = 9;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    public MultiImageSelector showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MultiImageSelectorActivity.class)
                .putExtra(EXTRA_SHOW_CAMERA, showCamera).putExtra(EXTRA_SELECT_COUNT, count), requestCode);
    }
}
