package com.dalrolio.chatservice.emoj;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.widget.EditText;

import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.emoj.model.Emoji;
import com.dalrolio.chatservice.emoj.model.EmojiGroup;
import com.dalrolio.chatservice.emoj.model.EmojiSpan;
import com.dalrolio.chatservice.model.StickManager;
import com.dalrolio.ecg.chatui.emoji.model.impl.ChatEmoji;
import com.dalrolio.ecg.chatui.emoji.model.impl.ChatEmojiGroup;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chat's emoji: the emoji typed into the text (assets/chatservice/emoji.json, shown as
 * pictures in the text) and the stickers sent on their own; the set version and how often its
 * "new" dot shows come from the server config.
 */
public class EmojiManager {
    private static final EmojiManager instance = new EmojiManager();
    private static final Pattern CODE = Pattern.compile("\\[([^\\[\\]]+)\\]");
    private volatile int version;
    private volatile int redPointShowTimes;
    private int shownTimes;
    private List<EmojiGroup> groups;

    public static EmojiManager getInstance() {
        return instance;
    }

    public void setConfig(int version, int redPointShowTimes) {
        this.version = version;
        this.redPointShowTimes = redPointShowTimes;
    }

    public boolean isSupport() {
        return true;
    }

    /** The emoji groups, one panel page and tab each: the typed emoji, then the stickers. */
    public synchronized List<EmojiGroup> getEmojis() {
        if (groups == null) {
            groups = new ArrayList<EmojiGroup>();
            try (InputStream in = UIManager.getContext().getAssets().open("chatservice/emoji.json");
                 InputStreamReader reader = new InputStreamReader(in, "UTF-8")) {
                ChatEmojiGroup chat = new Gson().fromJson(reader, ChatEmojiGroup.class);
                chat.setId(chat.getId());
                chat.setUrl(chat.getUrl());
                for (ChatEmoji emoji : chat.getEmojis()) {
                    emoji.setId(emoji.getId());
                    emoji.setUrl(emoji.getUrl());
                    emoji.setGroupId(chat.getId());
                }
                groups.add(chat);
            } catch (Exception e) {
                android.util.Log.w("EmojiManager", "no chat emoji", e);
            }
            groups.add(StickManager.getPredefinedGroup());
        }
        return groups;
    }

    /** No page of recently used emoji. */
    public boolean isSupportRecentEmoji() {
        return false;
    }

    public Emoji getRecentEmoji() {
        return null;
    }

    /** The sticker store (the game's) is offered. */
    public boolean isSubscribeEnable() {
        return true;
    }

    /** The "new" dot shows for a new set until the panel has been opened as often as the config says. */
    public boolean isShowEmojiTip() {
        return version > 0 && shownTimes < redPointShowTimes;
    }

    public void onEmojiClick() {
        shownTimes++;
    }

    /** Each typed emoji's code ("[name]") in the text shows as its picture, width by height. */
    public void replaceWithImages(Context context, Spannable text, float width, float height) {
        for (EmojiSpan old : text.getSpans(0, text.length(), EmojiSpan.class)) text.removeSpan(old);
        Matcher matcher = CODE.matcher(text);
        while (matcher.find()) {
            Emoji emoji = find(matcher.group(1));
            if (emoji != null) {
                text.setSpan(new EmojiSpan(context, emoji, Math.min(width, height)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private Emoji find(String name) {
        for (EmojiGroup group : getEmojis()) {
            for (Object emoji : group.getEmojis()) {
                if (((Emoji) emoji).isSupportInput() && name.equals(((Emoji) emoji).getName())) return (Emoji) emoji;
            }
        }
        return null;
    }

    /** Types the emoji's code where the cursor is. */
    public static void input(EditText editText, Emoji emoji) {
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji.getUnicode());
    }
}
