// Stand-in for Google Mobile Ads, which is not served here; an ad service is not rebuilt:
// a plain view for the banner's place in layout/main that loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This body is empty; the real AdView fetches and shows an ad.
	 */
	public void loadAd(AdRequest adRequest) {
	}

	public void destroy() {
	}
}
