/*
 * Stores Case objects in casetable and reads them back, and runs separate lookups and a wipe on
 * base_question, always through the one handle from BaseDBHelper.getDatabase. Both insert paths
 * bind the 21 Case fields in one fixed column order, and both readers map the same columns back by
 * name and also copy id into cid. After a successful run insertList closes the shared handle, so
 * the next call to any method reopens it; insertInfo and delete leave it open. Failures in
 * insertList reach the caller, while insertInfo and delete print them and return normally.
 */
package com.bratarel.whdoctor.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bratarel.whdoctor.entity.Case;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields; each method fetches the database itself, so the methods can be called in any
 * order.
 */
public class CaseInfoDao {

    /**
     * Inserts every case into casetable in one transaction, with the same columns and order as
     * insertInfo; if one insert throws, none of them is kept.
     */
    public static void insertList(List<Case> cases) {
        String sql = "insert into casetable(case_title,case_type,case_body,case_img_name,case_img_path," +
                "case_desc,case_process_img_name,case_process_img_path,case_process_desc,case_res_img_name,case_res_img_path," +
                "case_res_desc,case_img01,case_img02,case_img03,case_process_img01,case_process_img02,case_process_img03," +
                "case_res_img01,case_res_img02,case_res_img03) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        // The transaction starts before the statement is compiled so that every row of the loop
        // lands in it, and the whole batch gets one commit instead of one per row.
        SQLiteDatabase db = BaseDBHelper.getDatabase();
        db.beginTransaction();
        // Compiled once and reused for every case; each row rebinds all 21 positions, so nothing
        // from the previous case carries over.
        SQLiteStatement stat = db.compileStatement(sql);
        try {
            for (Case t : cases) {
                // This order must match the column list in sql: index 0 is case_title and index 20
                // is case_res_img03.
                String[] values = {t.getCase_title(), t.getCase_type(), t.getCase_body(), t.getCase_img_name(),
                        t.getCase_img_path(), t.getCase_desc(), t.getCase_process_img_name(), t.getCase_process_img_path(),
                        t.getCase_process_desc(), t.getCase_res_img_name(), t.getCase_res_img_path(), t.getCase_res_desc(),
                        t.getCase_img01(), t.getCase_img02(), t.getCase_img03(), t.getCase_process_img01(),
                        t.getCase_process_img02(), t.getCase_process_img03(), t.getCase_res_img01(), t.getCase_res_img02(),
                        t.getCase_res_img03()};
                // Bind positions are 1-based, so values[i] goes to placeholder i + 1; for example
                // values[0] goes to the first ?.
                for (int i = 0; i < values.length; i++) {
                    // A null field is bound as NULL, the rest as text.
                    DatabaseUtils.bindObjectToProgram(stat, i + 1, values[i]);
                }
                // executeInsert returns the new row id, but it is not kept, so callers can't learn
                // each case's cid here.
                stat.executeInsert();
            }
            // Only this mark makes endTransaction commit; an empty list commits an empty
            // transaction.
            db.setTransactionSuccessful();
        } finally {
            // The statement is closed before the transaction ends, and both steps run even when an
            // insert throws.
            stat.close();
            db.endTransaction();
        }
        // Closes the shared static handle; getDatabase then sees that it is not open and reopens
        // it. When an insert throws, this line is skipped and the handle stays open.
        db.close();
    }

    /**
     * Inserts one case with the same 21 columns as insertList. Any exception is printed and
     * swallowed, so the caller gets no sign of failure and the row is rolled back; the handle is
     * left open.
     */
    public static void insertInfo(Case questions) {
        SQLiteDatabase db = BaseDBHelper.getDatabase();
        db.beginTransaction();
        try {

            // Values are bound by position to the ? marks, so the array order must follow the
            // column list.
            db.execSQL("insert into casetable(case_title,case_type,case_body,case_img_name,case_img_path," +
                            "case_desc,case_process_img_name,case_process_img_path,case_process_desc,case_res_img_name,case_res_img_path," +
                            "case_res_desc,case_img01,case_img02,case_img03" +
                            ",case_process_img01,case_process_img02,case_process_img03" +
                            ",case_res_img01,case_res_img02,case_res_img03" +
                            ") values(?,?,?,?,?,?,?,?,?,?," +
                            "?,?,?,?,?,?,?,?,?,?,?)",
                    new String[]{questions.getCase_title(),
                            questions.getCase_type(),
                            questions.getCase_body(),
                            questions.getCase_img_name(),
                            questions.getCase_img_path(),
                            questions.getCase_desc(),
                            questions.getCase_process_img_name(),
                            questions.getCase_process_img_path(),
                            questions.getCase_process_desc(),
                            questions.getCase_res_img_name(),
                            questions.getCase_res_img_path(),
                            questions.getCase_res_desc(),
                            questions.getCase_img01(),
                            questions.getCase_img02(),
                            questions.getCase_img03(),
                            questions.getCase_process_img01(),
                            questions.getCase_process_img02(),
                            questions.getCase_process_img03(),
                            questions.getCase_res_img01(),
                            questions.getCase_res_img02(),
                            questions.getCase_res_img03()
                    });


            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Checks base_question, not casetable: returns true when at least one row has SPARENTID equal
     * to id.
     */
    public static boolean isClsExist(String id) {
        boolean flag = false;
        SQLiteDatabase db = BaseDBHelper.getDatabase();
        // The rows are only counted; no column is read.
        Cursor cursor = db.rawQuery("select * from base_question where SPARENTID=? ", new String[]{id});
        if (null != cursor && cursor.getCount() > 0) {
            flag = true;
        }

        cursor.close();
        return flag;
    }

    /**
     * Returns the casetable row with that id as a Case, or a new Case with every field null, cid
     * included, when no row matches.
     */
    public static Case OneCase(String id) {

        SQLiteDatabase db = BaseDBHelper.getDatabase();
        // id is bound as text, and SQLite applies the integer affinity of the id column to it, so
        // "5" matches row 5.
        Cursor cursor = db.rawQuery("select * from casetable where id=? ", new String[]{id});
        Case questions = new Case();
        if (null != cursor && cursor.getCount() > 0) {
            // id is the primary key, so at most one row comes back and the loop runs once or not
            // at all.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                questions.setCase_title(cursor.getString(cursor.getColumnIndex("case_title")));
                questions.setCase_type(cursor.getString(cursor.getColumnIndex("case_type")));
                questions.setCase_body(cursor.getString(cursor.getColumnIndex("case_body")));
                questions.setCase_img_name(cursor.getString(cursor.getColumnIndex("case_img_name")));
                questions.setCase_img_path(cursor.getString(cursor.getColumnIndex("case_img_path")));
                questions.setCase_desc(cursor.getString(cursor.getColumnIndex("case_desc")));
                questions.setCase_process_img_name(cursor.getString(cursor.getColumnIndex("case_process_img_name")));
                questions.setCase_process_img_path(cursor.getString(cursor.getColumnIndex("case_process_img_path")));
                questions.setCase_process_desc(cursor.getString(cursor.getColumnIndex("case_process_desc")));
                questions.setCase_res_img_name(cursor.getString(cursor.getColumnIndex("case_res_img_name")));
                questions.setCase_res_img_path(cursor.getString(cursor.getColumnIndex("case_res_img_path")));
                questions.setCase_res_desc(cursor.getString(cursor.getColumnIndex("case_res_desc")));

                questions.setCase_img01(cursor.getString(cursor.getColumnIndex("case_img01")));
                questions.setCase_img02(cursor.getString(cursor.getColumnIndex("case_img02")));
                questions.setCase_img03(cursor.getString(cursor.getColumnIndex("case_img03")));

                questions.setCase_process_img01(cursor.getString(cursor.getColumnIndex("case_process_img01")));
                questions.setCase_process_img02(cursor.getString(cursor.getColumnIndex("case_process_img02")));
                questions.setCase_process_img03(cursor.getString(cursor.getColumnIndex("case_process_img03")));

                questions.setCase_res_img01(cursor.getString(cursor.getColumnIndex("case_res_img01")));
                questions.setCase_res_img02(cursor.getString(cursor.getColumnIndex("case_res_img02")));
                questions.setCase_res_img03(cursor.getString(cursor.getColumnIndex("case_res_img03")));

                // cid holds the row id as text, for example "5", and this is the only way a Case
                // learns its id.
                questions.setCid(cursor.getString(cursor.getColumnIndex("id")));

            }
        }

        cursor.close();
        return questions;
    }

    /**
     * Returns one page of cases in id order; page counts from 1, and an empty list means no rows
     * fall in that page.
     */
    public static List<Case> query(int page, int size) {
        // Number of rows to skip: page 3 with size 10 gives (3 - 1) * 10 = 20, so rows 21 to 30
        // come back. The product uses int arithmetic, so very large page or size values wrap
        // around.
        int start = (page - 1) * size;
        SQLiteDatabase db = BaseDBHelper.getDatabase();
        List<Case> listBean = new ArrayList<>();
        // limit and offset are bound as text and SQLite turns them into integers; a size of 0
        // returns no rows.
        Cursor cursor = db.rawQuery("select * from casetable order by id limit ? offset ? ", new String[]{size + "", start + ""});


        if (null != cursor && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // A fresh Case is made for each row, so list entries never share state.
                Case questions = new Case();

                questions.setCase_title(cursor.getString(cursor.getColumnIndex("case_title")));
                questions.setCase_type(cursor.getString(cursor.getColumnIndex("case_type")));
                questions.setCase_body(cursor.getString(cursor.getColumnIndex("case_body")));
                questions.setCase_img_name(cursor.getString(cursor.getColumnIndex("case_img_name")));
                questions.setCase_img_path(cursor.getString(cursor.getColumnIndex("case_img_path")));
                questions.setCase_desc(cursor.getString(cursor.getColumnIndex("case_desc")));
                questions.setCase_process_img_name(cursor.getString(cursor.getColumnIndex("case_process_img_name")));
                questions.setCase_process_img_path(cursor.getString(cursor.getColumnIndex("case_process_img_path")));
                questions.setCase_process_desc(cursor.getString(cursor.getColumnIndex("case_process_desc")));
                questions.setCase_res_img_name(cursor.getString(cursor.getColumnIndex("case_res_img_name")));
                questions.setCase_res_img_path(cursor.getString(cursor.getColumnIndex("case_res_img_path")));
                questions.setCase_res_desc(cursor.getString(cursor.getColumnIndex("case_res_desc")));

                questions.setCase_img01(cursor.getString(cursor.getColumnIndex("case_img01")));
                questions.setCase_img02(cursor.getString(cursor.getColumnIndex("case_img02")));
                questions.setCase_img03(cursor.getString(cursor.getColumnIndex("case_img03")));

                questions.setCase_process_img01(cursor.getString(cursor.getColumnIndex("case_process_img01")));
                questions.setCase_process_img02(cursor.getString(cursor.getColumnIndex("case_process_img02")));
                questions.setCase_process_img03(cursor.getString(cursor.getColumnIndex("case_process_img03")));

                questions.setCase_res_img01(cursor.getString(cursor.getColumnIndex("case_res_img01")));
                questions.setCase_res_img02(cursor.getString(cursor.getColumnIndex("case_res_img02")));
                questions.setCase_res_img03(cursor.getString(cursor.getColumnIndex("case_res_img03")));

                questions.setCid(cursor.getString(cursor.getColumnIndex("id")));

                // Rows are added in cursor order, which is ascending id.
                listBean.add(questions);
            }
        }

        cursor.close();
        return listBean;
    }

    /**
     * Finds base_question rows under parent lastSID whose SNAME or SPHONE contains name; the list
     * holds one Case per match, so its size is the match count.
     */
    public static List<Case> querylick(String name, String lastSID) {
        SQLiteDatabase db = BaseDBHelper.getDatabase();
        List<Case> listBean = new ArrayList<>();
        // name is wrapped in % on both sides, so "13" matches any value containing 13. A % or _
        // inside name also acts as a wildcard, and ASCII letters match without regard to case.
        Cursor cursor = db.rawQuery("select * from base_question where (SNAME like ? or SPHONE like ? ) and SPARENTID=?", new String[]{"%" + name + "%", "%" + name + "%", lastSID});
        if (null != cursor && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                Case questions = new Case();

                listBean.add(questions);
            }
        }

        cursor.close();
        return listBean;
    }


    /**
     * Empties base_question and leaves casetable untouched. On failure the error is printed and
     * the transaction rolls back, leaving the rows in place.
     */
    public static void delete() {
        SQLiteDatabase db = BaseDBHelper.getDatabase();
        db.beginTransaction();
        try {
            db.execSQL("delete from base_question ");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

}
