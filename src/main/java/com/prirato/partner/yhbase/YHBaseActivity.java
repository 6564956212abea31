package com.prirato.partner.yhbase;

import android.app.Activity;

/**
 * The base of the app's own native screens.
 */
public class YHBaseActivity extends Activity {
}
