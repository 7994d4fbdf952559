package com.dalrolio.chatservice.chatui.mamager.model;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * What an alliance needs before its members may send red packets (server config "redEnvelope"):
 * one of the listed alliance ids (none listed: any), at least so many members, the player at
 * least at this rank, the alliance and the player's membership at least so many hours old. -1:
 * no requirement.
 */
public class AllianceConfig {
    private final Set<String> requireAllianceIds;
    private final int requireAllianceMemberCount;
    private final int requirePlayerAllianceRank;
    private final double requireAllianceCreateTime;
    private final double requirePlayerJoinAllianceTime;

    public AllianceConfig() {
        this(Collections.<String>emptySet(), -1, -1, -1, -1);
    }

    public AllianceConfig(Set<String> requireAllianceIds, int requireAllianceMemberCount, int requirePlayerAllianceRank,
                          double requireAllianceCreateTime, double requirePlayerJoinAllianceTime) {
        this.requireAllianceIds = new HashSet<>(requireAllianceIds);
        this.requireAllianceMemberCount = requireAllianceMemberCount;
        this.requirePlayerAllianceRank = requirePlayerAllianceRank;
        this.requireAllianceCreateTime = requireAllianceCreateTime;
        this.requirePlayerJoinAllianceTime = requirePlayerJoinAllianceTime;
    }

    /** False without an alliance. */
    public boolean isEnable(AllianceInfo info) {
        if (info == null) {
            return false;
        }
        double now = System.currentTimeMillis() / 1000.0;
        return (requireAllianceIds.isEmpty() || requireAllianceIds.contains(info.allianceId))
                && (requireAllianceMemberCount < 0 || info.memberCount >= requireAllianceMemberCount)
                && (requirePlayerAllianceRank < 0 || info.rank >= requirePlayerAllianceRank)
                && (requireAllianceCreateTime < 0 || (now - info.createTime) / 3600 >= requireAllianceCreateTime)
                && (requirePlayerJoinAllianceTime < 0 || (now - info.joinTime) / 3600 >= requirePlayerJoinAllianceTime);
    }
}
