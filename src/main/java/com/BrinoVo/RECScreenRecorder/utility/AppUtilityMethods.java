package com.BrinoVo.RECScreenRecorder.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * The app's folders in the device storage, and the share and store-page intents.
 */
public class AppUtilityMethods {

    private static AppUtilityMethods instance;

    public static AppUtilityMethods getInstance() {
        if (instance == null) {
            instance = new AppUtilityMethods();
        }
        return instance;
    }

    /**
     * RECScreenRecorder/Videos in the device storage, made when missing.
     */
    public File getFilePathOfVideo(Context context) {
        return folder("Videos");
    }

    /**
     * RECScreenRecorder/Photos in the device storage, made when missing.
     */
    public File getFilePathOfPhotos(Context context) {
        return folder("Photos");
    }

    private File folder(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "RECScreenRecorder/" + name);
        dir.mkdirs();
        return dir;
    }

    /**
     * Opens a chooser that sends the file, through the FileProvider, with the given text.
     */
    public void shareImage(Activity activity, String path, String text, String type) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".myfileprovider", new File(path));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(type);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(share, "Share via"));
    }

    /**
     * Opens the app's store page in the store app, or in the browser when there is none.
     */
    public void showAppInPlayStore(Activity activity) {
        String id = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
