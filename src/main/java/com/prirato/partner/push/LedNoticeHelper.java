/*
 * Drives the device's notification LEDs and vibrator from one process-wide instance. LED colour
 * goes through a hidden power-manager method looked up by reflection, and each per-colour setter
 * edits the shared rgb value and then resends the whole value. A marquee cycles red, green and
 * blue once a second on a main-looper Handler. Stopping it removes pending posts before switching
 * all three off.
 */
package com.prirato.partner.push;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;

import com.prirato.partner.YHLog;

import java.lang.reflect.Method;

public class LedNoticeHelper {
	/**
	 * Vibration length in milliseconds passed to Vibrator.vibrate.
	 */
	private static final int    VIBRATE_MAX_TIME = 2000;
	private static volatile LedNoticeHelper instance;
	private              Context            mContext;
	private              Vibrator           vibrator = null;

	Handler mHandler;
	Method  ledController = null;
	private Object  oIPowerManager;
	/**
	 * Packed colour last sent to the LED, with red, green and blue in bits 16–23, 8–15 and 0–7;
	 * each setter changes only its own bits before resending the whole value.
	 */
	private int     rgb;

	/**
	 * Resolves the "power" system binder, wraps it as an IPowerManager and looks up its
	 * ledSetColor(int) method. Any failure is swallowed and leaves ledController null, so later
	 * setLed calls throw inside their own try and only print the trace.
	 */
	void initLedController() {
		try {
			Class serviceManager = Class.forName("android.os.ServiceManager");
			Method method = serviceManager.getMethod("getService", String.class);
			Object oRemoteService = method.invoke(null, "power");

			Class iPowerManagerStub = Class.forName("android.os.IPowerManager$Stub");
			Method asInterface = iPowerManagerStub.getMethod("asInterface", IBinder.class);
			oIPowerManager = asInterface.invoke(null,
					oRemoteService);
			ledController = oIPowerManager.getClass().getMethod("ledSetColor",
					Integer.TYPE);
		} catch (Exception e) {
		}
	}

	private LedNoticeHelper(Context context) {
		mContext = context.getApplicationContext();
		vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		initLedController();
		// Main-looper Handler, so marquee steps run on the UI thread whichever thread starts them.
		mHandler = new Handler(mContext.getMainLooper());
	}

	/**
	 * Synchronized so concurrent first calls build only one helper; the context from the first
	 * call is the one kept.
	 */
	public synchronized static LedNoticeHelper getInstance(Context context) {
		if (null == instance) {
			instance = new LedNoticeHelper(context);
		}
		return instance;
	}

	/**
	 * 开始跑马灯
	 */
	public void startLedMarquee() {
		// Removing pending posts first keeps two chains of marqueeRunnable from running at once if
		// start is called twice.
		stopLedMarquee();
		mHandler.post(marqueeRunnable);
	}

	/**
	 * 停止跑马灯
	 */
	public void stopLedMarquee() {
		mHandler.removeCallbacks(marqueeRunnable);
		openLeds(false, false, false);
	}

	private Runnable marqueeRunnable = new Runnable() {
		// The counter survives restarts, so a restarted marquee resumes the colour cycle where it
		// stopped rather than at red.
		int step = 0;

		@Override
		public void run() {
			int position = step % 3;
			openLeds(position);
			// Reposts itself every 1000 ms; e.g. step 4 gives position 1, green, and the next run
			// gives 5 % 3 = 2, blue.
			mHandler.postDelayed(marqueeRunnable, 1000);
			step++;
		}
	};

	/**
	 * 让指定位置的灯亮
	 * @param position 0:红灯，1：绿灯， 2：蓝灯
	 */
	public void openLeds(int position) {
		// All three are cleared first so only the chosen light stays lit; a position outside 0..2
		// leaves all of them off.
		setBlueLed(false);
		setGreenLed(false);
		setRedLed(false);
		if (position == 0) {
			setRedLed(true);
		} else if (position == 1) {
			setGreenLed(true);
		} else if (position == 2) {
			setBlueLed(true);
		}
	}

	public void openLeds(boolean red, boolean green, boolean blue) {
		setBlueLed(blue);
		setGreenLed(green);
		setRedLed(red);
		YHLog.d("LedNoticeHelper open leds----->red:" + red + "---green:" + green + "---blue:" + blue);
	}

	public void openAllLeds() {
		openLeds(true, true, true);
	}

	public void openVibrator() {
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_MAX_TIME);
		}
	}

	public void closeVibrator() {
		YHLog.d("LedNoticeHelper closeVibrator");
		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	public void setLed(int color) {
		try {
			ledController.invoke(oIPowerManager, color);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setRedLed(boolean b) {
		if (b) {
			// The set mask also sets the top byte, while the clearing mask removes only this
			// colour's byte.
			rgb |= 0xffff0000;
		} else {
			rgb &= ~0xff0000;
		}

		setLed(rgb);
	}

	public void setGreenLed(boolean b) {
		if (b) {
			rgb |= 0xff00ff00;
		} else {
			rgb &= ~0xff00;
		}

		setLed(rgb);
	}

	public void setBlueLed(boolean b) {
		if (b) {
			rgb |= 0xff0000ff;// blue
		} else {
			rgb &= ~0xff;
		}

		setLed(rgb);
	}
}
