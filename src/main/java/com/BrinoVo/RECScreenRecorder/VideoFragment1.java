/*
 * Lists the .mp4 recordings in the app's video folder in a two-column grid, showing a thumbnail,
 * name, duration and size for each, and hands the picked file's path back to the host activity as
 * its result. onCreateView and onResume both rebuild the shared fileName list from a filtered
 * folder listing, leaving out names that begin with "TrimVideo". The adapter holds that same list
 * object, so any change appears after notifyDataSetChanged. The play, share and delete listeners
 * turn a row's button back into a grid position and index into fileName. Delete runs through a
 * confirmation dialog that removes the file and its name together.
 */
package com.BrinoVo.RECScreenRecorder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.BrinoVo.RECScreenRecorder.utility.AppUtilityMethods;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class VideoFragment1 extends Fragment {

    public static final String FOLDER_NAME = "video zip";
    GridView listView;
    File videoDir, imageDir1;
    FilenameFilter fileNameFilter;
    String root;
    /**
     * Built once in onCreateView and reused by every Glide thumbnail load in getView.
     */
    FileDescriptorBitmapDecoder fileDescriptorBitmapDecoder;
    ImageView back;
    TextView texthint;
    Context mContext;
    Bitmap crop_bitmap;
    String name = null;
    View view;
    File[] mediaFiles, subFiles;
    String ptr;
    ImageAdapter adapter;
    String[] filecheck;
    String file_name;
    /**
     * Holds bare file names, not paths, in grid order, so a grid position is an index here. Full
     * paths are rebuilt by joining videoDir and the name.
     */
    ArrayList<String> fileName = new ArrayList<String>();

    public VideoFragment1() {

        // Required empty public constructor

    }

    /**
     * Puts the given text in the arguments bundle under the key "msg".
     */
    public static VideoFragment1 newInstance(String text) {
        VideoFragment1 f = new VideoFragment1();
        Bundle b = new Bundle();
        b.putString("msg", text);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.video_folder, container, false);
        ((GalleryActivity) getActivity()).showAdView();
        listView = view.findViewById(R.id.gridView1);
        listView.setNumColumns(2);
        BitmapPool bitmapPool = Glide.get(getActivity()).getBitmapPool();
        int microSecond = 1000000;
        // Thumbnails are taken from the frame at one second
        VideoBitmapDecoder videoBitmapDecoder = new VideoBitmapDecoder(microSecond);
        fileDescriptorBitmapDecoder = new FileDescriptorBitmapDecoder(
                videoBitmapDecoder, bitmapPool, DecodeFormat.PREFER_ARGB_8888);

        root = Environment.getExternalStorageDirectory().toString();
        texthint = view.findViewById(R.id.texthint);
        videoDir = AppUtilityMethods.getInstance().getFilePathOfVideo(getActivity());
        // Accepts a name only if its last dot is past index 0 and the text from that dot is
        // exactly ".mp4" or ".MP4". So "a.b.mp4" passes, while "clip.Mp4" and ".mp4" (dot at index
        // 0) are rejected.
        fileNameFilter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if (name.lastIndexOf('.') > 0) {
                    // get last index for '.' char
                    int lastIndex = name.lastIndexOf('.');
                    // get extension
                    String str = name.substring(lastIndex);
                    // match path name extension
                    if (str.equals(".mp4") || str.equals(".MP4")) {
                        return true;
                    }
                }
                return false;
            }
        };
        // listFiles returns null when the folder is missing or cannot be read; the check below
        // covers that case.
        mediaFiles = videoDir.listFiles(fileNameFilter);
        try {
            // The field outlives a recreated view, so clearing it stops names being added twice
            // when onCreateView runs again.
            if (fileName != null && fileName.size() > 0) {
                fileName.clear();
            }
            if (mediaFiles != null && mediaFiles.length > 0) {
                texthint.setVisibility(View.GONE);
                for (File file : mediaFiles) {
                    String f = readFileName(file);
                    if (!f.startsWith("TrimVideo")) {
                        fileName.add(f);
                    }
                }
            } else {
                texthint.setText("No Video Captured!");
                texthint.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        adapter = new ImageAdapter(fileName);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // The result carries the absolute path under "path" with RESULT_OK, and the
                // activity finishes with the push-down animation.
                String videoName = fileName.get(position);
                String filePath = videoDir + "/" + videoName;
                Intent data = new Intent();
                data.putExtra("path", filePath);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().supportFinishAfterTransition();
                getActivity().overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
            }
        });
        return view;

    }

    /**
     * Returns only the last path segment; callers rebuild the full path from videoDir.
     */
    public String readFileName(File file) {
        return file.getName();
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public static Bitmap getVideoFrame(String path) {
        return ThumbnailUtils.createVideoThumbnail(path,
                MediaStore.Images.Thumbnails.MINI_KIND);
    }

    View.OnClickListener playclick = new View.OnClickListener() {
        public void onClick(View v) {
            // The clicked view's parent must be a row inside the grid, or no valid position is
            // found.
            int position = listView.getPositionForView((View) v.getParent());
            String videoName = fileName.get(position);
            String filePath = videoDir + "/" + videoName;
            File file = new File(filePath);
            FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".myfileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(filePath));
            // setDataAndType is needed because setting only the type would clear the data Uri set
            // above.
            intent.setDataAndType(Uri.parse(filePath), "video/mp4");
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        }
    };

    View.OnClickListener shareclick = new View.OnClickListener() {
        public void onClick(View v) {
            int position = listView.getPositionForView((View) v.getParent());
            // Failures are swallowed, including an out-of-range index from a stale position.
            try {
                String videoName = fileName.get(position);
                String filePath = videoDir + "/" + videoName;
                AppUtilityMethods.getInstance().shareImage(getActivity(), filePath, null, "video/*");
            } catch (Exception e) {
            }
        }
    };
    View.OnClickListener deleteclick = new View.OnClickListener() {
        public void onClick(View v) {
            int position = listView.getPositionForView((View) v.getParent());
            // The position is captured now and used later, when OK is pressed in the dialog.
            Show_Alert_box(v.getContext(), "Do you want to delete this file?", position);
        }
    };

    /**
     * Formats the seconds as a UTC time of day counted from the epoch. For example, 3725 gives
     * 01:02:05. HH is the hour of day, so 24 hours or more wraps: 90000 gives 01:00:00.
     */
    private String ConvertSecondToHHMMSSString(int secondtime) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        df.setTimeZone(tz);
        // The long multiplier keeps the product from overflowing int for large second counts.
        return df.format(new Date(secondtime * 1000L));
    }

    public class ImageAdapter extends BaseAdapter {

        /**
         * Holds the same list object as the fragment's fileName, so clearing or adding there
         * changes what the grid shows.
         */
        ArrayList<String> fileNames;
        LayoutInflater inflater;
        Bitmap bitmap;

        public ImageAdapter(ArrayList<String> fileName) {
            fileNames = fileName;
            // Sets the fragment's mContext field, not a field of the adapter.
            mContext = getActivity();
        }

        @Override
        public int getCount() {
            return fileNames.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the file name.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is ignored, so metadata and
            // thumbnail are read again each time a row is shown.
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View row = inflater.inflate(R.layout.item, parent, false);

            ImageView imageView = row.findViewById(R.id.slide);
            TextView textview = row.findViewById(R.id.textslide);

            TextView duration = row.findViewById(R.id.duration);
            TextView size = row.findViewById(R.id.textweight);
            String videoName = fileNames.get(position);
            if (videoName.equals(".log")) {
                row = null;
            } else {
                textview.setText(videoName);
                String filePath = videoDir + "/" + videoName;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // Duration comes back in milliseconds and integer division drops the
                    // remainder: "65432" gives 65 seconds, shown as 00:01:05. A null duration
                    // makes parseInt throw, and then both fields show "Not available".
                    retriever.setDataSource(getActivity(), Uri.fromFile(new File(filePath)));
                    String time = retriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                    duration.setText(ConvertSecondToHHMMSSString(Integer.parseInt(time) / 1000));

                    size.setText(formatFileSize(new File(filePath).length()));
                } catch (Exception e) {
                    e.printStackTrace();
                    duration.setText("Not available");
                    size.setText("Not available");
                } finally {
                    // Releasing in finally frees the retriever on success and failure alike;
                    // errors from release itself are ignored.
                    try {
                        retriever.release();
                    } catch (Exception e) {
                    }
                }
                // Glide decodes the frame at one second with the shared decoder, crops it to
                // 300x250 and skips the memory cache.
                Glide.with(getActivity()).load(filePath).asBitmap()
                        .override(300, 250).centerCrop()
                        .skipMemoryCache(true)
                        .videoDecoder(fileDescriptorBitmapDecoder).into(imageView);

                ImageView view = row.findViewById(R.id.slide);

                ImageView share = row.findViewById(R.id.share);

                ImageView delete = row.findViewById(R.id.delete);

                // The share and delete icons are hidden in every row, so only the grid item click
                // acts on a row.
                share.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);

            }
            return row;
        }

    }

    @SuppressLint({"InlinedApi", "NewApi"})
    public void Show_Alert_box(Context context, String message, final int pos) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            String videoName = fileName.get(pos);
                            String filePath = videoDir + "/" + videoName;
                            File file = new File(filePath);

                            // A missing file leaves the list unchanged and shows a snackbar on the
                            // grid instead.
                            if (file.exists()) {
                                // The name is removed only when the file was deleted, keeping the
                                // list in step with the folder.
                                if (file.delete()) {
                                    // remove(int) removes by index, the same position the dialog
                                    // was opened for.
                                    fileName.remove(pos);
                                }
                            } else {

                                Snackbar.make(listView, "No file exist", Snackbar.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                        }
                        // This runs after both a delete and a failure, so the grid and the empty
                        // hint always match the list.
                        if (fileName.size() == 0) {
                            texthint.setText("No Video Captured!");
                            texthint.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        listView.invalidateViews();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.setMessage(message);
        // Window gravity is set before show so the dialog appears at the top center.
        alertDialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        alertDialog.show();


    }

    /**
     * Deletes depth-first, children before the folder, because File.delete fails on a non-empty
     * directory. Each delete result is ignored. A null listing skips straight to deleting the
     * folder itself.
     */
    public static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFolder(f);
                } else {
                    f.delete();
                }
            }
        }

        folder.delete();
    }

    /**
     * Picks the largest unit whose value is strictly above 1 and shows two decimals in the default
     * locale's format. For example, 1536 gives "1.50 KB". Exactly 1024 gives sizeKB = 1, which is
     * not above 1, so it shows "1024.00 Bytes". 1048576 gives "1024.00 KB".
     */
    public static String formatFileSize(long size) {
        double sizeDisplay = size;
        double sizeKB = (double) size / 1024;
        double sizeMB = (double) size / 1024 / 1024;
        double sizeGB = (double) size / 1024 / 1024 / 1024;
        double sizeTB = (double) size / 1024 / 1024 / 1024 / 1024;
        String hrSize = null;
        DecimalFormat dec = new DecimalFormat("0.00");
        if (sizeTB > 1) {
            hrSize = dec.format(sizeTB).concat(" TB");

        } else if (sizeGB > 1) {
            hrSize = dec.format(sizeGB).concat(" GB");
        } else if (sizeMB > 1) {
            hrSize = dec.format(sizeMB).concat(" MB");
        } else if (sizeKB > 1) {
            hrSize = dec.format(sizeKB).concat(" KB");

        } else {
            hrSize = dec.format(sizeDisplay).concat(" Bytes");
        }

        return hrSize;
    }


    /**
     * Runs after onCreateView, so adapter, listView and texthint already exist. The folder is
     * listed again so files added or removed while the fragment was away show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        mediaFiles = videoDir.listFiles(fileNameFilter);

        if (fileName != null && fileName.size() > 0) {
            fileName.clear();
        }
        try {
            // A null listing (folder missing or unreadable) leaves the list empty and shows the hint.
            if (mediaFiles != null && mediaFiles.length > 0) {
                texthint.setVisibility(View.GONE);
                for (File file : mediaFiles) {

                    String f = readFileName(file);
                    if (!f.startsWith("TrimVideo")) {
                        fileName.add(f);
                    }
                }
            } else {

                texthint.setText("No Video Captured!");
                texthint.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter shares fileName, so notifying it is enough to redraw the grid from the new
        // list.
        adapter.notifyDataSetChanged();
        listView.invalidateViews();
    }

}
