/*
 * Shows one stored alert from the local alerts table, taken from the intent extras or, when no
 * title is passed, read from the row at the given offset, and then marks that row as read. The
 * detail text is linkified. A link is shown as an image, or as a video thumbnail that opens the
 * link when tapped. A speech button reads the title and message aloud. Next and previous restart
 * this same activity at a neighbouring offset and finish the current one, and the speech engine is
 * stopped and shut down on pause, destroy, navigation and going home.
 */
package com.zaltedex.essay_writing.alerts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.AppHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltedex.essay_writing.R;
import com.zaltedex.essay_writing.activity.MainActivity;

import java.io.ByteArrayOutputStream;

import androidx.core.content.ContextCompat;
import androidx.core.text.util.LinkifyCompat;

public class AlertActivity extends AppCompatActivity {
	public Toolbar toolbar;
	/**
	 * onCreate gives each of these a non-null string, with empty meaning absent; videoId is set
	 * only for video links.
	 */
	public String title,message,type,link,videoId;
	public ImageView imageView,playButton;
	public RelativeLayout imageLayout;
	public FrameLayout adContainer;
	public AppHelper dbHelper;
	public TextToSpeech textToSpeech;
	public Boolean adEnabled=false;
	public TextView nextButton,previousButton;
	/**
	 * alertId is the _id that markAsRead updates; offset is the row's position in a plain SELECT
	 * over the table and drives both the lookup and the next/previous buttons.
	 */
	public int alertId,offset;
	@Override
	@SuppressLint({"UseCompatLoadingForDrawables", "Range"})
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alertlayout);

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle("");
		}
		dbHelper = new AppHelper(AlertActivity.this);
		SQLiteDatabase sqdb = dbHelper.getDatabase();

		// The total row count is compared with offset below to hide the next button on the last
		// alert.
		Cursor cur = sqdb.rawQuery("select count(*) as ac from alerts", null);
		cur.moveToFirst();
		int alertCount = cur.getInt(0);
		cur.close();

		adContainer = findViewById(R.id.ad_view_container);
		dbHelper.showBannerAd(AlertActivity.this,adContainer,getResources().getString(R.string.ad_unit_id));
		adEnabled = dbHelper.isNetworkConnected();
		Bundle bundle = getIntent().getExtras();

		if (getIntent() != null) {
			title = bundle != null && bundle.getString("title") != null ? bundle.getString("title") : "";
			message = bundle != null && bundle.getString("message") != null ? bundle.getString("message") : "";
			type = bundle != null && bundle.getString("type") != null ? bundle.getString("type") : "";
			link = bundle != null && bundle.getString("link") != null ? bundle.getString("link") : "";
			// getInt returns 0 for a missing key, so both values fall back to 0, and any negative
			// value also becomes 0.
			alertId = bundle != null && bundle.getInt("_id") > 0 ? bundle.getInt("_id") : 0;

			offset = bundle != null && bundle.getInt("offset") > 0 ? bundle.getInt("offset") : 0;
			// With no title extra, the alert is read by position; for example, offset 2 reads the
			// third row returned by SELECT *. The list screen and openAlertAt pass only an offset,
			// so alerts opened from them take this path.
			if((title==null || title.equals("")) && offset>=0)
			{
				Cursor cursor = sqdb.rawQuery("SELECT * FROM alerts LIMIT 1 OFFSET "+offset, null);
				cursor.moveToFirst();
				title = cursor.getString(cursor.getColumnIndex("title"));
				message = cursor.getString(cursor.getColumnIndex("message"));
				link = cursor.getString(cursor.getColumnIndex("link"));
				alertId = cursor.getInt(cursor.getColumnIndex("_id"));
				cursor.close();
			}
		} else {
			title = "......";
			message = "";
			type = "alert";
			link = "";
		}
		// Markup is stripped so the speech engine reads plain text, and the click handler reuses
		// this same string.
		final String text = dbHelper.stripHtml(title + ". " + message);
		// The returned engine is kept so the lifecycle and navigation methods can stop it.
		textToSpeech = dbHelper.updateVoiceButton(text,findViewById(R.id.humanvoice));
		findViewById(R.id.humanvoice).setOnClickListener(v -> speak(text, v));
		imageLayout = findViewById(R.id.img_layout);
		imageLayout.setVisibility(View.GONE);
		playButton = findViewById(R.id.playbutton);
		playButton.setVisibility(View.GONE);
		imageView = findViewById(R.id.imageview);
		TextView titleView = findViewById(R.id.title_text);
		titleView.setText(title);
		TextView detailView = findViewById(R.id.detail_text);
		detailView.setText(dbHelper.toSpanned(message));
		LinkifyCompat.addLinks(detailView, Linkify.WEB_URLS);

		// Two video URL forms are recognised, and each prefix is removed to leave the video id;
		// any other link is loaded directly as a picture.
		if (link != null && !link.equals("")) {
			if (link.contains("https://www.youtube.com/")) {
				loadVideoThumbnail("https://www.youtube.com/watch?v=");
			} else if (link.contains("https://youtu.be/")) {
				loadVideoThumbnail("https://youtu.be/");
			} else {
				Glide.with(AlertActivity.this).load(link).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
				playButton.setVisibility(View.GONE);
			}
			imageLayout.setVisibility(View.VISIBLE);
		} else {
			imageLayout.setVisibility(View.GONE);
		}
		markAsRead(alertId);

		nextButton = findViewById(R.id.next);
		previousButton = findViewById(R.id.previous);

		// For example, with 5 alerts, offset 4 is the last row and hides next, while offset 0
		// hides previous.
		if(alertCount==(offset+1))
		{
			nextButton.setVisibility(View.GONE);
		}
		else
		{
			nextButton.setVisibility(View.VISIBLE);
		}
		if(offset==0)
		{
			previousButton.setVisibility(View.GONE);
		}
		else
		{
			previousButton.setVisibility(View.VISIBLE);
		}

		nextButton.setOnClickListener(v -> goToNext(v));
		previousButton.setOnClickListener(v -> goToPrevious(v));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@SuppressLint("UseCompatLoadingForDrawables")
	public void loadVideoThumbnail(String yturl) {
		videoId = link.replace(yturl,"");
		String thumbnailUrl = "https://img.youtube.com/vi/"+videoId+"/sddefault.jpg";
		int originalWidth = imageView.getWidth();
		int originalHeight = imageView.getHeight();

		playButton.setVisibility(View.VISIBLE);
		Glide.with(AlertActivity.this).load(thumbnailUrl).override(originalWidth,originalHeight).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(getResources().getDrawable(R.drawable.logoabc)).into(imageView);
		// Only video thumbnails open the link on tap; plain pictures get no click handler.
		imageView.setOnClickListener(view -> onImageClick(view));
	}
	public void onImageClick(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}

	private void speak(String msg, View v) {
		// toggleVoice returns the engine now in use, and it replaces the stored one so later stop
		// calls reach it.
		textToSpeech = dbHelper.toggleVoice(msg,findViewById(R.id.humanvoice));
	}
	/**
	 * Speech is halted first because openAlertAt finishes this instance.
	 */
	private void goToNext(View v) {
		if (textToSpeech != null) {
			textToSpeech.stop();
			textToSpeech.shutdown();
		}
		openAlertAt(offset + 1);
	}
	private void goToPrevious(View v) {
		if (textToSpeech != null) {
			textToSpeech.stop();
			textToSpeech.shutdown();
		}
		openAlertAt(offset - 1);
	}
	@Override
	public void onBackPressed() {
		// super finishes this activity, and goToHome then also starts the main screen when this
		// was the root of its task.
		super.onBackPressed();
		goToHome();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				goToHome();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	public void goToHome()
	{
		if (textToSpeech != null) {
			textToSpeech.stop();
			textToSpeech.shutdown();
		}
		// As the task root there is no screen behind this one, so the main screen is started
		// instead of just finishing.
		if(isTaskRoot()) {
			Intent i = new Intent(AlertActivity.this, MainActivity.class);
			startActivity(i);
			return;
		}
		finish();
	}
	/**
	 * Replaces this screen with a new instance and passes only the offset, so the new instance
	 * reads its row from the table.
	 */
	public void openAlertAt(int offset)
	{
		Intent i = new Intent(AlertActivity.this, AlertActivity.class);
		i.putExtra("offset",offset);
		startActivity(i);
		finish();
	}
	/**
	 * Sets status to 1 for the row with this _id, where saveAlert inserts 0; any exception from
	 * the update is ignored.
	 */
	public void markAsRead(Integer alertId) {
		SQLiteDatabase sqdb = dbHelper.getDatabase();
		ContentValues cv = new ContentValues();
		cv.put("status","1");
		try {
			sqdb.update("alerts", cv, "_id=" + alertId, null);
		} catch (Exception e) {
		}
	}
	public void sharenow(View v) {
		// Without write permission, a request is made and nothing is shared, so the user must tap
		// share again after granting.
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
			dbHelper.requestStoragePermission(this);
		}else
		{
			dbHelper.setPref("showad","no");
			Bitmap image = BitmapFactory.decodeResource(getResources(),R.drawable.logoabc);
			// With a link, the displayed image is shared instead of the app logo once it has loaded
			// as a bitmap.
			if(link!=null && !link.equals("") && imageView.getDrawable() instanceof BitmapDrawable)
			{
				BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
				image = drawable.getBitmap();
			}

			Intent share_intent = new Intent(Intent.ACTION_SEND);
			share_intent.setType("image/*");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			share_intent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name)+" App : "+title);
			image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

			String appLink = getString(R.string.app_name) + " App Link - \n https://play.google.com/store/apps/details?id=" + getPackageName();
			// The shared text is the title, a dotted separator line, the message, another
			// separator and the store link built from this package name.
			share_intent.putExtra(Intent.EXTRA_TEXT, title+"\n\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\n"+ message + "\n\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\n" + appLink);
			// The bitmap is written to the media store, and the returned uri is attached as the
			// shared stream. If the store refuses it, only the text is shared.
			String stored = MediaStore.Images.Media.insertImage(getContentResolver(), image, title, null);
			if (stored != null) {
				share_intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(stored));
			}
			startActivity(Intent.createChooser(share_intent, "Select"));
		}
	}
	@Override
	public void onDestroy() {
		if (textToSpeech != null) {
			textToSpeech.stop();
			textToSpeech.shutdown();
		}
		super.onDestroy();
	}
	@Override
	public void onPause() {
		if (textToSpeech != null) {
			// Shutting down on pause means speech never continues once the screen is left.
			textToSpeech.stop();
			textToSpeech.shutdown();
		}
		super.onPause();
	}
}
