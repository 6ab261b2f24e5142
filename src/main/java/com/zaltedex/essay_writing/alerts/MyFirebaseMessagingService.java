/*
 * Handles incoming push messages. Each data field falls back to a default when absent. The alert
 * is stored in the alerts table unless savedinfo is false or the message is silent, and non-silent
 * messages post a notification. Silent messages run a task instead, where removenoti cancels the
 * notification recorded for a notiid and deletes its rows. On a new token, the token is stored as
 * uid and, when an email is saved, passed with the encoded email and topic version to
 * registerUser.
 */
package com.zaltedex.essay_writing.alerts;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import app.util.AppHelper;

import com.zaltedex.essay_writing.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.transition.Transition;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public AppHelper dbHelper;

	@Override
	public void onNewToken(String token) {
        dbHelper = new AppHelper(getApplicationContext());
        dbHelper.setPref("uid",token);
        String email = dbHelper.getPref("email");
        if(!email.equals("")) {
            String encemail = dbHelper.encodeBase64(email);
            registerUser(token, dbHelper.getTopicVersion() + "", encemail);
        }
    }

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage){
        // A message is processed only when the running package name equals the concatenated id;
        // otherwise it is dropped.
        if(getApplicationContext().getPackageName()!=null && getApplicationContext().getPackageName().equals("com.zaltedex."+"essay_writing"))
        {
            dbHelper = new AppHelper(getApplicationContext());
            // When a field is absent, strings default to empty, savedinfo defaults to empty so the
            // alert is saved, and silentinfo defaults to false so a notification is shown.
            String title=remoteMessage.getData().get("title")==null?"":remoteMessage.getData().get("title");
            String message=remoteMessage.getData().get("message")==null?"":remoteMessage.getData().get("message");
            String dated=remoteMessage.getData().get("dated")==null?dbHelper.formatDate("dd.MM.yyyy"):remoteMessage.getData().get("dated");
            String link=remoteMessage.getData().get("link")==null?"":remoteMessage.getData().get("link");
            String link_android=remoteMessage.getData().get("activity")==null?"":remoteMessage.getData().get("activity");
            String type=remoteMessage.getData().get("type")==null?"":remoteMessage.getData().get("type");
            String extras=remoteMessage.getData().get("extras")==null?"":remoteMessage.getData().get("extras");
            String info=remoteMessage.getData().get("savedinfo")==null?"empty":remoteMessage.getData().get("savedinfo");
            String silentinfo=remoteMessage.getData().get("silentinfo")==null?"false":remoteMessage.getData().get("silentinfo");
            String taskinfo=remoteMessage.getData().get("task")==null?"":remoteMessage.getData().get("task");
            String notiid=remoteMessage.getData().get("notiid")==null?"":remoteMessage.getData().get("notiid");
            String largeicon=remoteMessage.getData().get("largeicon")==null?"":remoteMessage.getData().get("largeicon");

            // The id is taken before saving, so the stored row and the posted notification share
            // it, and removenoti can later find it through notiid.
            int notiuniqueid = dbHelper.nextNotificationId("notiid");
            // For example, a message with neither savedinfo nor silentinfo is both saved and
            // notified, while savedinfo false only notifies.
            if(info!=null && !info.equals("false") && silentinfo!=null && !silentinfo.equals("true"))
            {
                saveAlert(title,message,link,dated,link_android,extras,notiid,notiuniqueid);
            }
            dbHelper.setPref("catnewdata","1");
            // silent messages carry a task instead of showing a notification
            if(silentinfo!=null && silentinfo.equals("true"))
            {
                if(taskinfo!=null && !taskinfo.equals(""))
                {
                    if(taskinfo.equals("removenoti")){
                        SQLiteDatabase sqdb = dbHelper.getDatabase();
                        // Several rows may share a notiid; the loop leaves nid at the last row's
                        // id, or 0 when no row matches.
                        Cursor cursor = sqdb.rawQuery("select notiuniqueid FROM alerts WHERE notiid=?", new String[]{notiid});
                        int nid=0;
                        cursor.moveToFirst();
                        while (cursor.isAfterLast() == false) {
                            nid = cursor.getInt(0);
                            cursor.moveToNext();
                        }
                        cursor.close();
                        dbHelper.cancelNotification(nid);
                        dbHelper.deleteAlert(notiid);
                    }else if(taskinfo.equals("logout")){
                    }
                }
            }else {
                notifyWithImage(title, message, link, link_android, extras, info, notiuniqueid, largeicon);
            }

        }
	}
	/**
	 * Inserts a row with status 0, which AlertActivity sets to 1 when it is opened; if the insert
	 * throws, the error is discarded and nothing is stored.
	 */
	public void saveAlert(String title,String message,String link,String dated,String link_android,String extras,String notiid,int notiuniqueid){
        SQLiteDatabase sqdb = dbHelper.getDatabase();
        ContentValues values=new ContentValues();
        values.put("title", title);
        values.put("message", message);
        values.put("link", link);
        values.put("dated", dated);
        values.put("status", "0");
        values.put("activity", link_android);
        values.put("extras", extras);
        values.put("notiid", notiid);
        values.put("notiuniqueid", notiuniqueid);
        try {
            sqdb.insert("alerts", null, values);
        }catch(Exception e){

        }
    }
    public final void notifyWithImage(final String title,final String message,String link, final String link_android,String extras,String info,final int notiuniqueid,final String largeicon) {
        final String channelid = this.getString(R.string.channel_id);
        // The default notification tone is used only when the notisound preference is true;
        // otherwise null is passed to the builder.
        final Uri notiSound = dbHelper.getBooleanPref("notisound")? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION):null;
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // With a link, the notification is posted from the image load callbacks, without a
        // picture when the load fails. The try covers only errors thrown while starting the load.
        if(!link.equals(""))
        {
            try{
                Glide.with(this)
                .asBitmap()
                .load(link)
                .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // The pending intent is built inside whichever callback fires, so each
                            // path creates its own.
                            sendNotification(notificationManager, channelid, title, message, resource, notiSound, dbHelper.createNotificationPendingIntent(link_android,extras,info,getApplicationContext()), notiuniqueid, largeicon);
                        }
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            sendNotification(notificationManager, channelid, title, message, null, notiSound, dbHelper.createNotificationPendingIntent(link_android,extras,info,getApplicationContext()), notiuniqueid, largeicon);
                        }
                    });
            }catch(Exception e){
                Log.d("MIK e",e.getMessage()+"..");
            }
        }else{
            sendNotification(notificationManager, channelid, title, message, null, notiSound, dbHelper.createNotificationPendingIntent(link_android,extras,info,getApplicationContext()), notiuniqueid, largeicon);
        }

    }
    /**
     * Builds an auto-cancelling notification. A bitmap becomes both the large icon and the big
     * picture, and bigLargeIcon(null) hides the large icon when the notification is expanded.
     * Without a bitmap, the message is shown as expandable big text.
     */
    public void sendNotification(NotificationManagerCompat notificationManager,String channelid,String title,String message,Bitmap theBitmap,Uri notiSound,PendingIntent pendingIntent,Integer notiuniqueid,String largeicon){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelid)
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentTitle(dbHelper.toSpanned(title))
                .setContentText(dbHelper.toSpanned(message))
                .setAutoCancel(true);
        if (theBitmap != null) {
            builder.setLargeIcon(theBitmap)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(theBitmap).bigLargeIcon(null));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(dbHelper.toSpanned(message)));
        }

        builder.setSound(notiSound);
        builder.setContentIntent(pendingIntent);
        // When POST_NOTIFICATIONS is not granted, nothing is posted, though a saved alert still
        // stays in the table.
        if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Posting under the stored id lets a later removenoti message cancel exactly this
        // notification.
        notificationManager.notify(notiuniqueid, builder.build());
    }

    public final void registerUser(String uid,String tpc,String user) {
    }
}
