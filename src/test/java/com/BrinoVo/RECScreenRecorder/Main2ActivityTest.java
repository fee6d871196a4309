/*
 * Robolectric tests of Main2Activity against real files in the videos folder, the default
 * preferences, shadow dialogs and the intents and services the activity starts. Helpers write
 * zero-filled files, lay out the grid so that its rows exist, and search the view tree for a given
 * text. Because the order of the files in the grid isn't fixed, the tests read the names from the
 * rows and never assume an order.
 */
package com.BrinoVo.RECScreenRecorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.BrinoVo.RECScreenRecorder.components.NotificationPanel;
import com.BrinoVo.RECScreenRecorder.utility.AppUtilityMethods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: the videos page, the settings page and the recording controls.
 */
@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    private File folder;
    private SharedPreferences pref;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        // The start test relies on this: with the service not running, a recorder tap takes the
        // startService branch.
        TestDevice.serviceRunning(false);
        folder = AppUtilityMethods.getInstance().getFilePathOfVideo(TestDevice.app());
        pref = PreferenceManager.getDefaultSharedPreferences(TestDevice.app());
    }

    /**
     * Writes size zero bytes, replacing any file of that name; only the name and the size matter.
     * GalleryActivityTest uses it as well.
     */
    static File video(File folder, String name, int size) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private Main2Activity open() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * A grid has no child views until it is measured and laid out; 480 by 800 gives it room for
     * its first rows, and getChildAt only reaches rows that were laid out.
     */
    private static View row(Main2Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.gridView1);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return grid.getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that stops at the first TextView showing exactly the given text; used for
     * a message whose view id the test doesn't know.
     */
    private static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theVideosPageListsTheRecordingsWithTheirSizeOrSaysTheFolderIsEmpty() throws Exception {
        Main2Activity activity = open();
        TextView hint = activity.findViewById(R.id.texthint);
        assertEquals("Folder Empty!", hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());

        // Of the four files only clip.mp4 is listed: notes.txt has another extension, mixed.Mp4
        // differs in case and ".mp4" has no name before the extension. Its 1536 bytes are 1536 /
        // 1024 = 1.5, shown as "1.50 KB".
        File file = video(folder, "clip.mp4", 1536);
        video(folder, "notes.txt", 10);
        video(folder, "mixed.Mp4", 10);
        video(folder, ".mp4", 10);
        // Robolectric's retriever returns metadata only for a registered data source. Here 65400
        // ms is 65 whole seconds, shown as 00:01:05, with the remaining 400 ms dropped.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, Uri.fromFile(file)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65400");
        // The "update" broadcast makes the videos page reread the folder.
        activity.sendBroadcast(new Intent("update"));
        shadowOf(getMainLooper()).idle();

        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(1, ((GridView) activity.findViewById(R.id.gridView1)).getAdapter().getCount());
        View row = row(activity, 0);
        assertEquals("clip.mp4", text(row, R.id.textslide));
        assertEquals("00:01:05", text(row, R.id.duration));
        assertEquals("1.50 KB", text(row, R.id.textweight));
    }

    @Test
    public void playOpensTheVideoThroughTheProviderAndShareOpensAChooser() throws Exception {
        video(folder, "clip.mp4", 100);
        Main2Activity activity = open();

        // Playing goes through the FileProvider authority, package name plus ".myfileprovider", as
        // a content Uri rather than a file path.
        row(activity, 0).findViewById(R.id.slide).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals("content", play.getData().getScheme());
        assertEquals("com.BrinoVo.RECScreenRecorder.myfileprovider", play.getData().getAuthority());
        assertTrue(play.getData().getPath().endsWith("/clip.mp4"));

        row(activity, 0).findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Sharing streams the same content Uri as playing.
        assertEquals(play.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteRemovesTheFileAfterOkAndReportsAFileThatVanished() throws Exception {
        File first = video(folder, "a.mp4", 100);
        File second = video(folder, "b.mp4", 100);
        Main2Activity activity = open();
        GridView grid = activity.findViewById(R.id.gridView1);
        // The row order isn't fixed, so the file shown in row 0 is read from the row, and the
        // other file is worked out from it.
        File shown = new File(folder, text(row(activity, 0), R.id.textslide));
        File other = shown.equals(first) ? second : first;

        // The file is removed only after the positive button of the confirmation dialog, and the
        // list then drops to one entry.
        row(activity, 0).findViewById(R.id.delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(shown.exists());
        assertEquals(1, grid.getAdapter().getCount());

        // The remaining file is deleted behind the list's back; confirming its delete then shows
        // "No file exist" and the list keeps its one entry.
        assertTrue(other.delete());
        row(activity, 0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, grid.getAdapter().getCount());
        assertTrue(shows(activity.getWindow().getDecorView(), "No file exist"));
    }

    @Test
    public void deleteRemovesTheTappedFileWhenTheListChangedBeforeOk() throws Exception {
        File first = video(folder, "a.mp4", 100);
        File second = video(folder, "b.mp4", 100);
        Main2Activity activity = open();
        // The file is taken from row 1 before the list changes. After the other file is deleted
        // and the page reloads, position 1 no longer holds it, yet confirming must still delete
        // this file.
        File tapped = new File(folder, text(row(activity, 1), R.id.textslide));
        row(activity, 1).findViewById(R.id.delete).performClick();

        assertTrue((tapped.equals(first) ? second : first).delete());
        activity.sendBroadcast(new Intent("update"));
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(tapped.exists());
    }

    @Test
    public void aSettingsDialogStoresTheChoiceAndUpdatesTheSummary() {
        Main2Activity activity = open();
        // In the bitrate dialog, style2 stores 8 (10 is the fallback when nothing is stored), the
        // summary reads "8 Mbps" and the dialog closes.
        activity.findViewById(R.id.bitrate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.style2).performClick();

        assertEquals(8, pref.getInt("bitrate", 10));
        assertEquals("8 Mbps", ((TextView) activity.findViewById(R.id.bitratetext)).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theSettingsShowTheStoredChoicesAndTheDialogMarksThem() {
        // apply() updates the in-memory preferences at once, so the screen opened next sees them:
        // resolution 3 gives "640*360", orientation 1 "Landscape", frame 30 "30 FPS", and an unset
        // delay "None".
        pref.edit().putInt("resolution", 3).putInt("orientation", 1).putInt("frame", 30).apply();
        Main2Activity activity = open();
        assertEquals("640*360", ((TextView) activity.findViewById(R.id.resolutiontext)).getText().toString());
        assertEquals("Landscape", ((TextView) activity.findViewById(R.id.orientationtext)).getText().toString());
        assertEquals("30 FPS", ((TextView) activity.findViewById(R.id.frametext)).getText().toString());
        assertEquals("Current recording delay : None", ((TextView) activity.findViewById(R.id.delaytext)).getText().toString());

        activity.findViewById(R.id.frame).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A stored frame rate of 30 marks style4 with the on drawable; cancel closes the dialog
        // and leaves the stored 30 alone (50 is only the fallback).
        ImageView marked = dialog.findViewById(R.id.style4icon);
        assertEquals(R.drawable.on, shadowOf(marked.getDrawable()).getCreatedFromResId());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(30, pref.getInt("frame", 50));
    }

    @Test
    public void aSettingsToggleFlipsItsPreferenceAndIcon() {
        Main2Activity activity = open();
        ImageView icon = activity.findViewById(R.id.checkscreen);
        // screenstop starts at 0 with the off icon; each tap flips it between 0 and 1 and swaps
        // the icon to match.
        assertEquals(R.drawable.off, shadowOf(icon.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.screenstop).performClick();
        assertEquals(1, pref.getInt("screenstop", 0));
        assertEquals(R.drawable.on, shadowOf(icon.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.screenstop).performClick();
        assertEquals(0, pref.getInt("screenstop", 0));
        assertEquals(R.drawable.off, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void privacyAndRateOpenTheirPages() {
        // Registers a handler for the privacy page's view intent, so that the package manager can
        // resolve it when the privacy row is tapped.
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example/"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "Browser";
        shadowOf(TestDevice.app().getPackageManager()).addResolveInfoForIntent(browser, info);
        Main2Activity activity = open();

        activity.findViewById(R.id.privacy).performClick();
        assertEquals(browser.getData(), shadowOf(activity).getNextStartedActivity().getData());

        activity.findViewById(R.id.rate).performClick();
        // The store scheme with the app's package name is tried first, so it is the intent
        // recorded.
        assertEquals("market://details?id=com.BrinoVo.RECScreenRecorder",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void startRunsTheServiceForRecordingAndScreenshotRestartsItForAScreenshot() {
        Main2Activity activity = open();
        // Not recording and the service isn't running, so the tap stores icheck 2 and starts the
        // service.
        activity.findViewById(R.id.recorder).performClick();
        assertEquals(2, pref.getInt("icheck", 0));
        assertEquals(SystemOverlayMenuService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // A screenshot stores icheck 1 and stops the service before starting it again.
        activity.findViewById(R.id.screenshot).performClick();
        assertEquals(1, pref.getInt("icheck", 0));
        assertNotNull(shadowOf(activity).getNextStoppedService());
        assertEquals(SystemOverlayMenuService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void stopPutsTheScreenBackToStartRecorder() {
        Main2Activity activity = open();
        // Sets the static notification and manager before the stop path runs.
        new NotificationPanel(activity);
        // Puts the static views and check into the recording state by hand, so the tap finds the
        // stop view visible.
        Main2Activity.recordingtext.setText("Stop Recorder");
        Main2Activity.recordingstart.setVisibility(View.GONE);
        Main2Activity.recordingstop.setVisibility(View.VISIBLE);
        Main2Activity.check = false;

        // The tap sends NOTIFY_PLAY and "update"; after the looper runs, the views must be back in
        // the start state and check true.
        activity.findViewById(R.id.recorder).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals("Start Recorder", Main2Activity.recordingtext.getText().toString());
        assertEquals(View.VISIBLE, Main2Activity.recordingstart.getVisibility());
        assertEquals(View.GONE, Main2Activity.recordingstop.getVisibility());
        assertTrue(Main2Activity.check);
    }
}
