/*
 * Report sink contract. Factory.create returns a new HTTP-posting implementation for the given URL
 * on every call.
 */
package com.dalrolio.chatservice.chatui.log.impl;

import org.json.JSONObject;

/** Sends reports to the log service. */
public interface LogReportInterface {
    void reportError(String key, String value, JSONObject json);

    void reportError(JSONObject json);

    void reportChat(JSONObject json);

    class Factory {
        public static LogReportInterface create(String url) {
            return new HttpLogReport(url);
        }
    }
}
