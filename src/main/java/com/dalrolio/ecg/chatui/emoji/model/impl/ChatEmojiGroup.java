/*
 * Models an emoji group that is itself a ChatEmoji, inheriting id, name and url, and holds its
 * member emojis from the "expressArray" JSON key plus a grid column count; its price is always 0
 * and it never expires.
 */
package com.dalrolio.ecg.chatui.emoji.model.impl;

import com.dalrolio.chatservice.emoj.model.EmojiGroup;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChatEmojiGroup extends ChatEmoji implements EmojiGroup {
    @SerializedName("expressArray")
    protected ArrayList<ChatEmoji> emojis;
    protected int columnCount;

    @Override
    public int getPrice() {
        return 0;
    }

    @Override
    public boolean isExpired() {
        return false;
    }

    @Override
    public List<ChatEmoji> getEmojis() {
        // With no list set, a new empty list is returned each call, so items added to it are not
        // kept.
        return emojis == null ? new ArrayList<>() : emojis;
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    public void setEmojis(ArrayList<ChatEmoji> emojis) {
        this.emojis = emojis;
    }
}
