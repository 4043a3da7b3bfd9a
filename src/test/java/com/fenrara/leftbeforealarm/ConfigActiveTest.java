/*
 * Drives the widget configuration screen under Robolectric. Each test seeds or reads the
 * ConfigActive.WIDGET_PREF preferences, opens the screen for a widget id through
 * WidgetHost.configure, clicks views by id and checks labels, swatches, the activity result and
 * what Save stored. Values reach the preferences only through Save, and the result stays canceled
 * until then.
 */
package com.fenrara.leftbeforealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Robolectric gives each test a fresh application, so the preferences start empty.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigActiveTest {

	private SharedPreferences prefs() {
		return WidgetHost.app().getSharedPreferences(ConfigActive.WIDGET_PREF, Context.MODE_PRIVATE);
	}

	private String text(TextView view) {
		return view.getText().toString();
	}

	/**
	 * Fails with a ClassCastException if the button's background is not a ColorDrawable.
	 */
	private int swatch(Activity screen, int button) {
		return ((ColorDrawable) screen.findViewById(button).getBackground()).getColor();
	}

	/**
	 * The picker is taken as the latest dialog shown, and its title shows which colour it edits.
	 */
	private HSVColorPickerDialog pick(ConfigActive screen, int button, int title) {
		screen.findViewById(button).performClick();
		HSVColorPickerDialog picker = (HSVColorPickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(title), shadowOf(picker).getTitle());
		return picker;
	}

	/**
	 * AlertDialog delivers button clicks through a message on the main looper, so the looper must
	 * idle before the listener runs and the swatch changes.
	 */
	private void ok(HSVColorPickerDialog picker) {
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsTheSavedSettingsAndAnswersCanceledUntilSaved() {
		// commit writes synchronously, so the screen sees these values when it opens.
		prefs().edit().putFloat(ConfigActive.TEXT_SIZE, 40).putInt(ConfigActive.ALPHA_BACKGROUND, 60)
				.putInt(ConfigActive.WIDGET_COLOR, 0xFF123456).putInt(ConfigActive.TEXT_COLOR, 0xFFABCDEF)
				.putBoolean(ConfigActive.SEC_ENABLE, false).commit();
		// Id 7 is not bound to any widget, and the screen only needs it as the extra.
		ConfigActive screen = WidgetHost.configure(7);
		assertEquals(screen.getString(R.string.label_text_size) + 40, text(screen.findViewById(R.id.sizeTextView)));
		// The saved opacity of 60 is shown as a percent after the label.
		assertEquals(screen.getString(R.string.transparent_progress_label) + "60%", text(screen.findViewById(R.id.alphaProcent)));
		assertEquals(0xFF123456, swatch(screen, R.id.pickBackColor));
		assertEquals(0xFFABCDEF, swatch(screen, R.id.pickTextColor));
		assertFalse(((CheckBox) screen.findViewById(R.id.secEnable)).isChecked());
		// The sidebar box is ticked even though no value was saved for it.
		assertTrue(((CheckBox) screen.findViewById(R.id.sidebarEnable)).isChecked());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void leavingWithoutSaveStoresNothingAndNoWidgetIdClosesTheScreen() {
		ConfigActive screen = WidgetHost.configure(7);
		((CheckBox) screen.findViewById(R.id.secEnable)).setChecked(false);
		// Leaving by Back must keep the canceled result and must not store the unticked box.
		screen.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertTrue(prefs().getAll().isEmpty());
		// An activity started without a widget id finishes during setup.
		assertTrue(Robolectric.buildActivity(ConfigActive.class).setup().get().isFinishing());
	}

	@Test
	public void sizePickerOpensAtThirtyTwoAndOkSetsTheSizeToSave() {
		ConfigActive screen = WidgetHost.configure(7);
		screen.findViewById(R.id.setSizeText).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		NumberPicker picker = dialog.findViewById(R.id.numberPicker1);
		// With nothing saved, the size picker opens at 32.
		assertEquals(32, picker.getValue());
		picker.setValue(50);
		// button1 confirms the picker and copies the value to the label.
		dialog.findViewById(R.id.button1).performClick();
		assertEquals(screen.getString(R.string.label_text_size) + 50, text(screen.findViewById(R.id.sizeTextView)));
		screen.findViewById(R.id.save).performClick();
		// The text size is stored as a float.
		assertEquals(50f, prefs().getFloat(ConfigActive.TEXT_SIZE, 0), 0);
	}

	@Test
	public void opacityBarUpdatesBothLabelsAndTheOpacityToSave() {
		ConfigActive screen = WidgetHost.configure(7);
		screen.findViewById(R.id.setTransparent).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.transparent)).setProgress(40);
		String label = screen.getString(R.string.transparent_progress_label) + "40%";
		assertEquals(label, text(screen.findViewById(R.id.alphaProcent)));
		assertEquals(label, text(dialog.findViewById(R.id.transparentProgress)));
		dialog.findViewById(R.id.button_ok_transparent).performClick();
		assertFalse(dialog.isShowing());
		screen.findViewById(R.id.save).performClick();
		// The opacity is stored as the whole percent.
		assertEquals(40, prefs().getInt(ConfigActive.ALPHA_BACKGROUND, 0));
	}

	@Test
	public void colourPickersOpenAtTheSwatchAndSetTheColourToSave() {
		prefs().edit().putInt(ConfigActive.TEXT_COLOR, 0xFFFF0000).putInt(ConfigActive.WIDGET_COLOR, 0xFF0000FF).commit();
		ConfigActive screen = WidgetHost.configure(7);
		// Red 0xFFFF0000 goes into the bars as hue 0, saturation 100 and value 100, so OK with
		// them untouched gives back the same red.
		ok(pick(screen, R.id.pickTextColor, R.string.dialog_color_text));
		HSVColorPickerDialog picker = pick(screen, R.id.pickBackColor, R.string.dialog_color_background);
		// Blue 0xFF0000FF opens at hue 240 with saturation and value at 100, so moving the hue to
		// 120 gives pure green 0xFF00FF00.
		picker.hue.setProgress(120);
		ok(picker);
		assertEquals(0xFFFF0000, swatch(screen, R.id.pickTextColor));
		assertEquals(0xFF00FF00, swatch(screen, R.id.pickBackColor));
		screen.findViewById(R.id.save).performClick();
		assertEquals(0xFFFF0000, prefs().getInt(ConfigActive.TEXT_COLOR, 0));
		assertEquals(0xFF00FF00, prefs().getInt(ConfigActive.WIDGET_COLOR, 0));
	}

	@Test
	public void saveStoresEveryValueAnswersOkAndTheNextTickDrawsWithThem() {
		WidgetHost.setNextAlarm(WidgetTest.tomorrow());
		// A bound widget with a pending alarm lets the test see the saved settings take effect on
		// the next redraw.
		int id = WidgetHost.bind();
		ConfigActive screen = WidgetHost.configure(id);
		((CheckBox) screen.findViewById(R.id.secEnable)).setChecked(false);
		((CheckBox) screen.findViewById(R.id.sidebarEnable)).setChecked(false);
		screen.findViewById(R.id.save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(screen.isFinishing());
		// Save writes all six keys, including ones the user never touched.
		assertEquals(6, prefs().getAll().size());
		assertFalse(prefs().getBoolean(ConfigActive.ENABLE_SIDEBAR, true));
		WidgetHost.tick();
		// With seconds turned off, only the hours and minutes remain.
		assertTrue(WidgetHost.shown(id).matches("\\d+ h : \\d+ m"));
	}
}
