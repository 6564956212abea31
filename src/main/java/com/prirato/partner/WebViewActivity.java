/*
 * Shows one web page inside a pull-to-refresh wrapper, with a native title bar, back and close
 * buttons, a progress bar, an optional setting button and a loading popup. onCreate looks up the
 * views, sets the listeners and WebView clients, then loads the URL passed in the intent and keeps
 * its host, which later decides where links and location prompts go. Page script calls back
 * through the YHNative bridge, and most bridge methods only post a message code to jsHandler,
 * which changes the views on the main thread. The activity calls into the page by loading
 * javascript: URLs, and sends events to React Native or opens BaseReactActivity for a scene.
 */
package com.prirato.partner;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.prirato.partner.yhbase.BaseReactActivity;
import com.prirato.partner.yhbase.MessageEvent;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity  extends ReactActivity{
  private WebView mWebView;
  private LinearLayout mWebViewProgress;
  private TextView mWebViewTitle;
  private LinearLayout mWebViewBack;
  private ImageView mWebViewClose;
  private TextView mWebViewSetting;
  private PullToRefreshWebView pullRefreshWebView;
  /**
   * Stops openNativeLoading from stacking popups; it is set when the popup opens and cleared by
   * closeNativeLoading.
   */
  private boolean isNativeLoadingOpen = false;
  /**
   * Stays false until the first onStop, so onResume only notifies the page when the user comes
   * back to it, not on the first start.
   */
  private boolean alreadyLoaded = false;
  // The site of the page that the app opened; only its pages load here, with the YHNative bridge.
  private String mHost;
  //Loading
  private PopupWindow popupWindow;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_view);
    // initComponent must run first because each later step uses the views it finds; configWebView
    // adds the bridge and clients before updateWebViewSource starts loading, so the first page
    // already has them.
    initComponent();
    initWebViewRefresh();
    setupCloseBtn();
    setupBackBtn();
    configWebView();
    updateWebViewSource();
    initTransition();
    setTitle("RNWebview");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pending messages are cleared after the WebView is destroyed, so no queued bridge action
    // reaches the views once the activity is gone.
    mWebView.destroy();
    clearHandler();
    alreadyLoaded = false;
    if(popupWindow != null){
      popupWindow.dismiss();
    }
  }
  
  @Override
  protected void onResume(){
    super.onResume();
    if(alreadyLoaded && mWebView != null){
      // Calls the page's global onWindowResume each time the activity returns to the foreground
      // after having been stopped.
      mWebView.loadUrl("javascript:window.onWindowResume()");
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // EventBus registration spans onStart to onStop, so MessageEvents arrive only while the
    // activity is visible.
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    alreadyLoaded = true;
    EventBus.getDefault().unregister(this);
  }
  
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(MessageEvent event) {
    // Only openRNPage is handled: params must be a JSON object with a scene string, e.g.
    // {"scene":"home","id":3} opens scene home with that whole string as params; bad JSON or a
    // missing scene is swallowed and nothing opens.
    switch (event.messageType) {
      case "openRNPage":
        try {
          JSONObject json = new JSONObject(event.params);
          String scene = json.getString("scene");
          openRNPage(scene, event.params);
        } catch (Exception e) {
          // pass
        }
    }
  }

  /**
   * Removes the queued pull-refresh and loading messages and drops the handler reference.
   */
  private void clearHandler() {
    int keys[] = new int[] {
      HANDLER_TURNEDOFF_LOADING,
      HANDLER_TURNEDON_LOADING,
      HANDLER_FINISH_PULLREFRESH,
      HANDLER_TURNEDOFF_PULLREFRESH,
      HANDLER_TURNEDON_BOTH_REFRESH,
      HANDLER_TURNEDON_PULLDOWN,
      HANDLER_TURNEDON_PULLUP
    };
    if (jsHandler != null) {
      for (int key : keys) {
        jsHandler.removeMessages(key);
      }
    }
    jsHandler = null;
  }

  private void initComponent() {
    pullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.web_view);
    // The inner WebView is the one that loads pages and carries the bridge; the wrapper only adds
    // the pull gestures.
    mWebView = pullRefreshWebView.getRefreshableView();

    mWebViewTitle = (TextView) findViewById(R.id.web_view_title);
    mWebViewClose = (ImageView) findViewById(R.id.web_view_close);
    mWebViewBack = (LinearLayout) findViewById(R.id.web_view_back);
    mWebViewProgress = (LinearLayout) findViewById(R.id.web_view_progress);
    mWebViewSetting = (TextView) findViewById(R.id.setting_txt);
  }

  private void initTransition() {
    overridePendingTransition(R.anim.yh_right_in, R.anim.yh_left_out);
  }

  private void initWebViewRefresh() {
    // Gestures are passed to the page as window.pullrefresh.onPullDown or onPullUp; the page ends
    // the spinner by calling finishPullLoading on the bridge.
    pullRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        System.out.println("------------ pull down refresh");
        mWebView.loadUrl("javascript:window.pullrefresh.onPullDown()");
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        System.out.println("------------ pull up refresh");
        mWebView.loadUrl("javascript:window.pullrefresh.onPullUp()");
      }
    });
  }

  private void setupCloseBtn() {
    mWebViewClose.setOnClickListener(new View.OnClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // Closes the activity whatever web history is left, unlike the back button.
        finish();
      }
    });
  }

  private void setupBackBtn() {
    mWebViewBack.setOnClickListener(new View.OnClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // Steps back through web history first and closes the activity only when there is none,
        // the same rule onBackPressed uses.
        if (mWebView != null && mWebView.canGoBack()) {
          goBackWebView();
        } else {
          finish();
        }
      }
    });
  }

  private void goBackWebView() {
    mWebView.goBack();
    // The title bar is reset from the copied back/forward list, since onReceivedTitle may not fire
    // for a page shown again from history.
    WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
    WebHistoryItem webHistoryItem = webBackForwardList.getCurrentItem();
    if (webHistoryItem != null) {
      mWebViewTitle.setText(webHistoryItem.getTitle());
    }
  }
  
  private void updateWebViewSource() {
    Intent intent = getIntent();
    // The start URL comes from this intent extra; its host becomes mHost, the one site isOwnSite
    // accepts for the rest of the activity's life.
    String url = intent.getStringExtra("WEB_VIEW_ACTIVITY_RECIEVE_URL");
    System.out.println("=======================");
    System.out.println(url);
    mHost = Uri.parse(url).getHost();
    mWebView.loadUrl(url);
  }

  private boolean isOwnSite(String url) {
    return TextUtils.equals(Uri.parse(url).getHost(), mHost);
  }

  /**
   * Runs on the main thread from jsHandler; it sets the label, and a non-empty callback name makes
   * each click call window.<name>() in the page, while a null or empty name removes the click
   * listener.
   */
  private void updateSettingBtnContent(Bundle bundle) {
    String text = bundle.getString("WEBVIEW_SETTING_TEXT");
    String callbackName = bundle.getString("WEBVIEW_SETTING_CALLBACK_NAME");

    if (mWebViewSetting != null) {
      mWebViewSetting.setText(text);
    }
    if (callbackName == null || callbackName.isEmpty()) {
      if (mWebViewSetting != null) {
        mWebViewSetting.setOnClickListener(null);
      }
    } else {
      mWebViewSetting.setOnClickListener(new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
          SensorsDataAutoTrackHelper.trackViewOnClick(v);
          mWebView.loadUrl("javascript:window." + callbackName + "()");
        }
      });
    }
  }

  /**
   * Message codes the bridge methods post to jsHandler; clearHandler removes codes 1 to 7 when the
   * activity is destroyed.
   */
  private static final int HANDLER_TURNEDON_PULLUP = 1;
  private static final int HANDLER_TURNEDON_PULLDOWN = 2;
  private static final int HANDLER_TURNEDON_BOTH_REFRESH = 3;
  private static final int HANDLER_TURNEDOFF_PULLREFRESH = 4;
  private static final int HANDLER_FINISH_PULLREFRESH = 5;
  private static final int HANDLER_TURNEDON_LOADING = 6;
  private static final int HANDLER_TURNEDOFF_LOADING = 7;
  private static final int HANDLER_SETTTING_BTN = 10;

  /**
   * JavascriptInterface methods run on a WebView background thread, not the UI thread, so each one
   * only posts a code and the view change happens in jsHandler.
   */
  @JavascriptInterface
  public void turnOnPullDownRefresh() {
    jsHandler.sendEmptyMessage(HANDLER_TURNEDON_PULLDOWN);
  }

  @JavascriptInterface
  public void turnOnPullUpRefresh() {
    jsHandler.sendEmptyMessage(HANDLER_TURNEDON_PULLUP);
  }

  @JavascriptInterface
  public void turnOnBothRefresh() {
    jsHandler.sendEmptyMessage(HANDLER_TURNEDON_BOTH_REFRESH);
  }

  @JavascriptInterface
  public void turnOffPullRefresh() {
    jsHandler.sendEmptyMessage(HANDLER_TURNEDOFF_PULLREFRESH);
  }

  @JavascriptInterface
  public void finishPullLoading() {
    jsHandler.sendEmptyMessage(HANDLER_FINISH_PULLREFRESH);
  }

  @JavascriptInterface
  public void setSettingBtn(@Nullable String text, @Nullable String callback) {
    // Text and callback name travel in the message's Bundle and are read back by
    // updateSettingBtnContent; either may be null.
    Message msg = new Message();
    msg.what = HANDLER_SETTTING_BTN;
    Bundle bundle = new Bundle();
    bundle.putString("WEBVIEW_SETTING_TEXT", text);
    bundle.putString("WEBVIEW_SETTING_CALLBACK_NAME", callback);
    msg.setData(bundle);
    jsHandler.sendMessage(msg);
  }
  
  @JavascriptInterface
  public void sendRNMessage(String eventName, String params) {
    // Copies the top-level JSON keys as strings, e.g. {"id":3,"ok":true,"a":{"b":1}} gives id "3",
    // ok "true" and a "{"b":1}"; if params is not valid JSON the map stays empty but the event is
    // still sent.
    WritableMap rnData = Arguments.createMap();
    try {
      JSONObject data = new JSONObject(params);
      Iterator<String> keys= data.keys();

      while(keys.hasNext()) {
        String key = keys.next();
        rnData.putString(key, String.valueOf(data.get(key)));
      }
    } catch (Exception e) {}
    // Sends through the static React context held by PartnerReactPackage; JS listeners registered
    // for eventName receive the map.
    PartnerReactPackage.mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, rnData);

    System.out.println("========= send js message");
  }

  @JavascriptInterface
  public void openCommonLoading() {
    jsHandler.sendEmptyMessage(HANDLER_TURNEDON_LOADING);
  }

  @JavascriptInterface
  public void closeCommonLoading() {
    jsHandler.sendEmptyMessage(HANDLER_TURNEDOFF_LOADING);
  }

  @JavascriptInterface
  public void openRNPage(String scene, String params) {
    System.out.println("====openRNPage " + scene);
    System.out.println("====openRNPage " + params);
    if (params != null) {
      try {
        JSONObject data = new JSONObject(params);
      } catch (JSONException e) {
        System.out.println(e);
      }
    }
    // BaseReactActivity gets the scene under scenekey and, when present, the raw params string
    // under params.
    Intent intent = new Intent(this, BaseReactActivity.class);
    if (params != null) {
      intent.putExtra("params", params);
    }
    intent.putExtra("scenekey", scene);
    startActivity(intent);
  }

  private void openNativeLoading() {
    // Returns while a popup is already showing, so repeated open calls show one popup.
    if (isNativeLoadingOpen) return;
    isNativeLoadingOpen = true;

    LayoutInflater layoutInflater = getLayoutInflater();
    final View popupViewLoading = layoutInflater.inflate(R.layout.yh_common_loading,null);
    // Content-width and full-height; not focusable, so the back key still reaches the activity
    // while it shows.
    popupWindow = new PopupWindow(popupViewLoading,
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, false);

    RelativeLayout loadingBg = (RelativeLayout) popupViewLoading.findViewById(R.id.yh_common_loading_bg);
    Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.yh_common_loading_bg);
    loadingBg.startAnimation(mAnimation);

    ImageView shadow = (ImageView) popupViewLoading.findViewById(R.id.yh_common_loading_shadow);
    mAnimation = AnimationUtils.loadAnimation(this, R.anim.yh_common_loading_shadow);
    shadow.startAnimation(mAnimation);

    // Centered over the activity's root view.
    popupWindow.showAtLocation((View) findViewById(R.id.activity_web_view), Gravity.CENTER, 0, 0);
  }


  private void closeNativeLoading() {
    // The flag is reset even when no popup exists; only the most recently created popup is
    // dismissed.
    isNativeLoadingOpen = false;
    if(popupWindow != null){
      popupWindow.dismiss();
    }
  }

  // 电话
  private static final String YH_TEL = "tel:";

  private void configWebView() {
    // Exposes this activity to page script as window.YHNative; every @JavascriptInterface method
    // here can be called from page script.
    mWebView.addJavascriptInterface(this, "YHNative");

    mWebView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The page's title replaces the title bar text as each page loads.
        mWebViewTitle.setText(title);
      }

      @Override
      public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Only the app's own site gets the location, and only while this page asks.
        callback.invoke(origin, isOwnSite(origin), false);
      }

      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        System.out.println(newProgress);

        // The bar width follows load progress: on a 1080-pixel-wide screen, progress 40 gives 1080
        // × 40 / 100 = 432 pixels, and at 100 the width drops to 0 so the bar disappears.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;

        ViewGroup.LayoutParams params = mWebViewProgress.getLayoutParams();
        params.width = (screenWidth * newProgress) / 100;

        mWebViewProgress.setLayoutParams(params);

        if (newProgress == 100) {
          params.width = 0;
          mWebViewProgress.setLayoutParams(params);
        }
      }
    });

    mWebView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true for every URL keeps the WebView from loading anything itself: tel: links
        // open the dialer, other hosts open in another app, and own-site links are loaded by hand.
        if (url.startsWith(YH_TEL)) {
          Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
          startActivity(intent);
        } else if (!isOwnSite(url)) {
          // Other sites open in the browser, away from the YHNative bridge.
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
          view.loadUrl(url);
        }
        return true;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        System.out.println(url + " finish loading");
      }

      @Override
      public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        System.err.println(errorResponse);
      }
    });

    // JavaScript must stay enabled for the bridge and the javascript: calls to work; location also
    // needs the permission prompt handler above.
    WebSettings webSettings = mWebView.getSettings();
    // 禁止保存表单数据
    webSettings.setSaveFormData(false);
    // 启用网页定位功能
    webSettings.setGeolocationEnabled(true);
    // 允许 js 运行
    webSettings.setJavaScriptEnabled(true);
    // 允许 js 自动打开窗口
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    // 关闭 zoom 功能
    webSettings.setSupportZoom(false);
    // 允许 DOM storage
    webSettings.setDomStorageEnabled(true);
    // 设置应用缓存路径
    webSettings.setAppCachePath(getCacheDir().getAbsolutePath());
    // 允许访问文件
    webSettings.setAllowFileAccess(true);
    // Uses the cache directory set a few lines earlier.
    webSettings.setAppCacheEnabled(true);
    // 设置定位数据库路径
    webSettings.setGeolocationDatabasePath(getCacheDir().getAbsolutePath());
  }

  private void clearWebViewCache() {
  }

  @Override
  public void onBackPressed() {
    // The hardware back key follows the same rule as the on-screen back button.
    if (mWebView != null && mWebView.canGoBack()) {
      goBackWebView();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Created with the no-argument constructor while the activity is built on the main thread, so
   * handleMessage runs there and may change views.
   */
  private Handler jsHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Ignores messages once the pull-to-refresh wrapper is gone.
      if (pullRefreshWebView == null) return;

      switch (msg.what) {
        case HANDLER_TURNEDON_PULLDOWN:
          // The mode sets which gestures the wrapper accepts: PULL_FROM_START pull-down,
          // PULL_FROM_END pull-up, BOTH either, DISABLED none; the refresh listener then forwards
          // the gesture to the page.
          pullRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
          break;

        case HANDLER_TURNEDON_PULLUP:
          pullRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
          break;

        case HANDLER_TURNEDON_BOTH_REFRESH:
          pullRefreshWebView.setMode(PullToRefreshBase.Mode.BOTH);
          break;

        case HANDLER_TURNEDOFF_PULLREFRESH:
          pullRefreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
          break;

        case HANDLER_FINISH_PULLREFRESH:
          // Hides the spinner started by the last pull gesture.
          pullRefreshWebView.onRefreshComplete();
          break;

        case HANDLER_SETTTING_BTN:
          updateSettingBtnContent(msg.getData());
          break;

        case HANDLER_TURNEDON_LOADING:
          openNativeLoading();
          break;

        case HANDLER_TURNEDOFF_LOADING:
          closeNativeLoading();
          break;
      }
    }
  };

  private void setUpDummyView() {}
}
