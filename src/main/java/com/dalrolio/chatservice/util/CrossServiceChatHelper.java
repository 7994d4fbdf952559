package com.dalrolio.chatservice.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.MsgItem;

import java.util.ArrayList;
import java.util.List;

/** A cross-server member's attributes, as a member-attribute message (post 200) carries them. */
public class CrossServiceChatHelper {

    /** The attributes: a title and one line each; its text is the title. */
    public static class MemberAttribute {
        public final String title;
        public final List<String> lines;

        MemberAttribute(String title, List<String> lines) {
            this.title = title;
            this.lines = lines;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /** Attachment {"title": key, "attrs": [{"name": key, "value": text}]}; the message's words when it has none. */
    public static MemberAttribute getMemberAttribute(MsgItem msgItem) {
        List<String> lines = new ArrayList<String>();
        try {
            JSONObject json = JSON.parseObject(msgItem.attachmentId);
            JSONArray attrs = json.getJSONArray("attrs");
            for (int i = 0; attrs != null && i < attrs.size(); i++) {
                JSONObject attr = attrs.getJSONObject(i);
                lines.add(LanguageManager.getLangByKey(attr.getString("name")) + ": " + attr.getString("value"));
            }
            return new MemberAttribute(LanguageManager.getLangByKey(json.getString("title")), lines);
        } catch (Exception e) {
            return new MemberAttribute(msgItem.msg == null ? "" : msgItem.msg, lines);
        }
    }
}
