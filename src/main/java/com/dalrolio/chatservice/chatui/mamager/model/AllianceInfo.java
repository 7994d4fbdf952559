package com.dalrolio.chatservice.chatui.mamager.model;

import org.json.JSONObject;

/**
 * The player's alliance as the game describes it (getAllianceInfo): allianceId, memberCount, the
 * player's rank, and createTime / joinTime in seconds since the epoch.
 */
public class AllianceInfo {
    String allianceId;
    int memberCount;
    int rank;
    long createTime;
    long joinTime;

    /** Null when the game names no alliance. */
    public static AllianceInfo parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            AllianceInfo info = new AllianceInfo();
            info.allianceId = object.optString("allianceId");
            if (info.allianceId.isEmpty()) {
                return null;
            }
            info.memberCount = object.optInt("memberCount");
            info.rank = object.optInt("rank");
            info.createTime = object.optLong("createTime");
            info.joinTime = object.optLong("joinTime");
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
