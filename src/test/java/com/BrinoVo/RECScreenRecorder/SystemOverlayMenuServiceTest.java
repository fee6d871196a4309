/*
 * Drives SystemOverlayMenuService under Robolectric through the same paths a device uses, then
 * checks the recorder, the projection, the posted notifications and the saved files. Each test
 * starts with setUp, which clears the app's statics and reports the service as running. The test
 * then stores a capture mode under "icheck" and creates the service. The service opens
 * MainActivity, and answerConsent plays the consent dialog's answer into it. Time moves only when
 * the main looper is idled, so delayed starts are checked by idling in steps. Notification taps
 * and broadcasts go through tap and send, and each of those idles the looper so that receivers run
 * before the next assertion.
 */
package com.BrinoVo.RECScreenRecorder;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.BrinoVo.RECScreenRecorder.components.NotificationPanel;
import com.BrinoVo.RECScreenRecorder.components.ScreenRecorder;
import com.BrinoVo.RECScreenRecorder.utility.AppUtilityMethods;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording and screenshots from the service's own entry points: its start, NotificationBroadcast's
 * actions and MainActivity's consent result.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemOverlayMenuServiceTest {

    /**
     * The application's default preferences, where tests write the settings keys ("icheck",
     * "delayv", "screenstop") before the service reads them.
     */
    private SharedPreferences pref;
    /**
     * Notifications are looked up here by id after an action, for example 120 after a stop and
     * 1010 after a screenshot.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // Runs first because the service keeps its recorder, projection and flags in statics,
        // which would otherwise carry over from the previous test.
        TestDevice.reset();
        pref = PreferenceManager.getDefaultSharedPreferences(TestDevice.app());
        notifications = shadowOf((NotificationManager) TestDevice.app().getSystemService(Context.NOTIFICATION_SERVICE));
        // Some tests depend on this: aConsentIsKept... shows that a consent which arrives while
        // the service is not listed is dropped.
        TestDevice.serviceRunning(true);
    }

    @After
    public void tearDown() throws Exception {
        // The recorder runs on its own thread and can outlive the test, so it is quit and given up
        // to 5 seconds to end before the next test resets the statics.
        ScreenRecorder recorder = SystemOverlayMenuService.mRecorder;
        if (recorder != null) {
            recorder.quit();
            recorder.join(5000);
        }
    }

    private SystemOverlayMenuService startService(int pendingCapture) {
        // The value is applied before create() so that onCreate reads it; the tests use 2 to
        // record, 1 to take a screenshot and 0 to take neither after consent.
        pref.edit().putInt("icheck", pendingCapture).apply();
        return Robolectric.buildService(SystemOverlayMenuService.class).create().get();
    }

    /**
     * Opens MainActivity as the service asked and plays the consent dialog's answer.
     */
    private void answerConsent(boolean granted) {
        // The service must already have started MainActivity; its intent is replayed to build the
        // activity with the same extras.
        Intent open = shadowOf(TestDevice.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // MainActivity asks for consent with startActivityForResult; on OK the result carries the
        // projection binder, and on cancel it carries no data.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(ask, granted ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                granted ? TestDevice.consent() : null);
        // Lets the activity handle the result and post its work before its finishing state is
        // checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Clears the queue of started activities so that later checks, such as the one expecting
        // no new activity, see only new starts.
        shadowOf(TestDevice.app()).clearNextStartedActivities();
    }

    private void idle(long millis) {
        // Runs posted work whose due time falls within millis of looper time; no real time passes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private SystemOverlayMenuService recordingService() {
        SystemOverlayMenuService service = startService(2);
        answerConsent(true);
        // With no "delayv" set, one second of looper time is enough for the posted start to run.
        idle(1000);
        assertTrue(started());
        return service;
    }

    private static boolean started() {
        // A recorder counts as started only once start() has moved its thread out of NEW; creating
        // it alone is not enough.
        return SystemOverlayMenuService.mRecorder != null
                && SystemOverlayMenuService.mRecorder.getState() != Thread.State.NEW;
    }

    private static String text(RemoteViews views, int id) {
        // Inflates the RemoteViews as the status bar would, with no parent; a hidden view returns
        // null, so a hidden label is told apart from empty text.
        View view = views.apply(TestDevice.app(), null);
        TextView text = view.findViewById(id);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    /**
     * Taps a view of the notification as the status bar shows it.
     */
    private static void tap(RemoteViews views, int id) {
        // performClick fires the PendingIntent set on that view, and idling delivers the resulting
        // broadcast.
        views.apply(TestDevice.app(), null).findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void send(Intent intent) {
        TestDevice.app().sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void startingWithIcheck2PostsTheNotificationAndRecordsAfterConsent() throws Exception {
        SystemOverlayMenuService service = startService(2);
        // The notification is posted during onCreate, before any consent.
        assertNotNull(notifications.getNotification(SystemOverlayMenuService.NOTIFICATION_ID));

        answerConsent(true);
        assertNotNull(SystemOverlayMenuService.mediaprojection);
        idle(1000);

        assertTrue(started());
        File folder = AppUtilityMethods.getInstance().getFilePathOfVideo(service);
        // The video lies in the app's video folder under the name the service chose for
        // service.file.
        File video = new File(folder, service.file.getName());
        // The name must be a dash-separated timestamp of year, month, day, hour, minute and
        // second, followed by AM or PM and ".mp4".
        assertTrue(video.getName().matches("\\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-(AM|PM)\\.mp4"));
        // The file is written on the recorder's thread, so the test polls real time: 50 × 100 ms,
        // up to 5 seconds.
        for (int i = 0; i < 50 && !video.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(video.exists());
        assertEquals("Recording", text(NotificationPanel.notification.contentView, R.id.textSongName));
    }

    @Test
    public void aRecordingDelayOfFiveStartsTheRecorderFiveSecondsLater() {
        pref.edit().putInt("delayv", 5).apply();
        startService(2);
        answerConsent(true);
        // With "delayv" at 5 the start is due at 5000 ms: it has not run at 4900 ms and has run
        // after 100 ms more.
        idle(4900);
        assertFalse(started());
        idle(100);
        assertTrue(started());
    }

    @Test
    public void cancellingDuringTheRecordingDelayStartsNoRecorder() {
        pref.edit().putInt("delayv", 5).apply();
        startService(2);
        answerConsent(true);
        // The "cancel" broadcast, sent during the delay, must drop the pending start; idling
        // through the full 5000 ms shows that it never runs.
        send(new Intent("cancel"));
        idle(5000);
        assertNull(SystemOverlayMenuService.mRecorder);
    }

    @Test
    public void aRefusedConsentRecordsNothing() {
        startService(2);
        answerConsent(false);
        idle(2000);
        assertNull(SystemOverlayMenuService.mediaprojection);
        assertNull(SystemOverlayMenuService.mRecorder);
    }

    @Test
    public void aConsentIsKeptOnlyWhileTheServiceRunsAndTheAskingScreenCloses() {
        startService(2);
        // The service stops being listed after it asked for consent, so the granted answer arrives
        // while the service looks gone.
        TestDevice.serviceRunning(false);
        Intent open = shadowOf(TestDevice.app()).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, TestDevice.consent());
        idle(2000);
        assertNull(SystemOverlayMenuService.mediaprojection);
        assertNull(SystemOverlayMenuService.mRecorder);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theNotificationsStopEndsTheRecordingAndPostsVideoRecorded() throws Exception {
        recordingService();
        ScreenRecorder recorder = SystemOverlayMenuService.mRecorder;

        // Stop is on the collapsed view (contentView); Record is checked on the expanded one
        // (bigContentView).
        tap(NotificationPanel.notification.contentView, R.id.stop);

        // The reference is cleared during the broadcast, but the thread ends later, so the test
        // joins it.
        assertNull(SystemOverlayMenuService.mRecorder);
        recorder.join(5000);
        assertFalse(recorder.isAlive());
        assertEquals("Record", text(NotificationPanel.notification.bigContentView, R.id.record));
        assertEquals("Video Recorded", notifications.getNotification(120).tickerText.toString());
    }

    private static Intent key(int action, int code) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
    }

    @Test
    public void theHeadsetHookStopsTheRecordingOnKeyDownOnly() {
        recordingService();
        // Neither a key-up of the hook nor a key-down of another key may stop the recording.
        send(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        send(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertNotNull(SystemOverlayMenuService.mRecorder);

        send(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        assertNull(SystemOverlayMenuService.mRecorder);
        assertEquals("Record", text(NotificationPanel.notification.bigContentView, R.id.record));
    }

    @Test
    public void theScreenGoingOffStopsTheRecordingOnlyWhenScreenstopIsSet() {
        recordingService();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNotNull(SystemOverlayMenuService.mRecorder);
        // With "screenstop" unset, the screen-off left the first recording running, so it is
        // stopped by hand before a second recording starts with the setting on.
        SystemOverlayMenuService.mRecorder.quit();
        SystemOverlayMenuService.mRecorder = null;

        pref.edit().putInt("screenstop", 1).apply();
        // The same pair of broadcasts, NOTIFY_PLAY and then the record action, starts a new
        // recording in the later test as well.
        send(new Intent(SystemOverlayMenuService.NOTIFY_PLAY));
        send(new Intent("com.BrinoVo.RECScreenRecorder.record"));
        idle(1000);
        assertTrue(started());

        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(SystemOverlayMenuService.mRecorder);
        // Stopping on screen-off posts a separate notification under id 110.
        assertNotNull(notifications.getNotification(110));
    }

    @Test
    public void theNotificationsRecordAsksForConsentOnlyWithoutAProjection() {
        startService(0);
        // With "icheck" 0, consent leaves a projection behind but starts no recorder.
        answerConsent(true);
        assertNull(SystemOverlayMenuService.mRecorder);
        send(new Intent("com.BrinoVo.RECScreenRecorder.record"));
        // Because a projection is already held, the record action opens no activity and records at
        // once.
        assertNull(shadowOf(TestDevice.app()).getNextStartedActivity());
        idle(1000);
        assertTrue(started());

        send(new Intent(SystemOverlayMenuService.NOTIFY_PLAY));
        // Dropping the projection forces the record tap to ask for consent again, and
        // answerConsent checks this by expecting MainActivity.
        SystemOverlayMenuService.mediaprojection = null;
        tap(NotificationPanel.notification.bigContentView, R.id.record);
        answerConsent(true);
        idle(1000);
        assertTrue(started());
    }

    @Test
    public void theNotificationsCloseStopsRecordingAndTheService() {
        SystemOverlayMenuService service = recordingService();
        tap(NotificationPanel.notification.contentView, R.id.cross);
        assertNull(SystemOverlayMenuService.mRecorder);
        assertTrue(notifications.getAllNotifications().isEmpty());
        // The cross removes every notification and makes the service call stopSelf.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    @Config(shadows = ShadowFramePlanes.class)
    public void aScreenshotIsSavedAsJpegAfterConsent() {
        SystemOverlayMenuService service = startService(1);
        answerConsent(true);
        idle(1000);
        // Draws one red frame into the ImageReader's surface so that the reader has an image
        // available; idling runs the callback that saves it.
        Surface surface = service.mImageReader.getSurface();
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.RED);
        surface.unlockCanvasAndPost(canvas);
        shadowOf(getMainLooper()).idle();

        File photo = new File(AppUtilityMethods.getInstance().getFilePathOfPhotos(service), service.file.getName());
        assertTrue(photo.getName().endsWith(".jpg"));
        // A non-empty file shows that JPEG bytes were written, not just that a path was chosen.
        assertTrue(photo.length() > 0);
        assertEquals("Screenshot Captured", notifications.getNotification(1010).tickerText.toString());
    }
}
