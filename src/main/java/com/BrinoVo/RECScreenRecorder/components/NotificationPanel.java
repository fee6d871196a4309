package com.BrinoVo.RECScreenRecorder.components;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.BrinoVo.RECScreenRecorder.NotificationBroadcast;
import com.BrinoVo.RECScreenRecorder.R;
import com.BrinoVo.RECScreenRecorder.SystemOverlayMenuService;

/**
 * Posts the control notification. Its record, stop and close views send the actions that
 * NotificationBroadcast handles. The built notification and the manager are static, so that the
 * service and the receiver can swap its views and post it again under the same id.
 */
public class NotificationPanel {

    public static Notification notification;
    public static NotificationManager nManager;

    public NotificationPanel(Context context) {
        notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.icon1)
                .setContent(actions(context, new RemoteViews(context.getPackageName(), R.layout.notification)))
                .setOngoing(true)
                .build();
        nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.notify(SystemOverlayMenuService.NOTIFICATION_ID, notification);
    }

    /**
     * Gives the record, stop and close views of the notification layout their actions. The service
     * and the receiver post views of their own in place of these, which need them too.
     */
    public static RemoteViews actions(Context context, RemoteViews remoteViews) {
        remoteViews.setOnClickPendingIntent(R.id.record, action(context, "com.BrinoVo.RECScreenRecorder.record"));
        remoteViews.setOnClickPendingIntent(R.id.stop, action(context, SystemOverlayMenuService.NOTIFY_PLAY));
        remoteViews.setOnClickPendingIntent(R.id.cross, action(context, "com.BrinoVo.RECScreenRecorder.cross"));
        return remoteViews;
    }

    private static PendingIntent action(Context context, String action) {
        Intent intent = new Intent(action).setClass(context, NotificationBroadcast.class);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    public void notificationCancel() {
        nManager.cancel(SystemOverlayMenuService.NOTIFICATION_ID);
    }
}
