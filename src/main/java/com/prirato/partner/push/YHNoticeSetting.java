package com.prirato.partner.push;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class YHNoticeSetting extends ReactContextBaseJavaModule {
	public YHNoticeSetting(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@Override
	public String getName() {
		return "YHNoticeSetting";
	}

	/**
	 * The current Activity is only used for its application context on the first call, and a null
	 * Activity at that point would throw.
	 */
	@ReactMethod
	public void openLeds(boolean red, boolean green, boolean blue) {
		LedNoticeHelper.getInstance(getCurrentActivity()).openLeds(red, green, blue);
	}

	@ReactMethod
	public void closeAllLeds() {
		// Stops the marquee before switching off, or its next step would light an LED again.
		LedNoticeHelper.getInstance(getCurrentActivity()).stopLedMarquee();
		LedNoticeHelper.getInstance(getCurrentActivity()).openLeds(false, false, false);
	}

	@ReactMethod
	public void openVibrator() {
		LedNoticeHelper.getInstance(getCurrentActivity()).openVibrator();
	}

	@ReactMethod
	public void closeVibrator() {
		LedNoticeHelper.getInstance(getCurrentActivity()).closeVibrator();
	}

}
