/*
 * Computes the filled, empty and total volume of a vessel made of a cone with its tip at the
 * bottom and a cylinder of the same diameter above it, from four fields: diameter, cylinder
 * height, cone height and fill height. The fields are edited through on-screen keypad buttons, and
 * four focus flags, set by focus listeners, decide which field a key edits. Every keypress, erase,
 * clear or unit change calls updateResults, which parses all four fields, validates them and then
 * shows or hides the three result views. onCreate must call setContentView before setupListeners
 * so that the view lookups find their views.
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

public class ConeActivity
        extends AppCompatActivity {
    /**
     * Diameter input. Like the other three inputs it is declared as a TextView but cast to
     * EditText to move the caret, so the layout must supply an EditText here.
     */
    private TextView primaryDisplay;
    /**
     * Filled-volume result; this view and the next two are hidden whenever any input is empty or
     * invalid.
     */
    private TextView partVolumeView;
    private TextView emptyVolumeView;
    private TextView totalVolumeView;
    /**
     * Fill-height input (h), the value checked against the sum of the two heights.
     */
    private TextView fourthDisplay;
    /**
     * Cylinder-height input.
     */
    private TextView secondDisplay;
    /**
     * Cone-height input (H).
     */
    private TextView thirdDisplay;
    /**
     * After any field gains focus, exactly one of these four flags is true. The first starts true,
     * so keys pressed before any focus event go to the diameter field.
     */
    private boolean firstFocused = true;
    private boolean secondFocused = false;
    private boolean thirdFocused = false;
    private boolean fourthFocused = false;
    /**
     * True selects the m3 and liter labels with a factor of 1000. False selects the gl3 and gal
     * labels with a factor of 7.480519. The radio group changes it.
     */
    private boolean metricUnits = true;

    /**
     * Writes "value unit / value2 unit2" with at most two fraction digits. The integer part is
     * never cut short, and the decimal separator follows the default locale.
     */
    private void showVolume(TextView textView, double value, String unit, double value2, String unit2) {
        NumberFormat decimalFormat = new DecimalFormat("##.##");
        NumberFormat decimalFormat2 = new DecimalFormat("##");


        // Only an exact zero switches both numbers to the pattern without fraction digits; value2
        // is value times a factor, so it is zero too.
        if (value == 0) {
            textView.setText(decimalFormat2.format(value) + " " + unit + " / " + decimalFormat2.format(value2) + " " + unit2);
        } else {
            textView.setText(decimalFormat.format(value) + " " + unit + " / " + decimalFormat.format(value2) + " " + unit2);
        }
    }

    /**
     * bindViews runs first, so the view fields are set before any listener below can call
     * updateResults.
     */
    private void setupListeners() {
        bindViews();
        setupKeypad();

        RadioGroup radioGroup = findViewById(R.id.unit);
        // Recomputes at once so the shown results switch labels without new input. Any checked id
        // other than radio_m counts as non-metric.
        radioGroup.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> {
            if (checkedId == R.id.radio_m) {
                this.metricUnits = true;
            } else {
                this.metricUnits = false;
            }
            this.updateResults();
        });
    }

    private void bindViews() {
        thirdDisplay = findViewById(R.id.val3Txt);
        primaryDisplay = findViewById(R.id.valTxt);
        secondDisplay = findViewById(R.id.val2Txt);
        partVolumeView = findViewById(R.id.val4Txt);
        emptyVolumeView = findViewById(R.id.val5Txt);
        totalVolumeView = findViewById(R.id.val6Txt);
        fourthDisplay = findViewById(R.id.val7Txt);

        // Input comes from the on-screen keypad, so the system keyboard stays hidden;
        // older API levels need reflection for this
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Keeps the system keyboard from opening when a field gains focus, so only the keypad
            // edits the fields.
            primaryDisplay.setShowSoftInputOnFocus(false);
            secondDisplay.setShowSoftInputOnFocus(false);
            thirdDisplay.setShowSoftInputOnFocus(false);
            fourthDisplay.setShowSoftInputOnFocus(false);
        } else {
            try {
                // getMethod finds only public methods. Any failure lands in the empty catch, and
                // then the system keyboard may still appear.
                Method method = EditText.class.getMethod(
                        "setShowSoftInputOnFocus",
                        boolean.class
                );
                method.setAccessible(true);


                method.invoke(primaryDisplay, false);
                method.invoke(secondDisplay, false);
                method.invoke(thirdDisplay, false);
                method.invoke(fourthDisplay, false);
            } catch (Exception e) {
                // Hiding the keyboard is best effort
            }
        }

        // Only gaining focus changes the flags, so after a field loses focus the flags still point
        // at the last focused field.
        primaryDisplay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    firstFocused = true;
                    secondFocused = false;
                    thirdFocused = false;
                    fourthFocused = false;
                }
            }
        });

        secondDisplay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    secondFocused = true;
                    firstFocused = false;
                    thirdFocused = false;
                    fourthFocused = false;
                }
            }
        });
        thirdDisplay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    secondFocused = false;
                    firstFocused = false;
                    thirdFocused = true;
                    fourthFocused = false;
                }
            }
        });
        fourthDisplay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    secondFocused = false;
                    firstFocused = false;
                    thirdFocused = false;
                    fourthFocused = true;
                }
            }
        });
    }

    /**
     * Clears all four errors first. updateResults then sets them again if the fill height is still
     * too large.
     */
    public void appendDigit(String c) {

        thirdDisplay.setError(null);
        secondDisplay.setError(null);
        primaryDisplay.setError(null);
        fourthDisplay.setError(null);

        // Appends to whichever field the flags mark. If no flag is true, no text changes, but the
        // results are still recomputed.
        if (firstFocused) {
            primaryDisplay.setText(primaryDisplay.getText().toString() + c);

            // Toggle the enabled state to refresh the field
            primaryDisplay.setEnabled(false);
            primaryDisplay.setEnabled(true);

            ((EditText) primaryDisplay).setSelection(primaryDisplay.getText().length());
        } else if (secondFocused) {
            secondDisplay.setText(secondDisplay.getText().toString() + c);

            // Toggle the enabled state to refresh the field
            secondDisplay.setEnabled(false);
            secondDisplay.setEnabled(true);

            ((EditText) secondDisplay).setSelection(secondDisplay.getText().length());
        } else if (thirdFocused) {
            thirdDisplay.setText(thirdDisplay.getText().toString() + c);

            // Toggle the enabled state to refresh the field
            thirdDisplay.setEnabled(false);
            thirdDisplay.setEnabled(true);

            ((EditText) thirdDisplay).setSelection(thirdDisplay.getText().length());
        } else if (fourthFocused) {
            fourthDisplay.setText(fourthDisplay.getText().toString() + c);

            // Toggle the enabled state to refresh the field
            fourthDisplay.setEnabled(false);
            fourthDisplay.setEnabled(true);

            ((EditText) fourthDisplay).setSelection(fourthDisplay.getText().length());
        }

        // Recomputes after each key, so the results follow the inputs as they are typed.
        updateResults();

    }

    /**
     * Drops one trailing character, for example "12." becomes "12". A null or empty string comes
     * back unchanged.
     */
    public String removeLastChar(String string) {
        if (string != null && string.length() > 0) {
            return string.substring(0, string.length() - 1);
        } else {
            return string;
        }
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        this.onBackPressed();
        return true;
    }

    /**
     * The ten digits and the point all go through appendDigit. Nothing stops a second point such
     * as "1.2.", which then fails to parse and hides the results.
     */
    public void setupKeypad() {
        findViewById(R.id.button1).setOnClickListener(v -> this.appendDigit("1"));

        findViewById(R.id.button2).setOnClickListener(v -> this.appendDigit("2"));

        findViewById(R.id.button3).setOnClickListener(v -> this.appendDigit("3"));

        findViewById(R.id.button4).setOnClickListener(v -> this.appendDigit("4"));

        findViewById(R.id.button5).setOnClickListener(v -> this.appendDigit("5"));

        findViewById(R.id.button6).setOnClickListener(v -> this.appendDigit("6"));

        findViewById(R.id.button7).setOnClickListener(v -> this.appendDigit("7"));

        findViewById(R.id.button8).setOnClickListener(v -> this.appendDigit("8"));

        findViewById(R.id.button9).setOnClickListener(v -> this.appendDigit("9"));

        findViewById(R.id.button0).setOnClickListener(v -> this.appendDigit("0"));

        findViewById(R.id.buttonpoint).setOnClickListener(v -> this.appendDigit("."));


        // Removes one character from the focused field, then recomputes.
        findViewById(R.id.buttonerase).setOnClickListener(v -> {
            thirdDisplay.setError(null);
            secondDisplay.setError(null);
            primaryDisplay.setError(null);
            fourthDisplay.setError(null);

            if (firstFocused) {
                // The length check skips an already empty field; the caret is moved only after
                // text was removed.
                if (primaryDisplay.getText().toString().length() > 0) {
                    primaryDisplay.setText(removeLastChar(primaryDisplay.getText().toString()));
                    ((EditText) primaryDisplay).setSelection(primaryDisplay.getText().length());
                }
            } else if (secondFocused) {
                if (secondDisplay.getText().toString().length() > 0) {
                    secondDisplay.setText(removeLastChar(secondDisplay.getText().toString()));
                    ((EditText) secondDisplay).setSelection(secondDisplay.getText().length());
                }
            } else if (thirdFocused) {
                if (thirdDisplay.getText().toString().length() > 0) {
                    thirdDisplay.setText(removeLastChar(thirdDisplay.getText().toString()));
                    ((EditText) thirdDisplay).setSelection(thirdDisplay.getText().length());
                }
            } else if (fourthFocused) {
                if (fourthDisplay.getText().toString().length() > 0) {
                    fourthDisplay.setText(removeLastChar(fourthDisplay.getText().toString()));
                    ((EditText) fourthDisplay).setSelection(fourthDisplay.getText().length());
                }
            }
            updateResults();
        });

        // Empties all four fields but leaves the focus flags alone, so the next key goes to the
        // same field. With the fields empty, updateResults hides the results.
        findViewById(R.id.buttonclear).setOnClickListener(v -> {
            secondDisplay.setError(null);
            thirdDisplay.setError(null);
            primaryDisplay.setError(null);
            fourthDisplay.setError(null);

            primaryDisplay.setText("");
            secondDisplay.setText("");
            thirdDisplay.setText("");
            fourthDisplay.setText("");
            updateResults();
        });
    }

    /**
     * Needs a layout with R.id.toolbar. setSupportActionBar makes getSupportActionBar return that
     * toolbar's bar for the two calls after it.
     */
    public void setupToolbar() {
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);

        StatusBarHelper.setStatusBarColor(this, R.color.grey_1000);
    }

    /**
     * Any exception inside the try, from parsing or from the explicit throw, reaches the catch and
     * hides all three results. Results become visible only after all three have been filled.
     */
    public void updateResults() {
        Double diameter = 0.0, cylinderHeight = 0.0, coneHeight = 0.0, fillHeight = 0.0;
        try {
            // Clear the first field's error while it has focus
            if (firstFocused) {
                primaryDisplay.setError(null);
            }
            // Hide the results while any input is empty
            if (TextUtils.isEmpty(primaryDisplay.getText().toString()) ||
                    TextUtils.isEmpty(secondDisplay.getText().toString()) ||
                    TextUtils.isEmpty(thirdDisplay.getText().toString()) ||
                    TextUtils.isEmpty(fourthDisplay.getText().toString())
                    ) {
                partVolumeView.setVisibility(View.GONE);
                emptyVolumeView.setVisibility(View.GONE);
                totalVolumeView.setVisibility(View.GONE);
                return;
            }
            // Input values validation: the fill height may not exceed the total height
            diameter = Double.valueOf(primaryDisplay.getText().toString().replace(',', '.')); // диаметр
            cylinderHeight = Double.valueOf(secondDisplay.getText().toString().replace(',', '.')); // высота цилиндра
            coneHeight = Double.valueOf(thirdDisplay.getText().toString().replace(',', '.')); // H
            fillHeight = Double.valueOf(fourthDisplay.getText().toString().replace(',', '.')); // h
            // This check keeps volumeEmpty non-negative. At the largest allowed fill (fillHeight ==
            // cylinderHeight + coneHeight), volumeSmall is volumeC + area * cylinderHeight, which
            // equals volumeFull.
            if (fillHeight > cylinderHeight + coneHeight) {
                // Equality is allowed. The three errors stay until the next keypress clears them.
                secondDisplay.setError(getString(R.string.incorrectvalue));
                thirdDisplay.setError(getString(R.string.incorrectvalue));
                fourthDisplay.setError(getString(R.string.incorrectvalue));
                throw new Exception(); // Hides the results below
            }

            // Base area from the diameter; diameter 2 gives radius 1 and area π.
            double radius = diameter / 2d;
            double area = Math.PI * radius * radius; // площадь основания

            // Whole cone volume, area·H/3. Diameter 2 and H 3 give π.
            double volumeC = area * coneHeight / 3d; // объем полного конуса

            double volumeCyl = cylinderHeight * area; // объем цилиндра

            // The fill below the junction is a smaller cone, whose radius shrinks with the fill
            // height, and only the part above H is counted in the cylinder. A fill exactly equal
            // to H gives volumeC.
            double volumeCsm = fillHeight >= coneHeight ? volumeC : area * fillHeight * fillHeight * fillHeight / (3d * coneHeight * coneHeight); // объем малого конуса

            // объем заполненной части цилиндра
            double volumeCll = fillHeight > coneHeight ? area * (fillHeight - coneHeight) : 0;

            // Example: diameter 2, H 3, h 1.5 gives a small cone of π·1.5³/(3·9) = π/8 ≈ 0.39 and
            // no cylinder part. A cone height of 0 with any non-negative fill takes the volumeC
            // branch, so the division by coneHeight is not reached.
            double volumeSmall = volumeCsm + volumeCll; // объем заполненной части
            double volumeFull = volumeC + volumeCyl; // общий объем конуса
            // Example: diameter 2, cylinder 4, H 3, h 5 gives full π + 4π ≈ 15.71, filled π + 2π ≈
            // 9.42 and empty ≈ 6.28.
            double volumeEmpty = volumeFull - volumeSmall;

            if (metricUnits) {
                // The inputs are used as given and only the labels change. A filled volume of
                // about 9.4248 shows as 9.42 with the first label and 9424.78 with the second.
                showVolume(partVolumeView, volumeSmall, getString(R.string.m3),
                        volumeSmall * 1000, getString(R.string.liter));

                showVolume(emptyVolumeView, volumeEmpty, getString(R.string.m3),
                        volumeEmpty * 1000, getString(R.string.liter));

                showVolume(totalVolumeView, volumeFull, getString(R.string.m3),
                        volumeFull * 1000, getString(R.string.liter));

            } else {
                // Same volumes with the gl3 label; each is multiplied by 7.480519 for the gal
                // figure, so 1 shows as 1 / 7.48.
                showVolume(partVolumeView, volumeSmall, getString(R.string.gl3),
                        volumeSmall * 7.480519, getString(R.string.gal));

                showVolume(emptyVolumeView, volumeEmpty, getString(R.string.gl3),
                        volumeEmpty * 7.480519, getString(R.string.gal));

                showVolume(totalVolumeView, volumeFull, getString(R.string.gl3),
                        volumeFull * 7.480519, getString(R.string.gal));

            }
            partVolumeView.setVisibility(View.VISIBLE);
            emptyVolumeView.setVisibility(View.VISIBLE);
            totalVolumeView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Errors set before the validation throw remain visible while the results are hidden.
            partVolumeView.setVisibility(View.GONE);
            emptyVolumeView.setVisibility(View.GONE);
            totalVolumeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        this.setContentView(R.layout.activity_conecapsule);
        // Reports the screen to the app's shared tracker under the name "Index".
        App.tracker.trackScreen("Index");

        StatusBarHelper.setStatusBarColor(this, R.color.grey_1000);

        // setupToolbar sets the same status bar color again after installing the toolbar.
        setupToolbar();
        // Wires the views, keypad and unit radio group last, once the layout and toolbar exist.
        setupListeners();
    }
}
