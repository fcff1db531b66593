/*
 * Drives MenuActivity through Robolectric: its look and reported screen after start-up, the
 * pipe-volume result typed on the keypad, and every drawer item. selectInDrawer opens the drawer,
 * runs one item and hands back the intent it started, which each drawer test checks by component
 * or data URI. The store test turns on activity checking only after the other links have been
 * read, because that setting makes any start with no resolving activity throw.
 */
package com.calculator.pipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import pipe.volume.calculator.R;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Test
    public void startsWithItsLookAndReportsTheScreen() {
        MenuActivity activity = Phone.start(MenuActivity.class);
        // Advances the main looper clock two seconds, so delayed start-up steps and any 400 ms
        // view animation have ended before the final visibility, alpha and translation are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(Color.parseColor("#212121"), activity.getWindow().getStatusBarColor());
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_progress).getVisibility());
        View main = activity.findViewById(R.id.activity_main);
        assertEquals(View.VISIBLE, main.getVisibility());
        assertEquals(1f, main.getAlpha(), 0f);
        assertEquals(0f, main.getTranslationY(), 0f);
        // Tracker logs each screen name under the "Tracker" tag, so the first such log is the
        // first screen reported through the tracker App creates in onCreate.
        assertEquals("Index", ShadowLog.getLogsForTag("Tracker").get(0).msg);
    }

    @Test
    public void pipeVolumeFromTheKeypad() {
        MenuActivity activity = Phone.start(MenuActivity.class);
        TextView result = activity.findViewById(R.id.val6Txt);
        // The field focused at start takes "0.5" without a requestFocus.
        Phone.type(activity, "0.5");
        activity.findViewById(R.id.val2Txt).requestFocus();
        Phone.type(activity, "1");
        assertEquals(View.VISIBLE, result.getVisibility());
        // 196.35 liter is 0.19635 m3, which the first figure rounds to 0.2; unlike the
        // calculators' " / ", this result puts the two units on separate lines.
        assertEquals("0.2 m3 \n 196.35 liter", result.getText().toString());

        activity.findViewById(R.id.radio_gal).performClick();
        // 0.19635 × about 7.48 gives 1.47 gal, while the ft3 figure stays 0.2.
        assertEquals("0.2 ft3 \n 1.47 gal", result.getText().toString());

        // Erase takes the length back out; a lone "." does not parse and hides the result.
        Phone.type(activity, "<");
        // The "<" acts on val2Txt, which still has focus, emptying its "1".
        assertEquals(View.GONE, result.getVisibility());
        Phone.type(activity, ".");
        assertEquals(".", ((TextView) activity.findViewById(R.id.val2Txt)).getText().toString());
        assertEquals(View.GONE, result.getVisibility());
    }

    @Test
    public void drawerOpensEveryCalculatorAndTheUpArrowComesBack() {
        MenuActivity activity = Phone.start(MenuActivity.class);
        int[] items = {R.id.nav_barrel, R.id.nav_barrelh, R.id.nav_capsule, R.id.nav_cone,
                R.id.nav_conecapsule, R.id.nav_conebis, R.id.nav_elliptic, R.id.nav_rectangular};
        Class<?>[] screens = {BarrelActivity.class, BarrelHorizontalActivity.class, CapsuleActivity.class,
                ConeActivity.class, ConeCapsuleActivity.class, ConeBisActivity.class,
                EllipticActivity.class, RectangularActivity.class};
        for (int i = 0; i < items.length; i++) {
            Intent started = selectInDrawer(activity, items[i]);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());

            // The calculator is built from the very intent MenuActivity started, so anything that
            // intent carries reaches it as in the app.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
            shadowOf(screen).clickMenuItem(android.R.id.home);
            // The up arrow must finish the calculator and return to the menu.
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void drawerActionsOpenTheirPagesAndTheQuitDialog() {
        MenuActivity activity = Phone.start(MenuActivity.class);
        // The rating item opens the market: page for this app's own package.
        assertEquals("market://details?id=pipe.volume.calculator", selectInDrawer(activity, R.id.nav_rate).getDataString());
        assertEquals("http://maker.example/privacy_policy?app=" + activity.getString(R.string.app_name),
                selectInDrawer(activity, R.id.nav_policy).getDataString());
        assertEquals("https://play.google.com/store/apps/developer?id=MakerApps",
                selectInDrawer(activity, R.id.nav_others).getDataString());
        // Quit starts no activity; its result is a dialog with a bt_close button.
        selectInDrawer(activity, R.id.nav_quit);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.bt_close));

        // Where no app takes the market: link, rating opens the web store page.
        String store = "http://play.google.com/store/apps/details?id=pipe.volume.calculator";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        // Only the web store page gets a resolving browser; the market: intent stays unresolved.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), browser);
        // With checking on, starting an intent that nothing resolves throws, so the market: start
        // fails and the activity must fall back to the web page, which becomes the next recorded
        // start.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(store, selectInDrawer(activity, R.id.nav_rate).getDataString());
    }

    /**
     * Opens the drawer without animation and runs the item as a tap would; returns the next
     * recorded started intent, or null when the item started none, as with quit.
     */
    static Intent selectInDrawer(MenuActivity activity, int item) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(activity).getNextStartedActivity();
    }
}
