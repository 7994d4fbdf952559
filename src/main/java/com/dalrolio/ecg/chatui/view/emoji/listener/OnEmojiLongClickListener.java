/*
 * Receives a long press on an emoji cell, with the cell's image view and its emoji.
 */
package com.dalrolio.ecg.chatui.view.emoji.listener;

import android.widget.ImageView;

import com.dalrolio.chatservice.emoj.model.Emoji;

public interface OnEmojiLongClickListener {
    void onEmojiLongClick(ImageView imageView, Emoji emoji);
}
