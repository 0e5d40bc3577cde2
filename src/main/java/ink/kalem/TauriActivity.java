/*
 * Builds the activity's only WebView, with id "main", JavaScript enabled, a URL-tracking client
 * and an Ipc object exposed to pages as ipc. The subclass hook runs once the view is the content
 * but before the app URL starts loading.
 */
package ink.kalem;

import android.app.Activity;
import android.os.Bundle;

public abstract class TauriActivity extends Activity {
  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    RustWebViewClient client = new RustWebViewClient();
    RustWebView webView = new RustWebView(this, "main");
    webView.setWebViewClient(client);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.addJavascriptInterface(new Ipc(webView, client), "ipc");
    setContentView(webView);
    onWebViewAttached(webView);
    webView.loadUrl("https://tauri.localhost");
  }

  public abstract void onWebViewAttached(RustWebView webView);
}
