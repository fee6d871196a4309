/*
 * Runs screen recording and single-frame screenshots from a background service, using a
 * MediaProjection that nothing in this class creates; while `mediaprojection` is null it keeps
 * opening MainActivity instead. onCreate reads the capture settings from default shared
 * preferences, registers the broadcast receivers and posts the notification panel in its idle
 * state. Broadcasts such as "notificationrecord", "notificationStart" and "cancel" start or end
 * captures. Recording and screenshots both write to a timestamped file kept in the shared `file`
 * field, then add it to MediaStore and post a tap-to-preview notification through
 * showNotification. The public static flags (`mRecorder`, `recording`, `pendingCapture`,
 * `startcheck`) hold the capture state across calls, and the status views on Main2Activity are
 * updated directly when they exist.
 */
package com.BrinoVo.RECScreenRecorder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.RemoteControlClient;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.BrinoVo.RECScreenRecorder.components.NotificationPanel;
import com.BrinoVo.RECScreenRecorder.components.ScreenRecorder;
import com.BrinoVo.RECScreenRecorder.utility.AppUtilityMethods;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SystemOverlayMenuService extends Service {
    /**
     * Queued capture kind while waiting for a projection: 1 queues a screenshot and 2 queues a
     * recording, matching the "ScreenShot" and "Recording" actions chosen in onCreate; 0 means
     * nothing is queued. Restored from the "icheck" preference.
     */
    public static int pendingCapture = 0;
    /**
     * Cleared when a screenshot is scheduled and set back to true only after the JPEG stream has
     * been flushed and closed.
     */
    public static boolean clickcheck = true;
    /**
     * Mirrors Constant.recording: set true when the recorder actually starts (after any delay) and
     * false when it is quit on screen-off or in onClickEvent.
     */
    public static boolean recording = true;
    /**
     * Non-null from the moment recording() builds a recorder, even while a delayed start is still
     * pending; the receivers treat null as "no capture running".
     */
    public static ScreenRecorder mRecorder;
    /**
     * Set to true while a capture is queued behind the projection request, and back to false once
     * a start or cancel broadcast is handled.
     */
    public static boolean startcheck = false;
    /**
     * Gates the ImageReader listener so that only the first frame after takescreenshot is saved;
     * later frames arriving before teardown are ignored.
     */
    public static boolean awaitingFrame = true;
    public static MediaProjectionManager mMediaProjectionManager;
    /**
     * Cached result of the static check with the same name, filled in onCreate on Lollipop and
     * above.
     */
    private static boolean currentVersionSupportLockScreenControls = false;
    /**
     * Returned from every bind so a client can reach this service instance through
     * KillBinder.service.
     */
    private final IBinder mBinder = new KillBinder(this);
    public static int NOTIFICATION_ID = 111;
    public static final String NOTIFY_PLAY ="com.BrinoVo.RECScreenRecorder.play";
    public static final String NOTIFY_PAUSE = "com.BrinoVo.RECScreenRecorder.pause";
    /**
     * Flags for the screenshot virtual display: it shows only its own content and is created as a
     * public display.
     */
    private static final int VIRTUAL_DISPLAY_FLAGS = DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;
    /**
     * Stored in megabits per second; recording() multiplies it by 1,000,000, so the default 10
     * becomes 10,000,000 bits per second.
     */
    static int bitrate;
    static int orientation;
    /**
     * Index into the fixed output sizes in recording(): 0 is 1920x1080, 1 is 1280x720, 2 is
     * 720x480 and any other value is 640x360.
     */
    static int resolution;
    /**
     * Seconds to wait before the recorder starts; 0 starts it immediately.
     */
    static int delayv;
    public static MediaProjection mediaprojection;
    /*Notification item*/
    RemoteViews remoteViews;
    /**
     * Carries a reference to the owning service so that a bound caller can reach it through the
     * IBinder.
     */
    public class KillBinder extends Binder {
        public final Service service;

        public KillBinder(Service service) {
            this.service = service;
        }
    }
    /**
     * Handles the "alpha" broadcast by posting a preview notification with id 120 for whatever
     * file was last written by a recording or a screenshot.
     */
    private final BroadcastReceiver videoRecorded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showNotification(file,"Video Recorded","Video Recorded- Click to preview","video/mp4",120);

        }
    };
    /**
     * Registered only on demand, for either "ScreenShot" or "Recording", while a capture waits for
     * a projection. It unregisters itself once a capture has started, so it fires once. While the
     * projection is still null it reopens MainActivity and stays registered.
     */
    private final BroadcastReceiver screenshotstart = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            startcheck = false;
            pendingCapture = 0;
            // A broadcast is ignored while a recorder already exists, so a second start cannot
            // replace a running session.
            if (SystemOverlayMenuService.mRecorder == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mediaprojection == null){

                        openMainActivity();
                    }else{
                        // Preferences are reloaded here so that settings changed in the activity
                        // apply to this capture.
                        setValue();
                        if(action.equals("ScreenShot")){
                            takescreenshot();
                            unregisterReceiver(screenshotstart);
                        }else if(action.equals("Recording")){
                            recording();
                            unregisterReceiver(screenshotstart);
                        }
                    }
                }else{
                    // The dialog gets a system alert window type because a service has no activity
                    // window to attach it to.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SystemOverlayMenuService.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    builder.setTitle("Oops!")
                            .setMessage("The Current version of our app screen recording functionality, supports only android version of Lollipop and above." +
                                    "To get the recording screen functionality on your device, you have to upgrade your current OS version to lollipop " +
                                    "and above.Sorry for inconvenience, but you can use our more features.Thank you")

                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert);
                    AlertDialog dialog = builder.create();
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    dialog.show();
                }
            }

        }
    };

    /**
     * Handles "notificationrecord" from the panel's record button. It follows the same rules as
     * the queued receiver but always records and stays registered for the service's lifetime.
     */
    private final BroadcastReceiver record = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startcheck = false;
            pendingCapture = 0;
            if (SystemOverlayMenuService.mRecorder == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mediaprojection == null){

                        openMainActivity();
                    }else{
                        setValue();
                        recording();
                    }
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(SystemOverlayMenuService.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    builder.setTitle("Oops!")
                            .setMessage("The Current version of our app screen recording functionality, supports only android version of Lollipop and above." +
                                    "To get the recording screen functionality on your device, you have to upgrade your current OS version to lollipop " +
                                    "and above.Sorry for inconvenience, but you can use our more features.Thank you")

                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert);
                    AlertDialog dialog = builder.create();
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    dialog.show();
                }
            }

        }
    };

    /**
     * Queues a recording (pendingCapture 2) and listens for "Recording". It then opens
     * MainActivity so a projection can be obtained, and recording begins only when that broadcast
     * arrives.
     */
    private final BroadcastReceiver notificationStart = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startcheck = true;
            pendingCapture = 2;
            registerReceiver(screenshotstart, new IntentFilter("Recording"));
            openMainActivity();
        }
    };
    /**
     * Handles "cancel" by finishing any running recording's notifications, clearing the static
     * capture references and stopping the service; onDestroy then does the remaining teardown.
     */
    private final BroadcastReceiver cancel = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startcheck = false;
            pendingCapture = 0;
            if(mRecorder != null) {
                // Only when a recorder exists and the flag says it is running are the "Video
                // Recorded" notification (id 130) and the idle panel posted.
                if (recording) {
                    Constant.playcontrol();
                    showNotification(file, "Video Recorded", "Video Recorded- Click to preview", "video/mp4", 130);
                    remoteViews.setTextViewText(R.id.textSongName,"Stop");
                    remoteViews.setViewVisibility(R.id.record, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.stop, View.GONE);
                    NotificationPanel.notification.bigContentView = remoteViews;
                    NotificationPanel.nManager.notify(NOTIFICATION_ID, NotificationPanel.notification);
                }
            }
            // The flag is set just before it is tested, so the teardown block below runs on every
            // cancel broadcast.
            serviceWillBeDismissed = true;
            if(serviceWillBeDismissed){
                // Removes every notification this app posted, including the panel and any preview
                // notifications.
                mNM.cancelAll();
                if (mRecorder != null) {
                    mRecorder = null;
                }
                if (SystemOverlayMenuService.mMediaProjectionManager != null) {
                    SystemOverlayMenuService.mMediaProjectionManager = null;
                }
                serviceWillBeDismissed = false;
                // Written as true here and again in onDestroy, so the preference holds true after
                // any shutdown through cancel.
                editor.putBoolean("firstime", true).apply();
                stopSelf();
            }
        }
    };
    /**
     * Created in onCreate on the service's main thread; delayed recording starts and the
     * one-second screenshot delay are posted to it.
     */
    Handler handler;
    WindowManager.LayoutParams params;
    private WindowManager mWindowManager;
    /**
     * Full display size from Display.getSize, stored statically alongside the metrics-based sizes
     * below.
     */
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Gate for the teardown inside the cancel receiver; reset to false after each use.
     */
    private boolean serviceWillBeDismissed;
    /**
     * displayWidth/displayHeight keep the real screen size for screenshots, while width/height are
     * overwritten by the resolution choice in recording(). noticheck 0 enables panel updates and
     * screencheck 1 enables stop-on-screen-off.
     */
    int displayHeight,displayWidth,height,width,navh,mScreenDensity,framerate,noticheck,screencheck;
    NotificationPanel nPanel;
    /**
     * Most recent output file, shared by recording and screenshots. Later MediaStore inserts and
     * notifications use whichever was written last.
     */
    File file;
    /**
     * Recreated for every screenshot and closed after its first frame is handled.
     */
    ImageReader mImageReader;
    /**
     * Screen on/off receiver, registered only when screencheck is 1. It is kept so it can be
     * unregistered before being replaced and on destroy.
     */
    BroadcastReceiver screenoff;

    /**
     * Default shared preferences for the capture settings; `editor` writes back through the same
     * store.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    public SystemOverlayMenuService() {
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent itself
     * is not read.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {

        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        remoteViews = new RemoteViews(getPackageName(), R.layout.notification);
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels any panel left by an earlier instance before the new one is posted below.
        mNM.cancel(NOTIFICATION_ID);

        serviceWillBeDismissed = false;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = mWindowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screenWidth = size.x;
        screenHeight = size.y;
        pref = PreferenceManager.getDefaultSharedPreferences(SystemOverlayMenuService.this);
        editor = pref.edit();
        // Each of these four receivers is unregistered unconditionally in onDestroy.
        registerReceiver(videoRecorded, new IntentFilter("alpha"));
        registerReceiver(record, new IntentFilter("notificationrecord"));
        registerReceiver(notificationStart, new IntentFilter("notificationStart"));
        registerReceiver(cancel, new IntentFilter("cancel"));



        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        // Both pairs start at the physical pixel size; only width/height are later replaced by the
        // chosen output resolution.
        width = displayWidth = metrics.widthPixels;
        height = displayHeight = metrics.heightPixels;

        mScreenDensity = metrics.densityDpi;
        handler = new Handler();

        // Defaults used when no value is stored: 10 Mbps bitrate and 50 frames per second.
        bitrate = pref.getInt("bitrate", 10);
        framerate = pref.getInt("frame", 50);
        orientation = pref.getInt("orientation", 0);
        resolution = pref.getInt("resolution", 0);
        delayv = pref.getInt("delayv", 0);
        noticheck = pref.getInt("notification", 0);
        screencheck = pref.getInt("screenstop", 0);
        // A queued capture kind survives a restart through the "icheck" preference; a value of 1
        // or 2 re-registers the queued receiver below.
        pendingCapture = pref.getInt("icheck", 0);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Replaces the plain layout created at the start of onCreate with the one returned by
            // NotificationPanel.actions.
            remoteViews = NotificationPanel.actions(this, new RemoteViews(getPackageName(),R.layout.notification));
            // On Lollipop and above the version check always returns true, so the remote control
            // client is always registered here.
            currentVersionSupportLockScreenControls = currentVersionSupportLockScreenControls();
            if (currentVersionSupportLockScreenControls) {
                RegisterRemoteClient();
            }

        }
        nPanel = new NotificationPanel(SystemOverlayMenuService.this);
        // Posts the panel in its idle state: label "Stop", record button shown, stop button
        // hidden.
        remoteViews.setTextViewText(R.id.textSongName,"Stop");
        remoteViews.setViewVisibility(R.id.record, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.stop, View.GONE);
        NotificationPanel.notification.bigContentView = remoteViews;
        NotificationPanel.nManager.notify(NOTIFICATION_ID, NotificationPanel.notification);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Without a projection, any queued capture is re-armed before MainActivity is opened.
            // For example, icheck 1 registers the receiver for "ScreenShot".
            if(mediaprojection == null){
                if(pendingCapture == 2 || pendingCapture == 1){
                    startcheck = true;
                    registerReceiver(screenshotstart, new IntentFilter(pendingCapture == 1 ? "ScreenShot" : "Recording"));
                }
                openMainActivity();

            }
        }

    }
    /**
     * Unregisters receivers, stops the projection and recorder, and removes the panel. The queued
     * receiver may not be registered, so the IllegalArgumentException that unregisterReceiver
     * throws in that case is caught and ignored.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(record);
        unregisterReceiver(notificationStart);
        unregisterReceiver(cancel);
        unregisterReceiver(videoRecorded);
        if (screenoff != null) unregisterReceiver(screenoff);
        try {
            unregisterReceiver(screenshotstart);
        } catch (IllegalArgumentException e) {
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editor.putBoolean("firstime", true).apply();
            if (mediaprojection != null) {
                mediaprojection.stop();
                mediaprojection = null;
            }
            if (mRecorder != null) {
                mRecorder.quit();
                mRecorder = null;
            }
            if(nPanel != null){
                nPanel.notificationCancel();
            }
        }
        super.onDestroy();
    }
    /**
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
     */
    private void openMainActivity() {
        Intent mainIntent = new Intent(SystemOverlayMenuService.this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainIntent);
    }

    /**
     * Returns true on API 14 and above, false below.
     */
    public static boolean currentVersionSupportLockScreenControls() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return true;
        }
        return false;
    }

    private ComponentName remoteComponentName;
    private RemoteControlClient remoteControlClient;

    /**
     * Builds a RemoteControlClient whose media-button PendingIntent targets the component named by
     * NotificationBroadcast, creating it only once, and enables play and pause keys. Any exception
     * is discarded, leaving the client as it was.
     */
    @SuppressLint("NewApi")
    private void RegisterRemoteClient(){
        remoteComponentName = new ComponentName(this, new NotificationBroadcast().ComponentName());
        try {
            if(remoteControlClient == null) {
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(remoteComponentName);
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
                remoteControlClient = new RemoteControlClient(mediaPendingIntent);
            }
            remoteControlClient.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                            RemoteControlClient.FLAG_KEY_MEDIA_PAUSE);
        } catch (Exception ex) {
        }

    }
    /**
     * Starts a recording if a projection exists. It picks the output size from `resolution`, names
     * a timestamped .mp4 in the app's video folder and builds the ScreenRecorder. It then starts
     * the recorder immediately or after `delayv` seconds, updating Main2Activity, the panel and
     * the optional screen-off stop.
     */
    public void recording() {
        if (mediaprojection == null){
            Log.e("@@", "media projection is null");
            return;}
        // video size


        if (resolution == 0) {
            width = 1920;
            height = 1080;
        } else if (resolution == 1) {
            width = 1280;
            height = 720;
        } else if (resolution == 2) {
            width = 720;
            height = 480;
        } else {
            width = 640;
            height = 360;
        }
        File newDir = AppUtilityMethods.getInstance().getFilePathOfVideo(SystemOverlayMenuService.this);
        // The name is "yyyy-MM-dd", a dash, a 12-hour "hh-mm-ss" time with the AM/PM marker, a dot
        // and "mp4". The dot is appended only when the formatted time does not already end with
        // one, which can happen with some locales' AM/PM markers, so the extension never follows
        // two dots.
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat time = new SimpleDateFormat("hh-mm-ss-a");
        String currentDate = date.format(new Date());
        String currenttime = time.format(new Date());
        if (!currenttime.endsWith(".")) {
            currenttime = currenttime + ".";
        }
        String fileName = currentDate + "-" + currenttime + "mp4";
        file = new File(newDir, fileName);
        // The toast is shown at once, before any start delay has elapsed.
        customToast(SystemOverlayMenuService.this,"Recording has started!",200);

        // The recorder is assigned to the static field before it starts, so the cancel path can
        // see and clear it during a delay.
        mRecorder = new ScreenRecorder(height, width, bitrate *1000000, 1, mediaprojection, file.getAbsolutePath(),framerate);
        // The delay is read again here with a default of 1, unlike the default 0 used in onCreate
        // and setValue, so with no stored value recording starts after one second.
        delayv = pref.getInt("delayv",1);
        if (delayv == 0) {
            mRecorder.start();
            // Main2Activity's status views are updated only when all three exist, and the "back"
            // broadcast is sent only in that case.
            if (Main2Activity.recordingtext != null && Main2Activity.recordingstart != null && Main2Activity.recordingstop != null) {
                Main2Activity.recordingtext.setText("Stop Recorder");
                Main2Activity.recordingstart.setVisibility(View.GONE);
                Main2Activity.recordingstop.setVisibility(View.VISIBLE);
                sendBroadcast(new Intent("back"));
            }
            Constant.recording = true;
            recording = true;
            if(noticheck == 0) {
                nPanel = new NotificationPanel(SystemOverlayMenuService.this);
                remoteViews.setTextViewText(R.id.textSongName,"Recording");
                remoteViews.setViewVisibility(R.id.record, View.GONE);
                remoteViews.setViewVisibility(R.id.stop, View.VISIBLE);
                // Only the collapsed content view is switched to the recording state here; the
                // stop paths switch the expanded view back.
                NotificationPanel.notification.contentView = remoteViews;
                NotificationPanel.nManager.notify(NOTIFICATION_ID, NotificationPanel.notification);
            }



            // With screencheck 1, turning the screen off stops and saves the recording; the
            // screen-on branch does nothing.
            if(screencheck == 1){
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

                // Any earlier screen receiver is removed first so that only one is ever
                // registered.
                if (screenoff != null) unregisterReceiver(screenoff);
                registerReceiver(screenoff = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

                            if(mRecorder  != null){
                                mRecorder.quit();
                                mRecorder = null;
                                Constant.recording = false;
                                recording = false;
                                if(Main2Activity.recordingtext != null && Main2Activity.recordingstart != null && Main2Activity.recordingstop != null ) {
                                    Main2Activity.recordingtext.setText("Start Recorder");
                                    Main2Activity.recordingstart.setVisibility(View.VISIBLE);
                                    Main2Activity.recordingstop.setVisibility(View.GONE);
                                }
                                // Registers the video in MediaStore with its path and its
                                // last-modified time in milliseconds as DATE_TAKEN.
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Video.Media.DATA, file.getPath());
                                values.put(MediaStore.Video.Media.DATE_TAKEN, file.lastModified());
                                getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                                getApplication().getContentResolver().notifyChange(Uri.parse("file://" + file.getPath()), null);

                                // This screen-off stop uses notification id 115, so it does not
                                // replace the previews posted by other paths.
                                showNotification(file,"Video Recorded","Video Recorded- Click to preview","video/mp4",115);
                                if(noticheck == 0) {
                                    remoteViews.setTextViewText(R.id.textSongName, "Stop");
                                    remoteViews.setViewVisibility(R.id.record, View.VISIBLE);
                                    remoteViews.setViewVisibility(R.id.stop, View.GONE);
                                    NotificationPanel.notification.bigContentView = remoteViews;
                                    NotificationPanel.nManager.notify(NOTIFICATION_ID, NotificationPanel.notification);
                                }
                            }
                        }else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

                        }
                    }
                }, intentFilter);
            }
        }else {

            // The countdown toast appears only for delays above 1 second, so a 1-second delay
            // starts silently.
            if(delayv > 1) {
                customToast(SystemOverlayMenuService.this, "Screen recorder will record in " + delayv + " seconds", 100);
            }
            // The delay is given in milliseconds, so a delayv of 3 waits 3000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If cancel cleared the recorder during the wait, nothing is started.
                    if (mRecorder == null) return;
                    mRecorder.start();
                    if (Main2Activity.recordingtext != null && Main2Activity.recordingstart != null && Main2Activity.recordingstop != null) {
                        Main2Activity.recordingtext.setText("Stop Recorder");
                        Main2Activity.recordingstart.setVisibility(View.GONE);
                        Main2Activity.recordingstop.setVisibility(View.VISIBLE);
                        sendBroadcast(new Intent("back"));
                    }
                    Constant.recording = true;
                    recording = true;

                    if(noticheck == 0) {
                        nPanel = new NotificationPanel(SystemOverlayMenuService.this);
                        remoteViews.setTextViewText(R.id.textSongName,"Recording");
                        remoteViews.setViewVisibility(R.id.record, View.GONE);
                        remoteViews.setViewVisibility(R.id.stop, View.VISIBLE);
                        NotificationPanel.notification.contentView = remoteViews;
                        NotificationPanel.nManager.notify(NOTIFICATION_ID, NotificationPanel.notification);
                    }
                    if(screencheck == 1){
                        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

                        if (screenoff != null) unregisterReceiver(screenoff);
                        registerReceiver(screenoff = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

                                    if(mRecorder  != null){
                                        mRecorder.quit();
                                        mRecorder= null;
                                        Constant.recording = false;
                                        recording = false;
                                        if(Main2Activity.recordingtext != null && Main2Activity.recordingstart != null && Main2Activity.recordingstop != null) {
                                            Main2Activity.recordingtext.setText("Start Recorder");
                                            Main2Activity.recordingstart.setVisibility(View.VISIBLE);
                                            Main2Activity.recordingstop.setVisibility(View.GONE);
                                        }

                                        ContentValues values = new ContentValues();
                                        values.put(MediaStore.Video.Media.DATA, file.getPath());
                                        values.put(MediaStore.Video.Media.DATE_TAKEN, file.lastModified());
                                        getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                                        getApplication().getContentResolver().notifyChange(Uri.parse("file://" + file.getPath()), null);
                                        showNotification(file,"Video Recorded","Video Recorded- Click to preview","video/*",110);
                                        if(noticheck == 0) {
                                            remoteViews.setTextViewText(R.id.textSongName,"Stop");
                                            remoteViews.setViewVisibility(R.id.record, View.VISIBLE);
                                            remoteViews.setViewVisibility(R.id.stop, View.GONE);
                                            NotificationPanel.notification.bigContentView = remoteViews;
                                            NotificationPanel.nManager.notify(NOTIFICATION_ID, NotificationPanel.notification);
                                        }
                                    }
                                }else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

                                }
                            }
                        }, intentFilter);
                    }



                }
            }, 1000 * delayv);
        }
    }
    /**
     * Takes one screenshot one second after the call. It creates a virtual display at the real
     * screen size that mirrors into an ImageReader, saves the first frame as a JPEG in the app's
     * photo folder, then closes the reader and releases the display.
     */
    public void takescreenshot() {
        /*Screenshot*/
        clickcheck = false;

        // Re-armed before each capture so that the new reader's first frame is accepted.
        awaitingFrame = true;
        handler.postDelayed(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void run() {
                // create bitmap screen capture

                File newDir1 = AppUtilityMethods.getInstance().getFilePathOfPhotos(SystemOverlayMenuService.this);
                SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
                String currentDate = date.format(new Date());
                SimpleDateFormat time = new SimpleDateFormat("hh-mm-ss-a");
                String currenttime = time.format(new Date());

                if (!currenttime.endsWith(".")) {
                    currenttime = currenttime + ".";
                }
                String fileName = currentDate + "-" + currenttime + "jpg";
                file = new File(newDir1, fileName);

                // RGBA_8888 frames at the physical size, with at most two images held by the
                // reader at once.
                mImageReader = ImageReader.newInstance(displayWidth, displayHeight, PixelFormat.RGBA_8888, 2);
                // A null handler for the display callback and for the listener below means the
                // events arrive on this runnable's thread, which is the main handler's thread.
                final VirtualDisplay display = mediaprojection.createVirtualDisplay("screen-mirror",
                        displayWidth, displayHeight, mScreenDensity, VIRTUAL_DISPLAY_FLAGS,
                        mImageReader.getSurface(), null, null);

                mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                    @Override
                    public void onImageAvailable(ImageReader reader) {
                        // The flag is cleared first, so frames arriving while this one is written
                        // are dropped.
                        if(awaitingFrame){
                            awaitingFrame = false;
                            FileOutputStream fos = null;
                            Bitmap bitmap = null;
                            Image image = null;
                            try {

                                image = mImageReader.acquireLatestImage();
                                Image.Plane[] planes = image.getPlanes();
                                ByteBuffer buffer = planes[0].getBuffer();
                                int pixelStride = planes[0].getPixelStride();
                                int rowStride = planes[0].getRowStride();
                                // Extra bytes per row beyond the visible pixels. For example, with
                                // width 1080, pixelStride 4 and rowStride 4352, the padding is
                                // 4352 - 4320 = 32 bytes, or 8 pixels. The bitmap is made 1088
                                // wide to match the buffer and then cropped back to 1080.
                                int rowPadding = rowStride - pixelStride * displayWidth;
                                // create bitmap
                                bitmap = Bitmap.createBitmap(displayWidth + rowPadding / pixelStride, displayHeight, Bitmap.Config.ARGB_8888);
                                // The padded width makes the bitmap size match the buffer's layout
                                // row by row.
                                bitmap.copyPixelsFromBuffer(buffer);
                                if (rowPadding / pixelStride > 0) {
                                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, displayWidth, displayHeight);
                                }


                                // write bitmap to a file

                                fos = new FileOutputStream(file);

                                // JPEG at quality 100, written straight into the output stream.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                            } catch (Exception e) {
                                e.printStackTrace();

                            } finally {
                                // The image is closed whether or not the save succeeded, returning
                                // its buffer to the reader.
                                if (image != null) {

                                    image.close();

                                }

                                // The MediaStore insert, toast and notification happen only if the
                                // stream was opened. If an exception came earlier, clickcheck
                                // stays false.
                                if (fos != null) {

                                    try {
                                        fos.flush();
                                        fos.close();
                                        ContentValues values = new ContentValues();
                                        values.put(MediaStore.Images.Media.DATA, file.getPath());
                                        values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
                                        getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                        getApplication().getContentResolver().notifyChange(Uri.parse("file://" + file.getPath()), null);
                                        clickcheck = true;
                                        customToast(SystemOverlayMenuService.this,"Screen Shot has captured!",500);

                                        showNotification(file,"Screenshot Captured","Screenshot captured- Click to preview","image/*",1010);



                                    } catch (IOException ioe) {
                                        ioe.printStackTrace();

                                    }

                                }

                                if (bitmap != null) {
                                    bitmap.recycle();
                                }
                                // Each screenshot gets its own reader and display, and they are
                                // torn down after the first frame whatever the outcome.
                                mImageReader.close();
                                display.release();


                            }
                        }

                    }
                }, null);
            }
        }, 1000);

    }
    /**
     * Shows a centred toast with the custom layout. The same `time` value is passed to setDuration
     * and used as the millisecond delay after which the inflated view is hidden; for example, 200
     * hides the text after 200 ms.
     */
    public void customToast(Context context,String message,int time){
        final Toast toast = new Toast(context);
        toast.setDuration(time);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_layout, null);
        final TextView text = view.findViewById(R.id.text);

        text.setText(message);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        view.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }, time);


    }
    /**
     * Stops a running recording and adds its file to MediaStore, then returns the panel to its
     * idle state when noticheck is 0. Below Lollipop it shows the unsupported-version dialog
     * instead.
     */
    public void onClickEvent(){

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if(mRecorder != null){
                        mRecorder.quit();
                        mRecorder = null;
                        Constant.recording = false;
                        recording = false;
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Video.Media.DATA, file.getPath());
                        values.put(MediaStore.Video.Media.DATE_TAKEN, file.lastModified());
                        getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        getApplication().getContentResolver().notifyChange(Uri.parse("file://" + file.getPath()),null);
                        if(noticheck == 0) {
                            remoteViews.setTextViewText(R.id.textSongName,"Stop");
                            remoteViews.setViewVisibility(R.id.record, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.stop, View.GONE);
                            NotificationPanel.notification.bigContentView = remoteViews;
                            NotificationPanel.nManager.notify(NOTIFICATION_ID, NotificationPanel.notification);
                        }

                    }

                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(SystemOverlayMenuService.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    builder.setTitle("Oops!")
                            .setMessage("The Current version of our app Screen recording functionality, supports only android version of Lollipop and above." +
                                    "To get the recording screen functionality on your device, you have to upgrade your current OS version to lollipop " +
                                    "and above.Sorry for inconvenience, but you can use our more features.Thank you")

                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert);
                    AlertDialog dialog = builder.create();
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    dialog.show();
                }
    }
    /**
     * Reloads the capture settings (framerate is not reloaded and keeps the value from onCreate).
     * When no recorder exists and both recording flags are false, it inserts the last written
     * file, if any, into MediaStore's image table.
     */
    public void setValue(){
        bitrate = pref.getInt("bitrate", 10);
        orientation = pref.getInt("orientation", 0);
        resolution = pref.getInt("resolution", 0);
        delayv = pref.getInt("delayv", 0);
        noticheck = pref.getInt("notification", 0);
        screencheck = pref.getInt("screenstop", 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mRecorder != null) {

            }else {
                if(Constant.recording == false  && recording == false) {
                    if(file != null) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, file.getPath());
                        values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
                        getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        getApplication().getContentResolver().notifyChange(Uri.parse("file://" + file.getPath()), null);
                    }
                }

            }
        }
    }
    /**
     * Starts Main2Activity in a new task, as required when starting from a service context.
     */
    private void startMainActivity(){
        Intent intent = new Intent(this,Main2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    /**
     * Set in onCreate; the cancel receiver uses it to remove all of this app's notifications.
     */
    private NotificationManager mNM;
    private void showNotification(@NonNull File file,String savedtext,String datatext,String type,int id) {
        Uri uri;
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(SystemOverlayMenuService.this,
                    getApplicationContext().getPackageName() +
                            ".myfileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri,type);
        NotificationCompat.Builder mNotification = new NotificationCompat.Builder(this);
        mNotification.setContentTitle(getString(R.string.app_name))
                .setContentText(datatext)
                .setTicker(savedtext)
                .setSmallIcon(R.mipmap.icon1)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A call with an id already in use replaces that notification, so each distinct id keeps
        // its own preview.
        manager.notify(id, mNotification.build());

    }
}
