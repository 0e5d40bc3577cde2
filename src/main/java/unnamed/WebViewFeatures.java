/*
 * Checks feature names against the list that the WebView glue reports; with no glue every feature
 * counts as unsupported. webMessageListener is a ready-made check for WEB_MESSAGE_LISTENER.
 */
package unnamed;

import java.util.Arrays;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

public final class WebViewFeatures {
  public static final WebViewFeatures webMessageListener = new WebViewFeatures("WEB_MESSAGE_LISTENER");

  private final String feature;

  private WebViewFeatures(String feature) {
    this.feature = feature;
  }

  public static final boolean isSupported(String feature) {
    WebViewProviderFactoryBoundaryInterface glue = WebViewCompat.glue();
    // Each call asks the glue again and scans its whole array.
    return glue != null && Arrays.asList(glue.getSupportedFeatures()).contains(feature);
  }

  public final boolean isSupportedByWebView() {
    return isSupported(feature);
  }
}
