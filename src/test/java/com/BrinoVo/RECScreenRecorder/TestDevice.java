/*
 * Supplies the device-side answers that tests need and puts the app's statics back to fixed
 * starting values. reset is called from setUp before each test. It clears or sets each static
 * field the service and activities use, empties FileProvider's cache, sets a compatibility
 * override and registers a media store that accepts inserts. consent builds the result intent from
 * which MediaProjectionManager takes its projection binder. serviceRunning sets the list of
 * services that ActivityManager reports.
 */
package com.BrinoVo.RECScreenRecorder;

import android.app.ActivityManager;
import android.app.Application;
import android.compat.Compatibility;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.BrinoVo.RECScreenRecorder.components.NotificationPanel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part in tests (the consent dialog's answer, the running-service list) and
 * resets the state that the app keeps in statics, which outlives a test.
 */
final class TestDevice {

    private TestDevice() {
    }

    static void reset() throws Exception {
        SystemOverlayMenuService.mediaprojection = null;
        SystemOverlayMenuService.mRecorder = null;
        SystemOverlayMenuService.mMediaProjectionManager = null;
        SystemOverlayMenuService.pendingCapture = 0;
        SystemOverlayMenuService.startcheck = false;
        // These flags are set to true, not cleared, because true is the starting value the tests
        // rely on.
        SystemOverlayMenuService.recording = true;
        Constant.recording = true;
        Main2Activity.recordingtext = null;
        Main2Activity.recordingstart = null;
        Main2Activity.recordingstop = null;
        Main2Activity.check = true;
        // Cleared so that tests read only the notification built during that test.
        NotificationPanel.notification = null;
        NotificationPanel.nManager = null;
        // FileProvider keeps path strategies per authority in a static map; clearing it stops a
        // strategy built for an earlier test's application from being reused.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // A device applies this change (a projection needs a callback) from target 34 on; the app
        // targets 25.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(
                Collections.<Long>emptySet(), Collections.singleton(269849258L)));
        // The registration makes inserts into MediaStore after a save succeed against this
        // provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreOfTheDevice());
    }

    /**
     * The device's media store, which takes the file paths (_data) that an app targeting 25
     * inserts.
     */
    static class MediaStoreOfTheDevice extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // No rows are kept, so every query returns null.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Stores nothing and hands back the URI it was given as the inserted row's URI.
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is kept, so no row is ever deleted or updated.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static Application app() {
        // The application Robolectric created for the current test.
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The result that the consent dialog returns when the user allows capture.
     */
    static Intent consent() {
        // A dynamic proxy implements IMediaProjection: isValid and canProjectVideo return true,
        // applyVirtualDisplayFlags returns the flags unchanged and getTaskId returns -1. Any other
        // method returns false if it returns boolean, and null otherwise.
        Object projection = Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isValid":
                        case "canProjectVideo":
                            return true;
                        case "applyVirtualDisplayFlags":
                            return args[0];
                        case "getTaskId":
                            return -1;
                        default:
                            return method.getReturnType() == boolean.class ? false : null;
                    }
                });
        Binder binder = new Binder();
        // With the interface attached, the binder's queryLocalInterface returns the proxy, so the
        // framework uses it directly in the same process without any transaction.
        binder.attachInterface((IMediaProjection) projection, IMediaProjection.class.getName());
        // MediaProjectionManager.getMediaProjection reads the projection binder from this extra.
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
    }

    static void serviceRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app(), SystemOverlayMenuService.class);
        ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // The service counts as running only when its ComponentName is listed; false reports an
        // empty list, so no service is running at all.
        shadowOf(manager).setServices(running ? Collections.singletonList(info)
                : Collections.<ActivityManager.RunningServiceInfo>emptyList());
    }
}
