/*
 * Receives push callbacks from the GCM library and turns each incoming message into a status-bar
 * notification that opens MainActivity when tapped. The constructor gives the base service the
 * sender id from AppConfig, and onRegistered passes each new registration id to the AppConfig
 * singleton. onMessage reads the "title" and "message" extras on a new thread and hands them to
 * setNotification. setNotification picks its builder by API level: the platform
 * Notification.Builder with big-text style on Lollipop and later, or NotificationCompat.Builder
 * with an accent colour and the default notification sound below that.
 */
package com.norvobex.GCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;
import com.norvobex.App.AppConfig;
import com.norvobex.MainActivity;
import com.norvobex.R;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "===GCMIntentService===";

    public GCMIntentService() {
        // The GCM base service is built with the project's sender id, read from AppConfig.
        super(AppConfig.GCM_SENDER_ID);
    }
    @Override
    protected void onRegistered(Context arg0, String regId) {
        Log.e(TAG, "Device registered");
        AppConfig.getInstance().registerGCMToken(regId);
    }

    @Override
    protected void onUnregistered(Context arg0, String regId) {
        Log.e(TAG, "unregistered");
    }

    @Override
    protected void onMessage(Context context, final Intent intent) {
        // The work runs on its own thread. Looper.prepare gives that thread a Looper, so code on
        // it that creates a Handler does not fail. Looper.loop is never called, so the thread ends
        // once setNotification returns.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                // The "type" extra is only logged and does not choose what is shown.
                String typeString = intent.getStringExtra("type");
                Log.e(TAG, "" + typeString);
                String title = intent.getStringExtra("title");
                String message = intent.getStringExtra("message");
                Log.e("GCM_RECEIVED", "title = " + title + " message = " + message);

                // A missing extra reaches setNotification as null; it is not replaced with a
                // default.
                setNotification(title, message);

            }
        });
        t.start();
    }

    @Override
    protected void onError(Context arg0, String errorId) {
        Log.e(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }

    public void setNotification(String title, String desc) {
        // The timestamp is used only by the pre-Lollipop builder's setWhen.
        long when = System.currentTimeMillis();
        boolean islollypop = false;
        int iconId;
        // The single API-level check decides both the icon lookup and which builder branch runs
        // below.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            islollypop = true;
        }
        if (islollypop) {
            // getIdentifier resolves the drawable by its fully qualified name at runtime and
            // returns 0 when no such resource exists.
            iconId = getResources().getIdentifier("com.max.norvobex:drawable/ic_stat_final_logo", null, null);
        } else {
            iconId = R.drawable.ic_launcher;
        }
        // The colour is applied only through setColor in the compat branch.
        int colorIcon = getApplicationContext().getResources().getColor(R.color.themeRed);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the PendingIntent built for the previous
        // message and creates a new one. Only the newest notification's tap intent stays valid.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Each branch posts under a fixed id: 0 on Lollipop and later, 1 below. A new message
        // therefore replaces the earlier notification instead of stacking up beside it.
        int mNotificationId = 1;
        Context mContext = getApplicationContext();
        if (islollypop) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_launcher);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(this);
            builder.setContentTitle(title)
                    .setContentText(desc)
                    .setSmallIcon(R.drawable.ic_stat_final_logo)
                    .setAutoCancel(true)
                    .setLargeIcon(bm)
                    .setTicker("Norvobex")
                    .setContentIntent(pIntent)
                    .setPriority(Notification.PRIORITY_HIGH);
            // Wrapping the builder in BigTextStyle shows the whole desc when the notification is
            // expanded. The collapsed view shows the content text set above.
            Notification notification = new Notification.BigTextStyle(builder)
                    .bigText(desc).build();
            notificationManager.notify(0, notification);
        } else {
            // setTicker is called twice, and the later "Norvobex" value wins over the title.
            // setSmallIcon is also set twice with the same id.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    mContext)
                    .setSmallIcon(iconId)
                    .setTicker(title)
                    .setWhen(when)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(desc)
                    .setColor(colorIcon)
                    .setTicker("Norvobex")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(desc))
                    .setContentIntent(pIntent)
                    .setSound(
                            RingtoneManager
                            .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setSmallIcon(iconId)
                    .setLargeIcon(
                            BitmapFactory.decodeResource(
                                    mContext.getResources(),
                                    R.mipmap.ic_launcher));
            Notification mNotification = mBuilder.build();
            NotificationManager mNotificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting with the same id as an earlier notification updates it in place.
            mNotificationManager.notify(mNotificationId, mNotification);
        }
    }

    /**
     * Chooses a layout from which strings are present. When both title and desc exist, it uses the
     * two-text layout. When only one exists, it uses the single-text layout and puts that string
     * into titleTxt.
     */
    private RemoteViews getComplexNotificationView(String title, String desc) {
        Context mContext = getApplicationContext();
        RemoteViews notificationView = null;
        if (title != null && desc != null) {
            notificationView = new RemoteViews(mContext.getPackageName(),
                    R.layout.notification_layout);
            notificationView.setTextViewText(R.id.titleTxt, title);
            notificationView.setTextViewText(R.id.descTxt, desc);
        } else if (title == null && desc != null) {
            notificationView = new RemoteViews(mContext.getPackageName(),
                    R.layout.notification_singletxt_layout);
            notificationView.setTextViewText(R.id.titleTxt, desc);
        } else if (title != null && desc == null) {
            notificationView = new RemoteViews(mContext.getPackageName(),
                    R.layout.notification_singletxt_layout);
            notificationView.setTextViewText(R.id.titleTxt, title);
        }

        // The logo is set after the branch, so it applies to whichever layout was inflated.
        notificationView.setImageViewResource(
                R.id.logo,
                R.drawable.ic_launcher);

        return notificationView;
    }

    private int getNotificationIcon() {
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_launcher : R.drawable.ic_launcher;
    }
}
