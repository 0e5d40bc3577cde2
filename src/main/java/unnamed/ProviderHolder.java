/*
 * Keeps the WebView support-library provider object returned for one WebView.
 */
package unnamed;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public final class ProviderHolder {
  public final WebViewProviderBoundaryInterface provider;

  public ProviderHolder(WebViewProviderBoundaryInterface provider) {
    this.provider = provider;
  }
}
