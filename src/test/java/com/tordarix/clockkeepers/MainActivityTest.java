/*
 * Robolectric tests of how MainActivity passes deep links to its web page and sends the Back key
 * through it. Each test calls start, which resets the shared fields, then watches the WebView's
 * shadow: take reads the pending link through the SvsDeepLink interface, and the last evaluated
 * script and its callback show what the activity asked the page.
 */
package com.tordarix.clockkeepers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private static final String LINK = "clockkeepers://clock/7";
  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  private ActivityInfo info;
  private ShadowWebView web;

  // Resolved through the manifest first, as Android does.
  private void start(Intent intent) {
    controller = Robolectric.buildActivity(MainActivity.class, intent);
    activity = controller.get();
    // info is kept so a test can check the manifest's launchMode; if nothing resolves, the null
    // result throws here.
    info = activity.getPackageManager().resolveActivity(intent, 0).activityInfo;
    assertEquals(MainActivity.class.getName(), info.name);
    // setup runs create, start and resume, so the Bridge and its WebView exist before the shadow
    // is taken.
    web = shadowOf(controller.setup().get().getBridge().getWebView());
  }

  private static Intent view(String url) {
    return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
  }

  private String take() throws Exception {
    Object deepLink = web.getJavascriptInterface("SvsDeepLink");
    // Reflection calls takeLaunchUrl without naming the interface's class; an empty string means
    // no link is pending.
    return (String) deepLink.getClass().getMethod("takeLaunchUrl").invoke(deepLink);
  }

  @Test
  public void launch() throws Exception {
    start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    assertEquals("", take());
  }

  @Test
  public void linkAtLaunchIsTakenOnce() throws Exception {
    start(view(LINK));
    assertEquals(LINK, take());
    assertEquals("", take());
    // An explicit https intent still opens the activity, but it is not kept as a launch link.
    start(view("https://x/7").setClass(activity, MainActivity.class));
    assertEquals("", take());
  }

  @Test
  public void linkWhileRunningNotifiesPage() throws Exception {
    start(view(LINK));
    assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
    // Neither an https link nor an intent without data reaches the page: no script runs and the
    // first link stays pending.
    controller.newIntent(view("https://x/8")).newIntent(new Intent());
    idleMainLooper();
    assertNull(web.getLastEvaluatedJavascript());
    assertEquals(LINK, take());

    controller.newIntent(view(LINK + "8"));
    idleMainLooper();
    // A matching link while running replaces the pending one and only then fires svsdeeplink.
    assertEquals("window.dispatchEvent(new Event('svsdeeplink'))", web.getLastEvaluatedJavascript());
    assertEquals(LINK + "8", take());
  }

  private boolean pressBack(String answer) {
    start(view(LINK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertTrue(web.getLastEvaluatedJavascript().contains("window.__ckBack()"));
    // The page's answer arrives JSON-encoded, hence the quoted strings in the test below.
    web.getLastEvaluatedJavascriptCallback().onReceiveValue(answer);
    // Only "handled" keeps the task in front; "exit" or a null answer moves it back.
    return shadowOf(activity).isTaskMovedToBack();
  }

  @Test
  public void backLeavesUnlessPageHandlesIt() {
    assertFalse(pressBack("\"handled\""));
    assertTrue(pressBack("\"exit\""));
    assertTrue(pressBack(null));
  }
}
