/*
 * Computes the volume below a level, the volume above it and the total for a capsule, which is a
 * horizontal cylinder with a hemisphere on each end, from three numbers typed on an on-screen
 * keypad. Keypad clicks go through appendText or the erase and clear handlers into the input last
 * focused, which three shared flags track. Each edit and each unit change runs updateResults: it
 * parses the inputs, rejects a level above the diameter, and fills the three outputs through
 * showResult or hides them. The layout has to be set in onCreate before any view lookup.
 */
package com.calculator.pipe;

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

import java.text.DecimalFormat;
import java.text.NumberFormat;

import pipe.volume.calculator.R;

public class CapsuleActivity extends AppCompatActivity {

    /**
     * Diameter input; halved in updateResults to give the radius of both the cylinder and the end
     * caps.
     */
    private TextView valueText;
    /**
     * Cylinder length input, which excludes the hemispherical ends.
     */
    private TextView value2Text;
    /**
     * Level height input, measured against the diameter.
     */
    private TextView value3Text;
    /**
     * Output views for the volume below the level, above it and in total; they are visible only
     * after a successful calculation.
     */
    private TextView value4Text;
    private TextView value5Text;
    private TextView value6Text;

    /**
     * Keypad target flags. Exactly one is true, with the first field as the default; they change
     * only when a field gains focus.
     */
    private boolean firstFocused = true;
    private boolean secondFocused = false;
    private boolean thirdFocused = false;

    /**
     * Set from the radio group, where true means the m3 and liter strings with factor 1000 and
     * false means gl3 and gal with factor 7.480519.
     */
    private boolean metricUnits = true;


    /**
     * Formats both numbers with up to two fraction digits, rounded half-even, or with none when
     * the volume is exactly zero. A level of 0 therefore prints "0 m3 / 0 liter" and not a
     * fractional form.
     */
    private void showResult(TextView textView, double volume, String unit, double converted, String convertedUnit)
    {
        NumberFormat formatter = new DecimalFormat("##.##");
        NumberFormat formatter1 = new DecimalFormat("##");

        if (volume == 0)
            textView.setText(formatter1.format(volume) + " " + unit + " / " + formatter1.format(converted) + " " + convertedUnit);
        else
            textView.setText(formatter.format(volume) + " " + unit + " / " + formatter.format(converted) + " " + convertedUnit);
    }

    /**
     * Binds the inputs before the radio listener is attached, because its updateResults call reads
     * them.
     */
    private void initComponents ()
    {
        bindViews();
        bindButtons();

        RadioGroup radioGroup = findViewById(R.id.unit);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener () {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                metricUnits = (checkedId == R.id.radio_m);

                updateResults();
            }
        });
    }

    private void bindViews ()
    {
        value3Text = findViewById(R.id.val3Txt);
        valueText = findViewById(R.id.valTxt);
        value2Text = findViewById(R.id.val2Txt);

        value4Text = findViewById(R.id.val4Txt);
        value5Text = findViewById(R.id.val5Txt);
        value6Text = findViewById(R.id.val6Txt);

        // Input comes from the on-screen buttons, so the soft keyboard is suppressed
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            valueText.setShowSoftInputOnFocus(false);
            value2Text.setShowSoftInputOnFocus(false);
            value3Text.setShowSoftInputOnFocus(false);
        }else{
            // Below Lollipop the method is reached by reflection, and any failure is ignored.
            try {
                java.lang.reflect.Method method = EditText.class.getMethod("setShowSoftInputOnFocus" , boolean.class);
                method.setAccessible(true);
                method.invoke(valueText, false);
                method.invoke(value2Text, false);
                method.invoke(value3Text, false);
            } catch (Exception e) {
            }
        }

        // The listeners act only on gaining focus, so tapping a field makes it the sole keypad
        // target.
        valueText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    firstFocused = true;
                    secondFocused = false;
                    thirdFocused = false;
                }
            }
        });

        value2Text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    firstFocused = false;
                    secondFocused = true;
                    thirdFocused = false;
                }
            }
        });

        value3Text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    firstFocused = false;
                    secondFocused = false;
                    thirdFocused = true;
                }
            }
        });
    }

    /**
     * Shared by the digit and point keys. It clears all error marks, appends to the targeted
     * field, moves the cursor to the end and recalculates. Malformed text such as "1..2" is
     * accepted here; parsing later fails and the outputs are hidden.
     */
    public void appendText(String digit)
    {
        value3Text.setError(null);
        value2Text.setError(null);
        valueText.setError(null);

        if(firstFocused) {
            valueText.setText(valueText.getText().toString() + digit);
            valueText.setEnabled(false);
            valueText.setEnabled(true);
            ((EditText) valueText).setSelection(valueText.getText().length());
        }
        else if(secondFocused) {
            value2Text.setText(value2Text.getText().toString() + digit);
            value2Text.setEnabled(false);
            value2Text.setEnabled(true);
            ((EditText) value2Text).setSelection(value2Text.getText().length());
        }
        else if(thirdFocused) {
            value3Text.setText(value3Text.getText().toString() + digit);
            value3Text.setEnabled(false);
            value3Text.setEnabled(true);
            ((EditText) value3Text).setSelection(value3Text.getText().length());
        }

        updateResults();
    }

    /**
     * Returns the string without its last character, and returns null or "" unchanged.
     */
    public String removeLastChar(String str) {
        String output = str;

        if (output != null && output.length() > 0) {
            output = output.substring(0, output.length() - 1);
        }
        return output;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Binds the digit and point keys to appendText; erase and clear edit the fields themselves and
     * then call updateResults.
     */
    public void bindButtons() {

        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appendText("1");
            }
        });

        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appendText ("2");
            }
        });

        findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appendText ("3");
            }
        });

        findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appendText ("4");
            }
        });

        findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appendText ("5");
            }
        });

        findViewById(R.id.button6).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appendText ("6");
            }
        });

        findViewById(R.id.button7).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appendText ("7");
            }
        });

        findViewById(R.id.button8).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appendText ("8");
            }
        });

        findViewById(R.id.button9).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appendText ("9");
            }
        });

        findViewById(R.id.button0).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appendText ("0");
            }
        });

        findViewById(R.id.buttonpoint).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appendText (".");
            }
        });

        // Shortens only the targeted field, and only when it is non-empty, then recalculates.
        findViewById(R.id.buttonerase).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                value3Text.setError(null);
                value2Text.setError(null);
                valueText.setError(null);

                if(firstFocused) {
                    if ((valueText.getText().toString()).length() > 0) {
                        valueText.setText(removeLastChar(valueText.getText().toString()));
                        ((EditText) valueText).setSelection(valueText.getText().length());
                    }
                }
                else if(secondFocused) {
                    if ((value2Text.getText().toString()).length() > 0) {
                        value2Text.setText(removeLastChar(value2Text.getText().toString()));
                        ((EditText) value2Text).setSelection(value2Text.getText().length());
                    }
                }
                else if(thirdFocused) {
                    if ((value3Text.getText().toString()).length() > 0) {
                        value3Text.setText(removeLastChar(value3Text.getText().toString()));
                        ((EditText) value3Text).setSelection(value3Text.getText().length());
                    }
                }
                updateResults();
            }
        });

        // Clears all inputs and errors; with empty fields updateResults hides the outputs.
        findViewById(R.id.buttonclear).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                value2Text.setError(null);
                value3Text.setError(null);
                valueText.setError(null);

                valueText.setText("");
                value2Text.setText("");
                value3Text.setText("");

                updateResults();
            }
        });
    }

    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        // setSupportActionBar must come first, because the getSupportActionBar calls below rely on
        // it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        StatusBarHelper.setStatusBarColor(this, R.color.grey_1000);
    }

    /**
     * If any input is empty, unparsable or out of range, all three outputs are hidden, and the
     * catch block turns any exception into that same state.
     */
    public void updateResults() {

        try {
            // Drops a stale error on the first field while it is the target; the range check below
            // sets it again if needed.
            if(firstFocused)
                valueText.setError(null);

            if(!TextUtils.isEmpty(valueText.getText().toString()) && !TextUtils.isEmpty(value2Text.getText().toString()) && !TextUtils.isEmpty(value3Text.getText().toString()))
            {
                // Commas are swapped for points so that either separator parses.
                Double value = Double.valueOf(valueText.getText().toString().replace(',', '.'));
                Double value1 = Double.valueOf(value2Text.getText().toString().replace(',', '.'));
                Double value2 = Double.valueOf(value3Text.getText().toString().replace(',', '.'));

                // A level higher than the diameter marks both affected fields and throws to reach
                // the hiding code. Equality is allowed.
                if(value2 > value)
                {
                    valueText.setError(getString(R.string.incorrectvalue));
                    value3Text.setError(getString(R.string.incorrectvalue));
                    throw new Exception();
                }

                // Keeps the raw level for the cap term, because value2 is overwritten with the gap
                // above the level and value with the radius. Example: diameter 2, length 3 and
                // level 1 give radius 1, gap 1 and a cylinder cross-section of π/2.
                double value3 = value2;
                value2 = value - value2;
                value = value / 2;

                // Circle area minus the segment of height (diameter - value3), times the cylinder length
                double ER = value * Math.PI * value - value * value * Math.acos((value - value2)/value) + (value - value2)* Math.sqrt(value*2*value2 - value2*value2);
                // In the example the cylinder part is 3π/2 ≈ 4.712, and the cap with height 1 and
                // radius 1 adds π·1·(3 − 1)/3 ≈ 2.094, so ER ≈ 6.807.
                ER *= value1;
                // Spherical cap of height value3 from the two hemispherical ends
                ER += value3 * Math.PI * value3 / 3 * (3*value - value3);
                // Full capsule as a whole sphere, 4πr³/3, plus the cylinder πr²·length. The
                // example gives π·(4/3 + 3) ≈ 13.614, so LR ≈ 6.807, exactly half at mid level.
                double EL = value * Math.PI * value * (4*value/3 + value1);
                double LR = EL - ER;

                if(metricUnits)
                {
                    showResult(value4Text, ER, getString(R.string.m3), ER * 1000, getString(R.string.liter));
                    showResult(value5Text, LR, getString(R.string.m3), LR * 1000, getString(R.string.liter));
                    showResult(value6Text, EL, getString(R.string.m3), EL * 1000, getString(R.string.liter));
                }
                else
                {
                    // Non-metric mode scales each volume by 7.480519 with the gal string.
                    showResult(value4Text, ER, getString(R.string.gl3), ER * 7.480519, getString(R.string.gal));
                    showResult(value5Text, LR, getString(R.string.gl3), LR * 7.480519, getString(R.string.gal));
                    showResult(value6Text, EL, getString(R.string.gl3), EL * 7.480519, getString(R.string.gal));
                }

                // The outputs are revealed only once all three have been written.
                value4Text.setVisibility(View.VISIBLE);
                value5Text.setVisibility(View.VISIBLE);
                value6Text.setVisibility(View.VISIBLE);
            }
            else {
                value4Text.setVisibility(View.GONE);
                value5Text.setVisibility(View.GONE);
                value6Text.setVisibility(View.GONE);
            }
        }catch (Exception ex)
        {
            value4Text.setVisibility(View.GONE);
            value5Text.setVisibility(View.GONE);
            value6Text.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede setupToolbar and initComponents, which look up views in this layout.
        setContentView(R.layout.activity_capsule);

        App.tracker.trackScreen("Index");

        StatusBarHelper.setStatusBarColor(this, R.color.grey_1000);

        setupToolbar();
        initComponents();
    }
}
