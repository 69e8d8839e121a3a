/*
 * Connects the platform audio Visualizer to a VisualizerView. The constructor runs start, which
 * checks the record-audio permission, registers receivers for local feature broadcasts and system
 * screen on/off broadcasts, styles a BarStyle from resources and hands it to the view, then turns
 * on FFT capture. Each captured FFT array goes through FftDataListener to the view, which hides
 * itself while capture is null or all zeros. The receivers change the shared screenOn and
 * featureEnabled flags and call updateCapture, which enables capture and shows the view only when
 * both are true, and otherwise disables capture and hides the view. release undoes start once
 * started is set.
 */
package one.way.beachphotoeditor.audio;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.Base64;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import one.way.beachphotoeditor.R;

import renderer.BarStyle;

public class AudioVisualizerController {

    /**
     * Action names for the local broadcasts this controller listens to: the first makes it reapply
     * the bar settings, and the second carries a boolean "enabled" extra that switches capture on
     * or off.
     */
    public static String featureChangeAction = "VisualizerAction_featurechange";
    public static String featureEnabledAction = "VisualizerAction_featureenabled";

    Context context;
    VisualizerView view;
    BarStyle barStyle;
    Visualizer visualizer;
    MediaPlayer mediaPlayer;
    Visualizer.OnDataCaptureListener captureListener;
    /**
     * Rate handed to the Visualizer in every setDataCaptureListener call; it is set once in start.
     */
    int captureRate;
    int frameIndex = 0;
    boolean featureEnabled = true;
    /**
     * Chooses the data source in start. When true, stored Base64 frames are replayed by
     * FrameTicker; when false, live FFT capture goes through FftDataListener.
     */
    boolean useFrames = false;
    /**
     * Keeps start from running twice and release from running before start finished. It is set
     * only as the last step of start.
     */
    boolean started = false;
    ArrayList<String> frames = new ArrayList<>();

    BroadcastReceiver configReceiver = new ConfigReceiver();
    BroadcastReceiver featureReceiver = new FeatureEnabledReceiver();
    BroadcastReceiver screenReceiver = new ScreenStateReceiver();

    public AudioVisualizerController(Context context, VisualizerView view) {
        this.context = context;
        this.view = view;

        try {
            // start can throw, for example when the Visualizer cannot be created. The exception is
            // printed and not rethrown, so construction completes and started stays false.
            start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when every byte is zero, and also for an empty array. For example, {0,0,0} is
     * silent, while {0,1,0} stops at the second byte and returns false.
     */
    public boolean isSilent(byte[] data) {
        for (byte d : data) {
            if (d != 0) {
                return false;
            }
        }
        return true;
    }

    void start() {
        // Returns with no side effects when RECORD_AUDIO, which the Visualizer needs, is not
        // granted, or when start has already run. This keeps the receivers from being registered
        // twice.
        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) || started) {
            return;
        }

        LocalBroadcastManager.getInstance(context).registerReceiver(configReceiver, new IntentFilter(featureChangeAction));
        LocalBroadcastManager.getInstance(context).registerReceiver(featureReceiver, new IntentFilter(featureEnabledAction));

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Screen broadcasts come from the system, so they are registered on the Context rather
        // than through LocalBroadcastManager.
        context.registerReceiver(screenReceiver, filter);

        barStyle = new BarStyle();
        configureBars();

        // The style object becomes one of the view's renderers, so later configureBars calls from
        // ConfigReceiver change what the view draws.
        view.addListener(barStyle);

        mediaPlayer = MediaPlayer.create(context, R.raw.av_workaround_1min);
        // Audio session 0 attaches the Visualizer to the global output mix rather than to one
        // player's session.
        visualizer = new Visualizer(0);
        // Capture size may only be changed while the Visualizer is disabled, so it is switched off
        // first. The size chosen is the largest the platform allows.
        visualizer.setEnabled(false);
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

        // Capture at three quarters of the maximum rate
        captureRate = Visualizer.getMaxCaptureRate() - Visualizer.getMaxCaptureRate() / 4;

        if (useFrames) {
            // Each frame is a Base64 string that FrameTicker decodes and passes to the view as FFT
            // bytes.
            frames.add("0f/RKGbDNzUEGAcB7yD3ARAE+gL6DwMFAg35//kL9gsC/vkE/gD9AgAG+Qr//gAE8/gFAQgE/QEC/fYDAPv7/vv8Av8QEAT53+kyy/32/gb/AgX+/fcBAf8G/vsFAP4AAAQN/AAD//0N/wQQCP4BFfL5 CQEC/v3+/gD+AQED+gT/+QX8B/78BAH4//b5+wAH/QP2BP37Bg32BvoM+gb+CvgDBAEM+f7/Af/6 AAkH/QD/BP3/9/4B/fr0AQD9A/sBAgEEAvwC/fwBAgEE/AIB/gICAQH+APwB/wYC/wMA/gL7AgQF AwIAAAL8AP3/+/v//gYAAwH4Agb//wH//fj///4C/wH+APwC/wMCAP7+/v//AP77/f38Af0D/wD/ //7//wH/Av8BBP8BAQD/Av/7/fsB/gQABAAB//4C/v/9/v4AAAEAAP8B/Pz/Af8BAPv+/wD9AgAD AQMAAAIBA//+AAECAQEA/v4B+/8BBAIBA/7//wADA/8C/gL/Av7+AP8AAwAA/QD/AAADAgQAAv0A +v7+/v79/f3+/f36Av8D/QIAAf8CAgAB//4ABAH+AQACAAD//wH/AQAB/wD+/v/+AP8AAP8AAAAA AQEC/QD+//7+/v8A/wAAAf8B/wEBAP8AAQAA//////7/AP8B/wABAAAA////AP//AP7+//4A/wEA //8A/gD+AAABAAD/AAAAAAD/AQAAAAAAAAEA/wD/AAD/AP7//v7//gEA/wD/////AAAAAAD/AP8A /wD/Af7//wD/AP8A////////////AP8A/gD//wAA//////7//wD/AP//AP8AAP8A/////v7//gD/ AP8A/wD/AP8B/wAAAQAAAP////8A/wD//gD//////wD//gD/AAAA/wAA/////wABAAD////+AP// AP////8A////AP///wD///8A/gD/AP8A/wD/AP8AAAAA/////wAAAAD/////AAAAAAAAAP///wAA AAD//////wD/////AP8A/wD///8A/wD/AAD//wAAAAD///8AAP////////8A/wD//////wD///// ////AP8AAP////8A/wD//////wAAAAAA////AP8AAP///////wD/AP//////AP8A////AP8A//// //8A/wD//////wD/AP8A////AP8A/wD///8A/wD/AP///wD/AP//////AP8A/wD///8A/wD/AP// /wD/AP//////AP8AAP////8A/wD//////wD/AP//////AP8A/////////wAA////////AP////// //8A/wD///8A/wD/////////AP8A////AP8A//////8A/wD/AP///wD/AP////////8A/////w==");
            frames.add("7f/j7AY/4jj2TBzvDfcC/AsLCQwI+fT6BxMMAhP8/wTwDBMJ9wH5AgYDCgIHCvv9+vf9Cvr1/ADv 9xj3AwYT7BT7CR/89/r85/Tt6OkN8wQDCgAB/QP1CQYIAvf/CPcNDPYNAvEPAAQMAAj6/f/wBf8C 8wb9AQAC/P0ED/z6+//8/vkB+/73APcH/fb5B/cF+QH+AAT99wIFCQkGCvv7Bf78AAr+Bf8G/wr/ AQEB9gb7CgT/AwkBAv37/QIA//8C/gf9+gED/v8ABAH+/gH/AQH+AwL+AP0B/wL9AP4D+wL7/v8B AP/8//wD+wD+AP0A+wEFAv4D+wT+Bv0D+QICAf0A//8D//sA/gEA//8D/vsBAvwD/QL+AfwA/gH+ Af7+AgD+AP8B/gEA/QIAAf8AAP0AAgABAP7//gD+//4CAv////8BAP/+Af8A/f7//v8A/wD+/v// /gD/AP3//gD//wABAAH/AP3//v8A/wAAAAEAAP4BAAAAAgEA/wAAAP//AAH/AP4A/wEBAAEAAQH+ AP4CAP8A/wAAAP8A/wD/////AAAAAAD/AQAAAAD///3//gH/AP8A/wD/AQAA/wD///4A/wD+//8A /wD/AP8A/wH///8B/wD+Af4BAAD/AP///wEAAQAA/wD/AAABAP//Af8BAAEAAP4A/wH/AP///gD/ /wAB/wD/AP4A/wD///8A/wAAAP8A/wD/AAAA//////4A/wD/AP7////+AP8A////AP8A/wD+AP8B /wAA//7//gAAAP8A////AP8AAAD+AP8B/wAA//8A/wD/AP8A/wD/AP4A/wD/AP4AAAEAAP8A/wD/ AP8A/wD/AP8A/wD/AP8A/wAA/////wD/AAAA/wD/AP8A/wD/AP8A/wAAAP8A/wD//////wD/AP8A /wD/AP8A/wD/AP///wD/AP///wD/AP8A/wD///8A/wD/AP8A/wD/AP8A////AP8A/wD/AP8A/wD/ AP8A/wD/AP8A////AP8A/wD/AP8A/wD/AP///wD/AP8A/wD///8A//////8A/wD//////wD/AP8A ////AP8A/wD///8A/wD/AP///wD/AP//////AP8A/wD///8A/wD//////wD/AP8A////AP8A/wD/ //8A/wD/AP///wD/AP8A////AP8A/wD///8A/wD/AP///wD/AP8A////AP8A//////8A/wD/AP// /wD/AP8A//////8A/wD///8A/wD/AP///wD/AP8A////AP8A/wD//////wD//////wD/AP8A//// AP8A/////////wD/////////AP//////AP8A/wD///8A/wD//////wD/AP//////AP8A/wD//w==");
            frames.add("0f/RKGbDNzUEGAcB7yD3ARAE+gL6DwMFAg35//kL9gsC/vkE/gD9AgAG+Qr//gAE8/gFAQgE/QEC /fYDAPv7/vv8Av8QEAT53+kyy/32/gb/AgX+/fcBAf8G/vsFAP4AAAQN/AAD//0N/wQQCP4BFfL5 CQEC/v3+/gD+AQED+gT/+QX8B/78BAH4//b5+wAH/QP2BP37Bg32BvoM+gb+CvgDBAEM+f7/Af/6 AAkH/QD/BP3/9/4B/fr0AQD9A/sBAgEEAvwC/fwBAgEE/AIB/gICAQH+APwB/wYC/wMA/gL7AgQF AwIAAAL8AP3/+/v//gYAAwH4Agb//wH//fj///4C/wH+APwC/wMCAP7+/v//AP77/f38Af0D/wD/ //7//wH/Av8BBP8BAQD/Av/7/fsB/gQABAAB//4C/v/9/v4AAAEAAP8B/Pz/Af8BAPv+/wD9AgAD AQMAAAIBA//+AAECAQEA/v4B+/8BBAIBA/7//wADA/8C/gL/Av7+AP8AAwAA/QD/AAADAgQAAv0A +v7+/v79/f3+/f36Av8D/QIAAf8CAgAB//4ABAH+AQACAAD//wH/AQAB/wD+/v/+AP8AAP8AAAAA AQEC/QD+//7+/v8A/wAAAf8B/wEBAP8AAQAA//////7/AP8B/wABAAAA////AP//AP7+//4A/wEA //8A/gD+AAABAAD/AAAAAAD/AQAAAAAAAAEA/wD/AAD/AP7//v7//gEA/wD/////AAAAAAD/AP8A /wD/Af7//wD/AP8A////////////AP8A/gD//wAA//////7//wD/AP//AP8AAP8A/////v7//gD/ AP8A/wD/AP8B/wAAAQAAAP////8A/wD//gD//////wD//gD/AAAA/wAA/////wABAAD////+AP// AP////8A////AP///wD///8A/gD/AP8A/wD/AP8AAAAA/////wAAAAD/////AAAAAAAAAP///wAA AAD//////wD/////AP8A/wD///8A/wD/AAD//wAAAAD///8AAP////////8A/wD//////wD///// ////AP8AAP////8A/wD//////wAAAAAA////AP8AAP///////wD/AP//////AP8A////AP8A//// //8A/wD//////wD/AP8A////AP8A/wD///8A/wD/AP///wD/AP//////AP8A/wD///8A/wD/AP// /wD/AP//////AP8AAP////8A/wD//////wD/AP//////AP8A/////////wAA////////AP////// //8A/wD///8A/wD/////////AP8A////AP8A//////8A/wD/AP///wD/AP////////8A/////w==");
            frames.add("JgAf/M0FtPsP/CQUC/fw9/QKA/gE9//3AwP/Bw/zBQAH+wL+BPn/+wH9BwAE+wX7AgEJAQP7/fwB BQcBAPsBAAcGDvj/9QICNg3aAwL+Aff++vgH+P75AfoG/P8A+Pz9BQgA+QH9AAD+/wH9A////gD9 /AP//v8EAfwD/f8H+gECAvn+AgAFAPv//AH8+gX9/AgABwX79PwI8/v7/QX4BvcA+PT9/QD1AfkE /gQE/Pz+/wr98vr7/Qf6//4B/v/8+Qz6+wX7AvsDAgH//v77Av38AP0A+v0BAfz7Afv+/voA/v7+ /wIB//z+AgD+9///BAD9BPH5CAD7/gIDAwH9AgACAwECAP8BAQMB/QH8AP//BPsAAAH+/wEB/AMB BAX9+/z7AP4C9fX3/wr5+wEI+wQCBvwD//j7AAMAAQH9BAb//wH8AP3+/v///wL+/wL7AQH6/QP8 Afr/+wIB/P8B//79A/8E/AH+Bv/+/gAA//4B/AUEAQQBAv/+AwQE+/j9AfwB/wD8AfUAAgH+Afv6 /v0B+wMC/wD9BQf/9AMBAQIEAPj2AfcG//8BAwAAAQEGAf4CAAH8AP4BAv/9/vwAAQL4AfwEAPv2 AQcCAvkCAgD9/AIBAgADAQD//P8ABAH9AAH9//8A/f4C//4A/wICAP/9//39AAH///4CAfz/AwD/ /P/8//8BAP//Af7//gEBAP/8/f0CAf8B//4B/gEAAf8AAf7/AAH///z///7+AP7/AAH+AP7/AP7/ /wEC/wAB//8B/v4AAAH+/v/+AP//AAAAAP//AgEAAP4B/v8AAf4AAP8A/wEA/wD+AP8A/wD/AAAA /v7//wD////+/wAA/gD/AP4AAP8AAP4AAAH//wEC///+/wEB/wL///8B/gH/AP///wAA//8CAP3/ AAABAQL//wAAAAIA/gECAP/+/wAA/wH/AP//AAH/AP8BAP4AAQD/Af8AAP8A/wD+AP8AAf/+AAD+ AP8AAP8A/wABAP//AAD/AP4AAP8A/////wAA//8AAAD/AAD//wD/AP//AQAAAP//AAH/AP////8A AP8AAP7/AP///wD///7/AAAAAf///wAAAP8A////AAAA/wAAAP8AAP8AAAAA////AAAA/wD///// AAD/AP///wAAAP8A/wD/AAAA/wD///8AAAD/AP///wAAAAAA////AAAA/wD/AP8AAAD/AP8A/wAA AP8A////AAAA/wD/AP8AAAD/AP8AAAAAAP8A//8AAAAA/wD/AP8AAAD/AP///wAAAAAA/wD/AAAA /wD///8AAAD/AP8AAAAAAAAA/wD/AAAA/wD///8AAAD/AP///wAAAP8A////AAAA/wD/AP8AAA==");
            frames.add("0f/E5R8P887/Hw3gAO8JBAABBQEI+gb+/QT+A/wH+QEC+/gBAvn5/f0HAP8C+wMBAf4DAwkB/P3/ +QH9BAYDAv/4/AoBBAr83wMNAPbw8gL/BQD6+f/zBAP9//wFBQIGBv4C9f34+v/2BgQABgb7D/z9 CwD//gb9BAwD/Pr8/AEFCAP7+wD8BQT++//+/gABAPv+/PwFAPkAAgT+/Pz//QEDC/b+BvYG9/8B Bvv9+fv1+/7/BAD7Av7+Bf8A//79Cvn8BPsB/wH+/wIAAQEBA//+Avz///79/v7/AP8A/gIAAfwE AQP6BQH5A//9AfwC/PoDBfz8Avv9/QL/AfgAA////AH+BPz8+wAA/gD+Afz+/QD///7/AP79/QD+ Av4BAf7/A/kEBP8DAf0AAwH+Afv/Bv0E/QIAAf///vv6/v8A/AD+/f8A//7//wMBAAL8//38+wX8 AAQDBf0B/QD///oCAwME//37/wQD/QD9+wAABf3/BQMB/f////3//f8A+QEB/v8C+QH//gYB+v4A A/T/Bvb9BQD9AvYAAAAGAQP8Afv6/vsA+v7//f7+A//+AAIFAgEAAAH/Av7//P3+BP8B/vsCAAL/ /gEF/gT7A/0ABQD+/gP+/QD+/QAC//7/Af/9Af4A//8AAQAAAQH+AgL/Af3/BP/+AP3+/v3///4A /QEFAQAB/f///gD//gACAAD/AP3//v3//gAAAP///v8AAQEA/wAAAf0AAQL//wH/AP4C/f8AAP/+ AAD//gH//wAA/wAA/gAB//8AAAAA//4A/v////7/AAH//wD///8B/wD/AQAB/wABAAAA/wD+Af8A AAAAAP8AAAAAAf//AAD/AQD/AP8B/wAAAQH//wD+AAEAAAH//wEAAv//AAD+/v//AQAA/QEBAP8A Af4AAf8AAgAAAf8A/wH9/v7+/f///gEA///9AQD+//8C/v8A/v8B/gABAP8AAv/+AAD+//8A/gAA AAAAAP8C/wAAAP///wAAAAD/AP8A///+AP8CAAEAAQAAAAEA/v//AP4AAAAA////AAD/AAD/AAD/ AP///wAA/wD/AP4A//8AAAD+//8A//8B//8BAP//AAD///7/Af8A//8A//8AAP8AAP4B//8BAP8A //8AAAAAAAD//wAAAAD/AP//AP8AAP8A/////wAAAAD//wD/AAAAAP//AP8AAAAA//8AAAAAAP// //8AAP8AAP///wAAAAD///8A/wAAAAD//wD/AAAA////AP8AAAAA//8A/wAA/wD///8AAAD/AP// //8AAP///////wAA//8A/wD/AAAAAP//AP8A//8A//8AAAAAAAD/////AAAAAP//AAAAAP8A/w==");
            // The ticker reposts itself every 100 ms, so it is started only once, here.
            view.postDelayed(new FrameTicker(), 100l);
        } else {
            captureListener = new FftDataListener();
        }

        // Waveform capture is off and FFT capture is on; the listener and rate are in place before
        // the Visualizer is enabled.
        visualizer.setDataCaptureListener(captureListener, captureRate, false, true);
        visualizer.setEnabled(true);
        started = true;
    }

    /**
     * Undoes start when the owner is done with the view: the receivers are unregistered and the
     * Visualizer and media player released. Does nothing if start never completed.
     */
    public void release() {
        if (!started) {
            return;
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(configReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(featureReceiver);
        // The screen receiver was registered on the Context, so it is removed there rather than
        // through LocalBroadcastManager.
        context.unregisterReceiver(screenReceiver);
        visualizer.release();
        // MediaPlayer.create returns null when the player could not be made.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Clearing the flag lets a later start register everything again.
        started = false;
    }

    /**
     * Reads bar width, gap and bar count from resources, so they follow the current configuration.
     * It is called from start and again on every featureChangeAction broadcast, and it needs
     * barStyle, which start creates before the first call.
     */
    void configureBars() {
        int barWidth = context.getResources().getDimensionPixelSize(R.dimen.music_visualization_barwidth_normal);
        int divisionSize = context.getResources().getDimensionPixelSize(R.dimen.music_visualization_division_normal);
        int numberOfBars = context.getResources().getInteger(R.integer.music_visualization_small);

        barStyle.setColor(Color.WHITE);
        barStyle.setUseColor(true);
        barStyle.setBarWidth(barWidth);
        barStyle.setDivision(divisionSize);
        barStyle.setUseDivisions(true);
        barStyle.setBarCount(numberOfBars);
    }

    void updateCapture() {
        try {
            // Both flags start as true, so capture stays on until a broadcast turns one of them
            // off.
            if (screenOn && featureEnabled) {
                visualizer.setDataCaptureListener(captureListener, captureRate, false, true);
                visualizer.setEnabled(true);
                view.setVisibility(View.VISIBLE);
            } else {
                // The FFT flag is turned off as well as the Visualizer itself. The view is hidden
                // so its last frame is not left on screen.
                visualizer.setDataCaptureListener(captureListener, captureRate, false, false);
                visualizer.setEnabled(false);
                view.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Visualizer calls can throw, for example once it has been released. The error is
            // printed and the state is left as it was.
            e.printStackTrace();
        }
    }

    /**
     * Replays the stored frames in a loop, one every 100 ms, on the view's thread. The index wraps
     * before use, so with the five frames added in start it runs 0,1,2,3,4,0 and so on.
     */
    class FrameTicker implements Runnable {
        @Override
        public void run() {
            if (frameIndex > (frames.size() - 1))
                frameIndex = 0;

            view.setFftData(Base64.decode(frames.get(frameIndex), Base64.DEFAULT));

            view.postDelayed(this, 100l);

            frameIndex++;
        }
    }

    class FftDataListener implements Visualizer.OnDataCaptureListener {
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                          int samplingRate) {
        }

        /**
         * Receives FFT bytes at captureRate. Null or all-zero data hides the view, and other data
         * shows it again and redraws.
         */
        public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            if (view == null) {
                return;
            } else if (bytes != null && !isSilent(bytes)) {
                // Visibility is only changed when it differs from the wanted state.
                if (view.getVisibility() == View.GONE)
                    view.setVisibility(View.VISIBLE);

                view.setFftData(bytes);
            } else {
                if (view.getVisibility() == View.VISIBLE)
                    view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reapplies the resource-based bar settings on featureChangeAction; the contents of the intent
     * are ignored.
     */
    class ConfigReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            configureBars();
        }
    }

    class FeatureEnabledReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an "enabled" extra are ignored, so the default of true in
            // getBooleanExtra below never takes effect.
            if (intent == null || !intent.hasExtra("enabled")) {
                return;
            }

            featureEnabled = intent.getBooleanExtra("enabled", true);
            try {
                updateCapture();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so this is already true when start runs.
     * Only ScreenStateReceiver writes it.
     */
    boolean screenOn = true;

    class ScreenStateReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            // The filter delivers only SCREEN_ON and SCREEN_OFF, so any other action here means
            // the screen is off.
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
                screenOn = true;
            } else {
                screenOn = false;
            }

            try {
                updateCapture();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
