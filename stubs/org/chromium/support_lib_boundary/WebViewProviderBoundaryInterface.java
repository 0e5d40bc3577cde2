// Stand-in for the WebView support library's boundary interface, which no registry here serves:
// the one member that the app calls.
package org.chromium.support_lib_boundary;

import java.lang.reflect.InvocationHandler;

public interface WebViewProviderBoundaryInterface {
  void addWebMessageListener(String jsObjectName, String[] allowedOriginRules, InvocationHandler listener);
}
