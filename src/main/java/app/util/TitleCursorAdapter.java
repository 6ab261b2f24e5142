/*
 * Fills each list row from a cursor: the _id column plus a period goes to textSn, and the title
 * column goes to textCatnamenew.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.TextView;

import com.zaltedex.essay_writing.R;

import androidx.cursoradapter.widget.ResourceCursorAdapter;

public class TitleCursorAdapter extends ResourceCursorAdapter {
    public TitleCursorAdapter(Context context, int layout, Cursor cursor, int flags) {
        super(context, layout, cursor, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView serialView = view.findViewById(R.id.textSn);
        // A row with _id 12 shows "12."; the query must include _id and title, or getColumnIndex
        // returns -1 and getString fails.
        serialView.setText(cursor.getString(cursor.getColumnIndex(BaseColumns._ID)) + ".");
        TextView titleView = view.findViewById(R.id.textCatnamenew);
        titleView.setText(cursor.getString(cursor.getColumnIndex("title")));
    }
}
