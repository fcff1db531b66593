package com.calculator.pipe;

import android.app.Activity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;

import pipe.volume.calculator.R;

/** Uses the app as a person does: taps put the screen in touch mode, keys go through the keypad. */
final class Phone {

    private static final int[] DIGITS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3,
            R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    static <T extends Activity> T start(Class<T> screen) {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Digits, "." point, "<" erase and "C" clear, into the field that has the focus. */
    static void type(Activity activity, String keys) {
        for (char key : keys.toCharArray()) {
            int id = key == '.' ? R.id.buttonpoint : key == '<' ? R.id.buttonerase
                    : key == 'C' ? R.id.buttonclear : DIGITS[key - '0'];
            activity.findViewById(id).performClick();
        }
    }
}
