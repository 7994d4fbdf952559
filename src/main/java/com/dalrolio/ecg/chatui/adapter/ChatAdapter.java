/*
 * Binds a conversation's messages to rows whose layout follows each IMessageView's item type,
 * registered in the constructor, and keeps a choice mode with marked rows. The static
 * isChoiceMode, isItemChecked and setItemChecked take any BaseQuickAdapter and holder, so row code
 * given only those can use them, and MessageItemView's setMessage receives both. setChoiceMode
 * clears the marks and getCheckedItems collects them.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.util.SparseBooleanArray;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.view.MessageItemView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversation's messages, oldest first, one row layout per message type: text (0, and red
 * packages 3 by their words), sticker 1, tip 2, member attributes 4, voice 5, build-up and game
 * share 6, lord showdown 7. In choice mode a tap marks a row instead of acting on it.
 */
public class ChatAdapter extends BaseMultiItemQuickAdapter<IMessageView, BaseViewHolder> {
    private boolean choiceMode;
    /**
     * Marks keyed by layout position at tap time; a row tapped twice keeps a false entry instead
     * of losing it.
     */
    private final SparseBooleanArray checked = new SparseBooleanArray();

    public ChatAdapter() {
        super(null);
        addItemType(0, R.layout.ecg_chatui_chat_message_text);
        addItemType(1, R.layout.ecg_chatui_chat_message_image);
        addItemType(2, R.layout.ecg_chatui_chat_message_tip);
        addItemType(3, R.layout.ecg_chatui_chat_message_text);
        addItemType(4, R.layout.ecg_chatui_chat_message_attribute);
        addItemType(5, R.layout.ecg_chatui_chat_message_voice);
        addItemType(6, R.layout.ecg_chatui_chat_message_build_up);
        addItemType(7, R.layout.ecg_chatui_chat_message_lord_showdown);
    }

    @Override
    protected void convert(BaseViewHolder helper, IMessageView item) {
        // Rows whose view is a MessageItemView do their own binding; any other row only gets the
        // message content in its tip text view.
        if (helper.itemView instanceof MessageItemView) {
            ((MessageItemView) helper.itemView).setMessage(this, helper, item);
        } else {
            helper.setText(R.id.ecg_chatui_chat_message_tip, item.getMessage().getContent());
        }
    }

    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
        // Every switch, on or off, drops all marks, so choice mode always begins with none; the
        // full redraw lets each row show or hide its mark.
        checked.clear();
        notifyDataSetChanged();
    }

    /** The rows marked in choice mode. */
    public List<IMessageView> getCheckedItems() {
        List<IMessageView> items = new ArrayList<IMessageView>();
        // Keys come in ascending order, so the result follows row order; false entries and
        // positions that no longer have a row (getItem gives null) are skipped.
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i) && getItem(checked.keyAt(i)) != null) items.add(getItem(checked.keyAt(i)));
        }
        return items;
    }

    public static boolean isChoiceMode(BaseQuickAdapter adapter) {
        // Static so row code holding only a BaseQuickAdapter can ask; any other adapter is never
        // in choice mode.
        return adapter instanceof ChatAdapter && ((ChatAdapter) adapter).choiceMode;
    }

    public static boolean isItemChecked(BaseQuickAdapter adapter, BaseViewHolder holder) {
        return adapter instanceof ChatAdapter && ((ChatAdapter) adapter).checked.get(holder.getLayoutPosition());
    }

    /** Marks the row, or unmarks a marked one. */
    public static void setItemChecked(BaseQuickAdapter adapter, BaseViewHolder holder) {
        if (!isChoiceMode(adapter)) return;
        int position = holder.getLayoutPosition();
        SparseBooleanArray checked = ((ChatAdapter) adapter).checked;
        // Flips the mark: absent or false becomes true, true becomes false; only that row is
        // redrawn.
        checked.put(position, !checked.get(position));
        adapter.notifyItemChanged(position);
    }
}
