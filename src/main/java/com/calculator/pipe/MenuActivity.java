/*
 * Shows a pipe volume calculator: two input fields fed by an on-screen keypad, a result line, a
 * unit radio group, a navigation drawer and store and support dialogs. Each keypad press edits
 * whichever field the focus flags mark, then calls updateResult, which computes a cylinder volume
 * and formats it through showResult. At startup, onCreate calls setupInputFields before
 * bindKeypadButtons, and initialize runs a launch counter and a link refresh when a connection is
 * available. FetchLinksTask stores titles and links in shared preferences, and showQuitDialog
 * later reads them to fill its optional buttons.
 */
package com.calculator.pipe;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calculator.pipe.utils.App;
import com.calculator.pipe.utils.StatusBarHelper;
import com.calculator.pipe.utils.ViewAnimations;
import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import pipe.volume.calculator.R;

public class MenuActivity extends AppCompatActivity {
	private ActionBar actionBar;
	private Toolbar toolbar;
	private TextView firstValueInput, secondValueInput , resultText;
	/**
	 * The two focus flags say which field keypad input goes to; the focus listeners keep at most
	 * one of them true, and the first field is the target until either field gains focus.
	 */
	private boolean firstFieldFocused = true, secondFieldFocused=false, metricUnits = true;
	/**
	 * Time of the last back press that only showed the toast; 0 means no press yet, so the first
	 * press always counts as more than 2000 ms later.
	 */
	private long lastBackPressTime = 0;
	/**
	 * Counts connected launches in "total_connect": 0 and 1 are just incremented; at 2 the support
	 * dialog is shown and the count becomes 3; from 3 on the method returns early, so the dialog
	 * appears at most once per stored count.
	 */
	private void incrementConnectCount() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int connectCount = pref.getInt("total_connect",0);
		if (connectCount >= 2){
			if (connectCount != 2) {
				return;
			}
			showSupportDialog();
		}
		connectCount++;
		pref.edit().putInt("total_connect", connectCount).apply();
	}

	/**
	 * Writes both values on two lines with their units; "##.##" keeps up to two decimals
	 * (0.0785398 gives "0.08"), while a first value of exactly 0 uses "##" so both values print
	 * without decimals.
	 */
	private void showResult(TextView textView, double val1, String unit1, double val2, String unit2) {
		String value1, value2 ;
		NumberFormat precisionFormat = new DecimalFormat("##.##");
		NumberFormat zeroPrecison = new DecimalFormat("##");
		if(val1 == 0) {
			value1 = zeroPrecison.format(val1);
			value2 = zeroPrecison.format(val2);
		} else {
			value1 = precisionFormat.format(val1);
			value2 = precisionFormat.format(val2);
		}
		textView.setText(value1 + " " + unit1 + " \n " + value2 + " " + unit2);
	}

	/**
	 * Sets up the toolbar and drawer, starts the reveal animation, and only when connected counts
	 * the launch and checks whether links need refreshing.
	 */
	private void initialize() {
		setupToolbar();
		setupNavigationDrawer();
		hideProgressDelayed();
		if (StatusBarHelper.isConnected(this)) {
			incrementConnectCount();
			fetchLinksIfNeeded();
		}
	}

	private void setupNavigationDrawer() {
		NavigationView mNavigationView = findViewById(R.id.nav_view);
		final DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
		// The toggle ties the toolbar's drawer icon to the drawer; syncState below matches the
		// icon to the drawer's current open or closed state.
		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open,R.string.navigation_drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};
		mDrawerLayout.setDrawerListener(drawerToggle);
		drawerToggle.syncState();
		// Each menu id is tested on its own, and the drawer is closed afterwards whatever was
		// chosen; returning true marks the item as handled.
		mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() { @Override
		public boolean onNavigationItemSelected(MenuItem menuItem) {
			int id = menuItem.getItemId();
			if(id == R.id.nav_barrel){
				startActivity(new Intent(MenuActivity.this, BarrelActivity.class));
			}
			if(id == R.id.nav_barrelh){
				startActivity(new Intent(MenuActivity.this, BarrelHorizontalActivity.class));
			}
			if(id == R.id.nav_capsule){
				startActivity(new Intent(MenuActivity.this, CapsuleActivity.class));
			}
			if(id == R.id.nav_cone){
				startActivity(new Intent(MenuActivity.this, ConeActivity.class));
			}
			if(id == R.id.nav_conecapsule){
				startActivity(new Intent(MenuActivity.this, ConeCapsuleActivity.class));
			}
			if(id == R.id.nav_conebis){
				startActivity(new Intent(MenuActivity.this, ConeBisActivity.class));
			}
			if(id == R.id.nav_elliptic){
				startActivity(new Intent(MenuActivity.this, EllipticActivity.class));
			}
			if(id == R.id.nav_rectangular){
				startActivity(new Intent(MenuActivity.this, RectangularActivity.class));
			}
			if(id == R.id.nav_quit){
				showQuitDialog();
			}
			if(id == R.id.nav_rate){
				rateApp();
			}
			if(id == R.id.nav_policy){
				openPrivacyPolicy();
			}
			if(id == R.id.nav_others){
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=MakerApps")));
			}
			mDrawerLayout.closeDrawers();
			return true;
		}
		});
	}

	/**
	 * Fields must be looked up here before the keypad handlers or updateResult touch them, since
	 * both read these references.
	 */
	private void setupInputFields() {
		firstValueInput = findViewById(R.id.valTxt);
		secondValueInput = findViewById(R.id.val2Txt);
		resultText = findViewById(R.id.val6Txt);
		// The system keyboard is suppressed so input comes only from the keypad buttons; on older
		// releases the same method is reached by reflection, and any failure is ignored, leaving
		// the keyboard able to appear.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			firstValueInput.setShowSoftInputOnFocus(false);
			secondValueInput.setShowSoftInputOnFocus(false);
		} else {
			try {
				final Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
				method.setAccessible(true);
				method.invoke(firstValueInput, false);
				method.invoke(secondValueInput, false);
			} catch (Exception e) {
				// ignore
			}
		}
		// Focus listeners switch the target field only on gaining focus, so losing focus never
		// clears both flags.
		firstValueInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					firstFieldFocused = true;
					secondFieldFocused=false;
				}
			}
		});
		secondValueInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					secondFieldFocused = true;
					firstFieldFocused=false;
				}
			}
		});
	}

	/** Initialize toolbar */
	private void setupToolbar() {
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getResources().getString(R.string.app_name));
	}

	/**
	 * Calls the link service when no first title is stored yet, or when "last_launch" is more than
	 * 30 whole days old; the day count truncates, so 30.9 days gives 30 and no fetch.
	 */
	private void fetchLinksIfNeeded() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if (!TextUtils.isEmpty((pref.getString("title1", "")))) {
			long lastLaunch = pref.getLong("last_launch", 0);
			Date lastDate = new Date(lastLaunch);
			Date actualDate = new Date();

			long diffInMillisec = actualDate.getTime() - lastDate.getTime();
			// Only the first title's arrival updates "last_launch", so this age tracks the last
			// response that carried a first title.
			long diffDays = TimeUnit.DAYS.convert(diffInMillisec, TimeUnit.MILLISECONDS);
			if (diffDays > 30) {
				new FetchLinksTask().execute();
			}
		} else {
			new FetchLinksTask().execute();
		}

	}

	/**
	 * Shows a dialog with a rate button, a close button that finishes the activity, and up to
	 * three store buttons whose titles and package ids come from stored preferences, falling back
	 * to string resources.
	 */
	private void showQuitDialog() {
		// without a connection, quit directly
		if (!StatusBarHelper.isConnected(this)) {
			finish();
			return;
		}
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_warning);
		dialog.setCancelable(true);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		LinearLayout otherlink = dialog.findViewById(R.id.other_action);

		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String title1 = pref.getString("title1", getString(R.string.title1));
		final String link1 = pref.getString("link1", getString(R.string.link1));
		String title2 = pref.getString("title2", getString(R.string.title2));
		final String link2 = pref.getString("link2", getString(R.string.link2));
		String title3 = pref.getString("title3", getString(R.string.title3));
		final String link3 = pref.getString("link3", getString(R.string.link3));
		// The link container is shown when at least one title is non-empty; each button is hidden
		// further down when its own title is empty.
		if (!TextUtils.isEmpty(title1) || !TextUtils.isEmpty(title2) || !TextUtils.isEmpty(title3)) {
			otherlink.setVisibility(View.VISIBLE);
		}
		Button bt1 = dialog.findViewById(R.id.trad1);
		bt1.setText(title1);
		Button bt2 = dialog.findViewById(R.id.trad2);
		bt2.setText(title2);
		Button bt3 = dialog.findViewById(R.id.trad3);
		bt3.setText(title3);
		dialog.findViewById(R.id.trad1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMarket(link1);
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.trad2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMarket(link2);
				dialog.dismiss();
			}
		});

		dialog.findViewById(R.id.trad3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMarket(link3);
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.trad1).setVisibility(TextUtils.isEmpty(title1) ? View.GONE : View.VISIBLE);
		dialog.findViewById(R.id.trad2).setVisibility(TextUtils.isEmpty(title2) ? View.GONE : View.VISIBLE);
		dialog.findViewById(R.id.trad3).setVisibility(TextUtils.isEmpty(title3) ? View.GONE : View.VISIBLE);
		((TextView) dialog.findViewById(R.id.content)).setText(Html.fromHtml(getString(R.string.support_app)));
		(dialog.findViewById(R.id.bt_rate)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rateApp();
				dialog.dismiss();
			}
		});
		(dialog.findViewById(R.id.bt_close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes the activity directly without dismissing the dialog first.
				finish();
			}
		});
		dialog.show();
		// The copied window attributes, with width and height set to wrap content, are applied
		// once the dialog is showing.
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Opens a store page for the given package id through the market scheme, and falls back to a
	 * web page when no app handles that scheme.
	 */
	public void openMarket(String link) {
		Uri uri = Uri.parse("market://details?id=" + link);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
				Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + link)));
		}
	}


	/**
	 * Appends the pressed key's text to the focused field, clears both error marks, moves the
	 * cursor to the end and recomputes; if neither flag is set nothing is appended but the result
	 * is still recomputed.
	 */
	public void appendToDisplay(String suffix) {
		secondValueInput.setError(null);
		firstValueInput.setError(null);
		if (firstFieldFocused) {
			String value = firstValueInput.getText().toString();
			firstValueInput.setText(value + suffix);

			// Toggling enabled off and on again leaves the field enabled as before.
			firstValueInput.setEnabled(false);
			firstValueInput.setEnabled(true);
			((EditText)firstValueInput).setSelection(firstValueInput.getText().length());
		} else if (secondFieldFocused) {
			String value = secondValueInput.getText().toString();
			secondValueInput.setText(value + suffix);

			secondValueInput.setEnabled(false);
			secondValueInput.setEnabled(true);
			((EditText)secondValueInput).setSelection(secondValueInput.getText().length());
		}

		updateResult();
	}

	/**
	 * Returns a null or empty string unchanged; otherwise drops only the final character, so "12."
	 * becomes "12".
	 */
	public String removeLastChar(String s) {
		if (s != null && s.length() > 0) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	/**
	 * Binds the digit, point, erase and clear buttons; every handler ends in updateResult so the
	 * result line always matches the fields.
	 */
	public void bindKeypadButtons() {
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				appendToDisplay("1");
			}
		});
		findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				appendToDisplay("2");
			}
		});
		findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				appendToDisplay("3");
			}
		});
		findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				appendToDisplay("4");
			}
		});
		findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				appendToDisplay("5");
			}
		});
		findViewById(R.id.button6).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				appendToDisplay("6");
			}
		});
		findViewById(R.id.button7).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				appendToDisplay("7");
			}
		});
		findViewById(R.id.button8).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				appendToDisplay("8");
			}
		});
		findViewById(R.id.button9).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				appendToDisplay("9");
			}
		});
		findViewById(R.id.button0).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				appendToDisplay("0");
			}
		});
		findViewById(R.id.buttonpoint).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// Nothing stops a second point being typed; the resulting text such as "1.2.3"
				// fails to parse in updateResult, which then hides the result.
				appendToDisplay(".");
			}
		});
		findViewById(R.id.buttonerase).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				secondValueInput.setError(null);
				firstValueInput.setError(null);
				// Erase removes one character from the focused field only when it has text, then
				// recomputes.
				if (firstFieldFocused) {
					String value = firstValueInput.getText().toString();
					if (value.length() > 0) {
						firstValueInput.setText(removeLastChar(firstValueInput.getText().toString()));
						((EditText)firstValueInput).setSelection(firstValueInput.getText().length());
					}
				} else if (secondFieldFocused) {
					String value = secondValueInput.getText().toString();
					if (value.length() > 0) {
						secondValueInput.setText(removeLastChar(secondValueInput.getText().toString()));
						((EditText)secondValueInput).setSelection(secondValueInput.getText().length());
					}
				}

				updateResult();
			}
		});
		findViewById(R.id.buttonclear).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				secondValueInput.setError(null);
				firstValueInput.setError(null);
				// Clearing both fields makes updateResult hide the result line.
				firstValueInput.setText("");
				secondValueInput.setText("");
				updateResult();
			}
		});
	}

	/**
	 * Back must be pressed twice within 2000 ms to open the quit dialog: a press at t=0 shows the
	 * toast, one at t=1500 ms opens the dialog, but one at t=2500 ms only shows the toast again
	 * and restarts the window.
	 */
	public void handleBackPress() {
		//Double check
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			Toast.makeText(this, getResources().getString(R.string.quit_again), Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			showQuitDialog();
		}
	}

	public void showProgress() {
		LinearLayout mLinProgress = findViewById(R.id.lyt_progress);
		mLinProgress.setVisibility(View.VISIBLE);
		mLinProgress.setAlpha(1);
	}

	@Override
	public void onBackPressed() {
		handleBackPress();
	}

	/**
	 * The layout must be set before any lookup; the progress panel is shown first and initialize
	 * then fades it out, and setupInputFields runs before the keypad and radio handlers that use
	 * its fields.
	 */
	@Override protected void onCreate(Bundle savedInstances) {
		super.onCreate(savedInstances);
		setContentView(R.layout.activity_index);
		App.tracker.trackScreen("Index");
		StatusBarHelper.setStatusBarColor(this, R.color.grey_1000);
		showProgress();
		initialize();
		setupInputFields();
		bindKeypadButtons();

		RadioGroup radioGroup = findViewById(R.id.unit);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any choice other than the metric radio button switches to the other unit set,
				// and the result is recomputed at once.
				metricUnits = (checkedId == R.id.radio_m);
				updateResult();
			}
		});
	}

	@Override protected void onStart() {
		super.onStart();
	}

	@Override protected void onStop() {
		super.onStop();
	}

	/**
	 * Treats the first field as a diameter and the second as a length and computes π·r²·L. For
	 * example, diameter 0.1 and length 10 give radius 0.05 and a volume of about 0.0785398, shown
	 * with 78.54 as the second value in metric mode (volume times 1000). Otherwise the second
	 * value is the volume times 7.480519.
	 */
	public void updateResult(){
		try {
			if (firstFieldFocused)
				firstValueInput.setError(null);
			// An empty field hides the result instead of showing a partial value.
			if (TextUtils.isEmpty(firstValueInput.getText().toString()) || TextUtils.isEmpty(secondValueInput.getText().toString())) {
				resultText.setVisibility(View.GONE);
				return;
			}
			//pas de virgule au clavier
			Double diameter = Double.valueOf(firstValueInput.getText().toString().replace(',','.'));
			// Commas are turned into points before parsing; any text that still cannot be parsed
			// throws, and the catch below hides the result.
			Double len = Double.valueOf(secondValueInput.getText().toString().replace(',','.'));
			Double radius = diameter / 2;
			double vol = radius * Math.PI * radius * len;
			if (metricUnits) {
				showResult(resultText, vol, getString(R.string.m3), vol * 1000, getString(R.string.liter));
			} else {
				showResult(resultText, vol, getString(R.string.gl3), vol * 7.480519, getString(R.string.gal));
			}
			resultText.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			resultText.setVisibility(View.GONE);
		}
	}

	public void openPrivacyPolicy() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
				"http://maker.example/privacy_policy?app=" + getString(R.string.app_name)));
		startActivity(intent);
	}

	/**
	 * Opens this app's own store page, using the same market scheme first and web page fallback as
	 * openMarket.
	 */
	public void rateApp() {
		Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
				Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
		}
	}

	/**
	 * Asks once for a rating; the close button only dismisses, and the positive button opens the
	 * store page through rateApp.
	 */
	protected void showSupportDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.app_name));
		dialog.setMessage(Html.fromHtml(getString(R.string.support_app2)));
		dialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});
		dialog.setPositiveButton(R.string.five_stars, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				rateApp();
			}
		});
		dialog.show();
	}

	/** load some animation */
	public void hideProgressDelayed() {
		LinearLayout mLinProgress = findViewById(R.id.lyt_progress);
		final LinearLayout mRootContainerLayout = findViewById(R.id.activity_main);
		ViewAnimations.fadeOut(mLinProgress);
		new Handler().postDelayed(new Runnable() {
			@Override public void run() {
				ViewAnimations.fadeInFromBottom(mRootContainerLayout);
			}
		}, 400);
	}

	/**
	 * Posts this app's package name and the default locale to the link service in the background,
	 * then stores any returned titles and links on the main thread.
	 */
	public class FetchLinksTask extends AsyncTask<String, String, String> {

		@Override protected String doInBackground(String... uri) {
			try {
				JSONObject json = new JSONObject();
				json.put("package", getApplicationContext().getPackageName());
				json.put("lang", Locale.getDefault());
				// On any failure the text "Exception: ..." is returned instead of JSON, so parsing
				// in onPostExecute fails and nothing is stored.
				return JsonFormPoster.post("http://www.links.maker.example/api/link", json);
			} catch (Exception e) {
				return "Exception: " + e.getMessage();
			}
		}

		@Override protected void onPostExecute(String result) {
			if (result != null) {
				try {
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					JSONObject json = new JSONObject(result);
					// Each title is stored with its matching link; a title without its link
					// throws, and the catch stops further writes, while edits already applied stay
					// stored.
					if (json.has("title1")) {
						pref.edit().putString("title1", json.getString("title1")).apply();
						pref.edit().putString("link1", json.getString("link1")).apply();
						pref.edit().putLong("last_launch", new Date().getTime()).apply();
					}

					if (json.has("title2")) {
						pref.edit().putString("title2", json.getString("title2")).apply();
						pref.edit().putString("link2", json.getString("link2")).apply();
					}

					if (json.has("title3")) {
						pref.edit().putString("title3", json.getString("title3")).apply();
						pref.edit().putString("link3", json.getString("link3")).apply();
					}
				} catch (Exception exc) {
					exc.getMessage();
				}
			}
		}
	}
}
