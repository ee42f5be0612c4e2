// Stand-in for Capacitor's BridgeActivity: shows a WebView with JavaScript on, hands it out
// through a Bridge and loads no web app.
package com.getcapacitor;

import android.os.Bundle;
import android.webkit.WebView;
import androidx.activity.ComponentActivity;

/**
 * This class extends ComponentActivity, while Capacitor's BridgeActivity extends
 * AppCompatActivity.
 */
public class BridgeActivity extends ComponentActivity {

  private Bridge bridge;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WebView webView = new WebView(this);
    webView.getSettings().setJavaScriptEnabled(true);
    setContentView(webView);
    bridge = new Bridge(webView);
  }

  public Bridge getBridge() {
    return bridge;
  }
}
