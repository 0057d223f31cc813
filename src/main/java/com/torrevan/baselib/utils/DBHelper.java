/*
 * Keeps saved login accounts in one SQLite table, edf_sdk_account, through a single lazily built
 * helper that holds one writable database for every call. SdkAccount carries one row:
 * toContentValues turns it into column values for insert and update, and buildSdkAccountFromCursor
 * turns the cursor's current row back into an object. Rows are found, updated and deleted by the
 * user_id column, and both list queries return the newest login first. The name and token columns
 * pass through SE.DO_ENCRYPT_BASE64 on the way in and SE.DO_DECRYPT_BASE64 on the way out, so the
 * two directions must stay paired.
 */
package com.torrevan.baselib.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.torrevan.baselib.encrypt.SE;
import com.torrevan.baselib.log.LogUtils;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * volatile so the double-checked lock in getDatabaseInstance never hands another thread a
     * helper whose fields are not yet set.
     */
    private static volatile DBHelper instance;
    /**
     * Opened once in the constructor and shared by every query method below; nothing in this class
     * closes it.
     */
    private SQLiteDatabase db;

    private static final String CMGE_DB = "edf_sdk_db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which only reruns the
     * create-if-not-exists statement, so an existing table keeps its old columns.
     */
    private static final int DB_VERSION = 1;

    public static final String TABLE_NAME = "edf_sdk_account";

    public static final String AGREEMENT_PRIVACY = "agreement_privacy";
    public static final String USERID = "user_id";
    public static final String USERNAME = "user_name";
    public static final String PASSWORD = "user_password";
    public static final String TOKEN = "user_token";
    public static final String LOGIN_TYPE = "login_type";
    public static final String LOGIN_COUNT = "login_count";
    public static final String LASTLOGINTIME = "last_login_time";


    private DBHelper(Context context) {
        super(context, CMGE_DB, null, DB_VERSION);
        // Opening the database here runs onCreate on first use, so the table exists before any
        // method queries it.
        db = getWritableDatabase();
    }

    /**
     * create single instance
     */
    public static DBHelper getDatabaseInstance(Context context) {
        // The outer check skips the lock once the helper exists; the inner check stops two threads
        // that both saw null from building two helpers. Only the context from the first call is
        // used.
        if (instance == null) {
            synchronized (DBHelper.class) {
                if (instance == null) {
                    instance = new DBHelper(context);
                }
            }
        }

        return instance;
    }

    /**
     * 创建数据表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the only key and user_id has no unique constraint, so inserting the same id twice
        // leaves two rows, both of which update and delete then match.
        String sqlString = "create table if not exists " + TABLE_NAME
                + " ( _id integer primary key autoincrement , "
                + USERID + " varchar(100)," + USERNAME + " varchar(100),"
                + PASSWORD + " varchar(100)," + TOKEN + " varchar(100),"
                + LOGIN_TYPE + " integer, " + LOGIN_COUNT + " integer, " + AGREEMENT_PRIVACY + " integer, "
                + LASTLOGINTIME + " integer" + ");";
        db.execSQL(sqlString);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * 该对象封装了表{@link #TABLE_NAME}
     */
    public static class SdkAccount implements Comparable<SdkAccount> {
        //user id
        public long userId;
        //user name
        public String userName;
        //user password
        public String userPassword;
        //identification
        public String userToken;
        public int loginType;
        //last login time, stored in database
        public long lastLoginTime;
        public int loginCount;

        public boolean isAgreementPrivacy;

        public SdkAccount() {
            // Long.MIN_VALUE is not what isEmpty treats as empty, so a default account passes the
            // insert and update checks, while toContentValues leaves user_id out for it.
            userId = Long.MIN_VALUE;
            userName = "";
            userPassword = "";
            userToken = "";
            lastLoginTime = 0L;
            // loginCount is neither read by buildSdkAccountFromCursor nor written by
            // toContentValues, so every account loaded from the table carries this 1.
            loginCount = 1;
        }

        /**
         * construct instance by cursor
         */
        public static SdkAccount buildSdkAccountFromCursor(Cursor cursor) {
            SdkAccount account = null;

            // Returns null for a null cursor or one already past its last row; otherwise it reads
            // the current row without moving the cursor, which is left to the caller. The password
            // and login count columns are not read.
            if (cursor != null && !cursor.isAfterLast()) {
                account = new SdkAccount();
                account.userId = cursor.getLong(cursor.getColumnIndex(USERID));
                account.userName =
                        SE.DO_DECRYPT_BASE64(cursor.getString(cursor.getColumnIndex(USERNAME)));
                account.userToken =
                        SE.DO_DECRYPT_BASE64(cursor.getString(cursor.getColumnIndex(TOKEN)));
                account.loginType = cursor.getInt(cursor.getColumnIndex(LOGIN_TYPE));
                account.lastLoginTime = cursor.getLong(cursor.getColumnIndex(LASTLOGINTIME));
                // Any stored value above 0 counts as agreed; toContentValues only ever writes 1 or
                // 0.
                account.isAgreementPrivacy = cursor.getInt(cursor.getColumnIndex(AGREEMENT_PRIVACY)) > 0;
            }

            return account;
        }

        /**
         * bulid data which db needs
         */
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            // An id of 0 or below, including the Long.MIN_VALUE default, is left out, so an insert
            // stores no user_id and an update keeps the row's existing one.
            if (userId > 0) {
                values.put(USERID, userId);
            }
            values.put(USERNAME, SE.DO_ENCRYPT_BASE64(userName));
            values.put(TOKEN, SE.DO_ENCRYPT_BASE64(userToken));
            values.put(LOGIN_TYPE, loginType);
            if (isAgreementPrivacy) {
                values.put(AGREEMENT_PRIVACY, 1);
            } else {
                values.put(AGREEMENT_PRIVACY, 0);
            }
            // A zero time is replaced by the current clock, so saving a fresh account stamps it as
            // the latest login and it sorts ahead of every older row in the desc queries.
            if (lastLoginTime == 0L) {
                values.put(LASTLOGINTIME, System.currentTimeMillis());
            } else {
                values.put(LASTLOGINTIME, lastLoginTime);
            }
            return values;
        }


        @Override
        public String toString() {
            // password and token are masked so they never reach the logs
            return USERID + "=" + userId + " " + USERNAME + "=" + userName + " "
                    + PASSWORD + "=***" + " " + TOKEN + "=***" + " "
                    + LOGIN_TYPE + "=" + loginType + " "
                    + LOGIN_COUNT + "=" + loginCount + "" + AGREEMENT_PRIVACY + "=" + isAgreementPrivacy + "  "
                    + LASTLOGINTIME + "=" + lastLoginTime + "\n";
        }

        public boolean isEmpty() {
            // Only an id of exactly 0 counts as empty, which is the case insertNewAccount,
            // updateAccount and isAccountPresent reject.
            return 0L == userId;
        }

        @Override
        public int compareTo(SdkAccount other) {
            // Sorts the most recent login first, matching the desc order of the queries. Example:
            // lastLoginTime 2000 compared with 1000 gives a negative value, so the 2000 account
            // comes first, however far apart the two times are.
            return Long.compare(other.lastLoginTime, lastLoginTime);
        }
    }

    /**
     * 用来获取当前所有账号.
     * 最近登录排在前面
     */
    public ArrayList<SdkAccount> getAllAccounts() {
        ArrayList<SdkAccount> accountList = new ArrayList<>();

        Cursor cursor = db.query(TABLE_NAME, null, null, null,
                null, null, LASTLOGINTIME + " desc");

        SdkAccount account;
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                account = SdkAccount.buildSdkAccountFromCursor(cursor);
                // Keeps any row whose decoded token is non-empty; unlike getAllValidAccounts it
                // does not look at user_id, so rows with id 0 are included.
                if (account != null && !TextUtils.isEmpty(account.userToken)) {
                    LogUtils.d("DBHelper.getAllAccounts() - ", account.toString());
                    accountList.add(account);
                }
                cursor.moveToNext();
            }
        }

        cursor.close();
        return accountList;
    }

    /**
     * 用来获取所有有效账号, 这里要过滤无效账号
     * 最近登录排在前面
     */
    public ArrayList<SdkAccount> getAllValidAccounts() {
        ArrayList<SdkAccount> validAccountList = new ArrayList<>();

        Cursor cursor = db.query(TABLE_NAME, null, null, null,
                null, null, LASTLOGINTIME + " desc");

        SdkAccount account;
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                account = SdkAccount.buildSdkAccountFromCursor(cursor);
                // A row is kept only when its user_id is not 0 and its decoded token is non-empty;
                // e.g. a row with id 0 and a token is listed by getAllAccounts but dropped here.
                if (account != null
                        && 0L != account.userId
                        && !TextUtils.isEmpty(account.userToken)) {
                    LogUtils.d("DBHelper.getAllValidAccounts() - ", account.toString());
                    validAccountList.add(account);
                }
                cursor.moveToNext();
            }
        }

        cursor.close();
        return validAccountList;
    }

    /**
     * 账号是否已存在
     */
    public boolean isAccountPresent(SdkAccount account) {
        // Null or empty accounts give false without a query; otherwise one or more rows with the
        // same user_id count as present.
        if (account != null && !account.isEmpty()) {
            String userIdStr = String.valueOf(account.userId);
            Cursor cursor = db.query(TABLE_NAME, null, USERID + "=?",
                    new String[]{userIdStr}, null, null, null);
            boolean present = cursor.getCount() >= 1;
            cursor.close();
            return present;
        }

        return false;
    }

    /**
     * 增加数据到db
     */
    public long insertNewAccount(SdkAccount account) {
        long rowId = -1L;

        // -1 is returned both for a rejected account and when the insert fails or throws, so
        // callers see a single failure value.
        if (account == null || account.isEmpty()) {
            return rowId;
        }
        try {
            rowId = db.insert(TABLE_NAME, null, account.toContentValues());
            if (rowId > 0L) {
                LogUtils.d("DBHelper.insertNewAccount() - " + account.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            rowId = -1L;
        }

        return rowId;
    }

    /**
     * 更新数据表
     */
    public int updateAccount(SdkAccount account) {
        int rowCount = -1;

        if (account == null || account.isEmpty()) {
            return rowCount;
        }

        try {
            LogUtils.d("DBHelper.updateAccount() - ", account.toString());
            String userIdStr = String.valueOf(account.userId);
            // Every row with this user_id is overwritten, and the result is how many matched: 0
            // when none did, -1 for a rejected account or an exception.
            rowCount = db.update(TABLE_NAME, account.toContentValues(),
                    USERID + "=?", new String[]{userIdStr});
            if (rowCount > 0) {
                LogUtils.d("DBHelper.updateAccount(...)", "update a record");
            }
        } catch (Exception e) {
            e.printStackTrace();
            rowCount = -1;
        }
        return rowCount;
    }

    /**
     * 通过userId删除用户
     */
    public boolean deleteAccountByUserId(String userId) {
        // userId is compared as text against the column; null or empty gives false without
        // touching the table.
        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        boolean result = false;
        int count = db.delete(TABLE_NAME, USERID + "=?", new String[]{userId});
        if (count > 0) {
            result = true;
        }

        return result;
    }

    /**
     * 删除所有用户
     */
    public boolean deleteAllAccounts() {
        // A null where clause deletes every row; an already empty table gives false.
        return db.delete(TABLE_NAME, null, null) > 0;
    }
}
