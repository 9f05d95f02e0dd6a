/*
 * Runs a vehicle search on a remote web form in a hidden WebView and saves the result rows locally
 * before opening ShowIndexActivity. onCreate empties the index table, reads the vehicle number and
 * optional date range from the intent, and loads the form; onPageFinished then drives two stages
 * through the page counter. Stage 0 fills and submits the form, and stage 1 checks for a results
 * marker and sends the results table back through the HTMLOUT bridge. processHTML parses that
 * table with jsoup, stores one IndexHelper row per result and opens the next screen, while the
 * JSCheck bridge sets the exist flag read by stage 1.
 */
package com.zenlerio.i3msvehiclereport;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LoadIndexActivity extends AppCompatActivity {

    WebView webview;
    String url;
    Context context;
    String htmlData = "hello";
    Integer page = 0;
    private ProgressDialog dialog;
    IndexHelper indexDB;
    /**
     * Written by the JSCheck bridge, which WebView calls on its own thread, and read by a
     * UI-thread handler, so volatile makes the write visible.
     */
    volatile boolean exist = false;
SimpleDateFormat inputFormat;
SimpleDateFormat outputFormat;
Date fromDate = null;
Date toDate = null;

    String txtfromdate;
    String txttodate;
String fromdate,todate, truckno;

boolean dateFilled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_index);

        indexDB = new IndexHelper(LoadIndexActivity.this);
        // Clearing the table first means the next screen sees only rows from this search.
        indexDB.deleteTable();
        indexDB.createTable();

        Bundle extras = getIntent().getExtras();
        truckno = extras.getString("truckno");
        fromdate = extras.getString("fromdate");
        todate = extras.getString("todate");
        dateFilled = extras.getBoolean("datefilled");
        if(dateFilled) {
            // Turns the passed month/day/year text into day, three-letter month and four-digit
            // year joined by hyphens, the form typed into the page's date fields.
            inputFormat = new SimpleDateFormat("MM/dd/yyyy");
            outputFormat = new SimpleDateFormat("dd-MMM-yyyy");
            try {
                fromDate = inputFormat.parse(fromdate);
                toDate = inputFormat.parse(todate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            txtfromdate = outputFormat.format(fromDate);
            txttodate = outputFormat.format(toDate);
        }
        url = "https://i3ms.orissaminerals.gov.in/MIS/TruckNoWiseSearchReport.aspx";
        context = LoadIndexActivity.this;
        webview = findViewById(R.id.loadwebview);
        webview.clearHistory();
        webview.clearCache(true);
        // The page stays hidden; the user sees only the non-cancellable progress dialog until the
        // activity moves on or finishes.
        webview.setVisibility(View.INVISIBLE);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);

        dialog = new ProgressDialog(LoadIndexActivity.this);
        dialog.setMessage("Loading...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();

// Receives the results table's HTML from the stage 1 script and turns it into IndexHelper rows.
class MyJavaScriptInterface {

    MyJavaScriptInterface() {}

    @JavascriptInterface
    public void processHTML(String html) {
        htmlData = html;
        if(!htmlData.equals("")) {

     org.jsoup.nodes.Document doc = Jsoup.parse(htmlData);

         Elements rows = doc.select("tr");

         // Row 0 is skipped as the header; for row 1 the consigner and transporter are read from
         // cells 2 and 3 instead of 1 and 2.
         for (int k=1;k<rows.size();k++){
             Elements columns = rows.get(k).select("td");

             Element consigner = columns.get(1);
             Element transporter = columns.get(2);
             if(k == 1 ){
                                consigner = columns.get(2);
                 transporter = columns.get(3);
             }

         String consignname = consigner.text();
                         String transportname = transporter.select("a").text();
                         String id = transporter.select("a").attr("href");
                         // The ID runs from three characters after the first "ID" up to the first
                         // "&"; for "...?ID=57&x=1" the skipped characters are "ID=" and the
                         // result is "57".
                         id = id.substring(id.indexOf("ID") + 3,id.indexOf("&"));
                         // Consigner text goes to Name and transporter link text to Count, with
                         // the ID third, matching IndexHelper's column order.
                         indexDB.insertData(consignname, transportname, id);
         }
         // Open the result screen once, after all rows are stored
         if (rows.size() > 1) {
              // After 100 ms closes the index database, dismisses the dialog and passes the
              // vehicle number and raw date strings on, then finishes so this hidden page is not
              // returned to.
              new Handler().postDelayed(() -> {

                  indexDB.close();

                  Intent nextScreen = new Intent(LoadIndexActivity.this, ShowIndexActivity.class);
                  nextScreen.putExtra("truckno", truckno);
                  nextScreen.putExtra("fromdate", fromdate);
                  nextScreen.putExtra("todate", todate);

                      dialog.dismiss();
                  LoadIndexActivity.this.startActivity(nextScreen);
                  LoadIndexActivity.this.finish();
              }, 100);
         }
        }
    }
}

        webview.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");

        webview.addJavascriptInterface(new checkExistence(), "JSCheck");

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                // page counts completed loads: 0 is the empty form, 1 the page after the search
                // submit, and any later load is ignored.
                if (page == 0){

                    if (dateFilled) {
                        // The date fields are filled only after chkDate is clicked and two seconds
                        // pass, and only if both are found; otherwise the search is never
                        // submitted.
                        webview.loadUrl("javascript:(function(){document.getElementById('chkDate').click();})()");

                        new Handler().postDelayed(() -> {
              // escapeJs keeps a quote in the vehicle number from ending the JavaScript string
              // early.
              webview.loadUrl("javascript:(function(){document.getElementById('txtVehicleRegNo').value = '" + escapeJs(truckno) + "';"
                      + "var fD = document.getElementById('txtfromdate');"
                      + "var tD = document.getElementById('txttodate');"
                      + "if(fD != null && tD != null){"
                      + "fD.value = '" + txtfromdate + "';"
                      + "tD.value = '" + txttodate + "';"
                      + "document.getElementById('btnSearch').click();"
                      + "}})()");
            }, 2000);
            } else {
            webview.loadUrl("javascript:(function(){document.getElementById('txtVehicleRegNo').value = '" + escapeJs(truckno) + "';"
                    + "document.getElementById('btnSearch').click();})()");
        }
                    page++;

                } else if (page == 1){

                    // Passes the lbtnAll element, or null when the page lacks it, to JSCheck;
                    // exist is read half a second later, once the bridge call has had time to run.
                    webview.loadUrl("javascript:(function(){var element = document.getElementById('lbtnAll');"
                            + "JSCheck.setElement(element);"
                            + "})()");
                    new Handler().postDelayed(() -> {
                        if (exist) {
                        webview.loadUrl("javascript:(function(){"
                                + "window.HTMLOUT.processHTML('<table>'+document.getElementById('grd_itemlist').innerHTML+'</table>');"
                                + "})()");
                        page++;
                    } else {
                        // With no marker the activity closes without saving anything, leaving the
                        // index table empty.
                        Toast.makeText(LoadIndexActivity.this, "No data found for this vehicle", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                        indexDB.close();
                        LoadIndexActivity.this.finish();}
                    }, 500);

                }
            }
        });
        webview.loadUrl(url);
    }

    // Escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so the backslash added before each
        // quote is not doubled again; AB'12 becomes AB\'12.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

/**
 * Exposed to the page as JSCheck; setElement sets exist to true whenever the page passes a
 * non-null value.
 */
public class checkExistence{
       @JavascriptInterface
        public void setElement(String element){
           exist = element != null;
        }
}
}
