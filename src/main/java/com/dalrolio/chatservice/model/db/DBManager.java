package com.dalrolio.chatservice.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.model.MsgItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The chat DB (SQLite): the channels' messages, one row each. */
public class DBManager {
    public static final String DB_NAME = "chat_service.db";
    public static final String TABLE_MESSAGES = "messages";
    private static DBManager instance;

    private final SQLiteOpenHelper helper;

    private DBManager(Context context) {
        helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_MESSAGES + " (channelType INTEGER, channelID TEXT, sequenceId INTEGER,"
                        + " localUuid TEXT, uid TEXT, name TEXT, msg TEXT, post INTEGER, createTime INTEGER,"
                        + " sendLocalTime INTEGER, sendState INTEGER, attachmentId TEXT, mediaUrl TEXT, mediaMd5 TEXT,"
                        + " localFilePath TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The chat DB of the app (UIManager's context: the game screen is up). */
    public static synchronized DBManager getInstance() {
        if (instance == null) {
            instance = new DBManager(UIManager.getContext());
        }
        return instance;
    }

    /** Stores the channel's new messages. */
    public void insertMessages(MsgItem[] items, ChatTable table) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (MsgItem item : items) {
            ContentValues values = values(item);
            values.put("channelType", table.channelType);
            values.put("channelID", table.channelID);
            values.put("sequenceId", item.sequenceId);
            values.put("localUuid", item.localUuid);
            values.put("uid", item.uid);
            values.put("name", item.name);
            values.put("post", item.post);
            values.put("sendLocalTime", item.sendLocalTime);
            db.insert(TABLE_MESSAGES, null, values);
        }
    }

    private static ContentValues values(MsgItem item) {
        ContentValues values = new ContentValues();
        values.put("msg", item.msg);
        values.put("attachmentId", item.attachmentId);
        values.put("sendState", item.sendState);
        values.put("createTime", item.createTime);
        values.put("mediaUrl", item.mediaUrl);
        values.put("mediaMd5", item.mediaMd5);
        values.put("localFilePath", item.localFilePath);
        return values;
    }

    /** Writes the message's changing fields to its row: by sequenceId once the server gave one, else by localUuid. */
    public void updateMessage(MsgItem item, ChatTable table) {
        ContentValues values = values(item);
        boolean bySequence = item.sequenceId > 0;
        helper.getWritableDatabase().update(TABLE_MESSAGES, values,
                "channelType = ? AND channelID = ? AND " + (bySequence ? "sequenceId = ?" : "localUuid = ?"),
                new String[] {String.valueOf(table.channelType), table.channelID,
                        bySequence ? String.valueOf(item.sequenceId) : String.valueOf(item.localUuid)});
    }

    /** Up to count messages of the channel older than time (seconds), oldest first. */
    public List<MsgItem> getMsgsByTime(ChatTable table, int time, int count) {
        List<MsgItem> items = new ArrayList<MsgItem>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE_MESSAGES, null,
                "channelType = ? AND channelID = ? AND createTime < ?",
                new String[] {String.valueOf(table.channelType), table.channelID, String.valueOf(time)},
                null, null, "createTime DESC", String.valueOf(count));
        try {
            while (cursor.moveToNext()) {
                MsgItem item = new MsgItem();
                item.channelType = table.channelType;
                item.sequenceId = cursor.getInt(cursor.getColumnIndexOrThrow("sequenceId"));
                item.localUuid = cursor.getString(cursor.getColumnIndexOrThrow("localUuid"));
                item.uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
                item.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                item.msg = cursor.getString(cursor.getColumnIndexOrThrow("msg"));
                item.post = cursor.getInt(cursor.getColumnIndexOrThrow("post"));
                item.createTime = cursor.getInt(cursor.getColumnIndexOrThrow("createTime"));
                item.sendLocalTime = cursor.getInt(cursor.getColumnIndexOrThrow("sendLocalTime"));
                item.sendState = cursor.getInt(cursor.getColumnIndexOrThrow("sendState"));
                item.attachmentId = cursor.getString(cursor.getColumnIndexOrThrow("attachmentId"));
                item.mediaUrl = cursor.getString(cursor.getColumnIndexOrThrow("mediaUrl"));
                item.mediaMd5 = cursor.getString(cursor.getColumnIndexOrThrow("mediaMd5"));
                item.localFilePath = cursor.getString(cursor.getColumnIndexOrThrow("localFilePath"));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        Collections.reverse(items);
        return items;
    }
}
