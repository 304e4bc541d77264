/*
 * Keeps a local SQLite log of failed payment records, one all-text row each with suid, money,
 * points, source and load time. Callers construct a store and call open() before any insert,
 * lookup, delete or getAll, since those use the database that open() sets, then call close() when
 * done. The load time serves as the lookup and delete key. The nested helper creates the table on
 * first use and, when the schema version changes, drops and recreates it, discarding every stored
 * row.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import model.PayRecord;

public class PayFailStore {
    public static final String COLUMN_SUID = "suid";
    public static final String COLUMN_MONEY = "money";
    public static final String COLUMN_POINTS = "points";
    public static final String COLUMN_SOURCE = "source";
    public static final String COLUMN_LOADTIME = "loadtime";

    private static final String DB_NAME = "welverex";
    private static final String TABLE_NAME = "payfail";
    private static final int DB_VERSION = 1;

    /**
     * All five columns are text not null, with no primary key or unique constraint, so several
     * rows may share a loadtime.
     */
    private static final String CREATE_TABLE_SQL = "create table "
        + TABLE_NAME + " ("
        + COLUMN_SUID + " text not null, "
        + COLUMN_MONEY + " text not null,  "
        + COLUMN_POINTS + " text not null,  "
        + COLUMN_SOURCE + " text not null,  "
        + COLUMN_LOADTIME + " text not null);";

    private final Context context;
    private PayFailDbHelper dbHelper;
    private SQLiteDatabase database;

    public PayFailStore(Context context) {
        this.context = context;
        dbHelper = new PayFailDbHelper(this.context);
    }

    /**
     * Returns this so a caller can chain new PayFailStore(context).open(). getWritableDatabase
     * creates the table on first use and throws SQLException if the database cannot be opened.
     */
    public PayFailStore open() throws SQLException {
        database = dbHelper.getWritableDatabase();

        return this;
    }

    /**
     * 关闭数据库
     */
    public void close() {

        // Closing the helper closes the database the field still points to, so open() must be
        // called again before further use.
        dbHelper.close();
    }

    public long insertPayFail(String suid, String money, String points,
                        String source, String loadtime) {
        ContentValues values = new ContentValues();

        values.put(COLUMN_SUID, suid);
        values.put(COLUMN_MONEY, money);
        values.put(COLUMN_POINTS, points);
        values.put(COLUMN_SOURCE, source);
        values.put(COLUMN_LOADTIME, loadtime);

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, for example
        // when a null breaks a not null column.
        return database.insert(TABLE_NAME, null, values);
    }



    /**
     * Returns true if at least one row has this loadtime; the cursor is closed on both paths.
     */
    public boolean hasLoadTime(String loadtime) {
        Cursor cursor = database.rawQuery(
                "select * from " + TABLE_NAME + " where " + COLUMN_LOADTIME + " = ?",
                new String[] {loadtime});
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();

        return false;
    }

    public int deleteByLoadTime(String loadtime) {
        // Removes every row with this loadtime and returns how many went, 0 when none matched.
        return database.delete(TABLE_NAME, COLUMN_LOADTIME + " = ?",
                new String[] {loadtime});
    }

    /**
     * Returns PayRecord objects in the table's scan order, or an empty list when the table has no
     * rows.
     */
    public ArrayList getAll() {
        ArrayList payFailLog = new ArrayList();
        // The order of this column array fixes the getString indices 0 to 4 below.
        Cursor cursor = database.query(TABLE_NAME,
                new String[]{COLUMN_SUID, COLUMN_MONEY,
                        COLUMN_POINTS, COLUMN_SOURCE, COLUMN_LOADTIME}, null, null, null,
                null, null);
        while (cursor.moveToNext()) {
            PayRecord payRecord = new PayRecord();
            payRecord.setSuid(cursor.getString(0));
            payRecord.setMoney(cursor.getString(1));
            payRecord.setPoints(cursor.getString(2));
            payRecord.setSource(cursor.getString(3));
            payRecord.setLoadtime(cursor.getString(4));

            payFailLog.add(payRecord);
        }
        cursor.close();
        return payFailLog;
    }

    /**
     * Binds the database name and DB_VERSION; raising the version triggers onUpgrade on the next
     * open.
     */
    private static class PayFailDbHelper extends SQLiteOpenHelper {

        PayFailDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            database.execSQL(CREATE_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // Upgrading drops the table and its failed-payment rows before recreating it empty.
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(database);
        }
    }
}
