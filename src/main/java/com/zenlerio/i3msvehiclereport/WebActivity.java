/*
 * Loads a truck-wise report page in a hidden WebView, drives its paging link through injected
 * JavaScript, and copies the resulting grid into the vehicle table before opening ShowActivity.
 * onCreate resets the table, builds the request URL from the intent extras and shows a blocking
 * progress dialog. The page counter steps the WebViewClient through load states: first check that
 * the 'lbtnAll' link exists and click it, then click it again, then send the grid's HTML to
 * processHTML. processHTML parses each data row with Jsoup, converts the issue date and inserts
 * the row. If the link is missing, the screen ends with a toast instead.
 */
package com.zenlerio.i3msvehiclereport;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class WebActivity extends AppCompatActivity {
    WebView webview;
    String htmlData = "hello" ,url,truckno, fromdate, todate,id;
    private ProgressDialog dialog;
    DatabaseHelper vehicleDB;
    /**
     * Counts the page loads the client has handled: 0 on the first load, then 1 and 2 after each
     * postback started by a click.
     */
    Integer page=0;
    /**
     * Written by the JavaScript bridge, which runs on its own thread, and read later by the
     * delayed check; volatile makes that write visible.
     */
    volatile boolean exist=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        vehicleDB = new DatabaseHelper(this);
        vehicleDB.deleteTable();
        vehicleDB.createTable();

        Bundle extras = getIntent().getExtras();
        truckno = extras.getString("truckno");
        fromdate = extras.getString("fromdate");
        todate = extras.getString("todate");
        id=extras.getString("id");

        // Only the truck number is URI-encoded; the id and both dates are inserted as they are.
        url = "https://i3ms.orissaminerals.gov.in/I3MS/ePass/TruckWiseReportDtls.aspx?ID=" + id + "&fromdate=" + fromdate + "&todate=" + todate + "&truckno=" + Uri.encode(truckno) + "&Sourcetype=0";


        webview = findViewById(R.id.webview);
        webview.clearHistory();
        webview.clearCache(true);
        // The view stays invisible because the page is only read, never shown.
        webview.setVisibility(View.INVISIBLE);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);

        dialog = new ProgressDialog(WebActivity.this);
        dialog.setMessage("Downloading data...");
        dialog.setIndeterminate(true);
        // Cannot be cancelled. It is dismissed once the rows are stored or no data is found.
        dialog.setCancelable(false);
        dialog.show();


        class MyJavaScriptInterface {

            @JavascriptInterface
            public void processHTML(String html) {

                htmlData = html;

                // Empty HTML stores nothing and does not move on to the next screen.
                if (!htmlData.equals("")) {

                    Document doc = Jsoup.parse(htmlData);
                    Elements tr = doc.select("tr");

                    // Row 0 is the header and is skipped. Each data row needs at least 16 td
                    // cells, or td.get throws IndexOutOfBoundsException.
                    for (int i = 1; i < tr.size(); i++) {
                        Elements td = tr.get(i).select("td");

                        //form a argument to send to db
                        String elem1 = td.get(0).text();
                        String elem2 = td.get(1).text();
                        String elem3 = td.get(2).text();
                        String elem4 = td.get(3).text();
                        String elem5 = td.get(4).text();
                        String elem6 = td.get(5).text();
                        String elem7 = td.get(6).text();
                        String elem8 = td.get(7).text();
                        String elem9 = td.get(8).text();
                        String elem10 = td.get(9).text();
                        String elem11 = td.get(10).text();
                        String elem12 = td.get(11).text();
                        String elem13 = td.get(12).text();
                        String elem14 = td.get(13).text();
                        String elem15 = td.get(14).text();
                        String elem16 = td.get(15).text();

                        //changing the date format
                        SimpleDateFormat iform = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
                        SimpleDateFormat oform = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        iform.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
                        oform.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
                        Date date = null;
                        try {
                            date = iform.parse(elem16);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Text that does not parse, such as an empty cell, is stored as it is.
                        String convertedDate = date != null ? oform.format(date) : elem16;

                        vehicleDB.insertData(elem1, elem2, elem3, elem4, elem5, elem6, elem7, elem8, elem9, elem10, elem11, elem12, elem13, elem14, elem15, convertedDate);

                    }

                    new Handler().postDelayed(() -> {
                        dialog.dismiss();
                        vehicleDB.close();

                        //call Activity Two(Start a new Activity)
                        Intent intent = new Intent(WebActivity.this, ShowActivity.class);
                        intent.putExtra("truckno", truckno);
                        intent.putExtra("query", "SELECT * FROM VehicleTable ORDER BY IssuedOn DESC");
                        startActivity(intent);
                        finish();
                    }, 100);

                }

            }
        }

        webview.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        webview.addJavascriptInterface(new checkExistence(), "JSInterface");
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if(page==0){
                    // The script passes the element, or null, to setElement; 500 ms later the
                    // handler reads exist to choose the branch.
                    webview.loadUrl("javascript:(function(){var element = document.getElementById('lbtnAll');JSInterface.setElement(element);})()");
                    new Handler().postDelayed(() -> {
                        if(exist){
                            // lblPaging's last child holds the highest page number. Below 21 the
                            // current grid is sent straight away; otherwise clicking 'lbtnAll'
                            // reloads the page, and state 1 handles that load.
                            webview.loadUrl("javascript:(function(){var l = parseInt(document.getElementById('lblPaging').lastElementChild.innerText);if(l < 21){window.HTMLOUT.processHTML('<table>'+document.getElementById('grd_itemlist').innerHTML+'</table>');} else {document.getElementById('lbtnAll').click();}})()");
                            page++;
                        }
                        else{
                            Toast.makeText(WebActivity.this, "No data found for this vehicle", Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                            vehicleDB.close();
                            finish();
                        }
                    },500);

                }
                else if(page==1){
                    // Clicks 'lbtnAll' a second time, and that load is handled as page 2.
                    webview.loadUrl("javascript:(function(){document.getElementById('lbtnAll').click();})()");
                    page++;
                }
                else if(page==2){
                    // This state does not increment page, so any further load sends the grid
                    // again.
                    webview.loadUrl("javascript:(function(){window.HTMLOUT.processHTML('<table>'+document.getElementById('grd_itemlist').innerHTML+'</table>');})()");
                }
            }
        });

        webview.loadUrl(url);

    }

    public class checkExistence {
        @JavascriptInterface
        public void setElement(String html) {
            // A missing element arrives as null, so exist is true only when the page has
            // 'lbtnAll'.
            exist = html != null;
        }
    }

}
