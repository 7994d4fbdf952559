/*
 * Holds the game emojis of one group. They are appended one at a time into a list created on the
 * first add. The group's image path comes from EmojSubscribeManager by its id, and the column
 * count follows its type.
 */
package com.dalrolio.chatservice.emoj.model.impl;

import com.dalrolio.chatservice.emoj.model.Emoji;
import com.dalrolio.chatservice.emoj.model.EmojiGroup;
import com.dalrolio.chatservice.model.EmojSubscribeManager;

import java.util.ArrayList;
import java.util.List;

public class GameEmojiGroup extends GameEmoji implements EmojiGroup {
  private static final int EMOJI_COLUMN = 7;
  private static final int BIG_EMOJI_COLUMN = 4;
  private ArrayList<GameEmoji> emojis;
  private String description;
  private String price;
  private long endTime;

  public String getUrl() {
    return EmojSubscribeManager.getEmojTabLocalPath(getId());
  }

  @Override
  public int getColumnCount() {
    // Type GAME lays out 7 per row; any other type gets 4.
    return getType() == Emoji.Type.GAME ? EMOJI_COLUMN : BIG_EMOJI_COLUMN;
  }

  public void setPrice(String price) {
    this.price = price;
  }

  @Override
  public List<GameEmoji> getEmojis() {
    // Before any add this returns a new empty list on each call, so anything added to that list is
    // not kept.
    return emojis == null ? new ArrayList<>() : emojis;
  }

  public void addEmojis(GameEmoji emoji) {
    // Null entries are dropped, so the list never holds null.
    if (emoji == null) {
      return;
    }
    if (emojis == null) {
      emojis = new ArrayList<>();
    }
    emojis.add(emoji);
  }

  @Override
  public int getPrice() {
    return 0;
  }

  @Override
  public boolean isExpired() {
    return false;
  }
}
