/*
 * Receives a tap on an emoji cell, with the cell's image view and its emoji.
 */
package com.dalrolio.ecg.chatui.view.emoji.listener;

import android.widget.ImageView;

import com.dalrolio.chatservice.emoj.model.Emoji;

public interface OnEmojiClickListener {
    void onEmojiClick(ImageView imageView, Emoji emoji);
}
