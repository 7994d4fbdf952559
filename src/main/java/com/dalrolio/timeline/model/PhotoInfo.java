package com.dalrolio.timeline.model;

import java.util.HashMap;
import java.util.Map;

/** An uploaded picture of a post: where it is and its size. */
public class PhotoInfo {
    private final String url;
    private final int width;
    private final int height;

    public PhotoInfo(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("url", url);
        map.put("width", width);
        map.put("height", height);
        return map;
    }
}
