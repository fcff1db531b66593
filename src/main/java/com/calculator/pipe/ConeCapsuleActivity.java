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

public class ConeCapsuleActivity extends AppCompatActivity {

    private TextView secondInput;
    private TextView firstInput;
    private TextView thirdInput;
    private TextView fourthInput;
    private TextView resultA;
    private TextView resultB;
    private TextView resultTotal;
    /**
     * The first field is the keypad target until another field gains focus.
     */
    private boolean firstFocused = true;
    private boolean secondFocused = false;
    private boolean thirdFocused = false;
    private boolean fourthFocused = false;
    private boolean useMetric = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conecapsule);
        App.tracker.trackScreen("Index");
        StatusBarHelper.setStatusBarColor(this, R.color.grey_1000);
        setupToolbar();
        setupUi();
    }

    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        StatusBarHelper.setStatusBarColor(this, R.color.grey_1000);
    }

    private void setupUi() {
        bindViews();
        setupButtons();
        ((RadioGroup) findViewById(R.id.unit)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than radio_m selects the non-metric units, and results are
                // recomputed at once.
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
        // Suppresses the system keyboard so the on-screen keypad is the only input, while the
        // fields keep focus and a cursor. From API 21 the method is called directly. Older levels
        // try it by reflection, and any failure is ignored, leaving the keyboard enabled.
        if (Build.VERSION.SDK_INT >= 21) {
            firstInput.setShowSoftInputOnFocus(false);
            secondInput.setShowSoftInputOnFocus(false);
            thirdInput.setShowSoftInputOnFocus(false);
            fourthInput.setShowSoftInputOnFocus(false);
        } else {
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{Boolean.TYPE});
                method.setAccessible(true);
                method.invoke(firstInput, new Object[]{Boolean.FALSE});
                method.invoke(secondInput, new Object[]{Boolean.FALSE});
                method.invoke(thirdInput, new Object[]{Boolean.FALSE});
                method.invoke(fourthInput, new Object[]{Boolean.FALSE});
            } catch (Exception ignored) {
            }
        }
        // These listeners keep exactly one of the four flags true, and the keypad writes into the
        // field that flag names. Losing focus changes nothing, so the last focused field stays the
        // target.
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
        findViewById(R.id.buttonerase).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConeCapsuleActivity.this.thirdInput.setError(null);
                ConeCapsuleActivity.this.secondInput.setError(null);
                ConeCapsuleActivity.this.firstInput.setError(null);
                ConeCapsuleActivity.this.fourthInput.setError(null);
                // Deletes one character from the targeted field only, after clearing errors on all
                // four. An empty field is left unchanged.
                if (ConeCapsuleActivity.this.firstFocused) {
                    if (ConeCapsuleActivity.this.firstInput.getText().toString().length() > 0) {
                        ConeCapsuleActivity.this.firstInput.setText(ConeCapsuleActivity.this.removeLastChar(ConeCapsuleActivity.this.firstInput.getText().toString()));
                        // The cast requires these views to be EditText in the layout. Any other
                        // TextView throws ClassCastException here.
                        EditText editText = (EditText) ConeCapsuleActivity.this.firstInput;
                        // Puts the cursor back at the end of the shortened text.
                        editText.setSelection(ConeCapsuleActivity.this.firstInput.getText().length());
                    }
                } else if (!ConeCapsuleActivity.this.secondFocused) {
                    if (ConeCapsuleActivity.this.thirdFocused) {
                        if (ConeCapsuleActivity.this.thirdInput.getText().toString().length() > 0) {
                            ConeCapsuleActivity.this.thirdInput.setText(ConeCapsuleActivity.this.removeLastChar(ConeCapsuleActivity.this.thirdInput.getText().toString()));
                            EditText editText2 = (EditText) ConeCapsuleActivity.this.thirdInput;
                            editText2.setSelection(ConeCapsuleActivity.this.thirdInput.getText().length());
                        }
                    } else if (ConeCapsuleActivity.this.fourthFocused && ConeCapsuleActivity.this.fourthInput.getText().toString().length() > 0) {
                        ConeCapsuleActivity.this.fourthInput.setText(ConeCapsuleActivity.this.removeLastChar(ConeCapsuleActivity.this.fourthInput.getText().toString()));
                        EditText editText3 = (EditText) ConeCapsuleActivity.this.fourthInput;
                        editText3.setSelection(ConeCapsuleActivity.this.fourthInput.getText().length());
                    }
                } else if (ConeCapsuleActivity.this.secondInput.getText().toString().length() > 0) {
                    ConeCapsuleActivity.this.secondInput.setText(ConeCapsuleActivity.this.removeLastChar(ConeCapsuleActivity.this.secondInput.getText().toString()));
                    EditText editText4 = (EditText) ConeCapsuleActivity.this.secondInput;
                    editText4.setSelection(ConeCapsuleActivity.this.secondInput.getText().length());
                }
                ConeCapsuleActivity.this.updateResults();
            }
        });
        // Empties all fields and errors. updateResults then hides the results because the inputs
        // are empty.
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
     * Appends one keypad character to the targeted field and recalculates. Errors on all fields
     * are cleared first, so an out-of-range warning disappears on the next key press.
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
            EditText editText = (EditText) firstInput;
            editText.setSelection(firstInput.getText().length());
        } else if (secondFocused) {
            secondInput.setText(secondInput.getText().toString() + value);
            secondInput.setEnabled(false);
            secondInput.setEnabled(true);
            EditText editText2 = (EditText) secondInput;
            editText2.setSelection(secondInput.getText().length());
        } else if (thirdFocused) {
            thirdInput.setText(thirdInput.getText().toString() + value);
            thirdInput.setEnabled(false);
            thirdInput.setEnabled(true);
            EditText editText3 = (EditText) thirdInput;
            editText3.setSelection(thirdInput.getText().length());
        } else if (fourthFocused) {
            fourthInput.setText(fourthInput.getText().toString() + value);
            fourthInput.setEnabled(false);
            fourthInput.setEnabled(true);
            EditText editText4 = (EditText) fourthInput;
            editText4.setSelection(fourthInput.getText().length());
        }
        updateResults();
    }

    /**
     * Null and empty strings come back unchanged, and anything else loses its final character.
     */
    public String removeLastChar(String inputText) {
        return (inputText == null || inputText.length() <= 0) ? inputText : inputText.substring(0, inputText.length() - 1);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves as the back button.
        onBackPressed();
        return true;
    }

    public void updateResults() {
        TextView textView;
        try {
            if (firstFocused) {
                firstInput.setError(null);
            }
            int visibility;
            // Any empty input hides the two partial rows. Through visibility (8 is View.GONE), the
            // total row is hidden as well.
            if (TextUtils.isEmpty(firstInput.getText().toString()) || TextUtils.isEmpty(secondInput.getText().toString()) || TextUtils.isEmpty(thirdInput.getText().toString()) || TextUtils.isEmpty(fourthInput.getText().toString())) {
                visibility = 8;
                resultA.setVisibility(8);
                resultB.setVisibility(8);
            } else {
                // Commas become points so that text with a comma decimal separator still parses.
                Double valueOf = Double.valueOf(firstInput.getText().toString().replace(',', '.'));
                Double valueOf2 = Double.valueOf(secondInput.getText().toString().replace(',', '.'));
                Double valueOf3 = Double.valueOf(thirdInput.getText().toString().replace(',', '.'));
                Double valueOf4 = Double.valueOf(fourthInput.getText().toString().replace(',', '.'));
                // The level may not exceed length plus cap height, which is 3 in the example.
                // Errors are shown on the three inputs involved, and the throw lands in the catch
                // below, which hides every result row.
                if (valueOf4.doubleValue() > valueOf2.doubleValue() + valueOf3.doubleValue()) {
                    secondInput.setError(getString(R.string.incorrectvalue));
                    thirdInput.setError(getString(R.string.incorrectvalue));
                    fourthInput.setError(getString(R.string.incorrectvalue));
                    throw new Exception();
                }
                // The first input is treated as a diameter. Halving it gives the radius r, and d
                // is the cross-section area π·r². Example: a first input of 2 gives r = 1 and d ≈
                // 3.1416.
                double doubleValue = valueOf.doubleValue() / 2.0d;
                double d = doubleValue * 3.141592653589793d * doubleValue;
                // Cap volume π·h·(3r² + h²)/6, with h taken from the third input. With r = 1 and h
                // = 1 this is π·4/6 ≈ 2.0944.
                double doubleValue2 = (3.141592653589793d * valueOf3.doubleValue() * ((3.0d * doubleValue * doubleValue) + (valueOf3.doubleValue() * valueOf3.doubleValue()))) / 6.0d;
                // Straight-section volume is the area times the second input. With d ≈ 3.1416 and
                // a length of 2 this is ≈ 6.2832.
                double doubleValue3 = d * valueOf2.doubleValue();
                // Filled volume for the level in the fourth input. Above the cap height it is the
                // whole cap plus the area times the part of the level past the cap. Below the cap
                // height, the cap formula is reused with the level in place of h and, in place of
                // r², the squared radius y·((r² + h²)/h − y) of the same sphere at level y. Example:
                // level 2 with cap 1 gives 2.0944 + 3.1416·1 ≈ 5.2360.
                double doubleValue4 = (valueOf4.doubleValue() >= valueOf3.doubleValue() ? doubleValue2 : ((valueOf4.doubleValue() * 3.141592653589793d) * ((3.0d * valueOf4.doubleValue() * ((doubleValue * doubleValue + valueOf3.doubleValue() * valueOf3.doubleValue()) / valueOf3.doubleValue() - valueOf4.doubleValue())) + (valueOf4.doubleValue() * valueOf4.doubleValue()))) / 6.0d) + (valueOf4.doubleValue() > valueOf3.doubleValue() ? d * (valueOf4.doubleValue() - valueOf3.doubleValue()) : 0.0d);
                // Total capacity is cap plus straight section, ≈ 8.3776 in the running example.
                double d2 = doubleValue2 + doubleValue3;
                // Empty volume is total minus filled, ≈ 3.1416 in the running example.
                double d3 = d2 - doubleValue4;
                if (useMetric) {
                    // Metric output uses 1 m³ = 1000 L.
                    showValuePair(resultA, doubleValue4, getString(R.string.m3),doubleValue4 * 1000.0, getString(R.string.liter));
                    showValuePair(resultB, d3, getString(R.string.m3), d3 * 1000.0, getString(R.string.liter));
                    textView = resultTotal;
                    showValuePair(textView, d2, getString(R.string.m3), d2 * 1000.0, getString(R.string.liter));
                } else {
                    // 7.480519 is US gallons per cubic foot, applied to the same computed volume.
                    // No conversion is done on the inputs, so here they are taken as feet.
                    showValuePair(resultA, doubleValue4, getString(R.string.gl3),doubleValue4 * 7.480519, getString(R.string.gal));
                    showValuePair(resultB, d3, getString(R.string.gl3), d3 * 7.480519, getString(R.string.gal));
                    textView = resultTotal;
                    showValuePair(textView, d2, getString(R.string.gl3), d2 * 7.480519, getString(R.string.gal));
                }
                visibility = 0;
                resultA.setVisibility(0);
                resultB.setVisibility(0);
            }
            resultTotal.setVisibility(visibility);
        } catch (Exception e) {
            resultA.setVisibility(8);
            resultB.setVisibility(8);
            resultTotal.setVisibility(8);
        }
    }

    /**
     * Writes "primary unit / secondary unit" into the view. Non-zero values keep up to two
     * decimals, while an exact zero uses the integer-only pattern. Only primaryValue picks the
     * pattern, and secondaryValue follows it. DecimalFormat uses the default locale's symbols, so
     * the output separator may be a comma.
     */
    private void showValuePair(TextView view, double primaryValue, String primaryUnit, double secondaryValue, String secondaryUnit) {
        NumberFormat main = new DecimalFormat("##.##");
        NumberFormat altFormat = new DecimalFormat("##");
        String primary;
        String secondary;
        if (primaryValue != 0.0) {
            primary = main.format(primaryValue);
            secondary = main.format(secondaryValue);
        } else {
            primary = altFormat.format(primaryValue);
            secondary = altFormat.format(secondaryValue);
        }
        view.setText(primary + " " + primaryUnit + " / " + secondary + " " + secondaryUnit);
    }
}
