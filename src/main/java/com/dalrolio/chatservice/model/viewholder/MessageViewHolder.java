package com.dalrolio.chatservice.model.viewholder;

import android.view.View;

/** Finds the views of a message row; a subclass decides how it keeps them. */
public abstract class MessageViewHolder {

    public abstract View findViewById(View root, int id);
}
