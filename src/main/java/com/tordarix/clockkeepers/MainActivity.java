package com.tordarix.clockkeepers;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import androidx.activity.OnBackPressedCallback;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

  private static final String SCHEME = "clockkeepers";
  // The URL that launched (or most recently re-opened) the activity. Handed
  // to the WebView on demand via a JavaScript interface, which clears it once read.
  private String pendingUrl = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    capture(getIntent());

    getBridge().getWebView().addJavascriptInterface(new Object() {
      @JavascriptInterface
      public String takeLaunchUrl() {
        // Read and clear under capture's lock, so each captured URL is returned once and later
        // calls get an empty string.
        synchronized (MainActivity.this) {
          String url = pendingUrl;
          pendingUrl = "";
          return url;
        }
      }
    }, "SvsDeepLink");

    // Route the system Back button through the web app's own navigation
    // (window.__ckBack); only move the task to the background when it does
    // not report the press as handled.
    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        getBridge().getWebView().evaluateJavascript(
          "(function(){try{return window.__ckBack?window.__ckBack():'exit'}catch(e){return 'exit'}})()",
          value -> {
            // evaluateJavascript hands back the result JSON-encoded, so "handled" arrives with
            // quotes and is matched with contains. A null, 'exit' or any other value sends the
            // task to the background.
            if (value == null || !value.contains("handled")) {
              moveTaskToBack(true);
            }
          });
      }
    });
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // The event fires only when a new URL was stored.
    if (capture(intent)) {
      // Already running: notify the web layer that a new URL is ready to be
      // read via the interface.
      getBridge().getWebView().post(() ->
          getBridge().getWebView().evaluateJavascript(
              "window.dispatchEvent(new Event('svsdeeplink'))", null));
    }
  }

  private synchronized boolean capture(Intent intent) {
    if (intent == null || intent.getData() == null) return false;
    // Other schemes return false and leave any earlier pending URL untouched.
    if (!SCHEME.equals(intent.getData().getScheme())) return false;
    pendingUrl = intent.getData().toString();
    return true;
  }
}
