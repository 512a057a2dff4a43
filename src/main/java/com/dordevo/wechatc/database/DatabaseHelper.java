/*
 * Keeps one shared wrapper around the "wechat" SQLite database, which holds chat records and
 * contacts next to full-text search tables. getInstance builds the wrapper once. insertMessage
 * opens the database, writes a message row and its search row in one transaction, and closes the
 * database again. The nested MSqliteHelper supplies the column names and creates all four tables
 * the first time the database is opened.
 */
package com.dordevo.wechatc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dordevo.wechatc.bean.MsgBean;

public class DatabaseHelper {
    private MSqliteHelper mSqliteHelper;
    /**
     * Schema version handed to MSqliteHelper; since its onUpgrade is empty, raising this number
     * would run no migration.
     */
    private static final int VERSION = 1;
    public static final String DB_NAME_WECHAT = "wechat";
    public static final String TABLE_NAME_CHATTING_RECORDS = "t_chatting_records";
    public static final String TABLE_NAME_CONTACTS = "t_contacts";
    public static final String TABLE_NAME_FTS_CHATTING_RECORDS = "t_fts_chatting_records";
    public static final String TABLE_NAME_FTS_CONTACTS = "t_fts_contacts";

    private DatabaseHelper(Context context) {
        mSqliteHelper = new MSqliteHelper(context, DB_NAME_WECHAT, null, VERSION);
    }

    private static DatabaseHelper instance;

    /**
     * Creates the single instance lazily with a double check: the outer test skips the lock once
     * the instance exists, and the inner test stops two threads that both saw null from each
     * building one. Only the first caller's context is used, and later contexts are ignored.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    /***
     * 消息体插入
     * @param msgBean
     */
    public void insertMessage(MsgBean msgBean) {
        // On first use, opening the writable database runs MSqliteHelper.onCreate, so the tables
        // exist before the inserts below.
        SQLiteDatabase db = mSqliteHelper.getWritableDatabase();
        // Both inserts share one transaction so that a message and its search row are committed
        // together; nothing is kept unless setTransactionSuccessful is reached before
        // endTransaction.
        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put(mSqliteHelper.chattingTalter, msgBean.ad_chatting_talter);
        values.put(mSqliteHelper.chattingIssend, msgBean.ad_chatting_issend);
        values.put(mSqliteHelper.chattingResvred, msgBean.ad_chatting_talter);
        values.put(mSqliteHelper.chattingSate, msgBean.ad_chatting_sate);
        values.put(mSqliteHelper.sermsgId, msgBean.ad_sermsgid);
        values.put(mSqliteHelper.chattingTime, msgBean.ad_chatting_time);
        values.put(mSqliteHelper.chattingContent, msgBean.ad_chatting_content);
        values.put(mSqliteHelper.staffCode, msgBean.ad_staff_code);
        values.put(mSqliteHelper.expand, msgBean.ad_expand);
        // insert returns the new row id, which is the autoincrement _id; the search row below is
        // linked to the message through it.
        long msgID = db.insert(TABLE_NAME_CHATTING_RECORDS, null, values);

        ContentValues ftsValues = new ContentValues();
        // An external-content fts4 table matches its docid to the content table's rowid, which
        // lets search hits map back to the message row; for example, a message stored as _id 42
        // gets docid 42.
        ftsValues.put("docid", msgID);
        // Only the message text is indexed, under the same column name that the chat table uses.
        ftsValues.put(mSqliteHelper.chattingContent, msgBean.ad_chatting_content);
        db.insert(TABLE_NAME_FTS_CHATTING_RECORDS, null, ftsValues);
        db.setTransactionSuccessful();
        db.endTransaction();
        // The database is closed after every insert, and the next call reopens it through
        // getWritableDatabase.
        db.close();
    }

    public void deleteMessage() {
        SQLiteDatabase db = mSqliteHelper.getWritableDatabase();

        db.close();
    }

    public void updateMessage() {
        SQLiteDatabase db = mSqliteHelper.getWritableDatabase();
        db.close();
    }

    public void queryMessage() {
        SQLiteDatabase db = mSqliteHelper.getWritableDatabase();
        db.close();
    }

    /***
     * 数据库操作类
     */
    public static class MSqliteHelper extends SQLiteOpenHelper {
        public MSqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL(create_chatting_record);
            db.execSQL(create_fts_chatting_record);
            db.execSQL(create_contacts);
            db.execSQL(create_fts_contacts);
        }

        /**
         * Empty, because VERSION is 1 and there is no earlier schema to migrate from.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        ////聊天记录表字段
        public String chattingTalter = "ad_chatting_talter";
        public String chattingIssend = "ad_chatting_issend";
        public String chattingResvred = "ad_chatting_resvred";
        public String wechatId = "ad_wechat_id";
        public String merchantId = "merchantid";
        public String chattingUpdatetime = "ad_chatting_updatetime";

        public String chattingSate = "ad_chatting_sate";
        public String sermsgId = "ad_sermsgid";
        public String chattingTime = "ad_chatting_time";
        public String chattingContent = "ad_chatting_content";
        public String staffCode = "ad_staff_code";

        public String friendPhoto = "ad_friend_photo";
        public String friendName = "ad_friend_name";
        /**
         * Instance fields initialise from top to bottom, so every column name must be declared
         * above the CREATE strings that join it in. If a name were moved below them, it would read
         * as null and the SQL would contain "null" as a column name.
         */
        public String expand = "ad_expand";

        //创建聊天记录表
        private String create_chatting_record = "CREATE TABLE IF NOT EXISTS " +
                TABLE_NAME_CHATTING_RECORDS + "(" + "_id INTEGER primary key autoincrement, " +
                chattingTalter + " TEXT, " +
                chattingIssend + " TEXT, " +
                chattingResvred + " TEXT, " +
                wechatId + " INTEGER, " +
                merchantId + " TEXT, " +
                chattingUpdatetime + " TEXT, " +
                chattingSate + " INTEGER, " +
                sermsgId + " TEXT, " +
                chattingTime + " TEXT, " +
                chattingContent + " TEXT, " +
                staffCode + " TEXT, " +
                friendPhoto + " TEXT," +
                friendName + " TEXT, " +
                expand + " TEXT);";

        //聊天记录全文检索表
        private String ftsChattingContent = "ad_chatting_content";
        /**
         * External-content fts4 table: content= points at the chat table, so the index keeps no
         * copy of the text and reads it from t_chatting_records by rowid. The porter tokenizer
         * stems English words, so a search for one form of a word also matches its other forms.
         */
        private String create_fts_chatting_record = "CREATE VIRTUAL TABLE IF NOT EXISTS " +
                TABLE_NAME_FTS_CHATTING_RECORDS + " USING fts4 (" +
                "content='" + TABLE_NAME_CHATTING_RECORDS + "', " +
                ftsChattingContent + ", " + "tokenize=porter);";

        //创建联系人表
        private String create_contacts = "CREATE TABLE IF NOT EXISTS " +
                TABLE_NAME_CONTACTS + "(" + "_id INTEGER primary key autoincrement, " +
                "ad_friend_wenober TEXT, " +
                "ad_friend_uwenober TEXT, " +
                "username TEXT, " +
                "id TEXT, " +
                "avatar TEXT, " +
                "ad_relation_remark TEXT, " +
                "ad_wechat_nick TEXT, " +
                "ad_updatechatting_time TEXT, " +
                "ad_expand3 TEXT, " +
                "sign TEXT, " +
                "status TEXT);";

        //联系人全文检索表
        private String create_fts_contacts = "CREATE VIRTUAL TABLE IF NOT EXISTS " +
                TABLE_NAME_FTS_CONTACTS + " USING fts4 (" +
                "content=" + TABLE_NAME_CONTACTS + ", username, tokenize=porter);";
    }

}
