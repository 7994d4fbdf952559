package com.dalrolio.chatservice.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Chat-room member lists as the game writes them: uids separated by "|". */
public class RoomUtils {
    public static List<String> getUidArr(String uids) {
        if (TextUtils.isEmpty(uids)) return new ArrayList<String>();
        return new ArrayList<String>(Arrays.asList(uids.split("\\|")));
    }
}
