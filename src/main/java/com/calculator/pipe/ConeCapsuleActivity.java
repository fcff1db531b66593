/*
 * Computes filled, empty and total volume for a shape made of one spherical cap plus a straight
 * section of constant circular cross-section. It takes four typed values: diameter, section
 * length, cap height and fill level. An on-screen keypad, not the system keyboard, edits whichever
 * input last gained focus. Four focus flags route each keypress, and every key, erase, clear or
 * unit change ends in updateResults. updateResults parses the inputs, rejects a level above the
 * full height, and fills three result rows, each showing one value in two units. Any empty field
 * or failure hides all the rows.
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

/**
 * The fields are bound in onCreate before any listener can fire, and every handler below reads
 * them.
 */
public class ConeCapsuleActivity extends AppCompatActivity {

    private TextView secondInput;
    private TextView firstInput;
    private TextView thirdInput;
    private TextView fourthInput;
    private TextView resultA;
    private TextView resultB;
    private TextView resultTotal;
    /**
     * Starts true so keypad presses reach the first field before any focus event arrives. The
     * focus listeners keep at most one of the four flags true.
     */
    private boolean firstFocused = true;
    private boolean secondFocused = false;
    private boolean thirdFocused = false;
    private boolean fourthFocused = false;
    /**
     * Chooses the m3/liter labels when true and the gl3/gal labels when false. The unit radio
     * group sets it.
     */
    private boolean useMetric = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because setupToolbar and setupUi look up views by id.
        setContentView(R.layout.activity_conecapsule);
        App.tracker.trackScreen("Index");
        StatusBarHelper.setStatusBarColor(this, R.color.grey_1000);
        setupToolbar();
        setupUi();
    }

    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the toolbar's up arrow. Pressing it lands in onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        StatusBarHelper.setStatusBarColor(this, R.color.grey_1000);
    }

    private void setupUi() {
        // bindViews must run before setupButtons and the radio listener, since their handlers read
        // the bound fields.
        bindViews();
        setupButtons();
        ((RadioGroup) findViewById(R.id.unit)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Metric only when the radio_m button is checked. Results are recomputed at once
                // in the new units.
                ConeCapsuleActivity.this.useMetric = checkedId == R.id.radio_m;
                ConeCapsuleActivity.this.updateResults();
            }
        });
    }

    private void bindViews() {
        thirdInput = findViewById(R.id.val3Txt);
        firstInput = findViewById(R.id.valTxt);
        secondInput = findViewById(R.id.val2Txt);
        fourthInput = findViewById(R.id.val7Txt);
        resultA = findViewById(R.id.val4Txt);
        resultB = findViewById(R.id.val5Txt);
        resultTotal = findViewById(R.id.val6Txt);
        // Turning off the soft keyboard on focus lets the inputs keep their cursor and focus while
        // the keypad buttons supply the text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            firstInput.setShowSoftInputOnFocus(false);
            secondInput.setShowSoftInputOnFocus(false);
            thirdInput.setShowSoftInputOnFocus(false);
            fourthInput.setShowSoftInputOnFocus(false);
        } else {
            // Below Lollipop the same method is looked up by reflection. If the lookup or a call
            // fails, the keyboard may still appear, but input keeps working.
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(firstInput, false);
                method.invoke(secondInput, false);
                method.invoke(thirdInput, false);
                method.invoke(fourthInput, false);
            } catch (Exception ignored) {
            }
        }
        // Gaining focus sets this field's flag and clears the other three, so appendDigit and
        // erase act on it. Losing focus changes nothing; the flags change only when another field
        // gains focus.
        firstInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    ConeCapsuleActivity.this.firstFocused = true;
                    ConeCapsuleActivity.this.secondFocused = false;
                    ConeCapsuleActivity.this.thirdFocused = false;
                    ConeCapsuleActivity.this.fourthFocused = false;
                }
            }
        });
        secondInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    ConeCapsuleActivity.this.secondFocused = true;
                    ConeCapsuleActivity.this.firstFocused = false;
                    ConeCapsuleActivity.this.thirdFocused = false;
                    ConeCapsuleActivity.this.fourthFocused = false;
                }
            }
        });
        thirdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    ConeCapsuleActivity.this.secondFocused = false;
                    ConeCapsuleActivity.this.firstFocused = false;
                    ConeCapsuleActivity.this.thirdFocused = true;
                    ConeCapsuleActivity.this.fourthFocused = false;
                }
            }
        });
        fourthInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    ConeCapsuleActivity.this.secondFocused = false;
                    ConeCapsuleActivity.this.firstFocused = false;
                    ConeCapsuleActivity.this.thirdFocused = false;
                    ConeCapsuleActivity.this.fourthFocused = true;
                }
            }
        });
    }

    public void setupButtons() {
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConeCapsuleActivity.this.appendDigit("1");
            }
        });
        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConeCapsuleActivity.this.appendDigit("2");
            }
        });
        findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConeCapsuleActivity.this.appendDigit("3");
            }
        });
        findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConeCapsuleActivity.this.appendDigit("4");
            }
        });
        findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConeCapsuleActivity.this.appendDigit("5");
            }
        });
        findViewById(R.id.button6).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConeCapsuleActivity.this.appendDigit("6");
            }
        });
        findViewById(R.id.button7).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConeCapsuleActivity.this.appendDigit("7");
            }
        });
        findViewById(R.id.button8).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConeCapsuleActivity.this.appendDigit("8");
            }
        });
        findViewById(R.id.button9).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConeCapsuleActivity.this.appendDigit("9");
            }
        });
        findViewById(R.id.button0).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConeCapsuleActivity.this.appendDigit("0");
            }
        });
        findViewById(R.id.buttonpoint).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConeCapsuleActivity.this.appendDigit(".");
            }
        });
        // Erase clears all error marks, drops the last character of the focused field, then
        // recomputes. An empty field is left as is.
        findViewById(R.id.buttonerase).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConeCapsuleActivity.this.thirdInput.setError(null);
                ConeCapsuleActivity.this.secondInput.setError(null);
                ConeCapsuleActivity.this.firstInput.setError(null);
                ConeCapsuleActivity.this.fourthInput.setError(null);
                // The branches check first, then (when the second is not focused) third or fourth,
                // and otherwise the second. Exactly the focused field is shortened.
                if (ConeCapsuleActivity.this.firstFocused) {
                    if (ConeCapsuleActivity.this.firstInput.getText().toString().length() > 0) {
                        ConeCapsuleActivity.this.firstInput.setText(ConeCapsuleActivity.this.removeLastChar(ConeCapsuleActivity.this.firstInput.getText().toString()));
                        // The cast requires these views to be EditText in the layout. Any other
                        // TextView throws ClassCastException here. The cursor goes back to the end
                        // of the shortened text.
                        ((EditText) ConeCapsuleActivity.this.firstInput).setSelection(ConeCapsuleActivity.this.firstInput.getText().length());
                    }
                } else if (!ConeCapsuleActivity.this.secondFocused) {
                    if (ConeCapsuleActivity.this.thirdFocused) {
                        if (ConeCapsuleActivity.this.thirdInput.getText().toString().length() > 0) {
                            ConeCapsuleActivity.this.thirdInput.setText(ConeCapsuleActivity.this.removeLastChar(ConeCapsuleActivity.this.thirdInput.getText().toString()));
                            ((EditText) ConeCapsuleActivity.this.thirdInput).setSelection(ConeCapsuleActivity.this.thirdInput.getText().length());
                        }
                    } else if (ConeCapsuleActivity.this.fourthFocused && ConeCapsuleActivity.this.fourthInput.getText().toString().length() > 0) {
                        ConeCapsuleActivity.this.fourthInput.setText(ConeCapsuleActivity.this.removeLastChar(ConeCapsuleActivity.this.fourthInput.getText().toString()));
                        ((EditText) ConeCapsuleActivity.this.fourthInput).setSelection(ConeCapsuleActivity.this.fourthInput.getText().length());
                    }
                } else if (ConeCapsuleActivity.this.secondInput.getText().toString().length() > 0) {
                    ConeCapsuleActivity.this.secondInput.setText(ConeCapsuleActivity.this.removeLastChar(ConeCapsuleActivity.this.secondInput.getText().toString()));
                    ((EditText) ConeCapsuleActivity.this.secondInput).setSelection(ConeCapsuleActivity.this.secondInput.getText().length());
                }
                ConeCapsuleActivity.this.updateResults();
            }
        });
        // Clear empties all four inputs. Since updateResults sees empty fields, every result row
        // is hidden.
        findViewById(R.id.buttonclear).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConeCapsuleActivity.this.secondInput.setError(null);
                ConeCapsuleActivity.this.thirdInput.setError(null);
                ConeCapsuleActivity.this.firstInput.setError(null);
                ConeCapsuleActivity.this.fourthInput.setError(null);
                ConeCapsuleActivity.this.firstInput.setText("");
                ConeCapsuleActivity.this.secondInput.setText("");
                ConeCapsuleActivity.this.thirdInput.setText("");
                ConeCapsuleActivity.this.fourthInput.setText("");
                ConeCapsuleActivity.this.updateResults();
            }
        });
    }

    /**
     * Appends the key's text to the focused field with no checking. A second "." gives text such
     * as "1.2.3", which fails to parse, so updateResults hides the results until it is erased.
     */
    public void appendDigit(String value) {
        thirdInput.setError(null);
        secondInput.setError(null);
        firstInput.setError(null);
        fourthInput.setError(null);
        if (firstFocused) {
            firstInput.setText(firstInput.getText().toString() + value);
            firstInput.setEnabled(false);
            firstInput.setEnabled(true);
            ((EditText) firstInput).setSelection(firstInput.getText().length());
        } else if (secondFocused) {
            secondInput.setText(secondInput.getText().toString() + value);
            secondInput.setEnabled(false);
            secondInput.setEnabled(true);
            ((EditText) secondInput).setSelection(secondInput.getText().length());
        } else if (thirdFocused) {
            thirdInput.setText(thirdInput.getText().toString() + value);
            thirdInput.setEnabled(false);
            thirdInput.setEnabled(true);
            ((EditText) thirdInput).setSelection(thirdInput.getText().length());
        } else if (fourthFocused) {
            fourthInput.setText(fourthInput.getText().toString() + value);
            fourthInput.setEnabled(false);
            fourthInput.setEnabled(true);
            ((EditText) fourthInput).setSelection(fourthInput.getText().length());
        }
        updateResults();
    }

    /**
     * Null or empty text is returned unchanged. Otherwise one trailing character goes, so "2.5"
     * becomes "2.", which still parses as 2.0.
     */
    public String removeLastChar(String inputText) {
        return (inputText == null || inputText.length() <= 0) ? inputText : inputText.substring(0, inputText.length() - 1);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves like the back button. Returning true marks the navigation
        // as handled.
        onBackPressed();
        return true;
    }

    /**
     * Called after every edit, so the rows always reflect the current text. Each validation or
     * parse failure leads to the catch block, which hides all three rows.
     */
    public void updateResults() {
        try {
            if (firstFocused) {
                firstInput.setError(null);
            }
            int visibility;
            // Any empty input hides the two partial rows. Through visibility, the total row is
            // hidden as well.
            if (TextUtils.isEmpty(firstInput.getText().toString()) || TextUtils.isEmpty(secondInput.getText().toString()) || TextUtils.isEmpty(thirdInput.getText().toString()) || TextUtils.isEmpty(fourthInput.getText().toString())) {
                visibility = View.GONE;
                resultA.setVisibility(View.GONE);
                resultB.setVisibility(View.GONE);
            } else {
                // A comma becomes a dot before parsing. Text that still isn't a number, such as
                // ".", throws NumberFormatException here.
                Double diameter = Double.valueOf(firstInput.getText().toString().replace(',', '.'));
                Double length = Double.valueOf(secondInput.getText().toString().replace(',', '.'));
                Double capHeight = Double.valueOf(thirdInput.getText().toString().replace(',', '.'));
                Double level = Double.valueOf(fourthInput.getText().toString().replace(',', '.'));
                // The level may not exceed the full height, length plus cap. Example: length 2,
                // cap 1, level 3.5 gives 3.5 > 3, so three fields are marked and the thrown
                // exception hides the results.
                if (level > length + capHeight) {
                    secondInput.setError(getString(R.string.incorrectvalue));
                    thirdInput.setError(getString(R.string.incorrectvalue));
                    fourthInput.setError(getString(R.string.incorrectvalue));
                    throw new Exception();
                }
                // The first input is treated as a diameter. Halving it gives the radius r, and area
                // is the cross-section π·r². Example: a diameter of 2 gives r = 1 and area ≈ 3.1416.
                double radius = diameter / 2;
                double area = radius * Math.PI * radius;
                // Spherical cap volume π·h·(3r² + h²)/6 with base radius r and height h. Example:
                // r = 1, h = 1 gives π·4/6 ≈ 2.0944.
                double capVolume = (Math.PI * capHeight * ((3 * radius * radius) + (capHeight * capHeight))) / 6;
                // Straight-section volume is the area times the second input. With area ≈ 3.1416
                // and a length of 2 this is ≈ 6.2832.
                double cylinderVolume = area * length;
                // Filled volume for the level in the fourth input. Above the cap height it is the
                // whole cap plus the area times the part of the level past the cap. Below the cap
                // height, the cap formula is reused with the level in place of h and, in place of
                // r², the squared radius y·((r² + h²)/h − y) of the same sphere at level y. Example:
                // level 2 with cap 1 gives 2.0944 + 3.1416·1 ≈ 5.2360.
                double filledVolume = (level >= capHeight ? capVolume : ((level * Math.PI) * ((3 * level * ((radius * radius + capHeight * capHeight) / capHeight - level)) + (level * level))) / 6) + (level > capHeight ? area * (level - capHeight) : 0);
                // Only one cap is counted. With r = 1, length 2 and cap 1: 2.0944 + 6.2832 ≈
                // 8.3776.
                double totalVolume = capVolume + cylinderVolume;
                // Whatever the level leaves unfilled. Continuing the example, level 2 gives 8.3776
                // − 5.2360 ≈ 3.1416.
                double emptyVolume = totalVolume - filledVolume;
                if (useMetric) {
                    // The second figure is the first times 1000. The total 8.37758 shows as
                    // 8377.58 in the liter unit.
                    showValuePair(resultA, filledVolume, getString(R.string.m3),filledVolume * 1000, getString(R.string.liter));
                    showValuePair(resultB, emptyVolume, getString(R.string.m3), emptyVolume * 1000, getString(R.string.liter));
                    showValuePair(resultTotal, totalVolume, getString(R.string.m3), totalVolume * 1000, getString(R.string.liter));
                } else {
                    // The second figure is the first scaled by 7.480519 into the gal unit.
                    showValuePair(resultA, filledVolume, getString(R.string.gl3),filledVolume * 7.480519, getString(R.string.gal));
                    showValuePair(resultB, emptyVolume, getString(R.string.gl3), emptyVolume * 7.480519, getString(R.string.gal));
                    showValuePair(resultTotal, totalVolume, getString(R.string.gl3), totalVolume * 7.480519, getString(R.string.gal));
                }
                visibility = View.VISIBLE;
                resultA.setVisibility(View.VISIBLE);
                resultB.setVisibility(View.VISIBLE);
            }
            // visibility carries the branch's outcome to the total row, so all three rows appear
            // or vanish together.
            resultTotal.setVisibility(visibility);
        } catch (Exception e) {
            // Reached on bad number text or a level above the full height. All rows are hidden,
            // while any error marks set above stay on the inputs.
            resultA.setVisibility(View.GONE);
            resultB.setVisibility(View.GONE);
            resultTotal.setVisibility(View.GONE);
        }
    }

    /**
     * Writes "primary unit / secondary unit" into the row. Both figures are rounded to at most two
     * decimals, using the default locale's decimal symbol and no grouping.
     */
    private void showValuePair(TextView view, double primaryValue, String primaryUnit, double secondaryValue, String secondaryUnit) {
        NumberFormat main = new DecimalFormat("##.##");
        NumberFormat altFormat = new DecimalFormat("##");
        String primary;
        String secondary;
        // Only the primary value decides the pattern. When it is zero, both figures use the
        // no-decimals pattern.
        if (primaryValue != 0.0) {
            primary = main.format(primaryValue);
            secondary = main.format(secondaryValue);
        } else {
            primary = altFormat.format(primaryValue);
            secondary = altFormat.format(secondaryValue);
        }
        // Example: 8.37758 and 8377.58 with the metric labels give "8.38 m3 / 8377.58 liter". The
        // units are whatever those string resources hold.
        view.setText(primary + " " + primaryUnit + " / " + secondary + " " + secondaryUnit);
    }
}
