/*
 * Tests the in-app web page that JavaScript opens through the OpenWebView module. open() starts
 * the page from the intent that the JS call leaves on the current screen, and keeps the activity
 * and its inner WebView in fields. The other helpers use those fields: yhNative() reaches the
 * page's YHNative bridge, ui() idles the main looper, and pull() sends a drag to the refresh
 * layout. Each test then drives the WebView's Robolectric shadow clients and checks the title,
 * progress, link handling, geolocation, back and close, pull-to-refresh, bridge buttons and
 * popups, and React Native messages and pages.
 */
package com.prirato.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.prirato.partner.yhbase.BaseReactActivity;
import com.prirato.partner.yhbase.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class WebPageTest extends AppTest {
    private static final String URL = "https://shop.example/orders?id=7";
    /**
     * Set by each call to open() and read by yhNative(), pull() and the tests, so every test must
     * call open() first. A second call replaces both the activity and the WebView.
     */
    private WebViewActivity page;
    private WebView webView;

    /** Opens the page as JavaScript does. */
    private ShadowWebView open() {
        // Calls the native module the way the JS side does. The checks that follow read the slide
        // animations and the activity intent that the call left on the current screen.
        js("OpenWebView", "openWebViewPage", URL, new JsPromise().promise);
        assertEquals(R.anim.yh_right_in, shadowOf(screen.get()).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.yh_left_out, shadowOf(screen.get()).getPendingTransitionExitAnimationResourceId());
        Intent started = shadowOf(screen.get()).getNextStartedActivity();
        // setup() takes the activity through create, start and resume, so its WebView has been
        // configured and given its first load before the test reads it.
        page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        // The layout wraps the real WebView. The shadow of that inner view holds the clients,
        // loaded URLs and JS interfaces that the tests inspect.
        webView = ((PullToRefreshWebView) page.findViewById(R.id.web_view)).getRefreshableView();
        return shadowOf(webView);
    }

    /** The page's JavaScript calling window.YHNative.<method>(). */
    private WebViewActivity yhNative() {
        // The object registered as the JS interface is the activity itself, so bridge methods are
        // called directly on the page, the same way page script would reach them.
        return (WebViewActivity) shadowOf(webView).getJavascriptInterface("YHNative");
    }

    private void ui() {
        // Tests call this after each bridge call and before checking views or the refresh mode, so
        // that work posted to the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pull(float fromY, float toY) {
        PullToRefreshWebView layout = page.findViewById(R.id.web_view);
        long now = SystemClock.uptimeMillis();
        // Sends one press and one release at the same x, 300 ms apart. When fromY < toY the finger
        // drags down; when fromY > toY it drags up. For example, pull(600, 100) moves the finger
        // 500 px up.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /**
     * Progress sets the bar to that fraction of the display width: 50 gives width / 2, and 100
     * sets it to 0 so the bar vanishes. A tel: link is consumed (the call returns true) and goes
     * to the dialer, while a same-site link loads in the WebView.
     */
    @Test
    public void pageLoadsWithTitleProgressAndDialer() {
        ShadowWebView web = open();
        assertEquals(URL, web.getLastLoadedUrl());

        web.getWebChromeClient().onReceivedTitle(webView, "我的订单");
        assertEquals("我的订单", ((TextView) page.findViewById(R.id.web_view_title)).getText().toString());
        int width = page.getWindowManager().getDefaultDisplay().getWidth();
        web.getWebChromeClient().onProgressChanged(webView, 50);
        assertEquals(width / 2, page.findViewById(R.id.web_view_progress).getLayoutParams().width);
        web.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(0, page.findViewById(R.id.web_view_progress).getLayoutParams().width);

        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        web.getWebViewClient().shouldOverrideUrlLoading(webView, "https://shop.example/next");
        assertEquals("https://shop.example/next", web.getLastLoadedUrl());
    }

    /**
     * A link to another host does not load in place: the last loaded URL stays the page's own, and
     * the link goes out in an ACTION_VIEW intent. Geolocation is granted only to the page's own
     * origin, and neither answer is retained.
     */
    @Test
    public void otherSitesGetNeitherThePageNorTheLocation() {
        ShadowWebView web = open();
        web.getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/x");
        assertEquals(URL, web.getLastLoadedUrl());
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/x", browser.getDataString());

        StringBuilder answers = new StringBuilder();
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.append(origin + " " + allow + " " + retain + ";");
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://shop.example/", callback);
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://other.example/", callback);
        assertEquals("https://shop.example/ true false;https://other.example/ false false;", answers.toString());
    }

    /**
     * While history exists, both the header back button and system back call goBack, which gives
     * two invocations and no finish. With no history, the back button finishes the page. The close
     * button finishes regardless, so a new open() is needed because the first page is already
     * finishing.
     */
    @Test
    public void backGoesBackInHistoryElseCloses() {
        ShadowWebView web = open();
        web.setCanGoBack(true);
        page.findViewById(R.id.web_view_back).performClick();
        page.onBackPressed();
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(page.isFinishing());

        web.setCanGoBack(false);
        page.findViewById(R.id.web_view_back).performClick();
        assertTrue(page.isFinishing());

        open();
        page.findViewById(R.id.web_view_close).performClick();
        assertTrue(page.isFinishing());
    }

    /**
     * The page sets the refresh mode through the bridge. In pull-up mode a downward drag does
     * nothing, and an upward drag loads window.pullrefresh.onPullUp(). finishPullLoading ends the
     * running refresh before each mode switch, so the next drag can start a new one.
     */
    @Test
    public void pullRefreshFollowsTheModeThePageSets() {
        ShadowWebView web = open();
        String down = "javascript:window.pullrefresh.onPullDown()";
        String up = "javascript:window.pullrefresh.onPullUp()";
        PullToRefreshWebView layout = page.findViewById(R.id.web_view);

        yhNative().turnOnPullUpRefresh();
        ui();
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, layout.getMode());
        pull(100, 600);
        assertEquals(URL, web.getLastLoadedUrl());
        pull(600, 100);
        assertEquals(up, web.getLastLoadedUrl());

        yhNative().finishPullLoading();
        yhNative().turnOnPullDownRefresh();
        ui();
        assertFalse(layout.isRefreshing());
        pull(100, 600);
        assertEquals(down, web.getLastLoadedUrl());

        yhNative().finishPullLoading();
        yhNative().turnOnBothRefresh();
        ui();
        pull(600, 100);
        assertEquals(up, web.getLastLoadedUrl());

        yhNative().finishPullLoading();
        yhNative().turnOffPullRefresh();
        ui();
        // Reloads the page URL so the last loaded URL is no longer a JS call. With refresh turned
        // off, neither drag changes it.
        webView.loadUrl(URL);
        pull(100, 600);
        pull(600, 100);
        assertEquals(URL, web.getLastLoadedUrl());
    }

    /**
     * The setting button runs window.<name>() when clicked, and loses its listener when the name
     * is null. The loading popup shows with an animated shadow and hides on close. sendRNMessage
     * parses the JSON and emits an event named by its first argument, with values as strings: 7
     * becomes "7" and true becomes "true".
     */
    @Test
    public void bridgeSettingButtonLoadingAndRnMessages() {
        ShadowWebView web = open();
        yhNative().setSettingBtn("设置", "onSetting");
        ui();
        TextView setting = page.findViewById(R.id.setting_txt);
        assertEquals("设置", setting.getText().toString());
        setting.performClick();
        assertEquals("javascript:window.onSetting()", web.getLastLoadedUrl());
        yhNative().setSettingBtn("完成", null);
        ui();
        assertFalse(setting.hasOnClickListeners());

        yhNative().openCommonLoading();
        ui();
        PopupWindow loading = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(loading.isShowing());
        assertTrue(loading.getContentView().findViewById(R.id.yh_common_loading_shadow).getAnimation() != null);
        yhNative().closeCommonLoading();
        ui();
        assertFalse(loading.isShowing());

        yhNative().sendRNMessage("orderPaid", "{\"id\":7,\"paid\":true}");
        JavaOnlyMap message = (JavaOnlyMap) events("orderPaid").get(0);
        assertEquals("7", message.get("id"));
        assertEquals("true", message.get("paid"));
    }

    /**
     * openRNPage starts the React activity with the scene key and the raw params as extras. An
     * EventBus openRNPage message does the same, taking the scene key from the params' scene field
     * and passing the whole params string on. The activity it starts becomes the React context's
     * current activity.
     */
    @Test
    public void rnPagesOpenFromThePageAndFromEventBus() {
        open();
        yhNative().openRNPage("orderDetail", "{\"id\":7}");
        Intent fromPage = shadowOf(page).getNextStartedActivity();
        assertEquals(BaseReactActivity.class.getName(), fromPage.getComponent().getClassName());
        assertEquals("orderDetail", fromPage.getStringExtra("scenekey"));
        assertEquals("{\"id\":7}", fromPage.getStringExtra("params"));

        MessageEvent event = new MessageEvent();
        event.messageType = "openRNPage";
        event.params = "{\"scene\":\"shop\",\"tab\":2}";
        EventBus.getDefault().post(event);
        Intent fromBus = shadowOf(page).getNextStartedActivity();
        assertEquals("shop", fromBus.getStringExtra("scenekey"));
        assertEquals(event.params, fromBus.getStringExtra("params"));
        Activity scene = Robolectric.buildActivity(BaseReactActivity.class, fromBus).setup().get();
        assertEquals(scene, react.getCurrentActivity());
    }
}
