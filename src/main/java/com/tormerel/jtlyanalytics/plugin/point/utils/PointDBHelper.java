package com.tormerel.jtlyanalytics.plugin.point.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cache of tracker requests that failed to send, one request JSON a row, re-sent by
 * CmgeAnalytics every 30 s.
 */
public class PointDBHelper extends SQLiteOpenHelper {

    private static volatile PointDBHelper instance;

    private static final String POINT_DB = "edf_point_db";
    private static final int DB_VERSION = 1;

    public static final String TABLE_NAME = "point_cache";
    public static final String ID = "_id";
    public static final String REQUEST = "request";

    private PointDBHelper(Context context) {
        super(context.getApplicationContext(), POINT_DB, null, DB_VERSION);
    }

    /**
     * Only the first caller's context is used.
     */
    public static PointDBHelper getDatabaseInstance(Context context) {
        if (instance == null) {
            synchronized (PointDBHelper.class) {
                if (instance == null) {
                    instance = new PointDBHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE_NAME + " ( " + ID
                + " integer primary key autoincrement , " + REQUEST + " text );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public synchronized void insertData(String requestJson) {
        ContentValues values = new ContentValues();
        values.put(REQUEST, requestJson);
        getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    /**
     * The oldest rows, at most limit, merged into one request: the first row's header with the
     * dataList items of all of them. Returns the ids of the merged rows and that request, or null
     * when nothing is cached. A row that is not a request JSON is left out.
     */
    public synchronized Map.Entry<ArrayList<String>, String> createPointByCount(int limit) {
        ArrayList<String> ids = new ArrayList<>();
        JSONObject merged = null;
        JSONArray dataList = new JSONArray();
        try (Cursor cursor = getWritableDatabase().query(TABLE_NAME, new String[]{ID, REQUEST}, null, null,
                null, null, ID, String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                try {
                    JSONObject request = new JSONObject(cursor.getString(1));
                    JSONArray items = request.getJSONArray("dataList");
                    for (int i = 0; i < items.length(); i++) {
                        dataList.put(items.get(i));
                    }
                    if (merged == null) {
                        merged = request;
                    }
                    ids.add(cursor.getString(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (merged == null) {
            return null;
        }
        try {
            merged.put("dataList", dataList);
        } catch (JSONException e) {
            return null;
        }
        return new AbstractMap.SimpleEntry<>(ids, merged.toString());
    }

    public synchronized void deleteData(List<String> ids) {
        if (ids.isEmpty()) {
            return;
        }
        StringBuilder marks = new StringBuilder("?");
        for (int i = 1; i < ids.size(); i++) {
            marks.append(",?");
        }
        getWritableDatabase().delete(TABLE_NAME, ID + " in (" + marks + ")", ids.toArray(new String[0]));
    }

    public synchronized void deleteDataById(String id) {
        getWritableDatabase().delete(TABLE_NAME, ID + " = ?", new String[]{id});
    }
}
