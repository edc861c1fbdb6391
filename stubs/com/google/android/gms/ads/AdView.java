// Stand-in for Google's Mobile Ads SDK, which no registry here serves:
// an empty banner view that only logs what a real banner would do.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only logs, whereas the real AdView requests and displays a banner.
	 */
	public void loadAd(AdRequest request) {
		Log.i("AdView", "stand-in: a banner ad would load here");
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
