// Stand-in for the system WebView's support-library glue, which a device's WebView provides and
// Robolectric lacks. It lists WEB_MESSAGE_LISTENER, keeps each WebView's message listeners, and
// lets the host post a page's message to them.
package org.chromium.support_lib_glue;

import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

public final class WebViewGlue implements WebViewProviderFactoryBoundaryInterface {
  private static final Map<WebView, Provider> providers = new WeakHashMap<>();

  @Override
  public final String[] getSupportedFeatures() {
    return new String[] {"WEB_MESSAGE_LISTENER"};
  }

  @Override
  public final WebViewProviderBoundaryInterface createWebView(WebView webView) {
    return providers.computeIfAbsent(webView, view -> new Provider());
  }

  // Delivers a message that the page in webView posts from origin to its object objectName;
  // false when no listener of that name accepts the origin.
  public static final boolean postMessage(WebView webView, String origin, String objectName, String message)
      throws Throwable {
    Provider provider = providers.get(webView);
    return provider != null && provider.post(webView, origin, objectName, message);
  }

  private static final class Provider implements WebViewProviderBoundaryInterface {
    private final Map<String, String[]> originRules = new HashMap<>();

    private final Map<String, InvocationHandler> listeners = new HashMap<>();

    @Override
    public final void addWebMessageListener(String jsObjectName, String[] allowedOriginRules,
        InvocationHandler listener) {
      originRules.put(jsObjectName, allowedOriginRules.clone());
      listeners.put(jsObjectName, listener);
    }

    final boolean post(WebView webView, String origin, String objectName, String message) throws Throwable {
      InvocationHandler listener = listeners.get(objectName);
      // Origin rules match here only as exact strings, unlike the WebView's own rules, which also
      // accept wildcard subdomain patterns.
      if (listener == null || !Arrays.asList(originRules.get(objectName)).contains(origin)) return false;
      listener.invoke(this, null, new Object[] {webView, message, origin});
      return true;
    }
  }
}
