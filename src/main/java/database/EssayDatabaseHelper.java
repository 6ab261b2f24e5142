/*
 * Thin SQLiteOpenHelper: the caller picks the file name, the schema version is fixed at 1, and
 * openDatabase hands back a writable handle.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database and creates the alerts table that the alert screens and the messaging
 * service read and write.
 */
public class EssayDatabaseHelper extends SQLiteOpenHelper {
    public EssayDatabaseHelper(Context context, String name) {
        // A null factory means the default cursor factory is used. onUpgrade runs only when this
        // version is higher than the one stored in the file.
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is text except the two integers. The tests read status as "0" for a new
        // alert and "1" once it has been opened.
        db.execSQL("CREATE TABLE alerts (_id integer primary key autoincrement, title text, message text,"
                + " link text, dated text, status text, activity text, extras text, notiid text, notiuniqueid integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase openDatabase() {
        // On first use, getWritableDatabase creates the file and runs onCreate.
        return getWritableDatabase();
    }
}
