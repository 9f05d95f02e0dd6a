/*
 * Drives the loading, summary and details screens against Robolectric's WebView shadow, which
 * loads nothing. After each step a test fires onPageFinished itself, reads the javascript: URL the
 * activity loaded next, and answers by invoking the activity's registered JavaScript interface
 * objects by reflection. Steps the activity schedules for later only run once the main looper
 * clock is advanced, so the finish, bridge and idle calls must come in the order the activity
 * expects. After the HTML bridge runs, the parsed rows are read back from IndexHelper or
 * DatabaseHelper and the intent for the next screen is checked.
 */
package com.zenlerio.i3msvehiclereport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The summary and details fetches. The portal's pages can't be had here, so each test
 * does the page's part: it finishes the loads, reads the scripts and calls the app's bridges.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFlowTest {

    /**
     * Builds the extras the search screen sends, with dates in MM/dd/yyyy, so 03/05/2024 is 5
     * March; the component is set by package and class name because a static helper has no
     * Context.
     */
    private static Intent search(Class<?> screen, boolean dateFilled) {
        return new Intent().setClassName("com.zenlerio.i3msvehiclereport", screen.getName())
                .putExtra("truckno", "OD02AB1234").putExtra("fromdate", "03/05/2024")
                .putExtra("todate", "12/16/2026").putExtra("datefilled", dateFilled);
    }

    /**
     * The shadow records the last URL loaded, the WebViewClient and the objects added with
     * addJavascriptInterface.
     */
    private static ShadowWebView page(Activity activity, int id) {
        return shadowOf((WebView) activity.findViewById(id));
    }

    /**
     * Calls the activity's own onPageFinished as if the last URL had loaded; the WebView argument
     * is null, which these clients do not read.
     */
    private static void finishLoad(ShadowWebView page) {
        page.getWebViewClient().onPageFinished(null, page.getLastLoadedUrl());
    }

    /**
     * Finds the object registered under name, then its public one-String method, and invokes it as
     * page script would. setAccessible is needed because the object's class need not be public,
     * and a call that throws reaches the test wrapped in InvocationTargetException.
     */
    private static void bridge(ShadowWebView page, String name, String method, String value) throws Exception {
        Object bridge = page.getJavascriptInterface(name);
        Method call = bridge.getClass().getMethod(method, String.class);
        call.setAccessible(true);
        call.invoke(bridge, value);
    }

    /**
     * Advances the main looper's clock by millis, running every delayed task that falls due, such
     * as the activity's follow-up scripts.
     */
    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * setup runs create, start and resume and makes the activity visible, so its WebView and first
     * page load are in place.
     */
    private static LoadIndexActivity summary(boolean dateFilled) {
        return Robolectric.buildActivity(LoadIndexActivity.class,
                search(LoadIndexActivity.class, dateFilled)).setup().get();
    }

    @Test
    public void summaryGridIsStoredAndShown() throws Exception {
        LoadIndexActivity activity = summary(false);
        ShadowWebView page = page(activity, R.id.loadwebview);
        // The first finished load fills in the vehicle number and presses search; the second
        // installs a script that reports the result element through JSCheck.
        finishLoad(page);
        assertTrue(page.getLastLoadedUrl().contains("getElementById('txtVehicleRegNo').value = 'OD02AB1234';"
                + "document.getElementById('btnSearch').click();"));
        finishLoad(page);
        assertTrue(page.getLastLoadedUrl().contains("JSCheck.setElement(element)"));
        // This is the string a page gives for an anchor element, which signals that results exist;
        // 500 ms later the activity loads the script that sends the page's HTML to HTMLOUT.
        bridge(page, "JSCheck", "setElement", "[object HTMLAnchorElement]");
        idle(500);
        assertTrue(page.getLastLoadedUrl().contains("HTMLOUT.processHTML"));
        // The header row of th cells is not stored, and the empty cell before Alpha Mines is
        // passed over; each ID comes from the link's ID= parameter, so the first row becomes Alpha
        // Mines, 3, 42.
        bridge(page, "HTMLOUT", "processHTML", "<table><tr><th>No</th><th>Consigner</th><th>Count</th></tr>"
                + "<tr><td>1</td><td></td><td>Alpha Mines</td><td><a href=\"Dtls.aspx?ID=42&amp;t=1\">3</a></td></tr>"
                + "<tr><td>2</td><td>Beta Ores</td><td><a href=\"Dtls.aspx?ID=7&amp;t=1\">5</a></td></tr></table>");
        idle(100);

        // Only the first three columns are compared, as stored rows may carry more.
        String[][] rows = new IndexHelper(activity).getCompleteData("SELECT * FROM IndexTable");
        assertEquals(2, rows.length);
        assertArrayEquals(new String[] {"Alpha Mines", "3", "42"}, Arrays.copyOf(rows[0], 3));
        assertArrayEquals(new String[] {"Beta Ores", "5", "7"}, Arrays.copyOf(rows[1], 3));
        // Once the rows are stored, the activity hands the same truck and dates to the summary
        // screen and finishes itself.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowIndexActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("OD02AB1234", next.getStringExtra("truckno"));
        assertEquals("03/05/2024", next.getStringExtra("fromdate"));
        assertEquals("12/16/2026", next.getStringExtra("todate"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedDatesAreFilledAndNoResultsClose() throws Exception {
        LoadIndexActivity activity = summary(true);
        ShadowWebView page = page(activity, R.id.loadwebview);
        finishLoad(page);
        // With datefilled true, the first finished load ticks the date checkbox before anything is
        // searched.
        assertTrue(page.getLastLoadedUrl().contains("getElementById('chkDate').click()"));
        idle(2000);
        // After 2000 ms the dates are written in dd-MMM-yyyy: 03/05/2024 becomes 05-Mar-2024 and
        // 12/16/2026 becomes 16-Dec-2026.
        assertTrue(page.getLastLoadedUrl().contains("fD.value = '05-Mar-2024';tD.value = '16-Dec-2026';"));
        finishLoad(page);
        // A null answer, as a page gives for a missing element, leads 500 ms later to the no-data
        // toast and closes the screen.
        bridge(page, "JSCheck", "setElement", null);
        idle(500);
        assertEquals("No data found for this vehicle", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void summaryScreenListsConsignersAndOpensDetails() {
        // The rows exist before the activity is built, so its table shows them from the start.
        IndexHelper index = new IndexHelper(RuntimeEnvironment.getApplication());
        index.insertData("Alpha Mines", "3", "42");
        index.insertData("Beta Ores", "5", "7");
        ShowIndexActivity activity = Robolectric.buildActivity(ShowIndexActivity.class,
                search(ShowIndexActivity.class, false)).setup().get();
        TableLayout table = activity.findViewById(R.id.tableMain);
        // There is one row per consigner plus All Details, whose count is the sum, 3 + 5 = 8.
        assertEquals(3, table.getChildCount());
        String[] labels = {"Alpha Mines", "Beta Ores", "All Details"};
        String[] counts = {"3", "5", "8"};
        for (int i = 0; i < 3; i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            assertEquals(labels[i], ((TextView) row.getChildAt(0)).getText().toString());
            assertEquals(counts[i], ((Button) row.getChildAt(1)).getText().toString());
        }

        ((TableRow) table.getChildAt(1)).getChildAt(1).performClick();
        idle(100);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("id"));
        assertEquals("OD02AB1234", next.getStringExtra("truckno"));
        assertEquals("12/16/2026", next.getStringExtra("todate"));

        ShowIndexActivity again = Robolectric.buildActivity(ShowIndexActivity.class,
                search(ShowIndexActivity.class, false)).setup().get();
        // The All Details row's button starts the details screen with an empty id.
        TableLayout all = again.findViewById(R.id.tableMain);
        ((TableRow) all.getChildAt(2)).getChildAt(1).performClick();
        idle(100);
        assertEquals("", shadowOf(again).getNextStartedActivity().getStringExtra("id"));

        // Back returns to the search screen with FLAG_ACTIVITY_CLEAR_TOP, so a running
        // MainActivity is reused and the screens above it close.
        again.onBackPressed();
        Intent back = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * Builds fifteen cells c1..c15 with the truck number in the third, then the issue time as the
     * sixteenth; the stored row drops the first cell, so c2 lands in column 0, the truck in column
     * 1 and the time in column 14.
     */
    private static String detailRow(String truck, String issuedOn) {
        StringBuilder row = new StringBuilder("<tr>");
        for (int i = 1; i <= 15; i++) {
            row.append("<td>").append(i == 3 ? truck : "c" + i).append("</td>");
        }
        return row.append("<td>").append(issuedOn).append("</td></tr>").toString();
    }

    private static WebActivity details() {
        return Robolectric.buildActivity(WebActivity.class,
                search(WebActivity.class, false).putExtra("id", "42")).setup().get();
    }

    @Test
    public void detailGridIsStoredNewestFirst() throws Exception {
        WebActivity activity = details();
        ShadowWebView page = page(activity, R.id.webview);
        // The details page is addressed by the id extra, with the search extras as query
        // parameters.
        assertEquals("https://i3ms.orissaminerals.gov.in/I3MS/ePass/TruckWiseReportDtls.aspx?ID=42"
                + "&fromdate=03/05/2024&todate=12/16/2026&truckno=OD02AB1234&Sourcetype=0", page.getLastLoadedUrl());
        finishLoad(page);
        bridge(page, "JSInterface", "setElement", "[object HTMLAnchorElement]");
        idle(500);
        // The script reads the grid at once only when its count l is below 21; otherwise it clicks
        // lbtnAll, which the next test follows.
        assertTrue(page.getLastLoadedUrl().contains("if(l < 21){window.HTMLOUT.processHTML("));
        bridge(page, "HTMLOUT", "processHTML", "<table><tr><th>Head</th></tr>"
                + detailRow("OD02AB1234", "03/05/2024 02:07:09 PM")
                + detailRow("OD02AB1234", "11/30/2024 09:15:00 AM") + detailRow("OD02AB1234", "") + "</table>");
        idle(100);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("OD02AB1234", next.getStringExtra("truckno"));
        String query = next.getStringExtra("query");
        // Rows come back newest first with times in dd/MM/yyyy: 11/30/2024 09:15:00 AM is stored
        // as 30/11/2024 09:15:00 AM, and the empty time stays empty and comes last.
        assertEquals("SELECT * FROM VehicleTable ORDER BY IssuedOn DESC", query);
        String[][] rows = new DatabaseHelper(activity).getCompleteData(query);
        assertEquals(3, rows.length);
        assertEquals("c2", rows[0][0]);
        assertEquals("OD02AB1234", rows[0][1]);
        assertEquals("30/11/2024 09:15:00 AM", rows[0][14]);
        assertEquals("05/03/2024 02:07:09 PM", rows[1][14]);
        assertEquals("", rows[2][14]);
    }

    @Test
    public void manyPagesClickShowAllTwiceBeforeReading() throws Exception {
        WebActivity activity = details();
        ShadowWebView page = page(activity, R.id.webview);
        finishLoad(page);
        bridge(page, "JSInterface", "setElement", "[object HTMLAnchorElement]");
        idle(500);
        // With l at 21 or more the script presses lbtnAll. The next finished load presses it
        // again, and only the third sends the grid's innerHTML, wrapped in table tags because
        // innerHTML leaves out the grid element itself.
        assertTrue(page.getLastLoadedUrl().contains("else {document.getElementById('lbtnAll').click();}"));
        finishLoad(page);
        assertEquals("javascript:(function(){document.getElementById('lbtnAll').click();})()", page.getLastLoadedUrl());
        finishLoad(page);
        assertEquals("javascript:(function(){window.HTMLOUT.processHTML('<table>'"
                + "+document.getElementById('grd_itemlist').innerHTML+'</table>');})()", page.getLastLoadedUrl());
    }
}
