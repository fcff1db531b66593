/*
 * Checks MenuActivity's network-dependent behaviour through the app's default SharedPreferences,
 * which the tests both seed and read back: title and link pairs, last_launch and total_connect.
 * Going offline sets a null active network, which StatusBarHelper.isConnected reads as not
 * connected. startOnline builds the activity and then drains the main looper, so results posted
 * back from background work and dialogs shown after start are in place before any assertion.
 */
package com.calculator.pipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calculator.pipe.stubs.LinksServer;
import com.sun.net.httpserver.HttpServer;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pipe.volume.calculator.R;

/** What MenuActivity does with the network: the links fetch, the quit and support dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MenuDialogsTest {

    /**
     * The application context, whose system services and preferences the activity under test
     * shares.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same default store the activity reads and writes, so seeded keys drive its behaviour and
     * its writes are visible here.
     */
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

    @Test
    public void linksAreFetchedWhenNoneAreStoredOrAfterThirtyDays() throws Exception {
        // The links server is reached as the HTTP proxy that the test run names.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With AsyncTask work run inline on the calling thread, the fetch finishes during
        // startOnline, before the preferences are read.
        HttpServer server = LinksServer.start(Integer.getInteger("http.proxyPort"));
        try {
            startOnline();
            // The server leaves out the asking package and numbers up to three others in links.tsv
            // order; these keys hold what the app stored from that one-line JSON answer.
            assertEquals("Bubble level", pref.getString("title1", null));
            assertEquals("com.maker.bubblelevel", pref.getString("link1", null));
            assertEquals("Compass", pref.getString("title2", null));
            assertEquals("com.maker.unitconverter", pref.getString("link3", null));
            // last_launch is set to the fetch time, here within one minute of now.
            assertTrue(new Date().getTime() - pref.getLong("last_launch", 0) < TimeUnit.MINUTES.toMillis(1));

            // Ten days old is not yet due, so "Old" stays.
            storeOldLinksFetched(10);
            startOnline();
            assertEquals("Old", pref.getString("title1", null));

            // Thirty-one days is past thirty, so start fetches again and overwrites title1.
            storeOldLinksFetched(31);
            startOnline();
            assertEquals("Bubble level", pref.getString("title1", null));
        } finally {
            server.stop(0);
        }
        // With the server stopped, the due fetch fails and the stored "Old" title survives.
        storeOldLinksFetched(31);
        startOnline();
        assertEquals("Old", pref.getString("title1", null));
    }

    @Test
    public void backTwiceOpensTheQuitDialogOnlineAndQuitsOffline() {
        // Fresh links with last_launch now, so no fetch is due; the empty title2 should hide its
        // entry.
        pref.edit().putString("title1", "Level").putString("link1", "com.maker.level").putString("title2", "")
                .putString("title3", "Compass").putString("link3", "com.maker.compass")
                .putLong("last_launch", new Date().getTime()).apply();
        MenuActivity activity = Phone.start(MenuActivity.class);
        activity.onBackPressed();
        // The first back only warns by toast and opens no dialog.
        assertEquals(context.getString(R.string.quit_again), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The second back opens the quit dialog; its links block shows because titles are stored.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.other_action).getVisibility());
        assertEquals("Level", ((TextView) dialog.findViewById(R.id.trad1)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.trad2).getVisibility());
        assertEquals("Compass", ((TextView) dialog.findViewById(R.id.trad3)).getText().toString());
        dialog.findViewById(R.id.trad1).performClick();
        // Tapping an entry opens the market page of its stored link.
        assertEquals("market://details?id=com.maker.level", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_close).performClick();
        // The dialog's close button finishes the activity.
        assertTrue(activity.isFinishing());

        // With no title stored, the bundled ones are empty and the links block stays hidden.
        pref.edit().clear().apply();
        activity = Phone.start(MenuActivity.class);
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.other_action).getVisibility());

        goOffline();
        activity = Phone.start(MenuActivity.class);
        activity.onBackPressed();
        activity.onBackPressed();
        // Offline, two backs finish the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void supportDialogShowsOnceOnTheConnectedStartThatReadsTwo() {
        // Seeds the counter at 2, the value that triggers the dialog.
        pref.edit().putInt("total_connect", 2).apply();
        startOnline();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Html.fromHtml(context.getString(R.string.support_app2)).toString(),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The connected start that reads 2 shows support_app2 rendered from HTML and raises the
        // counter to 3.
        assertEquals(3, pref.getInt("total_connect", 0));

        startOnline();
        // A start that reads 3 shows no second dialog over the whole test and counts no further.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(3, pref.getInt("total_connect", 0));

        pref.edit().putInt("total_connect", 1).apply();
        goOffline();
        Phone.start(MenuActivity.class);
        // An offline start leaves the counter at 1: only connected starts count.
        assertEquals(1, pref.getInt("total_connect", 0));
    }

    private void startOnline() {
        Phone.start(MenuActivity.class);
        // Runs every task posted to the main thread so far.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void storeOldLinksFetched(int daysAgo) {
        // Overwrites only title1, link1 and last_launch; other stored keys keep their last fetched
        // values.
        pref.edit().putString("title1", "Old").putString("link1", "old")
                .putLong("last_launch", new Date().getTime() - TimeUnit.DAYS.toMillis(daysAgo)).apply();
    }

    private void goOffline() {
        // A null active network makes StatusBarHelper.isConnected return false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
