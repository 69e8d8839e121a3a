/*
 * Exit screen that SecondScreen opens from its back key. It shows Yes and No buttons, a small
 * native ad, a privacy-policy link, a four-column grid of other apps, and a rate dialog that opens
 * a second after creation. Yes finishes with RESULT_OK and No finishes without setting a result,
 * and SecondScreen reads that result to decide whether to close as well. The back key is ignored
 * here. Each onCreate rebuilds the shared static AppConfig.moreApps list.
 */
package one.way.beachphotoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class OneWayEnds extends AppCompatActivity implements View.OnClickListener {

    TextView moreAppsText;
    RecyclerView recyclerView;
    TextView noButton, yesButton;
    private LinearLayout adContainer;
    private AppItemAdapter adapter;
    private TextView privacyPolicyView;

    /**
     * Left empty so the back key does nothing on this screen; it closes through Yes or No.
     */
    @Override
    public void onBackPressed() {
    }

    private void showRateDialog(Context context) {
        // The dialog is built on this activity with a translucent theme and no title. It cannot be
        // cancelled by back or outside taps, so one of its two buttons must close it.
        final Dialog dialog = new Dialog(OneWayEnds.this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_us_dailog);
        dialog.setCancelable(false);
        // The static flag is set as soon as the dialog is built, before the user picks anything.
        AppConfig.rateDialogShown = true;
        TextView txt5Rating = (TextView) dialog.findViewById(R.id.txtRate5Star);
        TextView txtDislike = (TextView) dialog.findViewById(R.id.txtDislike);

        txt5Rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isRate is saved before the store is opened, so it stays set even if nothing
                // handles the market URI; the finally block closes the dialog in either case.
                AppConfig.saveBoolean(OneWayEnds.this, "isRate", true);
                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent in = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(in);
                } catch (Exception e) {
                    Toast.makeText(OneWayEnds.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                } finally {
                    dialog.dismiss();
                }
            }
        });


        txtDislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void initViews() {
        // Both buttons route to this activity's onClick, which tells them apart by view id.
        yesButton = (TextView) findViewById(R.id.yes);
        noButton = (TextView) findViewById(R.id.no);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        adContainer = (LinearLayout) findViewById(R.id.ll_ad_container);
        AdManager.loadSmallNativeAdIfSet(this, adContainer);
        privacyPolicyView = (TextView) findViewById(R.id.privacypolicy);
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the policy only when the network check passes and the URL is non-null and
                // non-empty; otherwise it shows the same connection toast, even when the cause is
                // a missing URL.
                if (!AppConfig.isNetworkAvailable(OneWayEnds.this) || AppConfig.privacyPolicyUrl == null || AppConfig.privacyPolicyUrl.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.privacyPolicyUrl));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(OneWayEnds.this, "Something went wrong!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    private void setupRecycler(ArrayList<AppItem> appList) {
        // Four columns, vertical scrolling, not reversed: six apps fill one row of four and a
        // second row of two.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false));
        adapter = new AppItemAdapter(this, appList);
        recyclerView.setAdapter(adapter);
    }

    // Button event
    @Override
    public void onClick(View v) {
        // Yes has no break, so it sets RESULT_OK and falls into the No case; both buttons call
        // finish, and only Yes leaves an OK result.
        switch (v.getId()) {
            case R.id.yes:
                setResult(Activity.RESULT_OK);
            case R.id.no:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature is requested before setContentView, as requestWindowFeature requires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.oneway_end);
        initViews();
        Handler handler = new Handler();
        // The rate dialog appears 1000 ms after creation, on the main thread, because the Handler
        // is built there, unless Yes or No has closed the screen by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing())
                    showRateDialog(OneWayEnds.this);
            }
        }, 1000);

        // recyclerView has to be found before setupRecycler runs below, because initViews does not
        // assign it.
        recyclerView = (RecyclerView) findViewById(R.id.rv_splash);
        moreAppsText = (TextView) findViewById(R.id.txtMore);
        // The shared list is cleared first, so each creation leaves exactly six entries instead of
        // appending to earlier ones.
        AppConfig.moreApps.clear();
        AppConfig.moreApps.add(new AppItem("https://play-lh.googleusercontent.com/IwaS9yRoQB-Gp3QyI9E7JPoKpEZp9BJf557jTMjE7hc8BUtNbSEm0B0DyM_iqwO8o18=s180", "Screen Recorder : Capture : Audio Recorder", "https://play.google.com/store/apps/details?id=com.example.independenceday"));
        AppConfig.moreApps.add(new AppItem("https://lh3.googleusercontent.com/sxkMCoN8gw_gZ5hL84ibG7dGB6Xt3YsH5yRFLHR_ZD_9zhn4ztKEhklDmQPVFT0FeR4=s180", "Emoji Contact Editor", "https://play.google.com/store/apps/details?id=com.example.junglephotoeditor"));
        AppConfig.moreApps.add(new AppItem("https://lh3.googleusercontent.com/sbxV1_I8rIOuehHtWrDq5Ktyrgl4eY1_zlf5r44VDcXHoHXxLOINzhxcbHGx8JwxWV50=s180", "EPF Balance Check", "https://play.google.com/store/apps/details?id=com.example.forestphotoeditor"));
        AppConfig.moreApps.add(new AppItem("https://lh3.googleusercontent.com/i7sioulQIdUI5gTNm6M5n58RedR4BtO52hkmKf37L4t2iXrP5tciaLkVdtUr3W0SNTMt=s180", "Full HD Video Player", "https://play.google.com/store/apps/details?id=com.example.horsephotoeditor"));
        AppConfig.moreApps.add(new AppItem("https://lh3.googleusercontent.com/8SzeCvrD8gWOC_JAU8wzv8Qq12o-piHFQLfA1up4i--BFGuCaRf7tBIVxIKygPUX14c=s180", "Typing Speed Test", "https://play.google.com/store/apps/details?id=com.example.missuphotoeditor"));
        AppConfig.moreApps.add(new AppItem("https://lh3.googleusercontent.com/h68IaBkrU5F7RZVBQgDfG0whyyQu06BA23PZJd2wYE7lW_dz2Tsi6VW0Q4pMjT7Bn790=s180", "DJ Name Mixer", "https://play.google.com/store/apps/details?id=com.example.djphotoeditor"));
        setupRecycler(AppConfig.moreApps);

        moreAppsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(AppConfig.moreAppsUrl);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                // Only ActivityNotFoundException is caught; when no app can open the URL, the
                // generic toast is shown.
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(OneWayEnds.this, "Something went wrong!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
