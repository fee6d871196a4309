/*
 * Keeps a shared recording flag and two static controls that each quit and drop the overlay
 * service's recorder. The two differ only in the flags they set.
 */
package com.BrinoVo.RECScreenRecorder;

public class Constant {

    static public boolean recording = true;

    public static void playcontrol() {


        recording = false;

        SystemOverlayMenuService.recording = false;

        if (SystemOverlayMenuService.mRecorder!= null) {

            SystemOverlayMenuService.mRecorder.quit();
            // Nulling the recorder lets a later call skip the quit.
            SystemOverlayMenuService.mRecorder = null;

        }

    }

    public static void pausecontrol() {


        recording = true;

        if (SystemOverlayMenuService.mRecorder != null) {

            SystemOverlayMenuService.mRecorder.quit();
            SystemOverlayMenuService.mRecorder = null;
        }
    }
}
