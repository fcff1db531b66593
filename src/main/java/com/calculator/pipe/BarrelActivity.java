/*
 * Computes the volume of a cylindrical barrel from three fields entered through an on-screen
 * keypad: a diameter, which is halved into a radius, a full height and a fill level. Each keypad
 * press edits whichever field the focus flags mark, then calls updateVolumeDisplay. That method
 * reparses all three fields and shows the filled volume, the free volume and the full volume, each
 * in a cubic unit plus liters or gallons chosen by the unit radio group. onCreate must set the
 * layout before bindEvents looks up views, and every listener shares the fields and flags.
 */
package com.calculator.pipe;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calculator.pipe.utils.App;
import com.calculator.pipe.utils.StatusBarHelper;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import pipe.volume.calculator.R;

public class BarrelActivity extends AppCompatActivity {


    /**
     * After any field gains focus, exactly one of these three flags is true, and it picks which
     * field keypad input edits. The first flag starts true so presses made before any focus event
     * go to the diameter field. Losing focus changes none of them.
     */
    private boolean focusedOnFirst = true;
    private boolean focusedOnSecond = false;
    private boolean focusedOnThird = false;
    /**
     * True while the metric radio button is checked; read by updateVolumeDisplay to pick labels
     * and the conversion factor.
     */
    private boolean useMetric = true;
    /**
     * value4Text shows the filled volume, value5Text the volume left to fill and value6Text the
     * full capacity; valueText, value2Text and value3Text hold the diameter, full height and fill
     * level.
     */
    private TextView value6Text;
    private TextView value3Text;
    private TextView value5Text;
    private TextView value4Text;
    private TextView value2Text;
    private TextView valueText;

    /**
     * Writes one result as the cubic amount and the smaller unit, separated by a slash. Both
     * patterns round to at most two fraction digits (half-even by default), with no grouping and
     * the default locale's decimal separator; e.g. 2.3456 and 2345.6 give "2.35 <m3> / 2345.6
     * <liter>". A zero volume uses the integer-only pattern for both numbers.
     */
    private void showVolume(TextView textView, double volume, String m3, double volumeLiter, String liter) {
        NumberFormat formatter = new DecimalFormat("##.##");
        NumberFormat formatter2 = new DecimalFormat("##");
        String res;
        if(volume == 0)
            res = formatter2.format(volume)+" "+m3+" / "+formatter2.format(volumeLiter)+" "+liter;
        else
            res = formatter.format(volume)+" "+m3+" / "+formatter.format(volumeLiter)+" "+liter;
        textView.setText(res);
    }


    /**
     * initViews must run first so the field references used by the keypad and by
     * updateVolumeDisplay are set before any listener fires.
     */
    private void bindEvents() {
        initViews();
        setupButtons();
        RadioGroup unit = findViewById(R.id.unit);

        unit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any checked id other than radio_m, including -1 when the check is cleared,
                // selects the imperial branch; recomputing at once keeps the shown numbers in step
                // with the selected units.
                useMetric = i == R.id.radio_m;
                updateVolumeDisplay();
            }
        });
    }

    private void initViews() {
        value3Text = findViewById(R.id.val3Txt);
        valueText = findViewById(R.id.valTxt);
        value2Text = findViewById(R.id.val2Txt);
        value4Text = findViewById(R.id.val4Txt);
        value5Text = findViewById(R.id.val5Txt);
        value6Text = findViewById(R.id.val6Txt);


        // Keep the soft keyboard hidden; input comes from the on-screen keypad
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            valueText.setShowSoftInputOnFocus(false);
            value2Text.setShowSoftInputOnFocus(false);
            value3Text.setShowSoftInputOnFocus(false);
        } else {
            // On older platforms the method is looked up by reflection; any failure is swallowed,
            // and the field then keeps its default keyboard behavior.
            try {
                final Method method = EditText.class.getMethod(
                        "setShowSoftInputOnFocus"
                        , boolean.class);
                method.setAccessible(true);
                method.invoke(valueText, false);
                method.invoke(value2Text, false);
                method.invoke(value3Text, false);
            } catch (Exception ignored) {
            }
        }

        // Only gaining focus updates the flags; clearing the other two keeps appendDigit and the
        // erase button from editing more than one field.
        valueText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    focusedOnFirst = true;
                    focusedOnSecond = false;
                    focusedOnThird = false;
                }
            }
        });
        value2Text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    focusedOnSecond = true;
                    focusedOnFirst = false;
                    focusedOnThird = false;
                }
            }
        });
        value3Text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    focusedOnSecond = false;
                    focusedOnFirst = false;
                    focusedOnThird = true;
                }
            }
        });
    }

    /**
     * Appends the key text to the focused field, clears error marks left by an earlier
     * fill-above-height check, moves the cursor to the end, then recomputes. The keypad sends "."
     * like a digit, so a field can hold "1.2.3" or just ".", which updateVolumeDisplay cannot
     * parse and answers by hiding all results.
     */
    public void appendDigit(String digit) {
        value3Text.setError(null);
        value2Text.setError(null);
        valueText.setError(null);
        if (focusedOnFirst) {
            String tmp = valueText.getText().toString();
            valueText.setText(tmp + digit);
            valueText.setEnabled(false);
            valueText.setEnabled(true);
            ((EditText) valueText).setSelection(valueText.getText().length());
        } else if (focusedOnSecond) {
            String tmp = value2Text.getText().toString();
            value2Text.setText(tmp + digit);
            value2Text.setEnabled(false);
            value2Text.setEnabled(true);
            ((EditText) value2Text).setSelection(value2Text.getText().length());
        } else if(focusedOnThird){
            String tmp = value3Text.getText().toString();
            value3Text.setText(tmp + digit);
            value3Text.setEnabled(false);
            value3Text.setEnabled(true);
            ((EditText) value3Text).setSelection(value3Text.getText().length());
        }
        updateVolumeDisplay();
    }

    /**
     * Drops the final character, e.g. "12.5" becomes "12."; null and empty strings come back
     * unchanged.
     */
    public String removeLastChar(String value) {
        if (value == null || value.length() <= 0) {
            return value;
        }
        return value.substring(0, value.length() - 1);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    public void setupButtons() {
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("1");
            }
        });
        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("2");
            }
        });
        findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("3");
            }
        });
        findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("4");
            }
        });
        findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("5");
            }
        });
        findViewById(R.id.button6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("6");
            }
        });
        findViewById(R.id.button7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("7");
            }
        });
        findViewById(R.id.button8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("8");
            }
        });
        findViewById(R.id.button9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("9");
            }
        });
        findViewById(R.id.button0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("0");
            }
        });
        findViewById(R.id.buttonpoint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(".");
            }
        });
        // Erase only shortens a non-empty focused field, yet always recomputes, so results vanish
        // once a field becomes empty.
        findViewById(R.id.buttonerase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                value3Text.setError(null);
                value2Text.setError(null);
                valueText.setError(null);
                if (focusedOnFirst) {
                    String tmp = valueText.getText().toString();
                    if (tmp.length() > 0) {
                        valueText.setText(removeLastChar(valueText.getText().toString()));
                        ((EditText) valueText).setSelection(valueText.getText().length());
                    }
                } else if (focusedOnSecond) {
                    String tmp = value2Text.getText().toString();
                    if (tmp.length() > 0) {
                        value2Text.setText(removeLastChar(value2Text.getText().toString()));
                        ((EditText) value2Text).setSelection(value2Text.getText().length());
                    }
                } else if(focusedOnThird){
                    String tmp = value3Text.getText().toString();
                    if (tmp.length() > 0) {
                        value3Text.setText(removeLastChar(value3Text.getText().toString()));
                        ((EditText) value3Text).setSelection(value3Text.getText().length());
                    }
                }
                updateVolumeDisplay();
            }
        });
        // Clearing empties all three inputs, after which updateVolumeDisplay hides every result.
        findViewById(R.id.buttonclear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                value2Text.setError(null);
                value3Text.setError(null);
                valueText.setError(null);
                valueText.setText("");
                value2Text.setText("");
                value3Text.setText("");
                updateVolumeDisplay();
            }
        });
    }

    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just run, so getSupportActionBar returns the bar backed by this
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        StatusBarHelper.setStatusBarColor(this, R.color.grey_1000);
    }

    /**
     * Recomputes everything from the field text on each call and keeps no cached numbers; commas
     * become dots before parsing. Example: diameter 2, height 3 and fill 1 give radius 1, filled
     * π·1·1·1 ≈ 3.14, full ≈ 9.42 and free ≈ 6.28. In metric, the first line shows 3.14 with
     * 3141.59 liters.
     */
    public void updateVolumeDisplay() {
        try {
            if (focusedOnFirst)
                valueText.setError(null);
            // Any empty field hides the filled and free results without parsing anything.
            if (TextUtils.isEmpty(valueText.getText().toString()) || TextUtils.isEmpty(value2Text.getText().toString()) || TextUtils.isEmpty(value3Text.getText().toString())) {
                value4Text.setVisibility(View.GONE);
                value5Text.setVisibility(View.GONE);
            } else {
                final Double radius = Double.valueOf(valueText.getText().toString().replace(',', '.')) / 2;
                Double value2 = Double.valueOf(value2Text.getText().toString().replace(',', '.'));
                Double value3 = Double.valueOf(value3Text.getText().toString().replace(',', '.'));
                // A fill level above the height marks both fields and throws, so the catch hides
                // every result. Equal values pass and give zero free volume.
                if(value3 > value2){
                    value2Text.setError(getString(R.string.incorrectvalue));
                    value3Text.setError(getString(R.string.incorrectvalue));
                    throw new Exception();
                }
                final double volume = Math.PI * radius * radius * value3;
                final double volumefull = Math.PI * radius * radius * value2;
                // Volume still needed to fill the barrel to the top.
                final double nalivvolume = volumefull - volume;
                if (useMetric) {
                    showVolume(value4Text, volume, getString(R.string.m3), volume * 1000, getString(R.string.liter));
                    showVolume(value5Text, nalivvolume, getString(R.string.m3), nalivvolume * 1000, getString(R.string.liter));
                    showVolume(value6Text, volumefull, getString(R.string.m3), volumefull * 1000, getString(R.string.liter));
                } else {
                    // 7.480519 US gallons per cubic foot
                    showVolume(value4Text, volume, getString(R.string.gl3), volume * 7.480519, getString(R.string.gal));
                    showVolume(value5Text, nalivvolume, getString(R.string.gl3), nalivvolume * 7.480519, getString(R.string.gal));
                    showVolume(value6Text, volumefull, getString(R.string.gl3), volumefull * 7.480519, getString(R.string.gal));
                }

                value4Text.setVisibility(View.VISIBLE);
                value5Text.setVisibility(View.VISIBLE);
            }
            // The full-capacity line follows the same emptiness rule, and a successful parse
            // reaches here with all three results shown.
            if (TextUtils.isEmpty(valueText.getText().toString()) || TextUtils.isEmpty(value2Text.getText().toString()) || TextUtils.isEmpty(value3Text.getText().toString())) {
                value6Text.setVisibility(View.GONE);
            } else {
                value6Text.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Reached on unparseable text such as "." or from the height check. All three results
            // are hidden, while error marks set above stay until the next keypad press clears
            // them.
            value4Text.setVisibility(View.GONE);
            value5Text.setVisibility(View.GONE);
            value6Text.setVisibility(View.GONE);
        }
    }

    /**
     * The layout must be set before setupToolbar and bindEvents look up views by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barrel);
        App.tracker.trackScreen("Index");
        StatusBarHelper.setStatusBarColor(this, R.color.grey_1000);
        setupToolbar();
        bindEvents();
    }
}
