/*
 * Builds a vertical layout of a swatch over three bars seeded from initialColor's HSV, with hue on
 * 0 to 360 and saturation and value as percents on 0 to 100. The bars and swatch are shared
 * through the fields, and getColor rebuilds the colour from the three progresses whenever a bar
 * moves or OK is pressed, so getColor may only run once all three bars exist.
 */
package com.fenrara.leftbeforealarm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

/**
 * Colour picker: hue, saturation and value bars under a swatch of the colour being built. OK hands
 * that colour, opaque, to the listener; cancel hands nothing.
 */
public class HSVColorPickerDialog extends AlertDialog {

	/**
	 * Called with the colour only from the OK button.
	 */
	public interface OnColorSelectedListener {
		void colorSelected(Integer color);
	}

	/**
	 * Package-visible, so tests can move a bar directly.
	 */
	SeekBar hue, saturation, value;
	View swatch;

	public HSVColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
		super(context);
		float[] hsv = new float[3];
		Color.colorToHSV(initialColor, hsv);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		swatch = new View(context);
		swatch.setMinimumHeight(96);
		layout.addView(swatch);
		hue = addBar(layout, 360, Math.round(hsv[0]));
		saturation = addBar(layout, 100, Math.round(hsv[1] * 100));
		value = addBar(layout, 100, Math.round(hsv[2] * 100));
		OnSeekBarChangeListener redraw = new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Fires on setProgress as well as on drags.
				swatch.setBackgroundColor(getColor());
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		hue.setOnSeekBarChangeListener(redraw);
		saturation.setOnSeekBarChangeListener(redraw);
		value.setOnSeekBarChangeListener(redraw);
		// The progress set in addBar ran before the listener was attached, so the first paint
		// happens here.
		swatch.setBackgroundColor(getColor());
		setView(layout);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.colorSelected(getColor());
			}
		});
		// A null listener leaves the dialog's default dismiss as the only effect.
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}

	/**
	 * Max must be set before progress, or a hue such as 240 would be clamped to the default max of
	 * 100.
	 */
	private SeekBar addBar(LinearLayout layout, int max, int progress) {
		SeekBar bar = new SeekBar(getContext());
		bar.setMax(max);
		bar.setProgress(progress);
		layout.addView(bar);
		return bar;
	}

	private int getColor() {
		// Hue 120, saturation 100 and value 100 give 0xFF00FF00.
		return Color.HSVToColor(new float[] { hue.getProgress(), saturation.getProgress() / 100f, value.getProgress() / 100f });
	}
}
