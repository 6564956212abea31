/*
 * Static logging helpers that write through android.util.Log under one tag and prefix each message
 * with the simple class name and line number of the calling code. Each level has a plain and a
 * Throwable form, and all of them are gated by DEBUG.
 */
package com.prirato.partner;

import android.util.Log;

public class YHLog {

  /**
   * When false, every method logs nothing and getCaller returns null.
   */
  private static final boolean DEBUG = true;
  private static final String TAG = "YH-TAG";

  public static void v(String msg) {
    if (DEBUG) Log.v(TAG, getCaller() + msg);
  }

  public static void v(String msg, Throwable tr) {
    if (DEBUG) Log.v(TAG, getCaller() + msg, tr);
  }

  public static void d(String text) {
    if (DEBUG) Log.d(TAG, getCaller() + text);
  }

  public static void d(String msg, Throwable tr) {
    if (DEBUG) Log.d(TAG, getCaller() + msg, tr);
  }

  public static void i(String text) {
    if (DEBUG) Log.i(TAG, getCaller() + text);
  }

  public static void i(String msg, Throwable tr) {
    if (DEBUG) Log.i(TAG, getCaller() + msg, tr);
  }

  public static void w(String text) {
    if (DEBUG) Log.w(TAG, getCaller() + text);
  }

  public static void w(String msg, Throwable tr) {
    if (DEBUG) Log.w(TAG, getCaller() + msg, tr);
  }

  public static void e(String error) {
    if (DEBUG) Log.e(TAG, getCaller() + error);
  }

  public static void e(String msg, Throwable tr) {
    if (DEBUG) Log.e(TAG, getCaller() + msg, tr);
  }

  private static String getCaller() {
    if (!DEBUG) return null;

    StackTraceElement[] stackTraceElements = Thread.currentThread()
        .getStackTrace();
    // 调用栈深度不足时返回 null
    if ( stackTraceElements.length < 5 ) {
      return null;
    }

    // Index 4 is taken as the frame of the code that called a YHLog method, so an extra helper
    // method between them would shift it.
    StackTraceElement element = stackTraceElements[4];

    // 获取类名
    String className = element.getClassName();
    int lastDot = className.lastIndexOf( "." );
    // e.g. com.prirato.partner.WebViewActivity becomes WebViewActivity, giving a prefix like
    // "[WebViewActivity - 97] ".
    if ( lastDot > 0 ){
      className = className.substring( lastDot + 1, className.length() );
    }

    // 获取 行数
    int linePos = element.getLineNumber();

    return "[" + className + " - " + linePos + "] ";
  }

}
