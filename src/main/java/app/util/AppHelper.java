/*
 * Gathers Context-bound helpers used across the app: string preferences, text-to-speech driven by
 * a "voicestatus" preference, notification channels and pending intents, banner ads, Firebase
 * topic subscription, network and permission checks, HTML cleanup and SQLite access. getPref and
 * setPref share one private file named from app_name plus "_prefs". The voice switch and the
 * notification id counter both keep their state through those two methods. The voice methods
 * chain: toggleVoice flips the stored flag, updateVoiceButton sets the icon, and setupTextToSpeech
 * replaces the engine, whose init listener calls speakText to queue the text.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zaltedex.essay_writing.R;
import com.zaltedex.essay_writing.activity.MainActivity;
import com.zaltedex.essay_writing.alerts.AlertListActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import database.EssayDatabaseHelper;

import u3.f_2;
import u3.g_2;

import com.google.firebase.FirebaseApp;

public class AppHelper {
    public final Context context;
    public SharedPreferences prefs;
    /**
     * Engine owned by this helper; setupTextToSpeech stops and shuts down the previous one before
     * replacing it, and returns the current one to the caller.
     */
    public TextToSpeech tts;

    public AppHelper(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

    }

    /**
     * File name handed to EssayDatabaseHelper by getDatabase; changing it points every query at a
     * different database file.
     */
    public static String getDatabaseName() {
        return "essay30082023.sqlite";
    }

    /**
     * Runs from the TextToSpeech init listener. Any status except ERROR sets a Hindi locale and
     * queues the text with QUEUE_ADD, so it plays after whatever is already queued.
     */
    private void speakText(String text, int status){
       if (status != TextToSpeech.ERROR) {
            this.tts.setLanguage(new Locale("hi"));
            // Long texts are queued in chunks of 1000 characters.
            if(text != null && text.length()>1000){
                  // Slides a 1000-character window: for 2500 characters it queues 0-1000, then
                  // 1000-2000, then 2000 to the end once end (3000) passes the length, and then
                  // breaks.
                  int start=0;
                  int end=1000;
                  String textfull = text.substring(0, text.length());
                  try{
                      while(true){
                          if(end > textfull.length())
                              text = textfull.substring(start);
                          else
                              text = textfull.substring(start, end);
                          // The four-argument speak, with a Bundle and an utterance id, exists
                          // only from API 21; older devices use the three-argument form.
                          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                              tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
                          }else{
                              tts.speak(text, TextToSpeech.QUEUE_ADD, null);
                          }
                          if(end > textfull.length()) {
                              break;
                          }
                          start += 1000;
                          end  += 1000;
                      }
                  }catch(Exception e) {
                      // If chunking throws, everything from the current start is queued in one
                      // piece.
                      text = textfull.substring(start);
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                          tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
                      }else{
                          tts.speak(text, TextToSpeech.QUEUE_ADD, null);
                      }
                  }
              } else {
                  // Text of at most 1000 characters, or null, is passed straight to speak.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                      tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
                  }else{
                      tts.speak(text, TextToSpeech.QUEUE_ADD, null);
                  }
              }
          }
    }

    /**
     * Voice counts as on when the preference is empty or "1", and off for any other value, such as
     * the "0" that toggleVoiceStatus writes; the icon follows, then the engine is set up under the
     * same rule.
     */
    public TextToSpeech updateVoiceButton(String text, ImageButton voicestatusbutton){
        boolean voicestatus;
        if(getPref("voicestatus") != null && !getPref("voicestatus").equals("") && !getPref("voicestatus").equals("1"))
            voicestatus=false;
        else
            voicestatus=true;
        voicestatusbutton.setImageResource(voicestatus==true? R.drawable.human_voice:R.drawable.human_voice_mute);
        return setupTextToSpeech(text);
    }

    public TextToSpeech setupTextToSpeech(String text){
        boolean voicestatus;
        if(getPref("voicestatus") != null && !getPref("voicestatus").equals("") && !getPref("voicestatus").equals("1"))
            voicestatus=false;
        else
            voicestatus=true;
       // When voice is on a new engine is created; when off, the existing one is stopped and shut
       // down but the field still refers to it, so the returned engine may be shut down or null.
       if(voicestatus == true){
            // An earlier engine is released before it is replaced.
            if (this.tts != null) {
                this.tts.stop();
                this.tts.shutdown();
            }
            // Speaking starts only after the engine finishes initialising asynchronously and calls
            // back with its status.
            this.tts = new TextToSpeech(context, status -> speakText(text, status));
       }else{
            if (this.tts != null) {
                this.tts.stop();
                this.tts.shutdown();
            }
        }
       return this.tts;
    }

    /**
     * Formats the current time with a SimpleDateFormat pattern in English, so month and day names
     * stay English whatever the device locale; for example, "yyyy" gives a four-digit year. The
     * printed and returned strings come from the same Date.
     */
    public String formatDate(String format) {
        DateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        Date date = new Date();
        System.out.println(dateFormat.format(date));
        return dateFormat.format(date);
    }

    /**
     * Appended to topic_firebase_msg by subscribeToTopic; raising it subscribes devices to a new
     * versioned topic on their next call.
     */
    public int getTopicVersion(){
        return 3;
    }
    /**
     * Uses the same on/off rule as updateVoiceButton: on becomes "0" and off becomes "1".
     */
    public void toggleVoiceStatus(){
        boolean voicestatus;
        if(getPref("voicestatus") != null && !getPref("voicestatus").equals("") && !getPref("voicestatus").equals("1"))
            voicestatus = false;
        else
            voicestatus = true;
        if(voicestatus == true)
            setPref("voicestatus", "0");
        else
            setPref("voicestatus", "1");
    }
    public TextToSpeech toggleVoice(String text, ImageButton voicestatusbutton){
        // The flag is flipped first so that updateVoiceButton reads the new state.
        toggleVoiceStatus();
        return updateVoiceButton(text, voicestatusbutton);
    }
    public void cancelNotification(int id){
        NotificationManager notifictionManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id must match the one the notification was posted with.
        notifictionManager.cancel(id);
    }

    public void createNotificationChannel() {
        // Channels exist only from API 26, so older devices skip this; creating a channel again
        // with an existing id updates its name and description instead of duplicating it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = this.context.getString(R.string.channel_id);
            String channelName = this.context.getString(R.string.channel_name);
            String channelDescription = this.context.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(channelDescription);
            notificationManager.createNotificationChannel(channel);
            NotificationChannel noti = notificationManager.getNotificationChannel("CHANNEL_ID");
        }
    }

    public void requestStoragePermission(Activity activity){
        // Requests WRITE_EXTERNAL_STORAGE with request code 0 only when the permission is missing
        // and no rationale is due; the answer arrives in the activity's
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Nothing is done when a rationale should be shown.
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        0);
            }
        }
    }
    // Storage Permissions
    public static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so "abc" gives "YWJj"
     * followed by a newline. If getBytes throws, for example on a null value, the initial "....**"
     * string is returned.
     */
    public String encodeBase64(String value){
        String content = "....**";
        try {
            byte[] data = value.getBytes("UTF-8");
            content = Base64.encodeToString(data, Base64.DEFAULT);
        }catch (Exception e) {
        }
        return content;
    }
    public final g_2 getAdSize(Activity activity) {
        // Determine the screen width to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Truncates to density-independent pixels: 1080 px at density 2.75 is 392.7, giving 392.
        int adWidth = (int) (widthPixels / density);

        // Get the ad size for that width.
        return g_2.a(activity, adWidth);
    }
    /**
     * Sets the size from getAdSize on the view, then passes a request built by the f_2.a_2 builder
     * to ad.b.
     */
    public final void loadBannerAd(u3.h_2 ad, Activity activity) {
        // Create an ad request.
        f_2 adRequest = new f_2.a_2().c();

        // Set the ad size on the ad view.
        ad.setAdSize(getAdSize(activity));

        // Start loading the ad.
        ad.b(adRequest);


    }
    /**
     * Reads the default shared preferences, not the app_name file that getPref and setPref use, so
     * values saved with setPref are not seen here; a missing key gives false.
     */
    public boolean getBooleanPref(String key){
        return PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean(key, false);
    }
    public Intent createIntent(String type, Context context){
        Intent notificationIntent;
        // Only "currentgk" opens MainActivity, in a new task with the old one cleared; every other
        // type, including "alerts", opens AlertListActivity without flags. A null type throws
        // NullPointerException in the string switch.
        switch(type){
            case "currentgk":
                notificationIntent  = new Intent(context, MainActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                break;
            default:
                notificationIntent  = new Intent(context, AlertListActivity.class);
                break;
        }
        return notificationIntent;
    }
    /**
     * Parses comma-separated key_value pairs, so "id_7,cat_news" puts id "7" and cat "news" as
     * string extras. Only the first two underscore parts count, and a pair without an underscore
     * throws ArrayIndexOutOfBoundsException. Null or empty extras add nothing.
     */
    public void addExtras(String extras, Intent intent){
        if(extras != null && !extras.equals("")) {
            String[] stringParts = extras.split(",");
            for(String keyval : stringParts) {
                String[] keyp = keyval.split("_");
                intent.putExtra(keyp[0], keyp[1]);
            }
        }
    }
    @SuppressLint("UnspecifiedImmutableFlag")
    public PendingIntent createNotificationPendingIntent(String dataType, String extras, String openIntent, Context context) {
        setPref(dataType+"noti", "yes");
        Intent notificationIntent;
        if(!openIntent.equals("false"))
           notificationIntent  = createIntent("alerts", context);
        else
           notificationIntent  = createIntent(dataType, context);

        addExtras(extras, notificationIntent);
        // The rotating counter serves as request code, so successive pending intents differ and do
        // not replace one another while their ids stay distinct.
        int notiid = nextNotificationId("notival");
        int flag;
        // From API 31 a mutability flag is required, so FLAG_MUTABLE is used there; earlier
        // versions use FLAG_ONE_SHOT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            flag = PendingIntent.FLAG_MUTABLE;
        else
            flag = PendingIntent.FLAG_ONE_SHOT;
		
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notiid, notificationIntent, flag);
        return resultPendingIntent;
    }
    public void initMobileAds(Activity activity){
        // Passes the activity and an empty listener to MobileAds.a; showBannerAd calls this before
        // every banner.
        MobileAds.a(activity, status -> {
        });
    }
    /**
     * Each call adds another h_2 view with the given unit id to the layout before loadBannerAd
     * runs on it.
     */
    public void showBannerAd(Activity activity, FrameLayout layout, String adunit){
        initMobileAds(activity);
        // Create a new ad view.
        u3.h_2 adView = new u3.h_2(activity);
        adView.setAdUnitId(adunit);
        layout.addView(adView);
        loadBannerAd(adView, activity);
    }
    /**
     * True as soon as any network from getAllNetworkInfo is CONNECTED; false if the service or the
     * array is null.
     */
    public boolean isNetworkConnected() {
        boolean isConnected = false;
        ConnectivityManager conMgr = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();
            if (netInfo != null) {
                for (NetworkInfo ni : netInfo) {
                    if (ni.getState() == NetworkInfo.State.CONNECTED) {
                        isConnected = true;
                        break;
                    }
                }
            }
        }
        return isConnected;
    }
    // Returns the stored value and stores the next one.
    public int nextNotificationId(String notificationid) {
        int lastnotificationid=0;
        if(getPref(notificationid) != null && !getPref(notificationid).equals("")){
            lastnotificationid=Integer.parseInt(getPref(notificationid));
        }
        int nextnotificationid;
        // From an empty key the returned ids run 0, 1, and so on up to 1001, then 0 again, because
        // a stored 1001 exceeds 1000 and resets the next value. A non-numeric stored value makes
        // parseInt throw NumberFormatException.
        if(lastnotificationid > 1000)
            nextnotificationid=0;
        else
            nextnotificationid=lastnotificationid+1;
        setPref(notificationid, (nextnotificationid+""));
        return lastnotificationid;
    }

    public SQLiteDatabase getDatabase(){
        // Each call builds a new helper on the application context; the caller closes the returned
        // database, as deleteAlert does.
        EssayDatabaseHelper dbhelper=new EssayDatabaseHelper(context.getApplicationContext(), getDatabaseName());
        return dbhelper.openDatabase();
    }

    public String getPref(String key){
        // Absent keys return the empty string.
        String name = context.getResources().getString(R.string.app_name)+"_prefs";
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
    }

    public void deleteAlert(String alertid) {
        // Deletes alerts rows whose notiid equals alertid; errors from delete are swallowed, and
        // the database is closed either way.
        SQLiteDatabase db = getDatabase();
        try {
            db. delete("alerts", "notiid=?", new String[]{alertid});
        }catch(Exception e) {}
        db.close();

    }
    public String stripHtml(String str) {
        if (str != null) {
            // Complete tags become spaces, then a tag left open at a line end, then the first line
            // stretch ending in a leftover ">"; for example, "<b>Hi</b>&nbsp;there" becomes " Hi
            // there".
            String cleanString = str.replaceAll("<(.*?)>", " ");
            cleanString = cleanString.replaceAll("<(.*?)\n", " ");
            cleanString = cleanString.replaceFirst("(.*?)>", " ");
            cleanString = cleanString.replaceAll("&nbsp;", " ");
            // "&amp;" becomes a space, not "&".
            cleanString = cleanString.replaceAll("&amp;", " ");
            return cleanString;
        }
        return str;
    }

    public Spanned toSpanned(String str) {
        String html;
        Spanned result;
        // Newlines become <br> because Html.fromHtml treats raw newlines as plain whitespace; a
        // null str throws here.
        html = str.replace("\n", "<br>");
        // On API 24 and later, FROM_HTML_MODE_LEGACY keeps the same spacing as the older
        // single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }
    public boolean setPref(String key, String value){
        // apply writes to disk asynchronously but updates memory at once, so getPref sees the
        // value immediately; the result is always true.
        SharedPreferences.Editor editor = context.getSharedPreferences(this.context.getResources().getString(R.string.app_name)+"_prefs", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
        return true;
    }

    public void subscribeToTopic(Context context, String topic) {
        // FirebaseApp is initialised first so that FirebaseMessaging.getInstance has a default
        // app.
        FirebaseApp.initializeApp(context);
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
        int topicversion = getTopicVersion();
        // With version 3 the second topic is topic_firebase_msg followed by "3"; that name is
        // stored under the topic key.
        String topicall = context.getResources().getString(R.string.topic_firebase_msg)+topicversion;
        FirebaseMessaging.getInstance().subscribeToTopic(topicall);
        setPref(topic, topicall);
    }
}
