/*
 * Builds the two-page pager and routes taps on the recorder and screenshot controls to
 * SystemOverlayMenuService. Two channels carry them: the shared preference "icheck" for a fresh
 * service start, and broadcasts for a service that is already running. The start view's visibility
 * decides whether a recorder tap starts or stops recording. The "back" receiver lives from
 * onCreate to onDestroy, which also clears the static views.
 */
package com.BrinoVo.RECScreenRecorder;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Main screen: the recorded videos and the settings in two tabs, the recording control and the
 * screenshot control. The recording views are static so that SystemOverlayMenuService and
 * NotificationBroadcast can update them; they are null while this screen isn't alive.
 */
public class Main2Activity extends AppCompatActivity implements View.OnClickListener {

    public static TextView recordingtext;
    public static ImageView recordingstart, recordingstop;
    /**
     * True while not recording.
     */
    public static boolean check = true;
    InterstitialAd interstitial;

    /**
     * The service sends "back" when recording starts, so that the user's screen is recorded rather
     * than this one.
     */
    private final BroadcastReceiver back = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            moveTaskToBack(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made before the pages, whose onCreateView calls showAdView().
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));
        interstitial.loadAd(new AdRequest.Builder().build());
        setContentView(R.layout.activity_main2);

        ViewPager pager = findViewById(R.id.pager);
        // The adapter asks getItem for a page only when it first needs it; position 0 gives the
        // videos page and any other position the settings page, and getCount keeps positions to 0
        // and 1.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0)
                    return VideoFragment.newInstance("Videos");
                return SettingFragment.newInstance("Settings");
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Videos" : "Settings";
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);

        // The static views are reassigned on each onCreate, so a recreated screen replaces the
        // views of the one before it.
        recordingtext = findViewById(R.id.recordingtext);
        recordingstart = findViewById(R.id.recordingstart);
        recordingstop = findViewById(R.id.recordingstop);
        // A recorder still held by the service means a recording is in progress, so the screen
        // opens in its stop state; otherwise the layout's own start state stays.
        check = SystemOverlayMenuService.mRecorder == null;
        if (!check) {
            recordingtext.setText("Stop Recorder");
            recordingstart.setVisibility(View.GONE);
            recordingstop.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.recorder).setOnClickListener(this);
        findViewById(R.id.screenshot).setOnClickListener(this);
        // Registered here and unregistered only in onDestroy, so the task is moved back even while
        // this screen is stopped.
        registerReceiver(back, new IntentFilter("back"));
    }

    @Override
    public void onClick(View v) {
        Intent service = new Intent(this, SystemOverlayMenuService.class);
        if (v.getId() == R.id.screenshot) {
            // Started afresh, so that its onCreate reads pendingCapture and asks for consent.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("icheck", 1).apply();
            stopService(service);
            startService(service);
        } else if (recordingstart.getVisibility() == View.VISIBLE) {
            // A running service gets the record broadcast; otherwise icheck 2 marks the fresh
            // start as a recording request.
            if (isMyServiceRunning(SystemOverlayMenuService.class)) {
                sendBroadcast(new Intent("com.BrinoVo.RECScreenRecorder.record"));
            } else {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("icheck", 2).apply();
                startService(service);
            }
        } else {
            // The stop view is showing: NOTIFY_PLAY asks for the recording to end and "update"
            // makes the videos page reload its folder.
            sendBroadcast(new Intent(SystemOverlayMenuService.NOTIFY_PLAY));
            sendBroadcast(new Intent("update"));
        }
    }

    public void showAdView() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Compares class names against every running service the system reports, returning on the
     * first match.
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
    protected void onDestroy() {
        // Must pair with the registerReceiver in onCreate; unregistering a receiver that isn't
        // registered throws IllegalArgumentException.
        unregisterReceiver(back);
        // Cleared before super.onDestroy, so later updates from the service or receiver find null
        // rather than detached views.
        recordingtext = null;
        recordingstart = null;
        recordingstop = null;
        super.onDestroy();
    }
}
