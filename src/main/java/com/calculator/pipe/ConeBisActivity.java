/*
 * Computes the volumes of a vessel whose lower part is a frustum of height H and whose upper part
 * is a cylinder of height h, filled up to level h1, and shows them on an Android screen. Five
 * input fields are filled from an on-screen keypad, and five focus flags decide which field each
 * key goes to. Every key press, erase, clear or unit change calls updateResults, which parses and
 * checks the inputs and then shows the filled volume, the remaining volume and the total capacity.
 * onCreate must set the layout before setupUnitSelection looks up the views and buttons.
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

public class ConeBisActivity extends AppCompatActivity {

    /**
     * Five of these views are inputs and three are outputs. firstValueView is the upper diameter
     * d, secondValueView the cylinder height h, thirdValueView the frustum height H,
     * seventhValueView the fill level h1 and eighthValueView the bottom diameter d1. Fourth, fifth
     * and sixth show the results.
     */
    private TextView thirdValueView;
    private TextView firstValueView;
    private TextView secondValueView;
    private TextView fourthValueView;
    private TextView fifthValueView;
    private TextView sixthValueView;
    private TextView seventhValueView;
    private TextView eighthValueView;

    /**
     * At most one flag is set by the focus listeners, and losing focus clears none of them, so
     * keys keep going to the last focused field. The first field starts selected so keys work
     * before any focus event. The fourth flag routes to seventhValueView and the fifth to
     * eighthValueView.
     */
    private boolean firstFieldFocused = true;
    private boolean secondFieldFocused = false;
    private boolean thirdFieldFocused = false;
    private boolean fourthFieldFocused = false;
    private boolean fifthFieldFocused = false;

    /**
     * Set by the unit radio group. True shows volumes with the m3 and liter labels, false with the
     * gl3 and gal labels.
     */
    private boolean metricUnits = true;

    /**
     * Writes "primary label / secondary label" into target. Both numbers share one format.
     * DecimalFormat rounds half-even, so 8.6394 gives "8.64" and 8639.4 gives "8639.4". A primary
     * of 0.004 shows as "0" in both formats, but the secondary 4 still shows.
     */
    private void formatValuePair(TextView target, double primaryValue, String primaryLabel,
                                 double secondaryValue, String secondaryLabel) {
        NumberFormat primaryFormat = new DecimalFormat("##.##");
        NumberFormat secondaryFormat = new DecimalFormat("##");
        // A zero primary value shows both numbers without decimals
        NumberFormat format = primaryValue == 0.0 ? secondaryFormat : primaryFormat;
        target.setText(format.format(primaryValue) + " " + primaryLabel + " / " + format.format(secondaryValue) + " " + secondaryLabel);
    }

    /**
     * Binds the views and keypad first, because the unit listener calls updateResults, which reads
     * those fields.
     */
    private void setupUnitSelection() {
        bindViews();
        setupButtonListeners();
        ((RadioGroup) this.findViewById(R.id.unit)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than radio_m selects the non-metric units, and the results
                // are recomputed at once in the new units.
                ConeBisActivity.this.metricUnits = checkedId == R.id.radio_m;
                ConeBisActivity.this.updateResults();
            }
        });
    }

    /**
     * The eight view lookups must come first, because every listener and keypad handler below uses
     * these fields.
     */
    private void bindViews() {
        thirdValueView = this.findViewById(R.id.val3Txt);
        firstValueView = findViewById(R.id.valTxt);
        secondValueView = findViewById(R.id.val2Txt);
        fourthValueView = findViewById(R.id.val4Txt);
        fifthValueView = findViewById(R.id.val5Txt);
        sixthValueView = findViewById(R.id.val6Txt);
        seventhValueView = findViewById(R.id.val7Txt);
        eighthValueView = findViewById(R.id.val8Txt);
        // Input comes from the on-screen keypad, so the soft keyboard stays hidden
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only the five input fields are set, since the output views never take keypad input.
            firstValueView.setShowSoftInputOnFocus(false);
            secondValueView.setShowSoftInputOnFocus(false);
            thirdValueView.setShowSoftInputOnFocus(false);
            seventhValueView.setShowSoftInputOnFocus(false);
            eighthValueView.setShowSoftInputOnFocus(false);
        } else {
            try {
                // On older platforms the same method is looked up on EditText by reflection. If
                // the lookup or call fails, the exception is ignored and the soft keyboard may
                // still appear.
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(firstValueView, false);
                method.invoke(secondValueView, false);
                method.invoke(thirdValueView, false);
                method.invoke(seventhValueView, false);
                method.invoke(eighthValueView, false);
            } catch (Exception ignored) {
            }
        }
        // Each listener only reacts to gaining focus, and sets its own flag while clearing the
        // other four.
        firstValueView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    ConeBisActivity.this.firstFieldFocused = true;
                    ConeBisActivity.this.secondFieldFocused = false;
                    ConeBisActivity.this.thirdFieldFocused = false;
                    ConeBisActivity.this.fourthFieldFocused = false;
                    ConeBisActivity.this.fifthFieldFocused = false;
                }
            }
        });
        secondValueView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    ConeBisActivity.this.secondFieldFocused = true;
                    ConeBisActivity.this.firstFieldFocused = false;
                    ConeBisActivity.this.thirdFieldFocused = false;
                    ConeBisActivity.this.fourthFieldFocused = false;
                    ConeBisActivity.this.fifthFieldFocused = false;
                }
            }
        });
        thirdValueView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    ConeBisActivity.this.secondFieldFocused = false;
                    ConeBisActivity.this.firstFieldFocused = false;
                    ConeBisActivity.this.thirdFieldFocused = true;
                    ConeBisActivity.this.fourthFieldFocused = false;
                    ConeBisActivity.this.fifthFieldFocused = false;
                }
            }
        });
        seventhValueView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    ConeBisActivity.this.secondFieldFocused = false;
                    ConeBisActivity.this.firstFieldFocused = false;
                    ConeBisActivity.this.thirdFieldFocused = false;
                    ConeBisActivity.this.fourthFieldFocused = true;
                    ConeBisActivity.this.fifthFieldFocused = false;
                }
            }
        });
        eighthValueView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    ConeBisActivity.this.secondFieldFocused = false;
                    ConeBisActivity.this.firstFieldFocused = false;
                    ConeBisActivity.this.thirdFieldFocused = false;
                    ConeBisActivity.this.fourthFieldFocused = false;
                    ConeBisActivity.this.fifthFieldFocused = true;
                }
            }
        });
    }

    /**
     * Appends digit, or ".", to the field picked by the focus flags, checked in order first to
     * fifth, and then recomputes. Errors on all five inputs are cleared first, so an old
     * validation message disappears unless updateResults sets it again.
     */
    public void appendDigit(String digit) {
        thirdValueView.setError(null);
        secondValueView.setError(null);
        firstValueView.setError(null);
        seventhValueView.setError(null);
        eighthValueView.setError(null);
        TextView txtView;
        if (firstFieldFocused) {
            txtView = firstValueView;
            txtView.setText(txtView.getText().toString() + digit);
            // The field is disabled and then re-enabled right after its text changes, in the same
            // way for each of the five inputs.
            txtView.setEnabled(false);
            txtView.setEnabled(true);
            ((EditText) txtView).setSelection(txtView.getText().length());
        } else if (secondFieldFocused) {
            txtView = secondValueView;
            txtView.setText(txtView.getText().toString() + digit);
            txtView.setEnabled(false);
            txtView.setEnabled(true);
            ((EditText) txtView).setSelection(txtView.getText().length());
        } else if (thirdFieldFocused) {
            txtView = thirdValueView;
            txtView.setText(txtView.getText().toString() + digit);
            txtView.setEnabled(false);
            txtView.setEnabled(true);
            ((EditText) txtView).setSelection(txtView.getText().length());
        } else if (fourthFieldFocused) {
            txtView = seventhValueView;
            txtView.setText(txtView.getText().toString() + digit);
            txtView.setEnabled(false);
            txtView.setEnabled(true);
            ((EditText) txtView).setSelection(txtView.getText().length());
        } else if (fifthFieldFocused) {
            txtView = eighthValueView;
            txtView.setText(txtView.getText().toString() + digit);
            txtView.setEnabled(false);
            txtView.setEnabled(true);
            ((EditText) txtView).setSelection(txtView.getText().length());
        }
        updateResults();
    }

    /**
     * Returns the string without its last character. Null or empty input comes back unchanged, so
     * "12." becomes "12" and "" stays "".
     */
    public String deleteLastChar(String string) {
        String result = string;
        if (string != null && string.length() > 0) {
            result = string.substring(0, string.length() - 1);
        }
        return result;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Wires the keypad. Buttons 0 to 9 and the point append text, erase removes one character from
     * the focused field and clear empties all five inputs.
     */
    public void setupButtonListeners() {
        this.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConeBisActivity.this.appendDigit("1");
            }
        });
        this.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConeBisActivity.this.appendDigit("2");
            }
        });
        this.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConeBisActivity.this.appendDigit("3");
            }
        });
        this.findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConeBisActivity.this.appendDigit("4");
            }
        });
        this.findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConeBisActivity.this.appendDigit("5");
            }
        });
        this.findViewById(R.id.button6).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConeBisActivity.this.appendDigit("6");
            }
        });
        this.findViewById(R.id.button7).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConeBisActivity.this.appendDigit("7");
            }
        });
        this.findViewById(R.id.button8).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConeBisActivity.this.appendDigit("8");
            }
        });
        this.findViewById(R.id.button9).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConeBisActivity.this.appendDigit("9");
            }
        });
        this.findViewById(R.id.button0).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConeBisActivity.this.appendDigit("0");
            }
        });
        this.findViewById(R.id.buttonpoint).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConeBisActivity.this.appendDigit(".");
            }
        });
        this.findViewById(R.id.buttonerase).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConeBisActivity.this.thirdValueView.setError(null);
                ConeBisActivity.this.secondValueView.setError(null);
                ConeBisActivity.this.firstValueView.setError(null);
                ConeBisActivity.this.seventhValueView.setError(null);
                ConeBisActivity.this.eighthValueView.setError(null);
                if (firstFieldFocused) {

                    // The length check skips the rewrite of an already empty field, but
                    // updateResults still runs below.
                    if (firstValueView.getText().toString().length() > 0) {
                        firstValueView.setText(deleteLastChar(firstValueView.getText().toString()));
                        ((EditText) firstValueView).setSelection(firstValueView.getText().length());
                    }
                } else if (secondFieldFocused) {

                    if (secondValueView.getText().toString().length() > 0) {
                        secondValueView.setText(deleteLastChar(secondValueView.getText().toString()));
                        ((EditText) secondValueView).setSelection(secondValueView.getText().length());
                    }
                } else if (thirdFieldFocused) {

                    if (thirdValueView.getText().toString().length() > 0) {
                        thirdValueView.setText(deleteLastChar(thirdValueView.getText().toString()));
                        ((EditText) thirdValueView).setSelection(thirdValueView.getText().length());
                    }
                } else if (fourthFieldFocused) {

                    if (seventhValueView.getText().toString().length() > 0) {
                        seventhValueView.setText(deleteLastChar(seventhValueView.getText().toString()));
                        ((EditText) seventhValueView).setSelection(seventhValueView.getText().length());
                    }
                } else if (fifthFieldFocused) {

                    if (eighthValueView.getText().toString().length() > 0) {
                        eighthValueView.setText(deleteLastChar(eighthValueView.getText().toString()));
                        ((EditText) eighthValueView).setSelection(eighthValueView.getText().length());
                    }
                }
                updateResults();
            }
        });
        this.findViewById(R.id.buttonclear).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConeBisActivity.this.secondValueView.setError(null);
                ConeBisActivity.this.thirdValueView.setError(null);
                ConeBisActivity.this.firstValueView.setError(null);
                ConeBisActivity.this.seventhValueView.setError(null);
                ConeBisActivity.this.eighthValueView.setError(null);
                // After emptying the fields, updateResults finds empty inputs and hides all three
                // outputs.
                ConeBisActivity.this.firstValueView.setText("");
                ConeBisActivity.this.secondValueView.setText("");
                ConeBisActivity.this.thirdValueView.setText("");
                ConeBisActivity.this.seventhValueView.setText("");
                ConeBisActivity.this.eighthValueView.setText("");
                updateResults();
            }
        });
    }

    /**
     * setSupportActionBar must run before getSupportActionBar, which otherwise has no toolbar to
     * return for the up button setup.
     */
    public void setupToolbar() {
        this.setSupportActionBar(this.findViewById(R.id.toolbar));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        StatusBarHelper.setStatusBarColor(this, R.color.grey_1000);
    }

    /**
     * Parses the five inputs, checks them, computes three volumes and shows or hides the outputs.
     * If any input is empty, only the outputs are hidden. Text that Double.valueOf can't parse,
     * and either failed check, go to the catch, which hides all three outputs.
     */
    public void updateResults() {
        boolean visible = true;
        try {
            if (firstFieldFocused) {
                firstValueView.setError(null);
            }
            // Any empty input clears visible, which skips all parsing below.
            if (TextUtils.isEmpty(firstValueView.getText().toString())
                    || TextUtils.isEmpty(secondValueView.getText().toString())
                    || TextUtils.isEmpty(thirdValueView.getText().toString())
                    || TextUtils.isEmpty(seventhValueView.getText().toString())
                    || TextUtils.isEmpty(eighthValueView.getText().toString())) {
                visible = false;
            }
            if (visible) {
                // A comma is turned into a point so either decimal separator parses. For example,
                // "1,5" becomes 1.5.
                Double d = Double.valueOf(firstValueView.getText().toString().replace(',', '.'));
                Double h = Double.valueOf(secondValueView.getText().toString().replace(',', '.'));
                Double H = Double.valueOf(thirdValueView.getText().toString().replace(',', '.'));
                Double h1 = Double.valueOf(seventhValueView.getText().toString().replace(',', '.'));
                Double d1 = Double.valueOf(eighthValueView.getText().toString().replace(',', '.'));

                double volDroit;
                double volSeau;
                double volReste;
                double volTot;
                // A fill level above the vessel's top (h1 > h + H) marks the three height fields.
                // A bottom diameter larger than the top marks both diameters. The thrown exception
                // reaches the catch, which hides the results but leaves the errors on screen.
                if (h1 > h + H) {
                    secondValueView.setError(ConeBisActivity.this.getString(R.string.incorrectvalue));
                    thirdValueView.setError(ConeBisActivity.this.getString(R.string.incorrectvalue));
                    seventhValueView.setError(ConeBisActivity.this.getString(R.string.incorrectvalue));
                    throw new Exception();
                } else if (d1 > d) {
                    eighthValueView.setError(ConeBisActivity.this.getString(R.string.incorrectvalue));
                    firstValueView.setError(ConeBisActivity.this.getString(R.string.incorrectvalue));
                    throw new Exception();
                } else {
                    // Worked example with d=2, d1=1, H=3, h=2 and h1=4: r=1, r1=0.5,
                    // volDroit=π·3·(1+0.5+0.25)/3≈5.498, surface=π≈3.142 and volSeau≈6.283.
                    double r = d / 2;
                    double r1 = d1 / 2;

                    // Frustum of height H
                    volDroit = Math.PI * H * (r * r + (r * r1) + (r1 * r1)) / 3;
                    double surface = r * Math.PI * r;
                    // Cylinder of height h on top of the frustum
                    volSeau = h * surface;

                    // Filled part: up to h1 in the frustum, whose radius at h1 is rh, the rest in
                    // the cylinder
                    double rh = r1 + (r - r1) * h1 / H;
                    // At or above H the whole frustum counts as filled. This branch also means
                    // that with H=0 the rh computed above, which then divides by zero, is never
                    // used.
                    volReste = h1 >= H ? volDroit : h1 * Math.PI * (rh * rh + (rh * r1) + (r1 * r1)) / 3;
                    if (h1 > H) {
                        // In the example, h1=4 is above H=3, so one unit of cylinder is added:
                        // volReste≈5.498+3.142≈8.639.
                        volReste += surface * (h1 - H);
                    }
                    // volTot is capacity minus filled volume, so in the example
                    // 5.498+6.283−8.639≈3.142 is left empty.
                    volTot = volDroit + volSeau - volReste;
                }
                // The fourth view shows the filled volume, the fifth the remaining volume and the
                // sixth the total capacity. Metric results also show the volume times 1000 with
                // the liter label, and the other units show it times 7.480519 with the gal label.
                if (metricUnits) {
                    formatValuePair(fourthValueView, volReste, getString(R.string.m3),
                            volReste * 1000, getString(R.string.liter));
                    formatValuePair(fifthValueView, volTot, getString(R.string.m3),
                            volTot * 1000, getString(R.string.liter));
                    formatValuePair(sixthValueView, volDroit + volSeau, getString(R.string.m3),
                            (volDroit + volSeau) * 1000, getString(R.string.liter));
                } else {
                    formatValuePair(fourthValueView, volReste, getString(R.string.gl3),
                            volReste * 7.480519, getString(R.string.gal));
                    formatValuePair(fifthValueView, volTot, getString(R.string.gl3),
                            volTot * 7.480519, getString(R.string.gal));
                    formatValuePair(sixthValueView, volDroit + volSeau, getString(R.string.gl3),
                            (volDroit + volSeau) * 7.480519, getString(R.string.gal));
                }
                fourthValueView.setVisibility(View.VISIBLE);
                fifthValueView.setVisibility(View.VISIBLE);
            } else {
                fourthValueView.setVisibility(View.GONE);
                fifthValueView.setVisibility(View.GONE);
            }
            // sixthValueView follows the same visible flag as the other two. It is handled
            // separately only because both branches above leave it unset.
            sixthValueView.setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            // Parse failures and both validation checks end here, and all results are hidden until
            // the next input change.
            fourthValueView.setVisibility(View.GONE);
            fifthValueView.setVisibility(View.GONE);
            sixthValueView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conebis);
        // Reports a screen view through App.tracker each time the activity is created.
        App.tracker.trackScreen("Index");
        StatusBarHelper.setStatusBarColor(this, R.color.grey_1000);
        this.setupToolbar();
        this.setupUnitSelection();
    }
}
