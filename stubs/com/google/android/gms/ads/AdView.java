// Stand-in for the ad service's banner view, which is not rebuilt here: it shows a plain grey
// strip where the banner would be, and loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}

	/**
	 * Loads nothing, unlike the real AdView, which fetches a banner.
	 */
	public void loadAd(AdRequest request) {
	}
}
