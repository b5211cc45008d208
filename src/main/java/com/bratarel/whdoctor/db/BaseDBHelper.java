/*
 * Opens one writable SQLite database for the whole app and hands it to callers, creating casetable
 * and base_question when the file is first made. getDatabase keeps the handle in a static field
 * and builds a new helper only when that handle is missing or closed, so a caller that closes it,
 * as CaseInfoDao.insertList does, just causes a reopen on the next call.
 */
package com.bratarel.whdoctor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bratarel.whdoctor.base.BaseApplication;

public class BaseDBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "TREEDEPTDATA.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Shared handle, reused while it is open and replaced by getDatabase once it has been closed.
     */
    private static SQLiteDatabase db;


    private BaseDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static SQLiteDatabase getDatabase() {
        if (db != null && db.isOpen()) {
            return db;
        }
        Context context = BaseApplication.getApplication().getApplicationContext();
        // Each reopen makes a new helper, and SQLiteOpenHelper calls onCreate only when the
        // database has not been created before.
        db = new BaseDBHelper(context).getWritableDatabase();
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id autoincrements from 1 and is read back into Case.cid; the other 21 columns all hold
        // text.
        db.execSQL("create table  casetable (id integer primary key autoincrement," +
                " case_title text , case_type text , case_body text , "
                + " case_img_name text , case_img_path text , case_desc text , "
                + " case_process_img_name text , case_process_img_path text , case_process_desc text , "
                + " case_res_img_name text , case_res_img_path text , case_res_desc text , "
                + " case_img01 text , case_img02 text , case_img03 text , "
                + " case_process_img01 text , case_process_img02 text , case_process_img03 text , "
                + " case_res_img01 text , case_res_img02 text , case_res_img03 text )");
        // The table CaseInfoDao's isClsExist, querylick and delete read.
        db.execSQL("create table  base_question (SGROUP text , SID text , SNAME text , SOFFICE text , "
                + " SPARENTID text , SPHONE text , SREMARKS text , SUNIT text )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No schema migrations defined yet
        for (int j = oldVersion; j <= newVersion; j++) {
            switch (j) {
            }
        }
    }
}
