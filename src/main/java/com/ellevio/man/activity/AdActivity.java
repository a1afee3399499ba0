/*
 * Shows a prepared ad view full screen as a popup. The view arrives through the static
 * AdManPage.successAdManView, and the layout data arrives as two parcelables in the launching
 * intent. onCreate builds a root layout holding a full-size background layer and a centred popup
 * container. It then puts the shared view into the container and registers itself in
 * AdManPage.adActivity. The lifecycle methods pause, resume and finally destroy that shared view
 * and clear both static fields.
 */
package com.ellevio.man.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import com.ellevio.common.MZUtils;
import com.ellevio.common.MzLog;
import com.ellevio.man.AdConfig;
import com.ellevio.man.data.AdActivityData;
import com.ellevio.man.data.AdData;
import com.ellevio.man.view.AdManPage;

public class AdActivity extends Activity {

	private RelativeLayout rootLayout;
	private RelativeLayout backgroundLayout;
	private RelativeLayout popupLayout;

	private AdData adData;
	private AdActivityData adActivityData;

	RelativeLayout.LayoutParams popupParams = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MzLog.d("AdActivity : onCreate");
		MzLog.devLog("AdActivity : onCreate");

		// data 받기
		
		Bundle b = getIntent().getBundleExtra("bundle");

		adData = b.getParcelable("addata");
		adActivityData = b.getParcelable("adActivityData");

		MzLog.d(adActivityData.toString());
		
		makeDefaultLayout();

		setContentView(rootLayout);

		setAdManView();

		// Set only after the ad view is attached; onDestroy resets it to null.
		AdManPage.adActivity = AdActivity.this;
	}

	private void makeDefaultLayout() {

		rootLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootParams);
		
		backgroundLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		backgroundLayout.setLayoutParams(backgroundParams);
		// A missing or unparseable colour is ignored and the layer stays transparent.
		try {
			backgroundLayout.setBackgroundColor(Color.parseColor(adData.getPopupBackgroundColor()));
		} catch (Exception e) {
			
		}
		rootLayout.addView(backgroundLayout);

		popupParams = null;
		
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
		int height = size.y;

		// In popup mode a width or height of 0 or less falls back to the screen size, so the
		// default AdActivityData fills the screen.
		if (AdConfig.USED.equals(adData.isPopup())) {

			if (adActivityData.getW() > 0) {
				width = adActivityData.getW();
			}

			if (adActivityData.getH() > 0) {
				height = adActivityData.getH();
			}

			popupParams = new RelativeLayout.LayoutParams(width, height);
		} else {

			// An empty colour means unset and falls back to the AdData default; parse failures
			// leave the colours unchanged.
			if (!"".equals(adActivityData.getBackgroundColor())) {
				try {
					backgroundLayout.setBackgroundColor(Color.parseColor(adActivityData.getBackgroundColor()));
					rootLayout.setBackgroundColor(Color.parseColor(adActivityData.getBackgroundColor()));
				} catch (Exception e) {

				}
			} else {
				try {
					backgroundLayout.setBackgroundColor(Color.parseColor(adData.getDefaultBackgroundColor()));
					rootLayout.setBackgroundColor(Color.parseColor(adData.getDefaultBackgroundColor()));
				} catch (Exception e) {
					
				}
			}
			
			// Both layers send clicks outside the popup to the click URL; the popup itself is a
			// child view and receives its own touches.
			rootLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!"".equals(adActivityData.getClickUrl())) {
						MZUtils.goClickUrl(AdActivity.this.getApplicationContext(), adActivityData.getClickUrl());
						
					} else {
						MzLog.d("adActivityData.getClickUrl() is empty");
					}
				}
			});
			
			backgroundLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!"".equals(adActivityData.getClickUrl())) {
						MZUtils.goClickUrl(AdActivity.this.getApplicationContext(), adActivityData.getClickUrl());
						
					} else {
						MzLog.d("adActivityData.getClickUrl() is empty");
					}
				}
			});
			
			popupParams = null;
			
			// Landscape example: a 1920x1080 screen gives width 1080 / 1.5 = 720, so the popup is
			// 720x1080. Portrait example: 1080x1920 has ratio 1.78 and keeps its width, while
			// 1200x1600 has ratio 1.33 and gets width 1066.
			if (width > height) {
				width = (int) (height / 1.5);
				
				popupParams = new RelativeLayout.LayoutParams(width, height);
			} else {
				// keep the popup at an aspect ratio of at least 1.5 (height / width)
				if ((((double) height / width) < 1.5D)) {
					width = (int) (height / 1.5);
				}
				popupParams = new RelativeLayout.LayoutParams(width, height);
			}
		}

		// popupParams is set on every branch above, so the centring rule always has params to
		// apply to.
		popupLayout = new RelativeLayout(this);
		popupParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		popupLayout.setLayoutParams(popupParams);
		rootLayout.addView(popupLayout);
	}

	private void setAdManView() {

		// If no view was handed over, the popup container stays empty.
		if (AdManPage.successAdManView != null) {

			popupLayout.addView(AdManPage.successAdManView);

		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		MzLog.d("AdActivity : onResume");
		// Turning off the transition animation here and in onPause and onDestroy makes the popup
		// appear and vanish at once.
		overridePendingTransition(0, 0);
		super.onResume();
		// Undoes onPause, so the ad's scripts and timers run again after the user comes back.
		if (AdManPage.successAdManView != null) {
			AdManPage.successAdManView.onResume();
		}
	}

	@Override
	protected void onPause() {
		if (AdManPage.successAdManView != null) {
			AdManPage.successAdManView.onPause();
		}
		overridePendingTransition(0, 0);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		
		// Cleared first, so AdManPage no longer sees this activity while the view is being torn
		// down.
		AdManPage.adActivity = null;
		
		if (AdManPage.successAdManView != null) {
			AdManPage.successAdManView.destroy();
		}

		// Cleared so a later launch does not add a view that has already been destroyed.
		AdManPage.successAdManView = null;

		overridePendingTransition(0, 0);

		super.onDestroy();
	}
}
