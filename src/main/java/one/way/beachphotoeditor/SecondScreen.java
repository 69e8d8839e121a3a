/*
 * Start screen with five image buttons, a horizontal strip of other apps, a native ad, and an
 * interstitial that is loaded on creation and shown when Start opens MainActivity. Rate opens the
 * store page for this package. Share writes the launcher icon to the external cache as a PNG and
 * sends it with a download link. More and Privacy open configured URLs after a network check. Back
 * opens OneWayEnds for a result with request code 3. When that screen returns RESULT_OK this one
 * also finishes with RESULT_OK; any other result leaves it open.
 */
package one.way.beachphotoeditor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class SecondScreen extends AppCompatActivity {

    LinearLayout adContainer;
    TextView moreAppsText;
    RecyclerView recyclerView;
    ImageView startButton, rateButton, shareButton, moreButton, privacyButton;
    private AppItemAdapter adapter;

    private void setupRecycler(ArrayList<AppItem> appList) {
        // With horizontal orientation the span count of 1 means one row, so all six apps sit in a
        // single scrolling line.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false));
        adapter = new AppItemAdapter(this, appList);
        recyclerView.setAdapter(adapter);
    }

    private void shareApp() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // With app name Foo, the path is the external cache directory plus /Foo.png;
        // FileOutputStream overwrites the file on each share.
        File file = new File(getExternalCacheDir() + "/" + getResources().getString(R.string.app_name) + ".png");
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            // The quality value of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            // On an I/O failure the user is told and the share does not proceed without the image.
            Toast.makeText(SecondScreen.this, "Something went wrong!", Toast.LENGTH_LONG).show();
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");

        // The text ends with AppConfig.storeUrlPrefix followed by the package name, so for package
        // a.b the link ends in a.b.
        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " Download from there : " + AppConfig.storeUrlPrefix + getPackageName());
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startActivity(Intent.createChooser(share, "Share App"));

    }

    /**
     * Helper used by Rate and More that opens any URI with ACTION_VIEW. Only a missing handler is
     * caught, and the toast mentions the store even when the URL is a web page.
     */
    public void openUrl(String link_url) {
        Uri uri = Uri.parse(link_url);
        Intent in = new Intent(Intent.ACTION_VIEW, uri);
        try
        {
            startActivity(in);
        }
        catch(ActivityNotFoundException e) {
            Toast.makeText(SecondScreen.this,"You don't have Google Play installed",Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 matches onBackPressed. RESULT_OK means Yes was chosen on the exit screen,
        // so this screen passes OK up and closes. No returns without a result, which arrives as
        // RESULT_CANCELED and keeps this screen open.
        if (resultCode == RESULT_OK && requestCode == 3) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key never closes this screen directly; it
        // opens the exit screen instead.
        Intent intent = new Intent(SecondScreen.this, OneWayEnds.class);
        startActivityForResult(intent,3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start_type);
        // The interstitial is requested at creation, before Start can ask to show it.
        AdManager.loadInterstitialIfSet(this);
        adContainer = (LinearLayout) findViewById(R.id.ll_ad_container);
        AdManager.loadNativeAdIfSet(this, adContainer);
        startButton = (ImageView)findViewById(R.id.rwstart);
        rateButton = (ImageView)findViewById(R.id.rwrate);
        shareButton = (ImageView)findViewById(R.id.rwshare);
        moreButton = (ImageView)findViewById(R.id.rwmore);
        privacyButton = (ImageView)findViewById(R.id.rwprivacy);

        recyclerView = (RecyclerView) findViewById(R.id.rv_splash);
        moreAppsText = (TextView) findViewById(R.id.txtMore);
        // Clears and refills the shared static list with the same six entries OneWayEnds adds, so
        // repeated creations never leave duplicates in the strip.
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
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(SecondScreen.this, "Something went wrong!", Toast.LENGTH_LONG).show();
                }
            }
        });


        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent main = new Intent(SecondScreen.this,MainActivity.class);
                startActivity(main);
                // The interstitial is asked to show right after MainActivity is started; this
                // screen does not finish and stays in the back stack.
                AdManager.showInterstitialIfSet(SecondScreen.this);
            }
        });
        
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl("market://details?id="+getPackageName());
            }
        });
        
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });
        
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // moreAppsUrl is only checked for null here, so an empty string would still be
                // passed to openUrl.
                if (!AppConfig.isNetworkAvailable(SecondScreen.this) || AppConfig.moreAppsUrl == null) {
                    Toast.makeText(SecondScreen.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                } else {
                    openUrl(AppConfig.moreAppsUrl);
                }
            }
        });

        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the privacy link in OneWayEnds, this check tests only for null and not
                // for an empty URL.
                if (!AppConfig.isNetworkAvailable(SecondScreen.this) || AppConfig.privacyPolicyUrl == null) {
                    Toast.makeText(getApplicationContext(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(AppConfig.privacyPolicyUrl));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(SecondScreen.this, "Something went wrong!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
