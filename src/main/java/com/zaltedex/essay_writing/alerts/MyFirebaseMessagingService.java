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
import com.google.firebase.messaging.d_2;

import x.n1_2;

import x2.c_2;

import y.a_2;

import y2.b_2;

/**
 * Receives data messages, stores them in the alerts table, and either posts a notification or runs
 * a silent task.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public AppHelper dbHelper;

	@Override
	public void q(String token) {
        dbHelper = new AppHelper(getApplicationContext());
        dbHelper.setPref("uid",token);
        String email = dbHelper.getPref("email");
        if(!email.equals("")) {
            String encemail = dbHelper.encodeBase64(email);
            registerUser(token, dbHelper.getTopicVersion() + "", encemail);
        }
    }

	@Override
	public void o(d_2 remoteMessage){
        // Messages are handled only when running under this package name.
        if(getApplicationContext().getPackageName()!=null && getApplicationContext().getPackageName().equals("com.zaltedex."+"essay_writing"))
        {
            dbHelper = new AppHelper(getApplicationContext());
            String title=remoteMessage.f().get("title")==null?"":remoteMessage.f().get("title");
            String message=remoteMessage.f().get("message")==null?"":remoteMessage.f().get("message");
            // A missing date falls back to the current date in dd.MM.yyyy form.
            String dated=remoteMessage.f().get("dated")==null?dbHelper.formatDate("dd.MM.yyyy"):remoteMessage.f().get("dated");
            String link=remoteMessage.f().get("link")==null?"":remoteMessage.f().get("link");
            String link_android=remoteMessage.f().get("activity")==null?"":remoteMessage.f().get("activity");
            String type=remoteMessage.f().get("type")==null?"":remoteMessage.f().get("type");
            String extras=remoteMessage.f().get("extras")==null?"":remoteMessage.f().get("extras");
            // Defaults: savedinfo is "empty" and silentinfo is "false", so a message is saved
            // unless savedinfo is "false" or the message is silent.
            String info=remoteMessage.f().get("savedinfo")==null?"empty":remoteMessage.f().get("savedinfo");
            String silentinfo=remoteMessage.f().get("silentinfo")==null?"false":remoteMessage.f().get("silentinfo");
            String taskinfo=remoteMessage.f().get("task")==null?"":remoteMessage.f().get("task");
            String notiid=remoteMessage.f().get("notiid")==null?"":remoteMessage.f().get("notiid");
            String largeicon=remoteMessage.f().get("largeicon")==null?"":remoteMessage.f().get("largeicon");

            // A new notification id is taken for every message. It is stored with the row so the
            // notification can be cancelled later.
            int notiuniqueid = dbHelper.nextNotificationId("notiid");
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
                        // All rows with this notiid are read. The loop keeps the last row's id,
                        // and if none match, nid stays 0 and notification 0 is cancelled.
                        Cursor cursor = sqdb.rawQuery("select notiuniqueid FROM alerts WHERE notiid=?", new String[]{notiid});
                        int nid=0;
                        cursor.moveToFirst();
                        while (cursor.isAfterLast() == false) {
                            nid = cursor.getInt(0);
                            cursor.moveToNext();
                        }
                        cursor.close();
                        dbHelper.cancelNotification(nid);
                        // The rows are deleted after their notification is cancelled, because the
                        // lookup above needs them.
                        dbHelper.deleteAlert(notiid);
                    }else if(taskinfo.equals("logout")){
                    }
                }
            }else {
                notifyWithImage(title, message, link, link_android, extras, info, notiuniqueid, largeicon);
            }

        }
	}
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
        final Uri notiSound = dbHelper.getBooleanPref("notisound")? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION):null;
        final n1_2 notificationManager = n1_2.b(this);
        // With a link, the notification is posted from the image load callback. The try covers
        // only errors thrown while starting the load.
        if(!link.equals(""))
        {
            try{
                com.bumptech.glide.b_2.t(this)
                .l()
                .z0(link)
                .t0(new c_2<Bitmap>() {
                        @Override
                        public void j(Drawable placeholder) {
                        }
                        @Override
                        public void c(Bitmap resource, b_2<? super Bitmap> transition) {
                            sendNotification(notificationManager, channelid, title, message, resource, notiSound, dbHelper.createNotificationPendingIntent(link_android,extras,info,getApplicationContext()), notiuniqueid, largeicon);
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
     * With a bitmap, the picture style is used; without one, the full message is used as big text.
     */
    public void sendNotification(n1_2 notificationManager,String channelid,String title,String message,Bitmap theBitmap,Uri notiSound,PendingIntent pendingIntent,Integer notiuniqueid,String largeicon){
        final n1_2 notificationManagerCompat = notificationManager;
        x.r_2.e_2 builder = new x.r_2.e_2(getApplicationContext(), channelid)
                .u(R.drawable.ic_stat_ic_notification)
                .k(dbHelper.toSpanned(title))
                .j(dbHelper.toSpanned(message))
                .f(true);
        if (theBitmap != null) {
            builder.o(theBitmap)
                    .w(new x.r_2.b_2().i(theBitmap).h(null));
        } else {
            builder.w(new x.r_2.c_2()
                    .h(dbHelper.toSpanned(message)));
        }

        builder.v(notiSound);
        builder.i(pendingIntent);
        // Without notification permission, nothing is posted, though the alert was already saved.
        if (a_2.a(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        notificationManagerCompat.d(notiuniqueid, builder.b());
    }

    public final void registerUser(String uid,String tpc,String user) {
    }
}
