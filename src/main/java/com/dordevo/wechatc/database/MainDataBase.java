/*
 * SQLite helper for the main database, which stores messages, the last message per chat for
 * display, WeChat friends and voice records. The constructor asks for schema version 1, and
 * onCreate builds those four tables. onUpgrade chains numbered steps that add columns or tables,
 * running every step after the stored version up to 6, in order.
 */
package com.dordevo.wechatc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *主数据库
 *
 */
public class MainDataBase extends SQLiteOpenHelper {

    public MainDataBase(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Rows are unique per pair of WeChat id and machine id, so inserting the same pair twice
        // fails unless a conflict strategy is given.
        db.execSQL("CREATE TABLE message(weChatId text,machineId text,content text,createTime long,isSend int,type int,PRIMARY KEY(weChatId, machineId))");//消息
        db.execSQL("CREATE TABLE lastMessage(weChatId text,machineId text,content text,createTime long,PRIMARY KEY(weChatId, machineId))");//最后一条消息（仅显示用）
        db.execSQL("CREATE TABLE friend(weChatId text,machineId text,alias text,nickname text,icon text,remark text,type int,createTime long,PRIMARY KEY(weChatId, machineId))");//微信好友
        db.execSQL("CREATE TABLE voiceInfo(name text,duration int,createTime int)");//语音
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each branch starts at the step after oldVersion and runs through update_6 in ascending
        // order, because later steps build on earlier ones: update_5 adds a column to the resource
        // table that update_4 creates. Any version pair that does not end at 6 changes nothing.
        if (oldVersion == 1 && newVersion == 6) {
            update_2(db);
            update_3(db);
            update_4(db);
            update_5(db);
            update_6(db);
        }else if (oldVersion == 2 && newVersion == 6) {
            update_3(db);
            update_4(db);
            update_5(db);
            update_6(db);
        }else if (oldVersion == 3 && newVersion == 6) {
            update_4(db);
            update_5(db);
            update_6(db);
        }else if (oldVersion == 4 && newVersion == 6) {
            update_5(db);
            update_6(db);
        }else if (oldVersion == 5 && newVersion == 6) {
            update_6(db);
        }
    }

    private void update_2(SQLiteDatabase db){
        db.execSQL("ALTER TABLE rcontact ADD COLUMN ad_updatechatting_time long");
    }
    private void update_3(SQLiteDatabase db){
        db.execSQL("ALTER TABLE rcontact ADD COLUMN ad_label text");
        db.execSQL("ALTER TABLE rcontact ADD COLUMN ad_phone_number text");
        db.execSQL("ALTER TABLE rcontact ADD COLUMN ad_isdel int");
        db.execSQL("CREATE TABLE label(_id integer primary key autoincrement, labelId int,labelName text,labelNum int)");//标签
    }
    private void update_4(SQLiteDatabase db){
        db.execSQL("ALTER TABLE rcontact ADD COLUMN ad_friend_photo text");
        db.execSQL("CREATE TABLE resource(_id integer primary key autoincrement, type int,path text)");//激活、获取资源
    }
    private void update_5(SQLiteDatabase db){
        db.execSQL("ALTER TABLE resource ADD COLUMN num int");//激活、获取资源次数
    }
    private void update_6(SQLiteDatabase db){
        db.execSQL("CREATE TABLE wallet(friendWechatId text,type int,time int)");//红包时间
    }
}
