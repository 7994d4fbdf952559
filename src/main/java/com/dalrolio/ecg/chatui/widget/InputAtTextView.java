/*
 * Tracks @-mentions typed into a chat input and renders emoji as images. A TextWatcher saves the
 * old text in beforeTextChanged. On each change it drops the mentions the edit touches and removes
 * a whole mention when its trailing space is deleted. It then shifts later mentions by the change
 * in length. Picking a friend from the dropdown rewrites the text up to the last "@" as "@name "
 * and records an Entry at that position. Programmatic rewrites detach the watcher so they do not
 * feed back into this bookkeeping.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalrolio.chatservice.emoj.EmojiManager;
import com.dalrolio.ecg.chatui.adapter.FriendAtAdapter;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.lib.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import skin.support.widget.SkinCompatAutoCompleteTextView;

public class InputAtTextView extends SkinCompatAutoCompleteTextView {

    public static class Entry {
        private final IFriend friend;
        private final String text;
        private final String name;
        private final int length;
        private int start;

        public Entry(IFriend friend, String name, int start) {
            this.friend = friend;
            this.text = "@" + name + " ";
            this.name = "@" + name;
            this.start = start;
            this.length = this.text.length();
        }

        public Entry(IFriend friend, int start) {
            this(friend, friend.getName(), start);
        }

        public IFriend getFriend() {
            return friend;
        }

        public String getName() {
            return name;
        }

        private String getText() {
            return text;
        }

        public int getLength() {
            return length;
        }

        /**
         * True when the edited span [start, start + length) lies wholly inside this mention or
         * wholly covers it. A zero-length edit at start or end also counts.
         */
        public boolean inRange(int start, int length) {
            return (start >= this.start && start + length <= getEnd())
                    || (start <= this.start && start + length >= getEnd());
        }

        public void setOffset(int offset) {
            start += offset;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return start + length;
        }
    }

    /**
     * Mentions in insertion order. Positions are not kept sorted, so each method below scans every
     * entry.
     */
    public static class EntryList {
        List<Entry> entries = new ArrayList<>();

        public List<Entry> getEntries() {
            return entries;
        }

        public boolean isEmpty() {
            return entries.isEmpty();
        }

        public void add(Entry entry) {
            entries.add(entry);
        }

        void addAll(List<Entry> all) {
            entries.addAll(all);
        }

        void clear() {
            entries.clear();
        }

        /**
         * Drops every entry that inRange matches for the edit. Returns {lowest start, highest end}
         * over the dropped entries, or {Integer.MAX_VALUE, Integer.MIN_VALUE} when none matched,
         * which isRange reads as no range. Example: with entries [3,8) and [10,15), edit (7,1)
         * removes only the first and returns {3,8}.
         */
        int[] removeRange(int start, int length) {
            Iterator<Entry> iterator = entries.iterator();
            int rangeStart = Integer.MAX_VALUE;
            int rangeEnd = Integer.MIN_VALUE;
            while (iterator.hasNext()) {
                Entry entry = iterator.next();
                if (null != entry && entry.inRange(start, length)) {
                    rangeStart = Math.min(rangeStart, entry.getStart());
                    rangeEnd = Math.max(rangeEnd, entry.getEnd());
                    iterator.remove();
                }
            }
            return new int[] {rangeStart, rangeEnd};
        }

        static boolean isRange(int[] range) {
            if (null == range || 2 != range.length) {
                return false;
            }
            return Integer.MAX_VALUE != range[0]
                    && Integer.MIN_VALUE != range[1];
        }

        /**
         * Shifts each entry ending after start by the signed offset. Callers pass the edit's old
         * end, so mentions wholly before the edit keep their positions.
         */
        void updateOffset(int start, int offset) {
            for (Entry entry : entries) {
                if (null != entry && entry.getEnd() > start) {
                    entry.setOffset(offset);
                }
            }
        }
    }

    private static final String TAG = "InputAtTextView";
    private FriendAtAdapter mAdapter;
    /**
     * The one mention list that setInputAtList, the watcher, onSelectItem and getAtList all share.
     */
    private EntryList mEntryList = new EntryList();
    /**
     * Text as it was just before the latest change. subBeforeText, needHandler and onSelectItem
     * read this snapshot, not the new text.
     */
    private String mBeforeText;

    public InputAtTextView(Context context) {
        super(context);
    }

    public InputAtTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputAtTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Re-runs emoji-to-image replacement on the live Editable after each change, sizing images
        // to the font's ascent-to-descent height.
        if (EmojiManager.getInstance().isSupport()) {
            Paint.FontMetrics metrics = getPaint().getFontMetrics();
            float emojSize = metrics.descent - metrics.ascent;
            EmojiManager.getInstance().replaceWithImages(getContext(), getText(), emojSize, emojSize);
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // With emoji support, null becomes empty and the images are set on a copy, so the view
        // receives text and spans in one super.setText call.
        if (EmojiManager.getInstance().isSupport()) {
            if (null == text) {
                text = "";
            }
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            Paint.FontMetrics metrics = getPaint().getFontMetrics();
            float emojSize = metrics.descent - metrics.ascent;
            EmojiManager.getInstance().replaceWithImages(getContext(), spannable, emojSize, emojSize);
            text = spannable;
            super.setText(text, type);
        } else {
            super.setText(text, type);
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            setBeforeText(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onHandleTextChange(s, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d(TAG, "afterTextChanged s:" + s);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onSelectItem(position);
        }
    };

    /**
     * Removing the watcher before adding it keeps a single registration when setData is called
     * again. The adapter is created only on the first call.
     */
    public void setData(List<IFriend> friends) {
        initFriendAtAdapter();
        setOnItemClickListener(mOnItemClickListener);
        removeTextChangedListener(mTextWatcher);
        addTextChangedListener(mTextWatcher);
        mAdapter.refreshData(friends);
        setAdapter(mAdapter);
    }

    public void setInputAtList(List<Entry> atList) {
        mEntryList.clear();
        mEntryList.addAll(atList);
    }

    private void setBeforeText(CharSequence s) {
        mBeforeText = s == null ? "" : s.toString();
    }

    private String subBeforeText(int start, int end) {
        if (null == mBeforeText) {
            return null;
        }
        int length = getBeforeTextLength();
        if (start < 0 || start >= length) {
            return null;
        }
        if (end <= start || end > length) {
            return null;
        }
        return mBeforeText.substring(start, end);
    }

    private int getBeforeTextLength() {
        return mBeforeText == null ? 0 : mBeforeText.length();
    }

    private boolean needHandler(CharSequence s, int start, int before, int count) {
        if (start == getBeforeTextLength() && before == 0) {
            return false;
        }
        return true;
    }

    private void onHandleTextChange(CharSequence s, int start, int before, int count) {
        if (null == s) {
            mEntryList.clear();
            return;
        }
        String text = s.toString();
        if (!needHandler(s, start, before, count)) {
            return;
        }
        onHandleEntryListChange(text, start, before, count);
    }

    /**
     * Mentions overlapping the edit are removed first. Mentions after the edit's old end are then
     * shifted by the net length change, count minus before, less the rest of a mention removed
     * with its space.
     */
    private void onHandleEntryListChange(String text, int start, int before, int count) {
        int offset = count - before;
        int[] range = mEntryList.removeRange(start, before);
        // Worked example: old text "hi @Ann x" has a mention at [3,8). Deleting the space at 7
        // gives start 7, before 1, count 0, so offset is -1, and the entry is removed with range
        // {3,8}. The helper then cuts four more characters, leaving "hi x", and offset -5 for
        // later mentions.
        if (EntryList.isRange(range) && isDeleteEntryText(start, before)) {
            int delOffset = onHandleEntryTextDelete(text, range);
            if (delOffset > 0) {
                offset -= delOffset;
            }
        }
        // start + before is the edit's end in old-text positions, which are the positions the
        // remaining entries still hold.
        mEntryList.updateOffset(start + before, offset);
    }

    /**
     * Only a one-character deletion whose removed character, read from the old snapshot, was a
     * space triggers the whole-mention cut.
     */
    private boolean isDeleteEntryText(int start, int before) {
        if (before != 1) {
            return false;
        }
        String deleteText = subBeforeText(start, start + before);
        return null != deleteText &&  " ".equals(deleteText);
    }

    /**
     * Cuts the rest of a mention from the new text and returns how many characters it removed.
     * Returns -1 when range is missing or out of bounds.
     */
    private int onHandleEntryTextDelete(String text, int[] range) {
        if (!EntryList.isRange(range)) {
            return -1;
        }
        int start = range[0];
        if (start < 0 || start >= text.length()) {
            return -1;
        }
        // Minus one because the deleted space is already gone from text, so the mention ends one
        // position earlier. With range {3,8} the cut is [3,7), four characters.
        int end = range[1] - 1;
        if (end < start || end > text.length()) {
            return -1;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(text.substring(0, start))
            .append(text.substring(end));
        setTextWithoutNotify(sb);
        return end - start;
    }

    private void initFriendAtAdapter() {
        if (null == mAdapter) {
            mAdapter = new FriendAtAdapter(getContext(), R.layout.ecg_chatui_friend_at_item,
                    R.id.ecg_chatui_friends_at_item_title);
        }
    }

    private void onSelectItem(int index) {
        IFriend friend = mAdapter.getItem(index);
        if (null == friend) {
            return;
        }
        String prefixText = findLastPrefixText("@");
        Entry entry = new Entry(friend, prefixText.length());
        mEntryList.add(entry);
        StringBuffer sb = new StringBuffer();
        sb.append(prefixText)
            .append(entry.getText());
        setTextWithoutNotify(sb);
    }

    private String findLastPrefixText(String prefix) {
        if (null == mBeforeText) {
            return "";
        }
        return findLastPrefixText(mBeforeText, prefix);
    }

    /**
     * An empty prefix or text without the prefix returns text whole, and empty text returns "".
     * Otherwise it returns the part before the last occurrence.
     */
    private String findLastPrefixText(String text, String prefix) {
        if (TextUtils.isEmpty(prefix)) {
            return text;
        }
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        int index = findPrefixIndex(text, prefix);
        if (index < 0 || index >= text.length()) {
            return text;
        }
        return text.substring(0, index);
    }

    private int findPrefixIndex(String text, String prefix) {
        if (TextUtils.isEmpty(text)) {
            return -1;
        }
        return text.lastIndexOf(prefix);
    }

    /**
     * Detaches the watcher around setText so the change skips mention bookkeeping, and moves the
     * cursor to the end. A null text also clears the mentions, since none can remain.
     */
    private void setTextWithoutNotify(CharSequence s) {
        removeTextChangedListener(mTextWatcher);
        setText(s);
        setSelection(s == null ? 0 : s.length());
        if (null == s) {
            mEntryList.clear();
        }
        addTextChangedListener(mTextWatcher);
    }

    public boolean hasAtList() {
        return !mEntryList.isEmpty();
    }

    /**
     * Returns the live list, so later edits and clearAtList change what callers hold.
     */
    public EntryList getAtList() {
        return mEntryList;
    }

    public void clearAtList() {
        mEntryList.clear();
    }

}
