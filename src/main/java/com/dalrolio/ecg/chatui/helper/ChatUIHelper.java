/*
 * Links the chat input UI to chat-service models. It tests a room id's members against the friend
 * list and converts the input field's mention entries to and from InputAtContent records.
 */
package com.dalrolio.ecg.chatui.helper;

import android.text.TextUtils;

import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.InputAtContent;
import com.dalrolio.chatservice.util.RoomUtils;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.manager.FriendManager;
import com.dalrolio.ecg.chatui.widget.InputAtTextView;

import java.util.ArrayList;
import java.util.List;

public class ChatUIHelper {

    //判断房间是否包含当前玩家
    public static boolean isCurrentUser(String uid) {
        if (TextUtils.isEmpty(uid)) return false;
        // The id is split into member ids, and the first non-empty one that FriendManager reports
        // as a current friend gives true.
        List<String> list = RoomUtils.getUidArr(uid);
        if (list == null || list.isEmpty()) return false;
        for (String groupId : list) {
            if (TextUtils.isEmpty(groupId)) continue;
            if (FriendManager.getInstance().isCurrentFriend(groupId)) return true;
        }
        return false;
    }

    public static List<InputAtContent> getAtList(InputAtTextView.EntryList entryList) {
        List<InputAtContent> result = new ArrayList<>();
        // Never returns null: a missing or empty entry list yields an empty list, and entries
        // without a friend are dropped.
        if (entryList == null || entryList.isEmpty()) return result;
        List<InputAtTextView.Entry> entries = entryList.getEntries();
        for (InputAtTextView.Entry entry : entries) {
            if (entry == null) continue;
            if (entry.getFriend() == null) continue;
            IFriend friend = entry.getFriend();
            InputAtContent inputAtContent = new InputAtContent();
            inputAtContent.setUid(friend.getFriendId());
            inputAtContent.setAtNameText(entry.getName());
            // NPC mentions also carry the game language from ConfigManager.
            if (friend.isNpc()) {
                inputAtContent.setLang(ConfigManager.getInstance().gameLang);
            }
            // The stored start is the index of the "@" in the text, and the name is "@name", as
            // the receiver's TextMessageHelper reads them.
            inputAtContent.setStartPos(entry.getStart());
            result.add(inputAtContent);
        }
        return result;
    }

    public static List<InputAtTextView.Entry> getAtList(List<InputAtContent> atList) {
        // Unlike the forward conversion, missing or empty input yields null, so callers must
        // handle a null list.
        if (atList == null || atList.isEmpty()) return null;
        List<InputAtTextView.Entry> result = new ArrayList<>(atList.size());
        for (InputAtContent inputAtContent : atList) {
            IFriend friend = FriendManager.getInstance().getFriend(inputAtContent.getUid());
            // The entry adds the "@" to the name again.
            String name = inputAtContent.getAtNameText();
            // Strips one leading @, so "@Ann" becomes "Ann"; a null name passes through unchanged.
            if (name != null && name.startsWith("@")) name = name.substring(1);
            InputAtTextView.Entry entry = new InputAtTextView.Entry(friend, name, inputAtContent.getStartPos());
            result.add(entry);
        }
        return result;
    }

}
