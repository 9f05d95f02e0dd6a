/*
 * Robolectric tests for the search screen: a fresh MainActivity is created before each test, then
 * its fields, date picker, back key and search handler ctoFA are driven directly. Results are read
 * from the view tree, the latest toast and the queue of intents the activity started. Network
 * state is changed through the ConnectivityManager shadow before ctoFA runs, so that its checks
 * see the change. Dialog clicks and timed steps only take effect after the main looper is idled.
 */
package com.zenlerio.i3msvehiclereport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Replaced before every test by start(), so fields such as dateFilled never carry over from
     * one test to the next.
     */
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * findViewById gives null for an id missing from the layout, which would then fail as a
     * NullPointerException at the caller.
     */
    private EditText field(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void startShowsTheSearchFields() {
        assertEquals("Truck No", field(R.id.truckno).getHint().toString());
        assertEquals("From Date", field(R.id.fromdate).getHint().toString());
        assertEquals("To Date", field(R.id.todate).getHint().toString());
        // isShown needs this view and every ancestor to be visible and attached, so the banner
        // must be laid out even though the ads stub never fills it.
        assertTrue(activity.findViewById(R.id.adMainScreen1).isShown());
    }

    @Test
    public void pickedDateFillsTheFieldUpToToday() {
        // performClick returns true only when a click listener is set, so this also proves the
        // field has a click handler.
        assertTrue(field(R.id.fromdate).performClick());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // No day after now can be chosen.
        assertTrue(picker.getDatePicker().getMaxDate() <= System.currentTimeMillis());
        // DatePicker months count from 0, so (2024, 2, 5) is 5 March, which is written back as
        // month+1/day/year without padding: 3/5/2024.
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers a button click to its listener through a posted message, so the
        // looper must run before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/5/2024", field(R.id.fromdate).getText().toString());
        assertTrue(activity.dateFilled);
    }

    @Test
    public void searchStartsLoadingWithDefaultDates() {
        field(R.id.truckno).setText("OD02AB1234");
        // A null view is enough, as the handler does not read its argument.
        activity.ctoFA(null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadIndexActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("OD02AB1234", next.getStringExtra("truckno"));
        // With no date picked, the range runs from 01/01/1990 to today, both in MM/dd/yyyy.
        assertEquals("01/01/1990", next.getStringExtra("fromdate"));
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date()), next.getStringExtra("todate"));
        // The default of true means a missing extra fails too; only an explicit false passes.
        assertFalse(next.getBooleanExtra("datefilled", true));
    }

    @Test
    public void searchRefusesABadTruckNumberOrNoNetwork() {
        // Seven characters are refused while the ten-character number below is accepted; the
        // network is still Robolectric's default here, so the toast comes from the number check.
        field(R.id.truckno).setText("OD02AB1");
        activity.ctoFA(null);
        assertEquals("Please Enter a valid Truck Number", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected mobile network, with Wi-Fi left as it is, makes the same valid number
        // fail on connectivity instead.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.DISCONNECTED));
        field(R.id.truckno).setText("OD02AB1234");
        activity.ctoFA(null);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity takes from the queue of started intents; null shows that neither
        // call above started the loading screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void searchRunsOnAWifiOnlyDevice() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null mobile NetworkInfo models a device with no mobile radio, so the search must go by
        // Wi-Fi alone.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        field(R.id.truckno).setText("OD02AB1234");
        activity.ctoFA(null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadIndexActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // The first press only warns. After 2000 ms the window has passed, so the second press
        // warns again instead of exiting, and the third, within the new window, finishes the
        // activity.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
