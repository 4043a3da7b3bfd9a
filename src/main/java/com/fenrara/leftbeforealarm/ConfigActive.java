/*
 * Lets the user set how the alarm-countdown widget looks: text size, background opacity,
 * background and text colors, and whether the sidebar and seconds are shown. onCreate loads the
 * current values from the "widget_pref" preferences into working fields and views, wires the
 * dialogs and color pickers that change only those fields, and sets a canceled result carrying the
 * widget ID. onClick writes all six working values back in one commit, then returns RESULT_OK and
 * finishes. UpdateService reads the same keys to draw the widget.
 */
package com.fenrara.leftbeforealarm;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ConfigActive extends Activity {
	/**
	 * Stays INVALID_APPWIDGET_ID unless the launching intent carries EXTRA_APPWIDGET_ID; the reply
	 * intent echoes whatever value ends up here.
	 */
	int widgetID = AppWidgetManager.INVALID_APPWIDGET_ID;
	Button setSizeText = null;
	CheckBox secEnable = null;
	Editor editor = null;
	TextView alphaProcent = null;
	Button pickBackgroundColor = null;
	Button pickTextColor = null;
	CheckBox sidebarEnable = null;
	TextView showTextSize = null;
	Button pickAlpha = null;
	SharedPreferences sPref;
	/**
	 * Working copies of the settings: dialogs and pickers change these, and only onClick writes
	 * them to preferences. sizeText is held as an int but stored as a float under TEXT_SIZE.
	 */
	int alpha, sizeText, backgroundColor, textColor;
	/**
	 * Mirrors the sidebar checkbox so onClick can save its latest state.
	 */
	boolean sidebarEnableTmp;
	boolean secEnableTmp;
	/**
	 * Reply for the widget host carrying the widget ID; it goes back with RESULT_CANCELED until
	 * onClick sets RESULT_OK.
	 */
	Intent resultValue;

	public final static String WIDGET_PREF = "widget_pref";
	/**
	 * Stored as a float; every reader here casts it to int, so a stored 32.0 shows as 32.
	 */
	public static final String TEXT_SIZE = "text_size_";
	/**
	 * Opacity as a percentage, shown with a "%" sign; defaults to 100 wherever it is read.
	 */
	public static final String ALPHA_BACKGROUND = "alpha_background";
	public static final String ENABLE_SIDEBAR = "enable_sidebar";
	public static final String SEC_ENABLE = "sec_enable";
	public static final String WIDGET_COLOR = "widget_color";
	public static final String TEXT_COLOR = "text_color";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config);
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		showTextSize = (TextView) findViewById(R.id.sizeTextView);
		sidebarEnable = (CheckBox) findViewById(R.id.sidebarEnable);
		setSizeText = (Button) findViewById(R.id.setSizeText);
		pickAlpha = (Button) findViewById(R.id.setTransparent);
		secEnable = (CheckBox) findViewById(R.id.secEnable);
		alphaProcent = (TextView) findViewById(R.id.alphaProcent);
		pickBackgroundColor = (Button) findViewById(R.id.pickBackColor);
		pickTextColor = (Button) findViewById(R.id.pickTextColor);

		// Every key below lives in this one private preferences file, which UpdateService opens by
		// the same name.
		sPref = getSharedPreferences(WIDGET_PREF, MODE_PRIVATE);


		sidebarEnable.setChecked(sPref.getBoolean(ENABLE_SIDEBAR, true));
		secEnable.setChecked(sPref.getBoolean(SEC_ENABLE, true));
		// These defaults match the ones UpdateService uses, so a never-saved setting looks the
		// same in the swatches and on the widget.
		backgroundColor = sPref.getInt(WIDGET_COLOR, Color.parseColor("#1fbba6"));
		textColor = sPref.getInt(TEXT_COLOR, Color.WHITE);

		// With nothing stored this shows the label followed by "100%".
		alphaProcent.setText(getString(R.string.transparent_progress_label) + sPref.getInt(ALPHA_BACKGROUND, 100) + "%");
		alpha = sPref.getInt(ALPHA_BACKGROUND, 100);

		pickBackgroundColor.setBackgroundColor(backgroundColor);
		pickTextColor.setBackgroundColor(textColor);

		//textSize
		showTextSize.setText(getString(R.string.label_text_size) + (int)sPref.getFloat(TEXT_SIZE, 32));
		// The int cast drops any fraction, so a stored 32.7 would become 32.
		sizeText = (int)sPref.getFloat(TEXT_SIZE, 32);
		sidebarEnableTmp = sPref.getBoolean(ENABLE_SIDEBAR, true);
		secEnableTmp = sPref.getBoolean(SEC_ENABLE, true);


		pickAlpha.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				showTransparence();
			}
		});
		setSizeText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTextSizePicker();
			}
		});

		pickTextColor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker starts from the current textColor; a chosen color only updates the
				// field and the button swatch, and nothing is saved until onClick.
				HSVColorPickerDialog cpd = new HSVColorPickerDialog(ConfigActive.this, textColor, new HSVColorPickerDialog.OnColorSelectedListener() {
					@Override public void colorSelected(Integer color) {
						textColor = color;
						pickTextColor.setBackgroundColor(color);
					}
				});
				cpd.setTitle(getString(R.string.dialog_color_text));
				cpd.show();
			}
		});

		pickBackgroundColor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the text color picker, acting on backgroundColor and its swatch.
				HSVColorPickerDialog cpd = new HSVColorPickerDialog(ConfigActive.this, backgroundColor, new HSVColorPickerDialog.OnColorSelectedListener() {
					@Override public void colorSelected(Integer color) {
						backgroundColor = color;
						pickBackgroundColor.setBackgroundColor(color);
					}
				});
				cpd.setTitle(getString(R.string.dialog_color_background));
				cpd.show();
			}
		});


		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// getExtras returns null when the intent has no extras; widgetID then stays invalid.
		if (extras != null) {
			widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// no widget id was passed
		if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// finish() does not leave onCreate; the rest of the setup still runs, and the caller
			// receives the RESULT_CANCELED set at the end.
			finish();
		}

		resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);

		sidebarEnable.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences sp = getSharedPreferences(WIDGET_PREF, MODE_PRIVATE);
				Editor editor = sp.edit();
				// sidebarEnableTmp is the value that onClick writes under ENABLE_SIDEBAR.
				sidebarEnableTmp = isChecked;
				editor.putBoolean(ENABLE_SIDEBAR, isChecked);
			}
		});

		secEnable.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences sp = getSharedPreferences(WIDGET_PREF, MODE_PRIVATE);
				Editor editor = sp.edit();
				// secEnableTmp is the value that onClick writes under SEC_ENABLE.
				secEnableTmp = isChecked;
				editor.putBoolean(SEC_ENABLE, isChecked);
			}
		});
		// Set last, so leaving the screen without onClick reports a cancellation together with the
		// widget ID.
		setResult(RESULT_CANCELED, resultValue);
	}

	/**
	 * Puts every working value into one editor, and commit() writes them synchronously before the
	 * OK result is set and the activity closes.
	 */
	public void onClick(View v) {
		SharedPreferences sp = getSharedPreferences(WIDGET_PREF, MODE_PRIVATE);
		editor = sp.edit();
		// putFloat keeps the key's float type; readers call getFloat, which throws
		// ClassCastException if an int is stored under the key.
		editor.putFloat(TEXT_SIZE, sizeText);
		editor.putInt(ALPHA_BACKGROUND, alpha);
		editor.putBoolean(ENABLE_SIDEBAR, sidebarEnableTmp);
		editor.putBoolean(SEC_ENABLE, secEnableTmp);
		editor.putInt(WIDGET_COLOR, backgroundColor);
		editor.putInt(TEXT_COLOR, textColor);
		editor.commit();

		setResult(RESULT_OK, resultValue);
		finish();
	}

	/**
	 * Opens a dialog whose seek bar starts at the stored opacity (default 100). Each progress
	 * change sets alpha and updates both the dialog label and the main screen label at once. OK
	 * only dismisses, so the last position is kept however the dialog closes.
	 */
	void showTransparence() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getString(R.string.dialog_transparent_background));
		dialog.setContentView(R.layout.transparent_dialog);
		final TextView alphaProgress = (TextView) dialog.findViewById(R.id.transparentProgress);
		alphaProgress.setText(getString(R.string.transparent_progress_label) + sPref.getInt(ALPHA_BACKGROUND, 100) + "%");
		Button okButton = (Button) dialog.findViewById(R.id.button_ok_transparent);
		SeekBar  transparentBar = (SeekBar) dialog.findViewById(R.id.transparent);
		transparentBar.setProgress(sPref.getInt(ALPHA_BACKGROUND, 100));
		transparentBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// alpha is this dialog's only result, and it reaches preferences only through
				// onClick.
				alpha = progress;
				alphaProcent.setText(getString(R.string.transparent_progress_label) + progress + "%");
				alphaProgress.setText(getString(R.string.transparent_progress_label) + progress + "%");
			}
		});
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Opens a number picker for the text size; the value is taken only when OK is pressed.
	 */
	void showTextSizePicker() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getString(R.string.title_dialog_textsize));
		dialog.setContentView(R.layout.dialogsizepicker);
		Button okButton = (Button) dialog.findViewById(R.id.button1);
		final NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
		// The range is 0 to 100 with no wraparound, so scrolling stops at either end.
		picker.setMaxValue(100);
		picker.setMinValue(0);
		picker.setWrapSelectorWheel(false);
		// Starts from the stored size (default 32), not from an unsaved sizeText.
		picker.setValue((int)sPref.getFloat(TEXT_SIZE, 32));
		picker.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {

			}
		});
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read only on OK, so closing the dialog any other way leaves sizeText and the
				// label unchanged.
				showTextSize.setText(getString(R.string.label_text_size) + String.valueOf(picker.getValue()));
				sizeText = picker.getValue();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
