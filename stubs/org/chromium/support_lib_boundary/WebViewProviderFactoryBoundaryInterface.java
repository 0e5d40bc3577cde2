// Stand-in for the WebView support library's factory boundary: what the app's glue lookup needs.
package org.chromium.support_lib_boundary;

import android.webkit.WebView;

public interface WebViewProviderFactoryBoundaryInterface {
  String[] getSupportedFeatures();

  WebViewProviderBoundaryInterface createWebView(WebView webView);
}
