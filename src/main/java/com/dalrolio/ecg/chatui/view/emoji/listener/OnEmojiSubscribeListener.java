package com.dalrolio.ecg.chatui.view.emoji.listener;

/** The sticker store was asked for. */
public interface OnEmojiSubscribeListener {
    void onEmojiSubscribe();
}
