/*
 * React Native module "YHNoticeSetting" that lets JS switch the notification LEDs and the vibrator
 * through the shared LedNoticeHelper. Each call fetches the helper with the React application
 * context, which creates it on the first call.
 */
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
	 * The helper keeps the application context, which is there with or without an Activity.
	 */
	@ReactMethod
	public void openLeds(boolean red, boolean green, boolean blue) {
		LedNoticeHelper.getInstance(getReactApplicationContext()).openLeds(red, green, blue);
	}

	@ReactMethod
	public void closeAllLeds() {
		// Stopping the marquee first removes its queued step, which would otherwise relight a
		// colour after the LEDs are switched off.
		LedNoticeHelper.getInstance(getReactApplicationContext()).stopLedMarquee();
		LedNoticeHelper.getInstance(getReactApplicationContext()).openLeds(false, false, false);
	}

	@ReactMethod
	public void openVibrator() {
		LedNoticeHelper.getInstance(getReactApplicationContext()).openVibrator();
	}

	@ReactMethod
	public void closeVibrator() {
		LedNoticeHelper.getInstance(getReactApplicationContext()).closeVibrator();
	}

}
