/*
 * Runs as a transparent activity that asks the user for screen-capture permission and hands the
 * grant to the overlay service. On Lollipop and later, onCreate stores a MediaProjectionManager in
 * the service's static field and opens the system capture dialog. onActivityResult then turns an
 * accepted result into a MediaProjection, stores it in the service and, when the service's
 * startcheck is set, broadcasts which capture to begin. The two components share state only
 * through the service's static fields.
 */
package com.BrinoVo.RECScreenRecorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;

public class MainActivity extends Activity {
    /**
     * Only results for REQUEST_CODE are handled in onActivityResult; a REQUEST_CODE_IMAGE result
     * falls through and the activity stays open.
     */
    public static final int REQUEST_CODE = 1;
    public static final int REQUEST_CODE_IMAGE = 2;

    @Override

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transparent);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // The projection API exists only from Lollipop; below it the activity just shows its
        // transparent layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            SystemOverlayMenuService.mMediaProjectionManager =
                    (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

            startActivityForResult(SystemOverlayMenuService.mMediaProjectionManager.createScreenCaptureIntent(),
                    REQUEST_CODE);
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Relies on mMediaProjectionManager already having been set by onCreate on Lollipop or later.
     */
    @SuppressLint("NewApi")
    public void startactivity() {

        Intent captureIntent = SystemOverlayMenuService.mMediaProjectionManager.createScreenCaptureIntent();
        startActivityForResult(captureIntent, REQUEST_CODE);
    }

    @SuppressLint("NewApi")
    public void startactivityimage() {

        Intent captureIntent = SystemOverlayMenuService.mMediaProjectionManager.createScreenCaptureIntent();
        startActivityForResult(captureIntent, REQUEST_CODE_IMAGE);
    }

    /**
     * Matches by class name against every running service; Integer.MAX_VALUE asks for no limit on
     * the returned list.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override

    public void onResume() {
        super.onResume();
    }



    @Override

    @SuppressLint("NewApi")

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (requestCode == REQUEST_CODE) {


            if (resultCode == RESULT_OK) {


                // If the service isn't running, the granted projection is not stored.
                if (isMyServiceRunning(SystemOverlayMenuService.class)) {


                    // The result code and intent together identify the user's grant.
                    SystemOverlayMenuService.mediaprojection = SystemOverlayMenuService.mMediaProjectionManager.getMediaProjection(resultCode, data);

                    if (SystemOverlayMenuService.startcheck) {

                        // pendingCapture 1 sends "ScreenShot" and 2 sends "Recording". Any other value
                        // sends nothing, but the projection is still kept.
                        if (SystemOverlayMenuService.pendingCapture == 1)
                            sendBroadcast(new Intent("ScreenShot"));
                        else if (SystemOverlayMenuService.pendingCapture == 2) {
                            sendBroadcast(new Intent("Recording"));
                        }
                    }

                }

                // Finishing here, whatever the service state, removes the transparent activity
                // once the dialog is answered.
                finish();


            } else {
                finish();
            }
        }


    }


    /**
     * True on API 14 and above.
     */
    public static boolean currentVersionSupportLockScreenControls() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return true;
        }
        return false;
    }
}
