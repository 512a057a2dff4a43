/*
 * SQLite helper for a configuration database at schema version 2. It keeps text drafts keyed by
 * WeChat id and machine id, per-WeChat-id label visibility flags, voice read flags and file md5
 * records. A new database gets all four tables from onCreate, while a version 1 database gains
 * only the fileInfo table through update_2.
 */
package com.dordevo.wechatc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *微信配置数据库
 *
 */
public class ConfigDataBase extends SQLiteOpenHelper {

    public ConfigDataBase(Context context, String name) {
        super(context, name, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE editContent(weChatId text,machineId text,content text,PRIMARY KEY(weChatId, machineId))");//文本草稿箱
        db.execSQL("CREATE TABLE label(weChatId text,visible int,PRIMARY KEY(weChatId))");//微信标签显示计数
        db.execSQL("CREATE TABLE voice(voicePath text,duration int,read int)");//语音已读标签
        db.execSQL("CREATE TABLE fileInfo(md5 text,filePath text)");//md5值
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from 1 to 2 is handled; any other version pair leaves the schema as it is.
        if (oldVersion == 1 && newVersion == 2)
            update_2(db);
    }

    private void update_2(SQLiteDatabase db){
        db.execSQL("CREATE TABLE fileInfo(md5 text,filePath text)");//md5值
    }
}
