/*
 * Shows the app's saved .mp4 recordings in a grid, each row with a name, duration, size and
 * thumbnail plus play, share and delete buttons. The list fileName is the shared state. It is
 * rebuilt from the video folder in onCreateView, in onResume and by the "update" broadcast
 * receiver. The adapter holds that same list, so each rebuild is followed by notifyDataSetChanged.
 * The row buttons share one listener each, find their row through the grid and index fileName. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.BrinoVo.RECScreenRecorder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.WindowManager;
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

public class VideoFragment extends Fragment {

    public static final String FOLDER_NAME = "video zip";
    GridView listView;
    Context mContext;
    File[] mediaFiles;
    FilenameFilter fileNameFilter;
    View view;
    String file_name;
    String root;
    File videoDir;
    File imageDir1;
    FileDescriptorBitmapDecoder fileDescriptorBitmapDecoder;
    String ptr;
    TextView texthint;
    String name = null;
    Bitmap crop_bitmap;
    ImageView back;
    String[] filecheck;

    ImageAdapter adapter;
    /**
     * The adapter keeps this very list object, so the list is cleared and refilled in place and
     * never replaced.
     */
    ArrayList<String> fileName = new ArrayList<>();
    File[] subFiles;

    /**
     * Stores the given text under the key "msg" in the fragment's arguments.
     */
    public static VideoFragment newInstance(String text) {

        VideoFragment f = new VideoFragment();

        Bundle b = new Bundle();

        b.putString("msg", text);


        f.setArguments(b);

        return f;

    }

    View.OnClickListener playclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getPositionForView walks up from the given view to the grid's child row, so any view
            // inside a row maps to that row's position.
            int position = listView.getPositionForView((View) v.getParent());

            String videoName = fileName.get(position);

            // The path is videoDir plus "/" plus the name at that position; the viewer is asked to
            // open it as "video/mp4".
            String filePath = videoDir + "/" + videoName;


            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(filePath);
            // The file is shared through a FileProvider whose authority is the package name plus
            // ".myfileprovider"; the read grant lets the viewer app open the content URI.
            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".myfileprovider", file);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "video/mp4");


            startActivity(intent);
            // Applies the slide-up animation pair to the transition into the viewer.
            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

        }
    };


    View.OnClickListener shareclick= new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int position = listView.getPositionForView((View) v.getParent());
            // Any failure in the lookup or in sharing is swallowed, so the tap simply does
            // nothing.
            try {
                String videoName = fileName.get(position);

                String filePath = videoDir + "/" + videoName;


                AppUtilityMethods.getInstance().shareImage(getActivity(),filePath,null, "video/*");

            }

            catch (Exception e){

            }
        }
    };

    View.OnClickListener deleteclick= new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int position = listView.getPositionForView((View) v.getParent());

            // Only the position is passed; the dialog turns it into a file name.
            Show_Alert_box(v.getContext(), "Do you want to delete this file?", position);

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        getActivity().unregisterReceiver(update);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An "update" broadcast makes the fragment rescan its folder.
        IntentFilter filter = new IntentFilter("update");
        getActivity().registerReceiver(update, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.video_folder, container, false);

        ((Main2Activity) getActivity()).showAdView();

        listView = view.findViewById(R.id.gridView1);

        BitmapPool bitmapPool = Glide.get(getActivity()).getBitmapPool();

        // Glide's video decoder takes the frame time in microseconds, so thumbnails come from one
        // second into each video.
        VideoBitmapDecoder videoBitmapDecoder = new VideoBitmapDecoder(1000000);

        // Built once here and used by every row's Glide load in getView.
        fileDescriptorBitmapDecoder = new FileDescriptorBitmapDecoder(videoBitmapDecoder, bitmapPool, DecodeFormat.PREFER_ARGB_8888);


        root = Environment.getExternalStorageDirectory().toString();


        texthint = view.findViewById(R.id.texthint);

        videoDir = AppUtilityMethods.getInstance().getFilePathOfVideo(getActivity());

        // Accept only .mp4 files
        fileNameFilter = new FilenameFilter() {

            // lastIndexOf('.') > 0 needs a dot after the first character, so "a.mp4" passes while
            // ".mp4" and "clip" fail. Only the exact cases ".mp4" and ".MP4" match, so "clip.Mp4"
            // is rejected.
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


        // A null array from listFiles is handled the same way as an empty one below.
        mediaFiles = videoDir.listFiles(fileNameFilter);


        try {
            // Cleared first so that a second build doesn't append duplicates.
            if (fileName != null && fileName.size() > 0) {
                fileName.clear();
            }
        } catch (Exception e) {

        }
        try {
            if (mediaFiles != null && mediaFiles.length > 0) {

                texthint.setVisibility(View.GONE);
                // listFiles returns no particular order, so the grid follows whatever order the
                // file system gives.
                for (File file : mediaFiles) {
                    fileName.add(readFileName(file));
                }
            }
            else {
                texthint.setText("Folder Empty!");
                texthint.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter wraps fileName itself, not a copy.
        adapter = new ImageAdapter(fileName);
        listView.setAdapter(adapter);

        return view;
    }

    /**
     * Only the bare name is kept; every path is rebuilt as videoDir plus "/" plus this name.
     */
    public String readFileName(File file){

        return file.getName();
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public static Bitmap getVideoFrame(String filePath) {
        // MINI_KIND asks the platform for its smaller thumbnail size; the platform returns null if
        // it can't make a frame.
        return ThumbnailUtils.createVideoThumbnail(filePath,
                MediaStore.Video.Thumbnails.MINI_KIND);
    }


    /**
     * Adapts the shared name list to grid rows; items and IDs are simply positions.
     */
    public class ImageAdapter extends BaseAdapter {

        LayoutInflater inflater;
        ArrayList<String> fileNames;
        Bitmap bitmap;


        public ImageAdapter(ArrayList<String> fileName) {

            this.fileNames = fileName;
            // Creating the adapter also sets the fragment's mContext to its activity.
            mContext = getActivity();
        }

        public int getCount() {
            return fileNames.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        public View getView(int position, View convertView, ViewGroup parent) {

            // convertView is ignored, so each call inflates a fresh row and reads the file's
            // metadata again.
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
                    retriever.setDataSource(getActivity(), Uri.fromFile(new File(filePath)));
                    // Duration comes back as a string of milliseconds: "65432" becomes 65 seconds
                    // and then "00:01:05". A null or non-numeric value throws, and both fields
                    // then show "Not available".
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    duration.setText(VideoFragment.this.ConvertSecondToHHMMSSString(Integer.parseInt(time) / 1000));
                    size.setText(VideoFragment.formatFileSize(new File(filePath).length()));
                } catch (Exception e) {
                    e.printStackTrace();
                    duration.setText("Not available");
                    size.setText("Not available");
                } finally {
                    try {
                        // Released in finally on both paths; an error from release itself is
                        // ignored.
                        retriever.release();
                    } catch (Exception e) {
                    }
                }

                // Thumbnails are decoded at 300 by 250 with a centre crop, skip the memory cache
                // and use the one-second frame decoder.
                Glide.with(getActivity())
                        .load(filePath)
                        .asBitmap()
                        .override(300, 250)
                        .centerCrop()
                        .skipMemoryCache(true).videoDecoder(fileDescriptorBitmapDecoder).into(imageView);

                ImageView image = row.findViewById(R.id.slide);

                ImageView share = row.findViewById(R.id.share);
                ImageView delete = row.findViewById(R.id.delete);


                // The same three listeners serve every row.
                image.setOnClickListener(playclick);
                share.setOnClickListener(shareclick);
                delete.setOnClickListener(deleteclick);


            }
            return row;
        }
    }


    /**
     * Formats through a UTC date so that no zone offset is added: 3725 gives "01:02:05". HH wraps
     * every 24 hours, so 90000 seconds gives "01:00:00".
     */
    private String ConvertSecondToHHMMSSString(int secondtime) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        df.setTimeZone(tz);
        return df.format(new Date(secondtime * 1000L));
    }

    /**
     * Picks the largest unit whose value is strictly above 1: 1536 gives "1.50 KB", but 1024 gives
     * k of exactly 1 and so "1024.00 Bytes".
     */
    public static String formatFileSize(long size) {
        String hrSize;
        double b = size;
        double k = size / 1024.0;
        double m = size / 1024.0 / 1024.0;
        double g = size / 1024.0 / 1024.0 / 1024.0;
        double t = size / 1024.0 / 1024.0 / 1024.0 / 1024.0;
        DecimalFormat dec = new DecimalFormat("0.00");
        if (t > 1) {
            hrSize = dec.format(t).concat(" TB");
        } else if (g > 1) {
            hrSize = dec.format(g).concat(" GB");
        } else if (m > 1) {
            hrSize = dec.format(m).concat(" MB");
        } else if (k > 1) {
            hrSize = dec.format(k).concat(" KB");
        } else {
            hrSize = dec.format(b).concat(" Bytes");
        }
        return hrSize;
    }

    /**
     * Asks for confirmation before deleting the file at pos.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    public void Show_Alert_box(Context context, String message, final int pos) {

        // The name is taken at the tap, so a refresh while the dialog is open can't change it.
        final String videoName = fileName.get(pos);

        // Built with the device-default light theme.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {







                try {

                    String filePath = videoDir + "/" + videoName;


                    File file = new File(filePath);

                    if (file.exists()) {
                        // The name leaves the list only when deletion succeeds; remove(Object)
                        // drops the first matching entry.
                        if (file.delete()) {
                            fileName.remove(videoName);
                        }

                    } else {

                        // A file that is already gone only gets a Snackbar; its name stays in the
                        // list.
                        Snackbar.make(listView, "No file exist", Snackbar.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {

                }

                // Checked after every Ok, so deleting the last file shows the empty hint.
                if (fileName.size() == 0) {
                    texthint.setText("Folder Empty!");
                    texthint.setVisibility(View.VISIBLE);
                }


                // notifyDataSetChanged together with invalidateViews redraws the rows from the
                // updated list.
                adapter.notifyDataSetChanged();
                listView.invalidateViews();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });


        alertDialog.setMessage(message);

        WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();


        // Set before show so that the dialog appears at the top, centred horizontally.
        wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;


        alertDialog.show();
    }



    /**
     * Deletes depth first, children before the folder, since a directory must be empty to be
     * deleted. If listFiles gives null, only the folder's own delete is tried; every delete result
     * is ignored.
     */
    public static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if(files!=null) {
            for(File f: files) {
                if(f.isDirectory()) {
                    deleteFolder(f);
                } else {
                    f.delete();
                }
            }
        }
        folder.delete();
    }

    @Override
    public void onResume() {
        super.onResume();

        // listFiles returns null if the folder is missing or unreadable; the list is then left
        // cleared and the hint shown.
        mediaFiles = videoDir.listFiles(fileNameFilter);
        try {
            if (fileName != null && fileName.size() > 0) {
                fileName.clear();
            }
        } catch (Exception e) {

        }
        try {
            if (mediaFiles != null && mediaFiles.length > 0) {

                texthint.setVisibility(View.GONE);
                for (File file : mediaFiles) {
                    fileName.add(readFileName(file));
                }
            }
            else {
                texthint.setText("Folder Empty!");
                texthint.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // onCreateView has already filled the list, so on first display this is a second scan of
        // the same folder.
        adapter.notifyDataSetChanged();
        listView.invalidateViews();
    }
    /**
     * Runs the same rescan as onResume when an "update" broadcast arrives; here the clear isn't
     * wrapped in a try.
     */
    private final BroadcastReceiver update = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mediaFiles = videoDir.listFiles(fileNameFilter);
            if (fileName != null && fileName.size() > 0) {
                fileName.clear();
            }
            try {
                if (mediaFiles != null && mediaFiles.length > 0) {

                    texthint.setVisibility(View.GONE);
                    for (File file : mediaFiles) {
                        fileName.add(readFileName(file));
                    }
                }
                else {
                    texthint.setText("Folder Empty!");
                    texthint.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
            listView.invalidateViews();
        }


    };
}
