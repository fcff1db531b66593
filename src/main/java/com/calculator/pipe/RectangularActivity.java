/*
 * Screen that takes four numbers from an on-screen keypad and shows three volumes derived from
 * them, each in two units. Focus listeners keep four flags saying which input is active. Every
 * keypad press edits only that input and then calls updateResults, which parses all four inputs,
 * checks them and fills the three result views, or hides those views when input is missing or
 * invalid. A radio group switches between metric and imperial units and triggers the same
 * recompute.
 */
package com.calculator.pipe;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calculator.pipe.utils.App;
import com.calculator.pipe.utils.StatusBarHelper;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import pipe.volume.calculator.R;

public class RectangularActivity extends AppCompatActivity {

    /**
     * At most one of these flags is true at a time; each focus listener sets its own flag and
     * clears the other three. The first input is active before any focus event arrives.
     */
    private boolean focusOnFirst = true;
    private boolean focusOnSecond = false;
    private boolean focusOnThird = false;
    private boolean focusOnFourth = false;

    /**
     * valueText, value2Text, value3Text and value7Text are the inputs and are cast to EditText
     * when the cursor is moved. value4Text, value5Text and value6Text only show results.
     */
    private TextView valueText;
    private TextView value2Text;
    private TextView value3Text;
    private TextView value4Text;
    private TextView value5Text;
    private TextView value6Text;
    private TextView value7Text;

    /**
     * Chooses between the m3/liter output (factor 1000) and the imperial output, which multiplies
     * by GALLONS_PER_CUBIC_FOOT, so 2 cubic units become about 14.96.
     */
    private boolean unitIsMetric = true;
    // US gallons per cubic foot
    public static final double GALLONS_PER_CUBIC_FOOT = 7.480519;

    /**
     * Writes "value1 unit1 / value2 unit2" with at most two decimal places. For example 2.5 and
     * 2500 give "2.5 unit1 / 2500 unit2". When value1 is exactly zero, both numbers are formatted
     * with no fraction digits.
     */
    private void setValuePair(TextView inputTextView, double value1, String unit1, double value2, String unit2) {
        NumberFormat fmt = new DecimalFormat("##.##");
        NumberFormat fmt2 = new DecimalFormat("##");
        inputTextView.setText(value1 == 0
                ? fmt2.format(value1) + " " + unit1 + " / " + fmt2.format(value2) + " " + unit2
                : fmt.format(value1) + " " + unit1 + " / " + fmt.format(value2) + " " + unit2);
    }

    /**
     * bindViews runs first so that every field is assigned before any keypad click or unit change
     * can reach updateResults.
     */
    private void setupListeners() {
        bindViews();
        setupKeypad();
        ((RadioGroup) findViewById(R.id.unit)).setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than radio_m selects imperial units.
                RectangularActivity.this.unitIsMetric = checkedId == R.id.radio_m;
                RectangularActivity.this.updateResults();
            }
        });
    }

    private void bindViews() {
        value3Text = findViewById(R.id.val3Txt);
        valueText = findViewById(R.id.valTxt);
        value2Text = findViewById(R.id.val2Txt);
        value4Text = findViewById(R.id.val4Txt);
        value5Text = findViewById(R.id.val5Txt);
        value6Text = findViewById(R.id.val6Txt);
        value7Text = findViewById(R.id.val7Txt);
        // setShowSoftInputOnFocus keeps the system keyboard hidden on the four inputs, so the
        // app's keypad is the only way to type. On older API levels the same method is looked up
        // by reflection, and any failure is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            valueText.setShowSoftInputOnFocus(false);
            value2Text.setShowSoftInputOnFocus(false);
            value3Text.setShowSoftInputOnFocus(false);
            value7Text.setShowSoftInputOnFocus(false);
        } else {
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(valueText, false);
                method.invoke(value2Text, false);
                method.invoke(value3Text, false);
                method.invoke(value7Text, false);
            } catch (Exception e) {
            }
        }
        // These four listeners are the only code that moves the active-input flag. Losing focus
        // changes nothing, so the last focused input stays active.
        valueText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusOnFirst = true;
                    focusOnSecond = false;
                    focusOnThird = false;
                    focusOnFourth = false;
                }
            }
        });
        value2Text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusOnSecond = true;
                    focusOnFirst = false;
                    focusOnThird = false;
                    focusOnFourth = false;
                }
            }
        });
        value3Text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusOnSecond = false;
                    focusOnFirst = false;
                    focusOnThird = true;
                    focusOnFourth = false;
                }
            }
        });
        value7Text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusOnSecond = false;
                    focusOnFirst = false;
                    focusOnThird = false;
                    focusOnFourth = true;
                }
            }
        });
    }

    /**
     * Clears any error marks on the four inputs, appends the digit or point to the active input
     * and places the cursor at its end. Nothing is checked here, so "1.2.3" can be typed;
     * updateResults then fails to parse it and hides the results.
     */
    public void appendDigit(String digit) {
        value3Text.setError(null);
        value2Text.setError(null);
        valueText.setError(null);
        value7Text.setError(null);
        // Only the branch whose flag is set edits a field. If no flag were set, no text would
        // change, but the results would still be recomputed.
        if (focusOnFirst) {
            valueText.setText(valueText.getText().toString() + digit);
            valueText.setEnabled(false);
            valueText.setEnabled(true);
            ((EditText) valueText).setSelection(valueText.getText().length());
        } else if (focusOnSecond) {
            value2Text.setText(value2Text.getText().toString() + digit);
            value2Text.setEnabled(false);
            value2Text.setEnabled(true);
            ((EditText) value2Text).setSelection(value2Text.getText().length());
        } else if (focusOnThird) {
            value3Text.setText(value3Text.getText().toString() + digit);
            value3Text.setEnabled(false);
            value3Text.setEnabled(true);
            ((EditText) value3Text).setSelection(value3Text.getText().length());
        } else if (focusOnFourth) {
            value7Text.setText(value7Text.getText().toString() + digit);
            value7Text.setEnabled(false);
            value7Text.setEnabled(true);
            ((EditText) value7Text).setSelection(value7Text.getText().length());
        }
        updateResults();
    }

    /**
     * Null or empty input comes back unchanged. Otherwise the last character is dropped, for
     * example "12.5" gives "12.".
     */
    public String removeLastChar(String datax) {
        return (datax == null || datax.length() <= 0) ? datax : datax.substring(0, datax.length() - 1);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves the same as the back button.
        onBackPressed();
        return true;
    }

    /**
     * Digit buttons 0 to 9 and the point button all go through appendDigit. Erase and clear edit
     * the inputs directly and then recompute.
     */
    public void setupKeypad() {

        findViewById(R.id.button1).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                appendDigit("1");
            }
        });
        findViewById(R.id.button2).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                appendDigit("2");
            }
        });
        findViewById(R.id.button3).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                appendDigit("3");
            }
        });
        findViewById(R.id.button4).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                appendDigit("4");
            }
        });
        findViewById(R.id.button5).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                appendDigit("5");
            }
        });
        findViewById(R.id.button6).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                appendDigit("6");
            }
        });
        findViewById(R.id.button7).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                appendDigit("7");
            }
        });
        findViewById(R.id.button8).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                appendDigit("8");
            }
        });
        findViewById(R.id.button9).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                appendDigit("9");
            }
        });
        findViewById(R.id.button0).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                appendDigit("0");
            }
        });
        findViewById(R.id.buttonpoint).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                appendDigit(".");
            }
        });
        // Erase removes one character from the active input. Empty inputs are left alone, but
        // updateResults still runs.
        findViewById(R.id.buttonerase).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                value3Text.setError(null);
                value2Text.setError(null);
                valueText.setError(null);
                value7Text.setError(null);
                // The nested branches test the flags in the order first, fourth-or-third (when the
                // second flag is clear), then second. Exactly one input is touched, matching the
                // flag that is set.
                if (focusOnFirst) {
                    if (valueText.getText().length() > 0) {
                        valueText.setText(removeLastChar(valueText.getText().toString()));
                        ((EditText) valueText).setSelection(valueText.getText().length());
                    }
                } else if (!focusOnSecond) {
                    if (focusOnThird) {
                        if (value3Text.getText().length() > 0) {
                            value3Text.setText(removeLastChar(value3Text.getText().toString()));
                            ((EditText) value3Text).setSelection(value3Text.getText().length());
                        }
                    } else if (focusOnFourth && value7Text.getText().length() > 0) {
                        value7Text.setText(removeLastChar(value7Text.getText().toString()));
                        ((EditText) value7Text).setSelection(value7Text.getText().length());
                    }
                } else if (value2Text.getText().length() > 0) {
                    value2Text.setText(removeLastChar(value2Text.getText().toString()));
                    ((EditText) value2Text).setSelection(value2Text.getText().length());
                }
                updateResults();
            }
        });
        // Empties all four inputs and clears their errors. The following updateResults then hides
        // every result, because the inputs are empty.
        findViewById(R.id.buttonclear).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                value2Text.setError(null);
                value3Text.setError(null);
                valueText.setError(null);
                value7Text.setError(null);
                valueText.setText("");
                value2Text.setText("");
                value3Text.setText("");
                value7Text.setText("");
                updateResults();
            }
        });
    }

    /**
     * Requires the layout to hold a view with id toolbar, otherwise getSupportActionBar returns
     * null here.
     */
    public void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        StatusBarHelper.setStatusBarColor(this, R.color.grey_1000);
    }

    /**
     * Any exception raised in this block hides the three result views. That covers unparsable
     * numbers and the explicit throw for an invalid cover thickness.
     */
    public void updateResults() {
        try {
            if (focusOnFirst) {
                valueText.setError(null);
            }
            // Results are shown only when all four inputs are non-empty; if even one is blank, the
            // results are hidden.
            if (TextUtils.isEmpty(valueText.getText().toString()) || TextUtils.isEmpty(value2Text.getText().toString())
                    || TextUtils.isEmpty(value3Text.getText().toString()) || TextUtils.isEmpty(value7Text.getText().toString())) {
                value4Text.setVisibility(View.GONE);
                value5Text.setVisibility(View.GONE);
                value6Text.setVisibility(View.GONE);
            } else {
                // Commas are turned into points so that "1,5" parses as 1.5.
                Double length = Double.valueOf(valueText.getText().toString().replace(',', '.'));
                Double height = Double.valueOf(value2Text.getText().toString().replace(',', '.'));
                Double thickness = Double.valueOf(value3Text.getText().toString().replace(',', '.'));


                Double thicknessCover = Double.valueOf(value7Text.getText().toString().replace(',', '.'));

                // The cover thickness may not exceed the height. When it does, both fields are
                // marked and the results are hidden.
                if (thicknessCover > height) {
                    value2Text.setError(getString(R.string.incorrectvalue));
                    value7Text.setError(getString(R.string.incorrectvalue));
                    throw new Exception();
                }
                // With length 2, height 3, thickness 0.5 and cover 1: pM3 = 2*0.5*1 = 1, bM3 =
                // 2*3*0.5 = 3, and terrainM3 = 3 - 1 = 2. It is never negative, because cover
                // never exceeds height.
                Double pM3 = length * thickness * thicknessCover;
                Double bM3 = length * height * thickness;
                Double terrainM3 = bM3 - pM3;
                // The same three base values are used for both unit systems; only the labels and
                // the second multiplier change, for example 1 gives 1000 in metric and 7.48 in
                // imperial.
                if (unitIsMetric) {
                    setValuePair(value4Text, pM3, getString(R.string.m3), pM3 * 1000, getString(R.string.liter));
                    setValuePair(value5Text, terrainM3, getString(R.string.m3), terrainM3 * 1000, getString(R.string.liter));
                    setValuePair(value6Text, bM3, getString(R.string.m3), bM3 * 1000, getString(R.string.liter));
                } else {
                    setValuePair(value4Text, pM3, getString(R.string.gl3), pM3 * GALLONS_PER_CUBIC_FOOT, getString(R.string.gal));
                    setValuePair(value5Text, terrainM3, getString(R.string.gl3), terrainM3 * GALLONS_PER_CUBIC_FOOT, getString(R.string.gal));
                    setValuePair(value6Text, bM3, getString(R.string.gl3), bM3 * GALLONS_PER_CUBIC_FOOT, getString(R.string.gal));
                }
                value4Text.setVisibility(View.VISIBLE);
                value5Text.setVisibility(View.VISIBLE);
                value6Text.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            value4Text.setVisibility(View.GONE);
            value5Text.setVisibility(View.GONE);
            value6Text.setVisibility(View.GONE);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupToolbar and setupListeners, since both look up views
        // by id.
        setContentView(R.layout.activity_rectangular);
        App.tracker.trackScreen("Index");
        StatusBarHelper.setStatusBarColor(this, R.color.grey_1000);
        setupToolbar();
        setupListeners();
    }
}
