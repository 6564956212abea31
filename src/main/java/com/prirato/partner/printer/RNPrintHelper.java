/*
 * Exposes a React Native module named PrintHelper that forwards print and formatting calls from JS
 * to a PrintHelper instance writing to the Bluetooth LE manager's output stream. initPrinter must
 * run first, because it creates and stores that helper. Every other command except the empty print
 * goes through checkPrinter, which reports an error and throws while no helper exists. Numeric
 * arguments arrive from JS as strings and are parsed with Integer.valueOf before being passed on.
 * An IOException or WriterException from the helper is printed and reported to JS as an
 * EvtPrintError event with no payload, and no result is returned to the caller.
 */
package com.prirato.partner.printer;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.zxing.WriterException;

import java.io.IOException;
import java.io.OutputStream;

public class RNPrintHelper extends ReactContextBaseJavaModule {
	/**
	 * Stays null until initPrinter runs, and each initPrinter call replaces it with a new
	 * instance.
	 */
	private PrintHelper printHelper;
	private ReactApplicationContext mContext;

	public RNPrintHelper(ReactApplicationContext reactContext) {
		super(reactContext);
		this.mContext = reactContext;
	}

	@Override
	public String getName() {
		// JS reaches these methods as NativeModules.PrintHelper.
		return "PrintHelper";
	}

	/**
	 * 初始化打印机
	 */
	@ReactMethod
	public void initPrinter() {
		// The helper is built around the stream that the shared manager returns at the moment of
		// this call.
		OutputStream os = BluetoothLeManager.getDefault(mContext).getOutputStream();
		printHelper = new PrintHelper(os);
		try {
			// If this throws, printHelper is still assigned, so later commands pass checkPrinter
			// and write to the same stream.
			printHelper.initPrinter();
		} catch (IOException e) {
			e.printStackTrace();
			sendJsEvent(mContext, "EvtPrintError", null);
		}
	}

	@ReactMethod
	public void print() {

	}
	/**
	 * 打印文本
	 *
	 * @param text 文本内容
	 */
	@ReactMethod
	public void printText(String text) {
		this.checkPrinter();
		try {
			printHelper.printText(text);
		} catch (IOException e) {
			e.printStackTrace();
			sendJsEvent(mContext, "EvtPrintError", null);
		}
	}

	/**
	 * 打印图片
	 *
	 * @param imageName 本地图片名字
	 */
	@ReactMethod
	public void printImage(String imageName) {
		this.checkPrinter();
		// The image name becomes a short code string. An unknown or empty name yields an empty
		// string, and that empty string is still passed to the helper as the path.
		String imagePath = getLogoId(imageName);
		try {
			printHelper.printImage(mContext, imagePath);
		} catch (IOException e) {
			e.printStackTrace();
			sendJsEvent(mContext, "EvtPrintError", null);
		}
	}

	/**
	 * 打印二维码
	 *
	 * @param qrCode 二维码内容
	 * @param width 二维码宽度
	 * @param height 二维码高度
	 */
	@ReactMethod
	public void printQR(String qrCode, String width, String height) {
		this.checkPrinter();
		try {
			// Width and height arrive as strings from JS; a non-numeric value throws
			// NumberFormatException, which these catch blocks do not handle.
			printHelper.printQR(qrCode, Integer.valueOf(width), Integer.valueOf(height));
		} catch (WriterException e) {
			e.printStackTrace();
			sendJsEvent(mContext, "EvtPrintError", null);
		} catch (IOException e) {
			e.printStackTrace();
			sendJsEvent(mContext, "EvtPrintError", null);
		}
	}

	/**
	 * 打印一维码
	 *
	 * @param oneDCode 一维码内容
	 * @param width 一维码宽度
	 * @param height 一维码高度
	 */
	@ReactMethod
	public void printOneDCode(String oneDCode, String width, String height) {
		this.checkPrinter();
		try {
			printHelper.printOneDCode(oneDCode, Integer.valueOf(width), Integer.valueOf(height));
		} catch (WriterException e) {
			e.printStackTrace();
			sendJsEvent(mContext, "EvtPrintError", null);
		} catch (IOException e) {
			e.printStackTrace();
			sendJsEvent(mContext, "EvtPrintError", null);
		}
	}

	/**
	 * 打印条形码（按一维码打印）
	 *
	 * @param barCode 条形码内容
	 * @param width 条形码宽度
	 * @param height 条形码高度
	 */
	@ReactMethod
	public void printBarCode(String barCode, String width, String height) {
		this.checkPrinter();
		try {
			// Bar codes reuse the one-dimensional code routine, so printBarCode and printOneDCode
			// send identical output for the same arguments.
			printHelper.printOneDCode(barCode, Integer.valueOf(width), Integer.valueOf(height));
		} catch (WriterException e) {
			e.printStackTrace();
			sendJsEvent(mContext, "EvtPrintError", null);
		} catch (IOException e) {
			e.printStackTrace();
			sendJsEvent(mContext, "EvtPrintError", null);
		}
	}

	/**
	 * 换行
	 */
	@ReactMethod
	public void nextLine() {
		this.checkPrinter();
		try {
			printHelper.nextLine();
		} catch (IOException e) {
			e.printStackTrace();
			sendJsEvent(mContext, "EvtPrintError", null);
		}
	}

	/**
	 * 设置打印机的对齐方式
	 *
	 * @param pos 位置
	 */
	@ReactMethod
	public void textAlign(String pos) {
		this.checkPrinter();
		try {
			// The meaning of each integer position value is decided inside the helper.
			printHelper.textAlign(Integer.valueOf(pos));
		} catch (IOException e) {
			e.printStackTrace();
			sendJsEvent(mContext, "EvtPrintError", null);
		}
	}

	/**
	 * 设置打印机的字体大小
	 *
	 * @param size 大小
	 */
	@ReactMethod
	public void fontSize(String size) {
		this.checkPrinter();
		try {
			printHelper.fontSize(Integer.valueOf(size));
		} catch (IOException e) {
			e.printStackTrace();
			sendJsEvent(mContext, "EvtPrintError", null);
		}
	}

	/**
	 * 设置打印的字体是否为加粗字体
	 *
	 * @param bold 是否加粗
	 */
	@ReactMethod
	public void fontBold(String bold) {
		this.checkPrinter();
		try {
			// Bold is an integer flag parsed from text, not a boolean. For example, "1" becomes 1.
			printHelper.fontBold(Integer.valueOf(bold));
		} catch (IOException e) {
			e.printStackTrace();
			sendJsEvent(mContext, "EvtPrintError", null);
		}
	}

	/**
	 * 把行间距设置为默认的间距
	 */
	@ReactMethod
	public void lineGapDefault() {
		this.checkPrinter();
		try {
			printHelper.lineGapDefault();
		} catch (IOException e) {
			e.printStackTrace();
			sendJsEvent(mContext, "EvtPrintError", null);
		}
	}

	/**
	 * 设置行间距
	 *
	 * @param gap 行间距
	 */
	@ReactMethod
	public void lineGap(String gap) {
		this.checkPrinter();
		try {
			printHelper.lineGap(Integer.valueOf(gap));
		} catch (IOException e) {
			e.printStackTrace();
			sendJsEvent(mContext, "EvtPrintError", null);
		}
	}

	/**
	 * 切纸
	 */
	@ReactMethod
	public void cut() {
		this.checkPrinter();
		try {
			printHelper.cut();
		} catch (IOException e) {
			e.printStackTrace();
			sendJsEvent(mContext, "EvtPrintError", null);
		}
	}

	private void checkPrinter() {
		if(printHelper == null) {
			sendJsEvent(mContext, "EvtPrintError", null);
			throw new RuntimeException("forget init printer ?");
		}
	}

	/**
	 * Matches the name exactly and case-sensitively against fixed file names. For example,
	 * "hyd.png" gives "2", while "HYD.png" falls through and returns "". Null or empty input
	 * returns "" early.
	 */
	private String getLogoId(String logoName) {
		String s = "";
		if(TextUtils.isEmpty(logoName)) {
			return s;
		}
		//crd、hyd、Bravo、csx、cjwz、yh_mini
		if("crd.png".equals(logoName)) {
			s = "1";
		} else if("hyd.png".equals(logoName)) {
			s = "2";
		} else if("Bravo.png".equals(logoName)) {
			s = "3";
		} else if("csx.png".equals(logoName)) {
			s = "4";
		} else if("cjwz.png".equals(logoName)) {
			s = "6";
		} else if("yh_mini.png".equals(logoName)) {
			s = "7";
		}
		return s;
	}

	/**
	 * Emits a global device event through RCTDeviceEventEmitter, where JS listeners subscribe by
	 * event name. Null data sends the event without a payload.
	 */
	private void sendJsEvent(ReactContext reactContext, String eventName, @Nullable WritableMap eventData) {
		reactContext
				.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
				.emit(eventName, eventData);
	}
}
