/*
 * Exposes an Android EditText to React Native as a native view: each instance is inflated from a
 * layout resource, and the JavaScript "value" prop is written into its text.
 */
package com.prirato.partner.yhinput;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.prirato.partner.R;

public class YHInputViewManager extends SimpleViewManager<EditText>{
  /**
   * JavaScript must use this exact string, spelling as it stands, to refer to the component.
   */
  public static final String REACT_CLASS = "RCTYHIput";

  private ThemedReactContext mContext = null;

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  public EditText createViewInstance(ThemedReactContext reactContext) {
    // Inflating with a null parent attaches nothing, so React Native can add and lay out the view
    // itself.
    EditText input = (EditText)LayoutInflater.from(reactContext).inflate(R.layout.yh_input,null);
    return input;
  }

  @ReactProp(name = "value")
  public void setValue(EditText view ,@Nullable String value) {
    view.setText(value);
  }
}
