/*
 * Handles taps on the recording notification's buttons and media-button key presses. The play
 * paths, from a media key or from the notification action, stop recording through
 * Constant.playcontrol. They also reset Main2Activity's static controls to their start state when
 * those exist, and repost the expanded notification with the record button shown. The record
 * action relays a different broadcast depending on whether a screen projection has already been
 * granted, and the cross action relays a cancel request.
 */
package com.BrinoVo.RECScreenRecorder;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import com.BrinoVo.RECScreenRecorder.components.NotificationPanel;

public class NotificationBroadcast extends BroadcastReceiver {
    Context context1;
    Handler handler;
    RemoteViews remoteViews;

    @SuppressLint("NewApi")
    public void onReceive(Context context, Intent intent) {
        // Kept so that isMyServiceRunning, which reads context1, works after this call.
        context1 = context;
        handler = new Handler();

        // A fresh RemoteViews is built from the layout each time, so the expanded view holds the
        // layout defaults, the buttons' actions and only the changes made below.
        remoteViews = NotificationPanel.actions(context, new RemoteViews(context.getPackageName(), R.layout.notification));


        // Every delivered intent must carry an action, since the action is compared directly at
        // each branch.
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {

            KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Only the key-down event is handled, so one press triggers one stop rather than two.
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                switch (event.getKeyCode()) {

                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY:

                        Constant.playcontrol();

                        // These views are static and stay null until Main2Activity has created
                        // them, so they are touched only when all three exist.
                        if (Main2Activity.recordingtext != null && Main2Activity.recordingstart != null && Main2Activity.recordingstop != null) {
                            Main2Activity.recordingtext.setText("Start Recorder");
                            Main2Activity.recordingstart.setVisibility(View.VISIBLE);
                            Main2Activity.recordingstop.setVisibility(View.GONE);
                            Main2Activity.check = true;

                        }


                        remoteViews.setTextViewText(R.id.textSongName, "Stop");

                        remoteViews.setViewVisibility(R.id.record, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.stop, View.GONE);
                        // Posting with the service's notification ID replaces the existing
                        // notification instead of adding a second one.
                        NotificationPanel.notification.bigContentView = remoteViews;
                        NotificationPanel.nManager.notify(SystemOverlayMenuService.NOTIFICATION_ID, NotificationPanel.notification);


                        break;
                    default:
                        break;
                }
        } else if (intent.getAction().equals("com.BrinoVo.RECScreenRecorder.play")) {
            Constant.playcontrol();

            if (Main2Activity.recordingtext != null && Main2Activity.recordingstart != null && Main2Activity.recordingstop != null) {
                Main2Activity.recordingtext.setText("Start Recorder");
                Main2Activity.recordingstart.setVisibility(View.VISIBLE);
                Main2Activity.recordingstop.setVisibility(View.GONE);
                Main2Activity.check = true;

            }


            remoteViews.setTextViewText(R.id.textSongName, "Stop");

            remoteViews.setViewVisibility(R.id.record, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.stop, View.GONE);
            NotificationPanel.notification.bigContentView = remoteViews;
            NotificationPanel.nManager.notify(SystemOverlayMenuService.NOTIFICATION_ID, NotificationPanel.notification);


            // Only the notification-action path sends "alpha"; the media-button path does not.
            context.sendBroadcast(new Intent("alpha"));
        } else if (intent.getAction().equals("com.BrinoVo.RECScreenRecorder.record")) {

            // A null projection means permission hasn't been granted yet, so "notificationStart"
            // is sent instead of "notificationrecord".
            if (SystemOverlayMenuService.mediaprojection == null) {
                // Closing system dialogs collapses the notification shade before capture begins.
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                context.sendBroadcast(new Intent("notificationStart"));

            } else {
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                context.sendBroadcast(new Intent("notificationrecord"));
            }

        } else if (intent.getAction().equals("com.BrinoVo.RECScreenRecorder.cross")) {

            context.sendBroadcast(new Intent("cancel"));


        }


    }

    /**
     * Returns this receiver's fully qualified class name.
     */
    public String ComponentName() {
        return getClass().getName();
    }

    /**
     * Depends on context1, which only onReceive sets.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context1.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
