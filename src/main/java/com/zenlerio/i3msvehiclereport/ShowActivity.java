/*
 * Renders the rows stored for one truck as an HTML table in a WebView and lets the user print or
 * save it. onCreate takes the truck number and an SQL query from the intent, then reads the rows
 * and their count through DatabaseHelper. It builds a page with a serial column followed by 15
 * escaped data cells per row. The database stays open until the WebView reports the page finished;
 * then the progress bar is hidden and the helper closed. The menu saves through the print
 * framework or opens a page in a custom tab, and back shows a loaded interstitial before
 * finishing.
 */
package com.zenlerio.i3msvehiclereport;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class ShowActivity extends AppCompatActivity{
    WebView webview;
    /**
     * html holds the generated page. query is the SQL passed in, and it is run both for the rows
     * and for the row count.
     */
    String html,truckno,query;
    /**
     * The row count from getEnd. The table loop reads completeData rows 0 to end-1, so it must not
     * exceed the number of rows in the array.
     */
    int end;
    AdView mAdView;
    private InterstitialAd mInterstitialAd;
    DatabaseHelper vehicleDB;
    String[][] completeData;
    ProgressBar progressBar;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //AdMob Initiliaze
        MobileAds.initialize(this, status -> {
        });

        //Banner AdMob
        mAdView = findViewById(R.id.adMainScreen2);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //interstitial ads
        mInterstitialAd = new InterstitialAd(ShowActivity.this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(interstitialRequest);

        Bundle extras = getIntent().getExtras();
        truckno = extras.getString("truckno");
        query=extras.getString("query");

        vehicleDB = new DatabaseHelper(ShowActivity.this);
        vehicleDB.openDataBase();
        // Both calls run the same query, so the rows and the count stay in step.
        completeData=vehicleDB.getCompleteData(query);
        end=vehicleDB.getEnd(query);

        progressBar=findViewById(R.id.progressBar);

        StringBuilder str=new StringBuilder();

        //html
        str.append("<html><head><link rel=\"stylesheet\" href=\"https://maxcdn.bootstrapcdn.com/bootstrap/3.3.7/css/bootstrap.min.css\"><script src=\"https://ajax.googleapis.com/ajax/libs/jquery/3.3.1/jquery.min.js\"></script><script src=\"https://maxcdn.bootstrapcdn.com/bootstrap/3.3.7/js/bootstrap.min.js\"></script>");
        str.append("<body style=\"padding:20px;\"><div class=\"header\"><h2>Report For Vehicle ");
        // htmlEncode escapes characters such as < and &, so the truck number cannot change the
        // page markup. String.valueOf turns a missing extra into the text "null".
        str.append(TextUtils.htmlEncode(String.valueOf(truckno)));
        str.append("</h2></div><hr/>");
        // There are 16 header cells: the serial number plus the 15 stored columns that the loop
        // below writes.
        str.append("<div><table class=\"table table-bordered table-striped\"><tr><thead class=\"dark\"><th>SI.No</th><th>Consigner Name</th><th>Truck No</th><th>Permit No</th><th>Pass No</th><th>Pass Validity</th><th>Consignee Name</th><th>Destination</th><th>Mineral Name</th><th>Stack No</th><th>Mineral Type</th><th>Grade</th><th>MineralQty</th><th>Transporter Name</th><th>Owner No</th><th>Issued On</th></thead></tr>");

        // i indexes completeData from 0, while j is the 1-based serial shown, so the third row
        // gets 3.
        for (int i=0,j=1;i<end;i++,j++){
            //table data
            str.append("<tr>");
            str.append("<td>");
            str.append(j);
            str.append("</td>");
            // Only columns 0 to 14 are shown, so each row array needs at least 15 entries.
            for (int k=0;k<15;k++) {
                str.append("<td>");
                // String.valueOf renders a null cell as "null" instead of throwing.
                str.append(TextUtils.htmlEncode(String.valueOf(completeData[i][k])));
                str.append("</td>");
            }
            str.append("</tr>");

        }
        str.append("</table></div></body></html>");
        html=str.toString();

        webview=findViewById(R.id.showhtml);
        webview.clearHistory();
        // Clearing the cache and history keeps a previously shown report from appearing.
        webview.clearCache(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setUseWideViewPort(true);
        // Scale 1 with a wide viewport starts fully zoomed out so the wide table fits. Pinch zoom
        // stays on, without on-screen buttons.
        webview.setInitialScale(1);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                // The database is closed here, after the page is built from its rows. This runs on
                // every page-finished callback.
                vehicleDB.close();

            }
        });

        // Loaded with a base URL so that a '#' in an encoded cell is not read as a URL fragment.
        webview.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "UTF-8", null);


    }

    @Override
    public void onBackPressed() {
        // If the ad is ready it is shown, and the activity finishes only when the ad is closed.
        // Otherwise back works as normal.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            // The listener is attached after show(), and it replaces any earlier listener each
            // time back is pressed.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    finish();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_show, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Any other item id is consumed with no action, because true is returned in every case.
        switch (id) {
            case R.id.action_save:
                printDoc(webview);
                break;
            case R.id.action_info:
                String url = "https://play.google.com/store/apps/developer?id=Sample+Developer";
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                        .setShowTitle(true)
                        .setToolbarColor(ContextCompat.getColor(this,R.color.colorPrimary))
                        .setStartAnimations(this, R.anim.slide_in_right, R.anim.slide_out_left)
                        .setExitAnimations(this, R.anim.slide_out_left, R.anim.slide_in_right)
                        .build();
                customTabsIntent.launchUrl(this, Uri.parse(url));
                break;
        }

        return true;
    }

    private void printDoc(WebView webView) {
        PrintManager printManager = (PrintManager) this.
                getSystemService(Context.PRINT_SERVICE);
        // The job name is the app name plus a timestamp. hh is 12-hour with no AM/PM marker, so a
        // morning and an evening time can give the same name.
        String jobName = getString(R.string.app_name) + " " +
                DateFormat.format("dd_MM_yyyy hh_mm_ss",System.currentTimeMillis()).toString();

        PrintDocumentAdapter printAdapter =
                webView.createPrintDocumentAdapter(jobName);

        // The ISO A2 page size gives the wide table room.
        PrintJob printJob = printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A2).build());
        // The status is read as soon as print() returns, so a toast appears only if the job
        // already reports completed or failed at that moment.
        if (printJob.isCompleted()) {
            Toast.makeText(getApplicationContext(), "File saved", Toast.LENGTH_SHORT).show();
        }
        else if (printJob.isFailed()) {
            Toast.makeText(getApplicationContext(), "Oops..file not saved", Toast.LENGTH_SHORT).show();
        }
    }

}
