/*
 * SQLite helper, schema version 1, with two tables. An outgoing row stores a whole
 * FormSubmitTaskRecord as a Java-serialized blob beside text columns for its app db id and branch,
 * and loading and counting filter on those columns. saveOutgoing writes the new row id back into
 * the record, and that id decides whether a later save updates or inserts. getInstance keeps one
 * helper per application context.
 */
package com.solrafen.norranex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrafen.norranex.database.orm.FormSubmitTaskRecord;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.SerializationUtils;

/**
 * The app's database: the outgoing store (each unfinished submit record, serialized, with its
 * app db id and branch) and the rows of local data sources.
 */
public class AppDatabase extends SQLiteOpenHelper {

    public static final String NAME = "norranex.db";

    private static AppDatabase instance;

    private final Context context;

    /** One helper for the running application (a new one after the application is recreated). */
    public static synchronized AppDatabase getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        // The contexts are compared by identity, so a new application context gets a new helper.
        if (instance == null || instance.context != applicationContext) {
            instance = new AppDatabase(applicationContext);
        }
        return instance;
    }

    private AppDatabase(Context context) {
        super(context, NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE outgoing (id INTEGER PRIMARY KEY AUTOINCREMENT, app_db_id TEXT, branch TEXT, record BLOB)");
        db.execSQL("CREATE TABLE datasource_rows (id INTEGER PRIMARY KEY AUTOINCREMENT, data_source_id TEXT, row_value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Inserts a new record or rewrites the saved one. */
    public void saveOutgoing(FormSubmitTaskRecord record) {
        ContentValues values = new ContentValues();
        // String.valueOf turns a null app db id or branch into the text "null". loadOutgoing and
        // countOutgoing convert their arguments the same way, so a record saved with null is found
        // by a query with null.
        values.put("app_db_id", String.valueOf(record.getSubmitInfo().getAppDbId()));
        values.put("branch", String.valueOf(record.getSubmitInfo().getBranch()));
        // In the insert path the blob is serialized before setId runs, so the stored blob holds
        // the old id. loadOutgoing overwrites it from the id column, so the blob's id is never
        // relied on.
        values.put("record", SerializationUtils.serialize(record));
        // A positive id comes from an earlier insert or from loadOutgoing. SQLiteDatabase.insert
        // returns -1 on failure, which leaves the record with -1, so its next save inserts again.
        if (record.getId() > 0) {
            getWritableDatabase().update("outgoing", values, "id = ?", new String[]{String.valueOf(record.getId())});
        } else {
            record.setId(getWritableDatabase().insert("outgoing", null, values));
        }
    }

    public List<FormSubmitTaskRecord> loadOutgoing(Integer appDbId, String branch) {
        List<FormSubmitTaskRecord> records = new ArrayList<>();
        // Ordering by the AUTOINCREMENT id returns records in the order they were first inserted;
        // try-with-resources closes the cursor.
        try (Cursor cursor = getReadableDatabase().query("outgoing", new String[]{"id", "record"},
                "app_db_id = ? AND branch = ?", new String[]{String.valueOf(appDbId), String.valueOf(branch)}, null, null, "id")) {
            while (cursor.moveToNext()) {
                FormSubmitTaskRecord record = SerializationUtils.deserialize(cursor.getBlob(1));
                record.setId(cursor.getLong(0));
                records.add(record);
            }
        }
        return records;
    }

    public void deleteOutgoing(long id) {
        getWritableDatabase().delete("outgoing", "id = ?", new String[]{String.valueOf(id)});
    }

    public long countOutgoing(Integer appDbId, String branch) {
        // Counts with the same filter and string conversion as loadOutgoing, without deserializing
        // any blob.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "outgoing",
                "app_db_id = ? AND branch = ?", new String[]{String.valueOf(appDbId), String.valueOf(branch)});
    }

    /**
     * Rows are only appended; inserting the same value twice stores two rows.
     */
    public void insertDataSourceRow(String dataSourceId, String rowValue) {
        ContentValues values = new ContentValues();
        values.put("data_source_id", dataSourceId);
        values.put("row_value", rowValue);
        getWritableDatabase().insert("datasource_rows", null, values);
    }
}
