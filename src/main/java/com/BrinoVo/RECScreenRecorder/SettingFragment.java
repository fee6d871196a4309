/*
 * Lets the user view and change screen-recording settings that are stored as integers in the app's
 * default SharedPreferences, under the keys resolution, orientation, bitrate, frame, delayv,
 * notification and screenstop. onCreateView binds the rows and labels and reads the stored values,
 * and dataDisplay turns those values into label text; onResume repeats that and also refreshes the
 * two toggle icons. Tapping a row either flips a toggle in place or opens a Dialog kept in the
 * shared field delay. Each option row in a dialog writes one value with apply, closes the dialog
 * and calls dataDisplay again. The screen also loads an interstitial ad, which is shown only after
 * the rate row opens the store listing.
 */
package com.BrinoVo.RECScreenRecorder;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BrinoVo.RECScreenRecorder.utility.AppUtilityMethods;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The fragment is itself the click listener for every settings row, and onClick dispatches on the
 * view id, so a new row needs both a setOnClickListener call and a case in onClick.
 */
public class SettingFragment extends Fragment implements View.OnClickListener{
    /**
     * Holds whichever settings dialog was opened last; each dialog method overwrites it, option
     * handlers dismiss it and then set it to null, while the cancel action only dismisses it and
     * leaves the reference in place.
     */
    Dialog delay;
    RelativeLayout recordingdelay, notification, screenstop, resolution;
    LinearLayout orientation, privacy, bitrate, frame;
    ImageView lock1, lock2, checknoti, checkscreen;
    LinearLayout storagelocation, rate;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Cached copies of the stored settings, refreshed from pref by onCreateView, dataDisplay and
     * datacheck; noticheck and screencheck decide which way a toggle tap flips, so they must match
     * the store before the next tap.
     */
    int resolutiona, orientationa, bitratea, framerate, delayva, noticheck, screencheck;
    TextView resolutiontext, orientationtext, bitratetext, delaytext, frametext;
    /**
     * Each onCreateView replaces it with a newly loading ad.
     */
    InterstitialAd interstitial;
    /**
     * Does nothing beyond the superclass; all setup happens in onCreateView, which the framework
     * calls after this.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to container, because the fragment framework adds the
        // returned view to the container itself.
        View v = inflater.inflate(R.layout.setting,container,false);
        ((Main2Activity) getActivity()).showAdView();
        // One shared editor serves every handler in this class, and each write through it is
        // followed by apply.
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = pref.edit();
        // Loading starts here so the ad has time to arrive before the rate row is tapped; if it
        // has not arrived by then, that tap shows no ad.
        interstitial = new InterstitialAd(getActivity());
        // insert the Ad Unit ID
        interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));

        // Creating ad request
        AdRequest adRequest1 = new AdRequest.Builder()
                .build();

        // loading request in background
        interstitial.loadAd(adRequest1);

        // The views must be found before listeners are set and before dataDisplay runs, because
        // dataDisplay writes into the label TextViews and would fail on unbound fields.
        recordingdelay=v.findViewById(R.id.recordingdelay);
        notification=v.findViewById(R.id.notification);
        screenstop=v.findViewById(R.id.screenstop);
        lock1=v.findViewById(R.id.lock1);
        lock2=v.findViewById(R.id.lock2);
        storagelocation=v.findViewById(R.id.storagelocation);
        rate=v.findViewById(R.id.rate);
        resolution=v.findViewById(R.id.resolution);
        orientation=v.findViewById(R.id.orientation);
        bitrate=v.findViewById(R.id.bitrate);
        frame=v.findViewById(R.id.frame);
        privacy=v.findViewById(R.id.privacy);

        recordingdelay.setOnClickListener(this);
        notification.setOnClickListener(this);
        screenstop.setOnClickListener(this);
        storagelocation.setOnClickListener(this);
        resolution.setOnClickListener(this);
        orientation.setOnClickListener(this);
        bitrate.setOnClickListener(this);
        frame.setOnClickListener(this);
        rate.setOnClickListener(this);
        privacy.setOnClickListener(this);

        // checknoti and checkscreen only get their images from datacheck, which first runs in
        // onResume, so until then they show whatever image the layout gives them.
        checknoti=v.findViewById(R.id.checknoti);
        checkscreen=v.findViewById(R.id.checkscreen);
        resolutiontext=v.findViewById(R.id.resolutiontext);
        orientationtext=v.findViewById(R.id.orientationtext);
        bitratetext=v.findViewById(R.id.bitratetext);
        delaytext=v.findViewById(R.id.delaytext);
        frametext=v.findViewById(R.id.frametext);

        // Defaults are resolution 0, orientation 0, bitrate 10, frame 50, delay 0 and both toggles
        // 0; they must match the defaults used in dataDisplay, datacheck and the dialogs, or an
        // unset preference would mark a different option than the label shows.
        resolutiona=pref.getInt("resolution",0);
        orientationa=pref.getInt("orientation",0);
        bitratea=pref.getInt("bitrate",10);
        framerate=pref.getInt("frame",50);
        delayva=pref.getInt("delayv",0);
        noticheck=pref.getInt("notification",0);
        screencheck=pref.getInt("screenstop",0);
        // Called here so the labels show the stored values as soon as the view exists; onResume
        // calls it again.
        dataDisplay();

        return v;
    }
    /**
     * Factory that stores the given text in the arguments bundle under "msg"; passing data through
     * arguments rather than a constructor lets the framework recreate the fragment with the same
     * bundle.
     */
    public static SettingFragment newInstance(String text) {

        SettingFragment fragment= new SettingFragment();
        Bundle args = new Bundle();
        args.putString("msg", text);
        fragment.setArguments(args);

        return fragment;
    }
    /**
     * Rereads both toggle values and swaps their icons, with opposite senses: notification 0 shows
     * the on drawable, while screenstop 0 shows the off drawable. With both keys unset, the
     * notification row therefore shows on and the screen row shows off.
     */
    void datacheck(){
        noticheck=pref.getInt("notification",0);
        screencheck=pref.getInt("screenstop",0);
        if(noticheck==0)
            checknoti.setImageResource(R.drawable.on);
        else
            checknoti.setImageResource(R.drawable.off);
        if(screencheck==0)
            checkscreen.setImageResource(R.drawable.off);
        else
            checkscreen.setImageResource(R.drawable.on);
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked row's id; an id with no case here does nothing.
        switch(v.getId())
        {
            case R.id.recordingdelay:
                recordingdelay();
                break;
            case R.id.notification:
                // Flips the stored notification value between 0 and 1 based on the cached
                // noticheck. For example, with a cached 0 it writes 1, and datacheck then reads 1
                // and shows the off drawable.
                if(noticheck==0){
                    editor.putInt("notification",1);
                    editor.apply();
                }
                else{
                    editor.putInt("notification",0);
                    editor.apply();
                }
                // datacheck can read the new value at once because apply updates the in-memory
                // preferences before the disk write finishes, and rereading keeps noticheck in
                // step so the next tap flips back.
                datacheck();
                break;
            case R.id.screenstop:
                // Same flip for screenstop but with the opposite icon sense: writing 1 here makes
                // datacheck show the on drawable.
                if(screencheck==0){
                    editor.putInt("screenstop",1);
                    editor.apply();
                }
                else{
                    editor.putInt("screenstop",0);
                    editor.apply();
                }
                datacheck();

                break;
            case R.id.storagelocation:
                storagelocation();
                break;
            case R.id.resolution:
                resolution();
                break;
            case R.id.orientation:
                orientation();
                break;
            case R.id.bitrate:
                bitrate();
                break;
            case R.id.frame:
                frame();
                break;
            case R.id.privacy:
                Uri webpage = Uri.parse("https://privacy-policy.example/");
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                // resolveActivity is checked first because startActivity would throw
                // ActivityNotFoundException if no installed app can handle the view intent.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
                break;
            case R.id.rate:
                // The store listing is opened first; the interstitial is shown only if the load
                // started in onCreateView has finished, otherwise the tap only opens the store.
                AppUtilityMethods.getInstance().showAppInPlayStore(getActivity());
                if(interstitial.isLoaded()) {
                    interstitial.show();
                }
                break;
        }

    }
    /**
     * Opens the bitrate picker, whose five rows map in order to 10, 8, 6, 4 and 2, which
     * dataDisplay shows in Mbps. Leaving through cancel or back keeps the stored value unchanged.
     */
    @SuppressLint("InlinedApi")
    public void bitrate() {
        // A new Dialog is built on every call and replaces the reference in delay, so only the
        // most recent dialog can be dismissed through that field.
        delay = new Dialog(getActivity());
        delay.setContentView(R.layout.bitrate_dialog);
        delay.setTitle("");
        delay.setCancelable(true);


        TextView cancel=delay.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delay.dismiss();
            }
        });

        RelativeLayout style1 = delay.findViewById(R.id.style1);
        RelativeLayout style2 = delay.findViewById(R.id.style2);
        RelativeLayout style3 = delay.findViewById(R.id.style3);
        RelativeLayout style4 = delay.findViewById(R.id.style4);
        RelativeLayout style5 = delay.findViewById(R.id.style5);

        final ImageView style1icon = delay.findViewById(R.id.style1icon);
        final ImageView style2icon = delay.findViewById(R.id.style2icon);
        final ImageView style3icon = delay.findViewById(R.id.style3icon);
        final ImageView style4icon = delay.findViewById(R.id.style4icon);
        final ImageView style5icon = delay.findViewById(R.id.style5icon);

        // Marks the stored value's row with the on drawable, and the other rows keep the layout's
        // image; a stored value other than 10, 8, 6, 4 or 2 marks no row.
        int value=pref.getInt("bitrate",10);
        if(value==10){
            style1icon.setImageDrawable(getResources().getDrawable(R.drawable.on));}
        else if(value==8){
            style2icon.setImageDrawable(getResources().getDrawable(R.drawable.on));}
        else if(value==6){
            style3icon.setImageDrawable(getResources().getDrawable(R.drawable.on));}
        else if(value==4){
            style4icon.setImageDrawable(getResources().getDrawable(R.drawable.on));}
        else if(value==2){
            style5icon.setImageDrawable(getResources().getDrawable(R.drawable.on));}


        // Every option handler keeps the same order: clear all icons, mark its own, write and
        // apply its value, dismiss, drop the dialog reference, then rerun dataDisplay so the label
        // shows the new value. For example, style3 writes 6 and the label becomes "6 Mbps".
        style1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate(style1icon,style2icon,style3icon,style4icon,style5icon);
                style1icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("bitrate",10);
                editor.apply();
                delay.dismiss();
                // delay is null after an option is picked, so any code that later touches delay
                // must allow for null.
                delay=null;
                dataDisplay();
            }
        });

        style2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate(style1icon,style2icon,style3icon,style4icon,style5icon);
                style2icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("bitrate",8);
                editor.apply();
                delay.dismiss();
                delay=null;
                dataDisplay();
            }
        });

        style3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate(style1icon,style2icon,style3icon,style4icon,style5icon);
                style3icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("bitrate",6);
                editor.apply();
                delay.dismiss();
                delay=null;
                dataDisplay();
            }
        });

        style4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate(style1icon,style2icon,style3icon,style4icon,style5icon);
                style4icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("bitrate",4);
                editor.apply();
                delay.dismiss();
                delay=null;
                dataDisplay();
            }
        });

        style5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate(style1icon,style2icon,style3icon,style4icon,style5icon);
                style5icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("bitrate",2);
                editor.apply();
                delay.dismiss();
                delay=null;
                dataDisplay();
            }
        });

        // show() comes last, so every row already has its listener when the dialog appears.
        delay.show();
    }
    /**
     * Resets five icons to the off drawable before a handler marks its own row; the frame picker
     * also uses this helper for its five rows.
     */
    public void bitrate(ImageView image1, ImageView image2, ImageView image3, ImageView image4, ImageView image5){
        image1.setImageDrawable(getResources().getDrawable(R.drawable.off));
        image2.setImageDrawable(getResources().getDrawable(R.drawable.off));
        image3.setImageDrawable(getResources().getDrawable(R.drawable.off));
        image4.setImageDrawable(getResources().getDrawable(R.drawable.off));
        image5.setImageDrawable(getResources().getDrawable(R.drawable.off));
    }

    /**
     * Frame-rate picker built the same way as bitrate(): its five rows map in order to 50, 45, 40,
     * 30 and 20, which dataDisplay shows as FPS.
     */
    @SuppressLint("InlinedApi")
    public void frame() {
        delay = new Dialog(getActivity());
        delay.setContentView(R.layout.framecdialog);
        delay.setTitle("");
        delay.setCancelable(true);


        TextView cancel=delay.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delay.dismiss();
            }
        });

        RelativeLayout style1 = delay.findViewById(R.id.style1);
        RelativeLayout style2 = delay.findViewById(R.id.style2);
        RelativeLayout style3 = delay.findViewById(R.id.style3);
        RelativeLayout style4 = delay.findViewById(R.id.style4);
        RelativeLayout style5 = delay.findViewById(R.id.style5);

        final ImageView style1icon = delay.findViewById(R.id.style1icon);
        final ImageView style2icon = delay.findViewById(R.id.style2icon);
        final ImageView style3icon = delay.findViewById(R.id.style3icon);
        final ImageView style4icon = delay.findViewById(R.id.style4icon);
        final ImageView style5icon = delay.findViewById(R.id.style5icon);

        // The default of 50 matches dataDisplay, so an unset preference marks the first row; a
        // value other than the five listed marks none.
        int value=pref.getInt("frame",50);
        if(value==50){
            style1icon.setImageDrawable(getResources().getDrawable(R.drawable.on));}
        else if(value==45){
            style2icon.setImageDrawable(getResources().getDrawable(R.drawable.on));}
        else if(value==40){
            style3icon.setImageDrawable(getResources().getDrawable(R.drawable.on));}
        else if(value==30){
            style4icon.setImageDrawable(getResources().getDrawable(R.drawable.on));}
        else if(value==20){
            style5icon.setImageDrawable(getResources().getDrawable(R.drawable.on));}


        style1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icons are cleared through the five-icon bitrate helper, which does the same
                // work as frame(ImageView...).
                bitrate(style1icon,style2icon,style3icon,style4icon,style5icon);
                style1icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("frame",50);
                editor.apply();
                delay.dismiss();
                delay=null;
                dataDisplay();
            }
        });

        style2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate(style1icon,style2icon,style3icon,style4icon,style5icon);
                style2icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("frame",45);
                editor.apply();
                delay.dismiss();
                delay=null;
                dataDisplay();
            }
        });

        style3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate(style1icon,style2icon,style3icon,style4icon,style5icon);
                style3icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("frame",40);
                editor.apply();
                delay.dismiss();
                delay=null;
                dataDisplay();
            }
        });

        style4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate(style1icon,style2icon,style3icon,style4icon,style5icon);
                style4icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("frame",30);
                editor.apply();
                delay.dismiss();
                delay=null;
                dataDisplay();
            }
        });

        style5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate(style1icon,style2icon,style3icon,style4icon,style5icon);
                style5icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("frame",20);
                editor.apply();
                delay.dismiss();
                delay=null;
                dataDisplay();
            }
        });

        delay.show();
    }
    /**
     * Sets the five given icons to the off drawable, in the same way as bitrate(ImageView...).
     */
    public void frame(ImageView image1, ImageView image2, ImageView image3, ImageView image4, ImageView image5){
        image1.setImageDrawable(getResources().getDrawable(R.drawable.off));
        image2.setImageDrawable(getResources().getDrawable(R.drawable.off));
        image3.setImageDrawable(getResources().getDrawable(R.drawable.off));
        image4.setImageDrawable(getResources().getDrawable(R.drawable.off));
        image5.setImageDrawable(getResources().getDrawable(R.drawable.off));
    }
    /**
     * Orientation picker with two rows: the first stores 0, which dataDisplay shows as Portrait,
     * and the second stores 1, shown as Landscape.
     */
    @SuppressLint("InlinedApi")
    public void orientation() {
        delay = new Dialog(getActivity());
        delay.setContentView(R.layout.orient_dialog);
        delay.setTitle("");
        delay.setCancelable(true);


        TextView cancel=delay.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delay.dismiss();
            }
        });

        RelativeLayout style1 = delay.findViewById(R.id.style1);
        RelativeLayout style2 = delay.findViewById(R.id.style2);

        final ImageView style1icon = delay.findViewById(R.id.style1icon);
        final ImageView style2icon = delay.findViewById(R.id.style2icon);

        // Only 0 and 1 mark a row here, while dataDisplay labels any nonzero value as Landscape,
        // so a stored 2 would show Landscape with no row marked.
        int value=pref.getInt("orientation",0);
        if(value==0){
            style1icon.setImageDrawable(getResources().getDrawable(R.drawable.on));}
        else if(value==1){
            style2icon.setImageDrawable(getResources().getDrawable(R.drawable.on));}


        style1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientation(style1icon,style2icon);
                style1icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("orientation",0);
                editor.apply();
                delay.dismiss();
                delay=null;
                dataDisplay();
            }
        });

        style2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientation(style1icon,style2icon);
                style2icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("orientation",1);
                editor.apply();
                delay.dismiss();
                delay=null;
                dataDisplay();
            }
        });

        delay.show();
    }
    /**
     * Sets both orientation icons to off so that only the row marked next appears selected.
     */
    public void orientation(ImageView image1, ImageView image2){
        image1.setImageDrawable(getResources().getDrawable(R.drawable.off));
        image2.setImageDrawable(getResources().getDrawable(R.drawable.off));
    }

    /**
     * Resolution picker with four rows storing 0 to 3, which dataDisplay shows as 1920*1080,
     * 1280*720, 720*480 and 640*360.
     */
    @SuppressLint("InlinedApi")
    public void resolution() {
        delay = new Dialog(getActivity());
        delay.setContentView(R.layout.resolution_dialog);
        delay.setTitle("");
        delay.setCancelable(true);


        TextView cancel=delay.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delay.dismiss();
            }
        });

        RelativeLayout style1 = delay.findViewById(R.id.style1);
        RelativeLayout style2 = delay.findViewById(R.id.style2);
        RelativeLayout style3 = delay.findViewById(R.id.style3);
        RelativeLayout style4 = delay.findViewById(R.id.style4);

        final ImageView style1icon = delay.findViewById(R.id.style1icon);
        final ImageView style2icon = delay.findViewById(R.id.style2icon);
        final ImageView style3icon = delay.findViewById(R.id.style3icon);
        final ImageView style4icon = delay.findViewById(R.id.style4icon);

        // A value above 3 marks no row here, but dataDisplay still labels it 640*360 because its
        // last branch is a plain else.
        int value=pref.getInt("resolution",0);
        if(value==0){
            style1icon.setImageDrawable(getResources().getDrawable(R.drawable.on));}
        else if(value==1){
            style2icon.setImageDrawable(getResources().getDrawable(R.drawable.on));}
        else if(value==2){
            style3icon.setImageDrawable(getResources().getDrawable(R.drawable.on));}
        else if(value==3){
            style4icon.setImageDrawable(getResources().getDrawable(R.drawable.on));}

        style1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolution(style1icon,style2icon,style3icon,style4icon);
                style1icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("resolution",0);
                editor.apply();
                delay.dismiss();
                delay=null;
                dataDisplay();
            }
        });

        style2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolution(style1icon,style2icon,style3icon,style4icon);
                style2icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("resolution",1);
                editor.apply();
                delay.dismiss();
                delay=null;
                dataDisplay();
            }
        });

        style3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolution(style1icon,style2icon,style3icon,style4icon);
                style3icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("resolution",2);
                editor.apply();
                delay.dismiss();
                delay=null;
                dataDisplay();
            }
        });

        style4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolution(style1icon,style2icon,style3icon,style4icon);
                style4icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("resolution",3);
                editor.apply();
                delay.dismiss();
                delay=null;
                dataDisplay();
            }
        });

        delay.show();
    }
    /**
     * Sets the four resolution icons to off before the caller marks the chosen one.
     */
    public void resolution(ImageView image1, ImageView image2, ImageView image3, ImageView image4){
        image1.setImageDrawable(getResources().getDrawable(R.drawable.off));
        image2.setImageDrawable(getResources().getDrawable(R.drawable.off));
        image3.setImageDrawable(getResources().getDrawable(R.drawable.off));
        image4.setImageDrawable(getResources().getDrawable(R.drawable.off));
    }

    /**
     * Recording-delay picker whose five rows store 0, 5, 10, 15 and 20 under delayv; dataDisplay
     * shows 0 as None and any other value as the bare number.
     */
    @SuppressLint("InlinedApi")
    public void recordingdelay() {
        delay = new Dialog(getActivity());
        delay.setContentView(R.layout.delay_dialog);
        delay.setTitle("");
        delay.setCancelable(true);


        TextView cancel=delay.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delay.dismiss();
            }
        });

        RelativeLayout style1 = delay.findViewById(R.id.style1);
        RelativeLayout style2 = delay.findViewById(R.id.style2);
        RelativeLayout style3 = delay.findViewById(R.id.style3);
        RelativeLayout style4 = delay.findViewById(R.id.style4);
        RelativeLayout style5 = delay.findViewById(R.id.style5);

        final ImageView style1icon = delay.findViewById(R.id.style1icon);
        final ImageView style2icon = delay.findViewById(R.id.style2icon);
        final ImageView style3icon = delay.findViewById(R.id.style3icon);
        final ImageView style4icon = delay.findViewById(R.id.style4icon);
        final ImageView style5icon = delay.findViewById(R.id.style5icon);

        // The default of 0 matches dataDisplay, so an unset delay is labelled None and the first
        // row is marked.
        int value=pref.getInt("delayv",0);
        if(value==0){
            style1icon.setImageDrawable(getResources().getDrawable(R.drawable.on));}
        else if(value==5){
            style2icon.setImageDrawable(getResources().getDrawable(R.drawable.on));}
        else if(value==10){
            style3icon.setImageDrawable(getResources().getDrawable(R.drawable.on));}
        else if(value==15){
            style4icon.setImageDrawable(getResources().getDrawable(R.drawable.on));}
        else if(value==20){
            style5icon.setImageDrawable(getResources().getDrawable(R.drawable.on));}


        style1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // removeicon does the same off reset for this dialog's five rows as the other
               // helpers do for theirs.
               removeicon(style1icon,style2icon,style3icon,style4icon,style5icon);
                style1icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("delayv",0);
                editor.apply();
                delay.dismiss();
                delay=null;
                dataDisplay();
            }
        });

        style2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeicon(style1icon,style2icon,style3icon,style4icon,style5icon);
                style2icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("delayv",5);
                editor.apply();
                delay.dismiss();
                delay=null;
                dataDisplay();
            }
        });

        style3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeicon(style1icon,style2icon,style3icon,style4icon,style5icon);
                style3icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("delayv",10);
                editor.apply();
                delay.dismiss();
                delay=null;
                dataDisplay();
            }
        });

        style4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeicon(style1icon,style2icon,style3icon,style4icon,style5icon);
                style4icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("delayv",15);
                editor.apply();
                delay.dismiss();
                delay=null;
                dataDisplay();
            }
        });

        style5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeicon(style1icon,style2icon,style3icon,style4icon,style5icon);
                style5icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("delayv",20);
                editor.apply();
                delay.dismiss();
                delay=null;
                dataDisplay();
            }
        });


        delay.show();
    }
    /**
     * Sets all five icons to off before the caller marks the chosen one, so at most one row shows
     * the on drawable.
     */
    public void removeicon(ImageView image1, ImageView image2, ImageView image3, ImageView image4, ImageView image5){
        image1.setImageDrawable(getResources().getDrawable(R.drawable.off));
        image2.setImageDrawable(getResources().getDrawable(R.drawable.off));
        image3.setImageDrawable(getResources().getDrawable(R.drawable.off));
        image4.setImageDrawable(getResources().getDrawable(R.drawable.off));
        image5.setImageDrawable(getResources().getDrawable(R.drawable.off));
    }

    /**
     * Opens the storage dialog with only its cancel action wired; it writes no preference and does
     * not change any label.
     */
    @SuppressLint("InlinedApi")
    public void storagelocation() {
        delay = new Dialog(getActivity());
        delay.setContentView(R.layout.storage_dialog);
        delay.setTitle("");
        delay.setCancelable(true);


        TextView cancel=delay.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delay.dismiss();
            }
        });

        delay.show();
    }

    /**
     * The framework runs this after onCreateView whenever the fragment becomes visible, so the
     * views are bound and the labels and toggle icons pick up any stored values that changed while
     * the fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        dataDisplay();
        datacheck();
        // display hides both lock images on every resume.
        display();
    }

    /**
     * Rereads five settings and writes their labels; it depends on the TextViews bound in
     * onCreateView and would fail on null fields if called earlier.
     */
    void dataDisplay(){
        resolutiona=pref.getInt("resolution",0);
        orientationa=pref.getInt("orientation",0);
        bitratea=pref.getInt("bitrate",10);
        framerate=pref.getInt("frame",50);
        delayva=pref.getInt("delayv",0);

        // Maps 0, 1 and 2 to their sizes and every other value, including 3 and any negative
        // value, to 640*360.
        if(resolutiona==0){
            resolutiontext.setText("1920*1080");
        }
        else if(resolutiona==1){
            resolutiontext.setText("1280*720");
        }
        else if(resolutiona==2){
            resolutiontext.setText("720*480");
        }
        else{
            resolutiontext.setText("640*360");
        }

        // Bitrate and frame rate are shown as stored with a unit added: 8 becomes "8 Mbps" and 45
        // becomes "45 FPS".
        bitratetext.setText(bitratea+" Mbps");
        frametext.setText(framerate+" FPS");

        if(orientationa==0){
            orientationtext.setText("Portrait");
        }
        else{
            orientationtext.setText("Landscape");
        }

        // Only 0 gets the word None; every other value, whichever branch below it takes, gives the
        // same pattern, for example 15 gives "Current recording delay : 15" with no unit.
        if(delayva==0){
            delaytext.setText("Current recording delay : None");
        }
        else if(delayva==5) {
            delaytext.setText("Current recording delay : " + delayva);
        }
        else if(delayva==10){
            delaytext.setText("Current recording delay : " + delayva);
        }
        else if(delayva==15){
            delaytext.setText("Current recording delay : " + delayva);
        }
        else
            delaytext.setText("Current recording delay : " + delayva);

    }
    /**
     * Hides lock1 and lock2; in this class it is called only from onResume.
     */
    void display(){
        lock1.setVisibility(View.GONE);
        lock2.setVisibility(View.GONE);
    }

}
