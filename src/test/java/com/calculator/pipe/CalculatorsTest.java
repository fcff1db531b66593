/*
 * Drives each calculator screen through check: it types one value per field, reads the three
 * results in metric and then in gallons, pushes the last field past its bound, erases back, and
 * finally clears. Results are read in the fixed order of RESULTS. The gallon choice made in check
 * stays selected, so tests that type more afterwards expect only ft3/gal strings. Focus also stays
 * on the last field check typed into unless a test moves it.
 */
package com.calculator.pipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pipe.volume.calculator.R;

/**
 * Each calculator as a person uses it: tap a field, type on the keypad, read the filled, empty
 * and total volumes in both unit pairs; a fill past its bound flags fields and hides the results;
 * erase takes one character back out of the focused field; clear empties every field.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorsTest {

    /**
     * The result views in the order filled, empty, total; every expected array follows this order,
     * and every shown or hidden check covers all three.
     */
    private static final int[] RESULTS = {R.id.val4Txt, R.id.val5Txt, R.id.val6Txt};

    @Test
    public void verticalBarrel() {
        // Here 3.14 filled plus 6.28 empty gives the 9.42 total. The ft3 figures equal the m3
        // ones, so switching units changes only the label and the second figure: 1000 liter per m3
        // (3141.59 liter / 1000 = 3.14159), against about 7.48 gal per ft3 (3.14159 × 7.48 ≈
        // 23.5). The trailing "9" turns the last "1" into "19", which flags val2Txt and val3Txt.
        Activity a = check(BarrelActivity.class, new int[]{R.id.valTxt, R.id.val2Txt, R.id.val3Txt},
                new String[]{"2", "3", "1"},
                new String[]{"3.14 m3 / 3141.59 liter", "6.28 m3 / 6283.19 liter", "9.42 m3 / 9424.78 liter"},
                new String[]{"3.14 ft3 / 23.5 gal", "6.28 ft3 / 47 gal", "9.42 ft3 / 70.5 gal"},
                R.id.val2Txt, R.id.val3Txt);
        assertCleared(a, R.id.valTxt, R.id.val2Txt, R.id.val3Txt);
    }

    @Test
    public void horizontalBarrel() {
        // Here the "19" in the last field flags valTxt and val3Txt, not the field typed second.
        Activity a = check(BarrelHorizontalActivity.class, new int[]{R.id.valTxt, R.id.val2Txt, R.id.val3Txt},
                new String[]{"4", "1", "1"},
                new String[]{"2.46 m3 / 2456.74 liter", "10.11 m3 / 10109.63 liter", "12.57 m3 / 12566.37 liter"},
                new String[]{"2.46 ft3 / 18.38 gal", "10.11 ft3 / 75.63 gal", "12.57 ft3 / 94 gal"},
                R.id.valTxt, R.id.val3Txt);
        assertCleared(a, R.id.valTxt, R.id.val2Txt, R.id.val3Txt);
    }

    @Test
    public void capsule() {
        Activity a = check(CapsuleActivity.class, new int[]{R.id.valTxt, R.id.val2Txt, R.id.val3Txt},
                new String[]{"4", "1", "1"},
                new String[]{"7.69 m3 / 7692.73 liter", "38.38 m3 / 38383.97 liter", "46.08 m3 / 46076.69 liter"},
                new String[]{"7.69 ft3 / 57.55 gal", "38.38 ft3 / 287.13 gal", "46.08 ft3 / 344.68 gal"},
                R.id.valTxt, R.id.val3Txt);
        assertCleared(a, R.id.valTxt, R.id.val2Txt, R.id.val3Txt);
    }

    @Test
    public void coneUnderCylinder() {
        Activity a = check(ConeActivity.class, new int[]{R.id.valTxt, R.id.val2Txt, R.id.val3Txt, R.id.val7Txt},
                new String[]{"2", "2", "3", "4"},
                new String[]{"6.28 m3 / 6283.19 liter", "3.14 m3 / 3141.59 liter", "9.42 m3 / 9424.78 liter"},
                new String[]{"6.28 ft3 / 47 gal", "3.14 ft3 / 23.5 gal", "9.42 ft3 / 70.5 gal"},
                R.id.val2Txt, R.id.val3Txt, R.id.val7Txt);
        // A fill below the cone's height fills a smaller cone, of radius in proportion.
        Phone.type(a, "<1.5");
        // Focus stayed on val7Txt, so "<" removed its restored "4" and it now reads "1.5"; 0.39 +
        // 9.03 keeps the 9.42 total unchanged.
        assertShown(a, new String[]{"0.39 ft3 / 2.94 gal", "9.03 ft3 / 67.56 gal", "9.42 ft3 / 70.5 gal"});
        assertCleared(a, R.id.valTxt, R.id.val2Txt, R.id.val3Txt, R.id.val7Txt);
    }

    @Test
    public void coneCapsule() {
        Activity a = check(ConeCapsuleActivity.class, new int[]{R.id.valTxt, R.id.val2Txt, R.id.val3Txt, R.id.val7Txt},
                new String[]{"2", "2", "1", "2"},
                new String[]{"5.24 m3 / 5235.99 liter", "3.14 m3 / 3141.59 liter", "8.38 m3 / 8377.58 liter"},
                new String[]{"5.24 ft3 / 39.17 gal", "3.14 ft3 / 23.5 gal", "8.38 ft3 / 62.67 gal"},
                R.id.val2Txt, R.id.val3Txt, R.id.val7Txt);
        // A fill below the cap's height fills a smaller cap of the same sphere.
        Phone.type(a, "<0.5");
        // val7Txt's "2" becomes "0.5"; filled and empty shift while the total stays 8.38.
        assertShown(a, new String[]{"0.65 ft3 / 4.9 gal", "7.72 ft3 / 57.77 gal", "8.38 ft3 / 62.67 gal"});
        assertCleared(a, R.id.valTxt, R.id.val2Txt, R.id.val3Txt, R.id.val7Txt);
    }

    @Test
    public void frustumUnderCylinderWithItsTwoChecks() {
        // The "9" makes val8Txt read "19", which flags val8Txt itself and valTxt.
        Activity a = check(ConeBisActivity.class,
                new int[]{R.id.valTxt, R.id.val2Txt, R.id.val3Txt, R.id.val7Txt, R.id.val8Txt},
                new String[]{"2", "2", "3", "4", "1"},
                new String[]{"8.64 m3 / 8639.38 liter", "3.14 m3 / 3141.59 liter", "11.78 m3 / 11780.97 liter"},
                new String[]{"8.64 ft3 / 64.63 gal", "3.14 ft3 / 23.5 gal", "11.78 ft3 / 88.13 gal"},
                R.id.val8Txt, R.id.valTxt);
        // A fill below the frustum's height takes the radius at that height as its top.
        a.findViewById(R.id.val7Txt).requestFocus();
        // val7Txt is refocused because check left focus on val8Txt; its "4" becomes "1.5".
        Phone.type(a, "<1.5");
        assertShown(a, new String[]{"1.87 ft3 / 13.95 gal", "9.92 ft3 / 74.17 gal", "11.78 ft3 / 88.13 gal"});
        // The fill may not pass the cylinder and frustum heights together.
        Phone.type(a, "<<<9");
        // Three erases empty "1.5" before the "9", so val7Txt holds just "9"; three fields are
        // flagged and every result is hidden.
        assertRejected(a, R.id.val2Txt, R.id.val3Txt, R.id.val7Txt);
        assertCleared(a, R.id.valTxt, R.id.val2Txt, R.id.val3Txt, R.id.val7Txt, R.id.val8Txt);
    }

    @Test
    public void ellipticTank() {
        // 1.23 filled plus 5.05 empty gives the 6.28 total.
        Activity a = check(EllipticActivity.class, new int[]{R.id.valTxt, R.id.val2Txt, R.id.val3Txt, R.id.val7Txt},
                new String[]{"2", "4", "1", "1"},
                new String[]{"1.23 m3 / 1228.37 liter", "5.05 m3 / 5054.82 liter", "6.28 m3 / 6283.19 liter"},
                new String[]{"1.23 ft3 / 9.19 gal", "5.05 ft3 / 37.81 gal", "6.28 ft3 / 47 gal"},
                R.id.val2Txt, R.id.val7Txt);
        assertCleared(a, R.id.valTxt, R.id.val2Txt, R.id.val3Txt, R.id.val7Txt);
    }

    @Test
    public void rectangularTankShowsZeroWithoutDecimals() {
        // A zero fill shows a bare "0", and whole volumes such as 60 and 60000 show no decimals,
        // while 448.83 gal keeps two; the 60 total equals 10 × 3 × 2.
        Activity a = check(RectangularActivity.class, new int[]{R.id.valTxt, R.id.val2Txt, R.id.val3Txt, R.id.val7Txt},
                new String[]{"10", "3", "2", "0"},
                new String[]{"0 m3 / 0 liter", "60 m3 / 60000 liter", "60 m3 / 60000 liter"},
                new String[]{"0 ft3 / 0 gal", "60 ft3 / 448.83 gal", "60 ft3 / 448.83 gal"},
                R.id.val2Txt, R.id.val7Txt);
        assertCleared(a, R.id.valTxt, R.id.val2Txt, R.id.val3Txt, R.id.val7Txt);
    }

    /**
     * Types the values field by field, checks both unit pairs, then types a "9" after the last
     * value, which passes its bound, and erases it again.
     */
    private static Activity check(Class<? extends Activity> screen, int[] fields, String[] values,
                                  String[] metric, String[] gallons, int... flagged) {
        Activity a = Phone.start(screen);
        for (int i = 0; i < fields.length; i++) {
            // Each field is focused first, since the keypad writes into whichever field has focus.
            a.findViewById(fields[i]).requestFocus();
            Phone.type(a, values[i]);
        }
        assertShown(a, metric);
        // The unit radio is clicked once and stays selected for the rest of the test.
        a.findViewById(R.id.radio_gal).performClick();
        assertShown(a, gallons);

        // Focus is still on the last field, so "9" is appended to its value, e.g. "1" becomes
        // "19".
        Phone.type(a, "9");
        assertRejected(a, flagged);

        Phone.type(a, "<");
        // One erase removes just that "9", so the last field reads its typed value again.
        assertEquals(values[values.length - 1], text(a, fields[fields.length - 1]));
        for (int id : flagged) {
            // Every flagged field must also lose its error once the value is back in range.
            assertNull(((TextView) a.findViewById(id)).getError());
        }
        // The recomputed results come back in gallons, so the earlier unit choice survives the
        // rejection.
        assertShown(a, gallons);
        return a;
    }

    private static void assertRejected(Activity a, int... flagged) {
        for (int id : flagged) {
            // Each flagged field must carry exactly the incorrectvalue string as its error.
            assertEquals(a.getString(R.string.incorrectvalue), ((TextView) a.findViewById(id)).getError().toString());
        }
        for (int id : RESULTS) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
    }

    private static void assertCleared(Activity a, int... fields) {
        // One "C" must empty every listed field, not only the focused one, and hide all results.
        Phone.type(a, "C");
        for (int id : fields) {
            assertEquals("", text(a, id));
        }
        for (int id : RESULTS) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
    }

    private static void assertShown(Activity a, String[] expected) {
        for (int i = 0; i < RESULTS.length; i++) {
            assertEquals(View.VISIBLE, a.findViewById(RESULTS[i]).getVisibility());
            // The match is exact, so formatting such as "47 gal" with no trailing zeros is checked
            // too.
            assertEquals(expected[i], text(a, RESULTS[i]));
        }
    }

    private static String text(Activity a, int id) {
        // Reads a field's or result's current text as a String.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
