/*
 * Robolectric tests of GalleryActivity that use real files in the videos folder. Each test resets
 * the device through TestDevice, writes any recordings it needs, opens the screen and checks the
 * grid, the result handed back and the empty-folder hint.
 */
package com.BrinoVo.RECScreenRecorder;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.BrinoVo.RECScreenRecorder.utility.AppUtilityMethods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    private File folder;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        // Uses the same utility as the app, so the files written here land where the gallery
        // reads.
        folder = AppUtilityMethods.getInstance().getFilePathOfVideo(TestDevice.app());
    }

    private GalleryActivity open() {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // Runs any work queued on the main looper before the test looks at the views.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void tappingARecordingHandsItsPathBack() throws Exception {
        Main2ActivityTest.video(folder, "one.mp4", 10);
        Main2ActivityTest.video(folder, "two.mp4", 10);
        Main2ActivityTest.video(folder, "TrimVideo1.mp4", 10);
        GalleryActivity activity = open();
        GridView grid = activity.findViewById(R.id.gridView1);
        // Three files but two entries: the file named TrimVideo1.mp4 is left out of the gallery.
        assertEquals(2, grid.getAdapter().getCount());

        // Which file sits at position 1 depends on the listing order, so only its existence and
        // folder are checked.
        grid.performItemClick(null, 1, 1);
        String chosen = shadowOf(activity).getResultIntent().getStringExtra("path");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(new File(chosen).exists());
        assertEquals(folder.getPath(), new File(chosen).getParent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyFolderSaysNoVideoCaptured() {
        GalleryActivity activity = open();
        assertEquals("No Video Captured!", ((TextView) activity.findViewById(R.id.texthint)).getText().toString());
    }
}
