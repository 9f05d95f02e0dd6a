/*
 * Collects a truck number and an optional date range, then opens LoadIndexActivity with them, but
 * only when a network connection is present. onCreate loads the banner and interstitial ads and
 * makes both date fields non-typeable, so they change only through the pickers that fromdate and
 * todate open. Those pickers set dateFilled, which ctoFA passes on with the three strings after
 * filling in an empty start or end date and checking the truck number's length. A second back
 * press within two seconds of the first closes the screen.
 */
package com.zenlerio.i3msvehiclereport;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends AppCompatActivity{
    DatePickerDialog picker;
    EditText fromDateText,toDateText;
    String truckno,fromdate,todate;
    EditText truckNoText;
    AdView mAdView;
    /**
     * Zero is the epoch, so the pickers allow any date from then up to the current moment.
     */
    long minDate=0;
    /**
     * Becomes true once either picker sets a date and is never reset here. It is sent as
     * "datefilled" so the next screen can tell picked dates from the defaults ctoFA fills in.
     */
    boolean dateFilled=false;
    //onBackPressed
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //AdMob Initiliaze
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        //banner ads
        mAdView = findViewById(R.id.adMainScreen1);
        AdRequest adRequest = new AdRequest.Builder().build();

        //interstitial ads
        InterstitialAd mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(interstitialRequest);

        mAdView.loadAd(adRequest);

        truckNoText=findViewById(R.id.truckno);
        fromDateText=findViewById(R.id.fromdate);
        toDateText=findViewById(R.id.todate);

        // TYPE_NULL keeps the soft keyboard from opening, so the text stays in the format the
        // pickers write.
        fromDateText.setInputType(InputType.TYPE_NULL);
        toDateText.setInputType(InputType.TYPE_NULL);
    }

    public void todate(View v) {
        final Calendar cldr = Calendar.getInstance();
        int day = cldr.get(Calendar.DAY_OF_MONTH);
        int month = cldr.get(Calendar.MONTH);
        int year = cldr.get(Calendar.YEAR);
        // date picker dialog
        picker = new DatePickerDialog(MainActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // DatePicker months run 0 to 11, so a picked month of 2 is shown as 3. The
                        // text is not zero-padded: month 3, day 5 gives "3/5/" followed by the
                        // year.
                        monthOfYear+=1;
                        toDateText.setText(monthOfYear + "/" + dayOfMonth + "/" + year);
                        dateFilled=true;
                    }
                }, year, month, day);
        // The range runs from minDate to now, so a future date cannot be picked.
        picker.getDatePicker().setMinDate(minDate);
        picker.getDatePicker().setMaxDate(System.currentTimeMillis());
        picker.show();
    }

    public void fromdate(View v) {
        final Calendar cldr = Calendar.getInstance();
        int day = cldr.get(Calendar.DAY_OF_MONTH);
        int month = cldr.get(Calendar.MONTH);
        int year = cldr.get(Calendar.YEAR);
        // date picker dialog
        picker = new DatePickerDialog(MainActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        monthOfYear+=1;
                        fromDateText.setText(monthOfYear + "/" + dayOfMonth + "/" + year );
                        // Both pickers set the same flag, so picking only a start date still marks
                        // the range as filled.
                        dateFilled=true;
                    }
                }, year, month, day);
        picker.getDatePicker().setMinDate(minDate);
        picker.getDatePicker().setMaxDate(System.currentTimeMillis());
        picker.show();

    }

    public void ctoFA(View v) {

        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Counts as connected when either mobile or Wi-Fi reports CONNECTED. A type the device
        // lacks has no NetworkInfo and counts as not connected.
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isConnected = (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);

        if (isConnected) {
            truckno = ((EditText) findViewById(R.id.truckno)).getText().toString();
            fromdate = ((EditText) findViewById(R.id.fromdate)).getText().toString();
            todate = ((EditText) findViewById(R.id.todate)).getText().toString();

            // An empty start date falls back to a fixed early date, so the range reaches back over
            // all earlier records.
            if (fromdate.matches("")) {
                fromdate = "01/01/1990";
            }
            if (todate.matches("")) {
                // An empty end date becomes today, zero-padded as MM/dd/yyyy, unlike the unpadded
                // text the pickers write.
                Date date = Calendar.getInstance().getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                todate = sdf.format(date);
            }

            // Only lengths 8 to 10 pass. A 7-character entry shows the toast and a 10-character
            // one opens the next screen. The empty case is also caught by the length check.
            if (truckno.matches("") || truckno.length() < 8 || truckno.length() > 10) {
                Toast.makeText(this, "Please Enter a valid Truck Number", Toast.LENGTH_LONG).show();
            } else {

                Intent intent = new Intent(getApplicationContext(), LoadIndexActivity.class);
                intent.putExtra("truckno", truckno);
                intent.putExtra("fromdate", fromdate);
                intent.putExtra("todate", todate);
                intent.putExtra("datefilled", dateFilled);

                startActivity(intent);


            }

        }
        else
        {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }


    }


    @Override
    public void onBackPressed() {
        // A second press while the flag is still set closes the activity normally.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // Clears the flag after 2000 ms, so a press later than that starts the two-press cycle
        // over.
        new Handler().postDelayed(() -> doubleBackToExitPressedOnce=false, 2000);
    }
}
