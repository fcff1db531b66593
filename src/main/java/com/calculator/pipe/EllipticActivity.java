/*
 * Computes the liquid volume in a tank with an elliptic cross-section filled to a given depth,
 * from four numbers typed on an on-screen keypad. Focus listeners keep four flags so that exactly
 * one field receives keypad input after any focus change. Each key press edits that field and then
 * calls recalculate, which parses all four fields, applies the segment formula and fills three
 * result views, or hides them when input is missing or invalid. A radio group switches between two
 * unit sets and recalculates at once.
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

import com.calculator.pipe.utils.App;
import com.calculator.pipe.utils.StatusBarHelper;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import pipe.volume.calculator.R;

public class EllipticActivity extends AppCompatActivity {
    private TextView minorAxisTxt;
    private TextView majorAxisTxt;
    private TextView diameterTxt;
    private TextView depthTxt;
    private TextView partialVolumeTxt;
    private TextView remainingVolumeTxt;
    private TextView totalVolumeTxt;
    /**
     * Exactly one of these four flags is true at a time; before any focus event, keypad input goes
     * to majorAxisTxt.
     */
    private boolean majorAxisFocused = true;
    private boolean diameterFocused = false;
    private boolean minorAxisFocused = false;
    private boolean depthFocused = false;
    /**
     * Set by the unit radio group; it picks which pair of unit labels and which factor for the
     * second value recalculate uses.
     */
    private boolean useMetric = true;

    /**
     * Writes "volume units / alternate alternateUnits". The pattern "##.##" keeps at most two
     * fraction digits, for example 1570.796 gives "1570.8". An exact zero takes the branch that
     * uses the no-decimals pattern for both numbers.
     */
    private void showVolumeText(TextView textView, double volume, String units, double alternateVolume, String alternateUnits) {
        NumberFormat formatter = new DecimalFormat("##.##");
        NumberFormat noDecimals = new DecimalFormat("##");
        if (volume == 0) {
            textView.setText(noDecimals.format(volume) + " " + units + " / " + noDecimals.format(alternateVolume) + " " + alternateUnits);
        } else {
            textView.setText(formatter.format(volume) + " " + units + " / " + formatter.format(alternateVolume) + " " + alternateUnits);
        }
    }

    /**
     * Views are bound and keypad listeners attached before the radio listener, because every
     * listener reads the fields that bindViews assigns.
     */
    private void setupUnitSwitch() {
        bindViews();
        setupKeypad();
        ((RadioGroup) findViewById(R.id.unit)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                useMetric = (checkedId == R.id.radio_m);
                recalculate();
            }
        });
    }

    /**
     * The four input views are cast to EditText elsewhere, so the layout must supply EditText for
     * them, or a ClassCastException follows on the first key press.
     */
    private void bindViews() {
        minorAxisTxt = findViewById(R.id.val3Txt);
        majorAxisTxt = findViewById(R.id.valTxt);
        diameterTxt = findViewById(R.id.val2Txt);
        partialVolumeTxt = findViewById(R.id.val4Txt);
        remainingVolumeTxt = findViewById(R.id.val5Txt);
        totalVolumeTxt = findViewById(R.id.val6Txt);
        depthTxt = findViewById(R.id.val7Txt);

        // Turning off the soft keyboard on focus leaves the on-screen keypad as the only input
        // path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            majorAxisTxt.setShowSoftInputOnFocus(false);
            diameterTxt.setShowSoftInputOnFocus(false);
            minorAxisTxt.setShowSoftInputOnFocus(false);
            depthTxt.setShowSoftInputOnFocus(false);

        } else {

            // Below API 21 the setter is looked up by reflection; any failure is swallowed, and
            // the system keyboard may then still appear.
            try {
                final Method method = EditText.class.getMethod(
                        "setShowSoftInputOnFocus"
                        , Boolean.TYPE);
                method.setAccessible(true);
                method.invoke(majorAxisTxt, false);
                method.invoke(diameterTxt, false);
                method.invoke(minorAxisTxt, false);
                method.invoke(depthTxt, false);

            } catch (Exception e) {
                // ignore
            }
        }

        // Each listener acts only on focus gain and clears the other three flags, which keeps the
        // single-target rule for appendDigit and the erase key.
        majorAxisTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    majorAxisFocused = true;
                    diameterFocused = false;
                    minorAxisFocused = false;
                    depthFocused = false;
                }
            }
        });
        diameterTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    diameterFocused = true;
                    majorAxisFocused = false;
                    minorAxisFocused = false;
                    depthFocused = false;
                }
            }
        });
        minorAxisTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    diameterFocused = false;
                    majorAxisFocused = false;
                    minorAxisFocused = true;
                    depthFocused = false;
                }
            }
        });
        depthTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    diameterFocused = false;
                    majorAxisFocused = false;
                    minorAxisFocused = false;
                    depthFocused = true;
                }
            }
        });
    }

    /**
     * Errors on all four fields are cleared first, so a depth-above-diameter warning disappears
     * until recalculate finds the same fault again.
     */
    public void appendDigit(String digit) {
        minorAxisTxt.setError(null);
        diameterTxt.setError(null);
        majorAxisTxt.setError(null);
        depthTxt.setError(null);

        if (majorAxisFocused) {
            majorAxisTxt.setText(majorAxisTxt.getText().toString() + digit);
            majorAxisTxt.setEnabled(false);
            majorAxisTxt.setEnabled(true);
            ((EditText) majorAxisTxt).setSelection(majorAxisTxt.getText().length());
        } else if (diameterFocused) {
            diameterTxt.setText(diameterTxt.getText().toString() + digit);
            diameterTxt.setEnabled(false);
            diameterTxt.setEnabled(true);
            ((EditText) diameterTxt).setSelection(diameterTxt.getText().length());
        } else if (minorAxisFocused) {
            minorAxisTxt.setText(minorAxisTxt.getText().toString() + digit);
            minorAxisTxt.setEnabled(false);
            minorAxisTxt.setEnabled(true);
            ((EditText) minorAxisTxt).setSelection(minorAxisTxt.getText().length());
        } else if (depthFocused) {
            depthTxt.setText(depthTxt.getText().toString() + digit);
            depthTxt.setEnabled(false);
            depthTxt.setEnabled(true);
            ((EditText) depthTxt).setSelection(depthTxt.getText().length());
        }

        // Runs after every key, so results follow the input live; a lone "." fails parsing and
        // simply hides the results.
        recalculate();
    }

    /**
     * Null or empty input is returned unchanged; otherwise one trailing character is dropped.
     */
    public String removeLastChar(String s) {
        return (s == null || s.length() == 0)
                ? s
                : (s.substring(0, s.length() - 1));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave like the back button.
        onBackPressed();
        return true;
    }

    public void setupKeypad() {
        ((View) findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appendDigit("1");
            }
        });
        ((View) findViewById(R.id.button2)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appendDigit("2");
            }
        });
        ((View) findViewById(R.id.button3)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appendDigit("3");
            }
        });
        ((View) findViewById(R.id.button4)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appendDigit("4");
            }
        });
        ((View) findViewById(R.id.button5)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appendDigit("5");
            }
        });
        ((View) findViewById(R.id.button6)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appendDigit("6");
            }
        });
        ((View) findViewById(R.id.button7)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appendDigit("7");
            }
        });
        ((View) findViewById(R.id.button8)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appendDigit("8");
            }
        });
        ((View) findViewById(R.id.button9)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appendDigit("9");
            }
        });
        ((View) findViewById(R.id.button0)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appendDigit("0");
            }
        });
        ((View) findViewById(R.id.buttonpoint)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appendDigit(".");
            }
        });
        ((View) findViewById(R.id.buttonerase)).setOnClickListener(new View.OnClickListener() {
            // Erase deletes one character from the field that has focus and does nothing to an
            // empty field, yet still recalculates.
            public void onClick(View v) {

                minorAxisTxt.setError(null);
                diameterTxt.setError(null);
                majorAxisTxt.setError(null);
                depthTxt.setError(null);

                if (majorAxisFocused) {
                    if (majorAxisTxt.getText().toString().length() > 0) {
                        majorAxisTxt.setText(removeLastChar(majorAxisTxt.getText().toString()));
                        ((EditText) majorAxisTxt).setSelection(majorAxisTxt.getText().length());
                    }
                } else if (diameterFocused) {
                    if (diameterTxt.getText().toString().length() > 0) {
                        diameterTxt.setText(removeLastChar(diameterTxt.getText().toString()));
                        ((EditText) diameterTxt).setSelection(diameterTxt.getText().length());
                    }
                } else if (minorAxisFocused) {
                    if (minorAxisTxt.getText().toString().length() > 0) {
                        minorAxisTxt.setText(removeLastChar(minorAxisTxt.getText().toString()));
                        ((EditText) minorAxisTxt).setSelection(minorAxisTxt.getText().length());
                    }
                } else if (depthFocused) {
                    if (depthTxt.getText().toString().length() > 0) {
                        depthTxt.setText(removeLastChar(depthTxt.getText().toString()));
                        ((EditText) depthTxt).setSelection(depthTxt.getText().length());
                    }
                }
                recalculate();
            }
        });
        // Clear empties all four inputs; recalculate then finds empty text and hides the three
        // results.
        findViewById(R.id.buttonclear).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                diameterTxt.setError(null);
                minorAxisTxt.setError(null);
                majorAxisTxt.setError(null);
                depthTxt.setError(null);

                majorAxisTxt.setText("");
                diameterTxt.setText("");
                minorAxisTxt.setText("");
                depthTxt.setText("");
                recalculate();
            }
        });

    }

    public void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        StatusBarHelper.setStatusBarColor(this, R.color.grey_1000);
    }

    /**
     * Reads L (majorAxisTxt), d (diameterTxt), r (minorAxisTxt) and h (depthTxt). The total is the
     * ellipse area π·d·r/4 times L, and the partial volume is the elliptic segment below depth h
     * times L.
     */
    public void recalculate() {
        double h;
        double L;
        double d;
        double r;
        double A0;
        double V;
        double V2;

        // Every failure, including a parse error or the deliberate throw below, ends in the catch,
        // which hides all three results.
        try {
            if (majorAxisFocused) {
                majorAxisTxt.setError(null);
            }
            // All four fields must be non-empty; if any is empty, the results are hidden without
            // an error message.
            if (!TextUtils.isEmpty(majorAxisTxt.getText().toString()) && !TextUtils.isEmpty(diameterTxt.getText().toString()) && !TextUtils.isEmpty(minorAxisTxt.getText().toString()) && !TextUtils.isEmpty(depthTxt.getText().toString())) {
                // A comma is turned into a dot before parsing, so "1,5" is read as 1.5.
                L = Double.valueOf(majorAxisTxt.getText().toString().replace(',', '.'));
                d = Double.valueOf(diameterTxt.getText().toString().replace(',', '.'));
                r = Double.valueOf(minorAxisTxt.getText().toString().replace(',', '.'));
                h = Double.valueOf(depthTxt.getText().toString().replace(',', '.'));
                // A depth greater than the diameter marks both fields and throws to reach the
                // hiding path. A depth equal to the diameter is allowed and yields a partial
                // volume equal to the total.
                if (h > d) {
                    diameterTxt.setError(getString(R.string.incorrectvalue));
                    depthTxt.setError(getString(R.string.incorrectvalue));
                    throw new Exception();
                }
                // A0 is 2h/d, from 0 when empty to 2 when full, so 1 − A0 runs from 1 to −1, the
                // range Math.acos accepts.
                A0 = h * 2 / d;
                // The square root equals sqrt(1 − (1 − A0)²). Example: d = 2, h = 1, r = 2, L = 1
                // gives A0 = 1, acos(0) = π/2 and a zero second term, so V = 2·2·1/4·π/2 ≈ 1.57.
                V = r * d * L / 4 * (Math.acos(1 - A0) - (1 - A0) * Math.sqrt(h * 4 / d - h * h * 4 / (d * d)));
                // With the same inputs V2 = 1·π·2·2/4 ≈ 3.14, so half full gives half the total.
                // With h = d, V equals V2 and the remaining volume is exactly 0.
                V2 = L * Math.PI * d * r / 4d;
                // The second unit is derived by multiplying: by 1000 in metric mode, by 7.480519
                // otherwise.
                if (useMetric) {
                    showVolumeText(partialVolumeTxt, V, getString(R.string.m3), V * 1000, getString(R.string.liter));
                    showVolumeText(remainingVolumeTxt, V2 - V, getString(R.string.m3), (V2 - V) * 1000, getString(R.string.liter));
                    showVolumeText(totalVolumeTxt, V2, getString(R.string.m3), V2 * 1000, getString(R.string.liter));
                } else {
                    showVolumeText(partialVolumeTxt, V, getString(R.string.gl3), V * 7.480519, getString(R.string.gal));
                    showVolumeText(remainingVolumeTxt, V2 - V, getString(R.string.gl3), (V2 - V) * 7.480519, getString(R.string.gal));
                    showVolumeText(totalVolumeTxt, V2, getString(R.string.gl3), V2 * 7.480519, getString(R.string.gal));
                }


                partialVolumeTxt.setVisibility(View.VISIBLE);
                remainingVolumeTxt.setVisibility(View.VISIBLE);
                totalVolumeTxt.setVisibility(View.VISIBLE);
            } else {
                partialVolumeTxt.setVisibility(View.GONE);
                remainingVolumeTxt.setVisibility(View.GONE);
                totalVolumeTxt.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            partialVolumeTxt.setVisibility(View.GONE);
            remainingVolumeTxt.setVisibility(View.GONE);
            totalVolumeTxt.setVisibility(View.GONE);
        }
    }

    /**
     * setContentView must run before setupToolbar and setupUnitSwitch, since both look up views by
     * id.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elliptic);
        App.tracker.trackScreen("Index");
        StatusBarHelper.setStatusBarColor(this, R.color.grey_1000);
        setupToolbar();
        setupUnitSwitch();
    }

}
