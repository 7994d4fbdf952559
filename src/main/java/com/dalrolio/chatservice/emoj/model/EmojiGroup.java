/*
 * Describes an emoji that itself holds a list of emojis, with a layout column count, a price and
 * an expiry flag.
 */
package com.dalrolio.chatservice.emoj.model;

import java.util.List;

public interface EmojiGroup<T extends Emoji> extends Emoji {

    int getColumnCount();

    List<T> getEmojis();

    int getPrice();

    boolean isExpired();
}
