/*
 * Lists every row of the alerts table through a cursor-backed adapter and opens the tapped alert
 * in AlertActivity by its list position, which that activity uses as its query offset. The cursor
 * stays open for the adapter until onDestroy. An empty table shows a message box and no banner ad;
 * otherwise the box is hidden and the banner is loaded. Home and back both start the main screen
 * in a fresh task.
 */
package com.zaltedex.essay_writing.alerts;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.AppHelper;

import com.zaltedex.essay_writing.R;
import com.zaltedex.essay_writing.activity.MainActivity;

import app.util.TitleCursorAdapter;

public class AlertListActivity extends AppCompatActivity {
	public Toolbar toolbar;
	public FrameLayout adContainer;
	public AppHelper dbHelper;
	public int alertCount;
	public RelativeLayout listContainer;
	public ProgressBar progressBar;
	public Cursor alertCursor;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maincategory);

		toolbar = findViewById(R.id.view);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle("");
		}
		dbHelper = new AppHelper(AlertListActivity.this);
		dbHelper.setPref("catnewdata100","");
		SQLiteDatabase sqdb = dbHelper.getDatabase();

		listContainer = findViewById(R.id.relativelayout);
		progressBar = findViewById(R.id.progressBar2);
		progressBar.setVisibility(View.GONE);
		ListView listView = findViewById(R.id.listView1);
		// The cursor is handed to the adapter, which reads from it while the list is shown, so it
		// is closed in onDestroy rather than here.
		alertCursor = sqdb.rawQuery("SELECT * FROM alerts",null);
		TitleCursorAdapter adapter = new TitleCursorAdapter(AlertListActivity.this, R.layout.alertlone, alertCursor,0);
		listView.setAdapter(adapter);
		// The list is anchored to the bottom of the view, so its last rows are the ones visible
		// first.
		listView.setStackFromBottom(true);

		// The row count decides between the empty-state box and the banner ad.
		alertCount = alertCursor.getCount();
		LinearLayout nullbox = findViewById(R.id.nullbox);
		if (alertCount==0) {
			showEmptyState();
			nullbox.setVisibility(View.VISIBLE);
			TextView notext = findViewById(R.id.notext);
			notext.setText(R.string.no_alert_add);
		}
		else {
			nullbox.setVisibility(View.GONE);
			adContainer = findViewById(R.id.ad_view_container);
			dbHelper.showBannerAd(AlertListActivity.this,adContainer,getResources().getString(R.string.ad_unit_id));
		}
		listView.setOnItemClickListener((adapterView, view, i, l) -> onAlertClick(adapterView,view,i,l));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}
	private void onAlertClick(AdapterView av, View v, int i, long l)
	{
		Intent intent = new Intent(AlertListActivity.this, AlertActivity.class);
		// Position i matches the row that AlertActivity reads with OFFSET i, since both run SELECT
		// over the same table while it is unchanged.
		intent.putExtra("offset",i);
		startActivity(intent);
	}
	public void goToMain()
	{
		Intent i=new Intent(AlertListActivity.this, MainActivity.class);
		// NEW_TASK together with CLEAR_TASK discards the current task, so the main screen becomes
		// its only activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				goToMain();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onBackPressed() {
		// super finishes this activity, and the main screen is then started in a cleared task.
		super.onBackPressed();
		goToMain();
	}
	@Override
	public void onDestroy() {
		alertCursor.close();
		super.onDestroy();
	}
	public void showEmptyState() {

	}
}
