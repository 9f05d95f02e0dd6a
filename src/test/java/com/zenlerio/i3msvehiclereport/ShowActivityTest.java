/*
 * Stores two vehicle rows before each test and opens ShowActivity with the truck number and a
 * newest-first query. The tests then check the HTML report it renders into the showhtml WebView,
 * its save and info menu actions and the back key. The save check reads the job list kept by the
 * ShadowPrintManager from the stubs, since Robolectric's own print manager returns no job.
 */
package com.zenlerio.i3msvehiclereport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.print.PrintAttributes;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import printservice.ShadowPrintManager;

/** The report screen over rows stored as WebActivity stores them. */
@RunWith(RobolectricTestRunner.class)
public class ShowActivityTest {
    private ShowActivity activity;

    /**
     * Fills all sixteen columns in insert order; only the consigner and the issue time differ
     * between rows.
     */
    private static void store(DatabaseHelper vehicles, String consigner, String issuedOn) {
        vehicles.insertData("1", consigner, "OD02AB1234", "P1", "T1", "V1", "Buyer", "Port", "Iron Ore",
                "S1", "Lumps", "G1", "25.5", "Carrier", "9999", issuedOn);
    }

    @Before
    public void start() {
        DatabaseHelper vehicles = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // The consigners hold ', &, # and angle brackets to exercise escaping. Times given as
        // yyyy-MM-dd HH:mm:ss appear in the report as dd/MM/yyyy hh:mm:ss a, so 2024-03-05
        // 14:07:09 reads 05/03/2024 02:07:09 PM.
        store(vehicles, "Older's & Co #2", "2024-03-05 14:07:09");
        store(vehicles, "Newer <Ltd>", "2024-11-30 09:15:00");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowActivity.class)
                .putExtra("truckno", "OD02AB1234")
                .putExtra("query", "SELECT * FROM VehicleTable ORDER BY IssuedOn DESC");
        activity = Robolectric.buildActivity(ShowActivity.class, intent).setup().get();
    }

    @Test
    public void reportListsRowsNewestFirst() {
        ShadowWebView report = shadowOf((WebView) activity.findViewById(R.id.showhtml));
        // data is the HTML last passed to loadDataWithBaseURL.
        String html = report.getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h2>Report For Vehicle OD02AB1234</h2>"));
        // Serial numbers start at 1 in query order; < and > are written as &lt; and &gt;, ' as
        // &#39; and & as &amp;, while # passes unchanged.
        assertTrue(html.contains("<tr><td>1</td><td>Newer &lt;Ltd&gt;</td><td>OD02AB1234</td>"));
        assertTrue(html.contains("<td>30/11/2024 09:15:00 AM</td></tr><tr><td>2</td><td>Older&#39;s &amp; Co #2</td>"));
        assertTrue(html.contains("<td>05/03/2024 02:07:09 PM</td></tr></table>"));

        // The progress bar stays visible until the report page reports that it has finished, and
        // is gone after that.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        report.getWebViewClient().onPageFinished(null, null);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void saveSendsTheReportToPrintOnA2() {
        // The date is taken before the click so that it matches the one in the label; the label
        // ends with the time as three two-digit groups.
        String day = new SimpleDateFormat("dd_MM_yyyy").format(new Date());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_save));
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        List<PrintJob> jobs = ((ShadowPrintManager) Shadow.extract(printManager)).getPrintJobs();
        assertEquals(1, jobs.size());
        assertTrue(jobs.get(0).getInfo().getLabel().matches(
                activity.getString(R.string.app_name) + " " + day + " \\d\\d_\\d\\d_\\d\\d"));
        // The job is set up for ISO A2 paper, and saving leaves the screen open.
        assertEquals(PrintAttributes.MediaSize.ISO_A2, jobs.get(0).getInfo().getAttributes().getMediaSize());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void infoOpensTheDeveloperPageInACustomTab() {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_info));
        Intent tab = shadowOf(activity).getNextStartedActivity();
        // Info starts an ACTION_VIEW custom tab whose toolbar colour extra is colorPrimary.
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Developer", tab.getDataString());
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary),
                tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
    }

    @Test
    public void backWithNoInterstitialLeaves() {
        // The ads stub never loads an interstitial, so back finishes the screen at once rather
        // than showing an ad.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
