/*
 * Looks up the WebView support-library glue by reflection and asks it for a provider for each
 * WebView. The lookup runs once, on the first glue call, in the nested holder's static
 * initializer, which Java runs once even across threads. Later calls reuse its result, null
 * included.
 */
package unnamed;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

public final class WebViewCompat {
  private static final String GLUE = "org.chromium.support_lib_glue.WebViewGlue";

  private WebViewCompat() {
  }

  public static final ProviderHolder getProvider(WebView webView) {
    // A null glue throws NullPointerException here, so check WebViewFeatures.isSupported first,
    // which returns false in that case.
    WebViewProviderBoundaryInterface provider = glue().createWebView(webView);
    return new ProviderHolder(provider);
  }

  static final WebViewProviderFactoryBoundaryInterface glue() {
    return Glue.FACTORY;
  }

  // The WebView's support-library glue, found once through the WebView's class loader; null where
  // the WebView has none.
  private static final class Glue {
    static final WebViewProviderFactoryBoundaryInterface FACTORY = load();
  }

  private static final WebViewProviderFactoryBoundaryInterface load() {
    ClassLoader loader = WebView.getWebViewClassLoader();
    if (loader == null) loader = WebViewCompat.class.getClassLoader();
    try {
      Object glue = Class.forName(GLUE, true, loader).getDeclaredConstructor().newInstance();
      return (WebViewProviderFactoryBoundaryInterface) glue;
    } catch (ReflectiveOperationException | ClassCastException e) {
      return null;
    }
  }
}
