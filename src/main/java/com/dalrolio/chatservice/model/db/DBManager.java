package com.dalrolio.chatservice.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.maskword.MaskWordManager;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.MsgItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat database (SQLite, chat.db): every channel's messages, one row per message, keyed by
 * its channel, sender, send time and text, so the server's copy of the player's own message
 * replaces the one stored while it was sent.
 */
public class DBManager {
    private static final String TAG = "DBManager";
    private static final String TABLE = "messages";
    private static final String KEY = "channel_type = ? AND channel_id = ? AND uid = ? AND send_local_time = ? AND msg = ?";
    private static final String IN_CHANNEL = "channel_type = ? AND channel_id = ?";
    private static final String[] COLUMNS = {"uid", "name", "msg", "Type", "create_time", "send_local_time",
            "sequence_id", "attachment_id", "media", "local_file_path", "media_url", "media_md5", "media_duration",
            "message_state", "is_clicked", "translate_msg", "send_state", "OriginalLanguage"};

    private static final DBManager instance = new DBManager();
    private SQLiteOpenHelper helper;
    private Context helperContext;

    public static DBManager getInstance() {
        return instance;
    }

    private synchronized SQLiteDatabase db() {
        // Opened on first use with the game's context (set when the game screen starts); again
        // when that context changes.
        Context context = UIManager.getContext();
        if (helper == null || context != helperContext) {
            if (helper != null) helper.close();
            helperContext = context;
            helper = new SQLiteOpenHelper(context, "chat.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " (channel_type INTEGER, channel_id TEXT, uid TEXT, name TEXT,"
                            + " msg TEXT, Type INTEGER, create_time INTEGER, send_local_time INTEGER, sequence_id INTEGER,"
                            + " attachment_id TEXT, media TEXT, local_file_path TEXT, media_url TEXT, media_md5 TEXT,"
                            + " media_duration INTEGER, message_state INTEGER, is_clicked INTEGER, translate_msg TEXT,"
                            + " send_state INTEGER, unread_at INTEGER DEFAULT 0, OriginalLanguage TEXT,"
                            + " UNIQUE (channel_type, channel_id, uid, send_local_time, msg) ON CONFLICT REPLACE)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    private static ContentValues values(MsgItem item, ChatTable table) {
        ContentValues values = new ContentValues();
        values.put("channel_type", table.channelType);
        values.put("channel_id", table.channelID);
        values.put("uid", item.uid == null ? "" : item.uid);
        values.put("name", item.name);
        values.put("msg", item.msg == null ? "" : item.msg);
        values.put("Type", item.post);
        values.put("create_time", item.createTime);
        values.put("send_local_time", item.sendLocalTime);
        values.put("sequence_id", item.sequenceId);
        values.put("attachment_id", item.attachmentId);
        values.put("media", item.media);
        values.put("local_file_path", item.localFilePath);
        values.put("media_url", item.mediaUrl);
        values.put("media_md5", item.mediaMd5);
        values.put("media_duration", item.mediaDuration);
        values.put("message_state", item.messageState);
        values.put("is_clicked", item.isClicked ? 1 : 0);
        values.put("translate_msg", item.translateMsg);
        values.put("send_state", item.sendState);
        values.put("OriginalLanguage", item.originalLang);
        return values;
    }

    private static String[] key(MsgItem item, ChatTable table) {
        return new String[]{String.valueOf(table.channelType), table.channelID, item.uid == null ? "" : item.uid,
                String.valueOf(item.sendLocalTime), item.msg == null ? "" : item.msg};
    }

    private static String[] channel(ChatTable table) {
        return new String[]{String.valueOf(table.channelType), table.channelID};
    }

    /** Stores the messages, each replacing a stored copy of itself. */
    public void insertMessages(MsgItem[] items, ChatTable table) {
        if (items == null || table == null) return;
        try {
            SQLiteDatabase db = db();
            db.beginTransaction();
            try {
                for (MsgItem item : items) {
                    if (item != null) db.insert(TABLE, null, values(item, table));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "insertMessages", e);
        }
    }

    /** Stores the message's changed fields (state, local file, ...); a message not stored yet is added. */
    public void updateMessage(MsgItem item, ChatTable table) {
        if (item == null || table == null) return;
        try {
            ContentValues values = values(item, table);
            if (db().update(TABLE, values, KEY, key(item, table)) == 0) {
                db().insert(TABLE, null, values);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "updateMessage", e);
        }
    }

    /**
     * Up to count messages created before time (seconds), oldest first; the kingdom's pass the
     * language filter (MaskWordManager) while it is on.
     */
    public List<MsgItem> getMsgsByTime(ChatTable table, int time, int count) {
        List<MsgItem> items = new ArrayList<MsgItem>();
        if (table == null) return items;
        try {
            String filter = table.channelType == ChannelManager.CHANNEL_TYPE_COUNTRY ? MaskWordManager.getLanguageFilterSql() : "";
            Cursor cursor = db().query(TABLE, COLUMNS, IN_CHANNEL + " AND create_time < ?" + (TextUtils.isEmpty(filter) ? "" : " AND (" + filter + ")"),
                    new String[]{String.valueOf(table.channelType), table.channelID, String.valueOf(time)},
                    null, null, "create_time DESC, sequence_id DESC", String.valueOf(count));
            try {
                while (cursor.moveToNext()) {
                    items.add(read(cursor, table));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getMsgsByTime", e);
        }
        Collections.reverse(items);
        return items;
    }

    /** The create times {oldest, newest} of the up to count messages before time, or null when there are none. */
    public int[] getHistoryTimeRange(ChatTable table, int time, int count) {
        List<MsgItem> items = getMsgsByTime(table, time, count);
        if (items.isEmpty()) return null;
        return new int[]{items.get(0).createTime, items.get(items.size() - 1).createTime};
    }

    /** Marks a stored message as mentioning the player, unread (the state ChatDBManager reads). */
    public void setUnreadAt(MsgItem item, ChatTable table, boolean unread) {
        ContentValues values = new ContentValues();
        values.put("unread_at", unread ? 1 : 0);
        try {
            db().update(TABLE, values, KEY, key(item, table));
        } catch (Exception e) {
            SDKLog.e(TAG, "setUnreadAt", e);
        }
    }

    /** Whether the channel holds a message mentioning the player not yet read. */
    public boolean hasUnreadAt(ChatTable table) {
        try {
            Cursor cursor = db().query(TABLE, new String[]{"uid"}, IN_CHANNEL + " AND unread_at = 1", channel(table),
                    null, null, null, "1");
            try {
                return cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "hasUnreadAt", e);
            return false;
        }
    }

    /** The channel's mentions of the player count as read. */
    public void clearUnreadAt(ChatTable table) {
        ContentValues values = new ContentValues();
        values.put("unread_at", 0);
        try {
            db().update(TABLE, values, IN_CHANNEL, channel(table));
        } catch (Exception e) {
            SDKLog.e(TAG, "clearUnreadAt", e);
        }
    }

    /** Forgets the channel's messages. */
    public void deleteChannel(ChatTable table) {
        try {
            db().delete(TABLE, IN_CHANNEL, channel(table));
        } catch (Exception e) {
            SDKLog.e(TAG, "deleteChannel", e);
        }
    }

    private static MsgItem read(Cursor c, ChatTable table) {
        MsgItem item = new MsgItem();
        item.channelType = table.channelType;
        item.uid = c.getString(0);
        item.name = c.getString(1);
        item.msg = c.getString(2);
        item.post = c.getInt(3);
        item.createTime = c.getInt(4);
        item.sendLocalTime = c.getInt(5);
        item.sequenceId = c.getInt(6);
        item.attachmentId = c.getString(7);
        item.media = c.getString(8);
        item.localFilePath = c.getString(9);
        item.mediaUrl = c.getString(10);
        item.mediaMd5 = c.getString(11);
        item.mediaDuration = c.getInt(12);
        item.messageState = c.getInt(13);
        item.isClicked = c.getInt(14) == 1;
        item.translateMsg = c.getString(15);
        item.sendState = c.getInt(16);
        item.originalLang = c.getString(17);
        return item;
    }
}
