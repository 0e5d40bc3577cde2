/*
 * Links Android to native code for two jobs: opening https links in an outside browser after
 * strict checks, and reporting whether the default network has validated internet.
 * startNetworkMonitor registers one connectivity callback per process. It first reports the
 * current state, then sends each change through notifyNetwork as a boolean. The shared
 * networkRegistered flag limits registration to one success and is cleared on failure so a later
 * call can retry.
 */
package ink.kalem;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public final class KalemBridge {
  private static final int MAX_URL_LEN = 2048;

  public static final KalemBridge INSTANCE = new KalemBridge();
  /**
   * Tracks whether the default-network callback is already registered.
   * Set by compare-and-set in {@link #startNetworkMonitor} before the actual
   * register call, and cleared again when registering fails.
   */
  private static final AtomicBoolean networkRegistered = new AtomicBoolean(false);

  private KalemBridge() {
    super();
  }

  /**
   * Online means both INTERNET and VALIDATED, so a network that offers internet but has not passed
   * validation counts as offline.
   */
  private final boolean hasValidatedInternet(NetworkCapabilities caps) {
    if (caps == null) return false;
    return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
  }

  private final void notifyNetwork(boolean isOnline) {
    try {
      nativeOnNetworkChanged(isOnline);
    }catch (Throwable t) {
      // Failures of the native callback are ignored.
    }
  }

  public static final boolean openInBrowser(android.content.Context context, String uri) {
    if (uri.length() > MAX_URL_LEN) return false;
    if (!uri.startsWith("https://")) return false;
    for (int i = 0; i < uri.length(); ++i) {
      char ch = uri.charAt(i);
      if (Character.isWhitespace(ch) || Character.isSpaceChar(ch)) return false;
      if (Character.isISOControl(ch)) return false;
    }
    android.net.Uri parsed;
    try {
      parsed = android.net.Uri.parse(uri);
    }catch (Throwable t) {
      return false;
    }
    if (!Objects.equals(parsed.getScheme(), "https")) return false;
    String host = parsed.getHost();
    if (host == null || host.length() == 0) return false;
    android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, parsed);
    intent.addCategory(android.content.Intent.CATEGORY_BROWSABLE);
    // NEW_TASK lets a non-Activity context start the browser, and BROWSABLE restricts targets to
    // activities that accept links from a browser.
    intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
      return true;
    }catch (Throwable t) {
      return false;
    }
  }

  private final void reportCurrentNetwork(ConnectivityManager connectivityManager) {
    android.net.Network current = connectivityManager.getActiveNetwork();
    android.net.NetworkCapabilities caps = current == null? null : connectivityManager.getNetworkCapabilities(current);
    notifyNetwork(hasValidatedInternet(caps));
  }

  public static final boolean startNetworkMonitor(android.content.Context context) {
    // Only the first caller gets past this compare-and-set; concurrent or repeated calls return
    // true at once and send no new report.
    if (!networkRegistered.compareAndSet(false, true)) return true;
    try {
      Object service = context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
      final ConnectivityManager connectivityManager = service instanceof ConnectivityManager ? (ConnectivityManager)service : null;
      if (connectivityManager == null) {
        networkRegistered.set(false);
        return false;
      }
      INSTANCE.reportCurrentNetwork(connectivityManager);
      connectivityManager.registerDefaultNetworkCallback(new android.net.ConnectivityManager.NetworkCallback() {
        @Override public final void onCapabilitiesChanged(android.net.Network network, NetworkCapabilities capabilities) {
          INSTANCE.notifyNetwork(INSTANCE.hasValidatedInternet(capabilities));
        }

        // If another network is still active, its own validation decides the state. If nothing is
        // active or the active network is the lost one, offline is reported.
        @Override public final void onLost(android.net.Network network) {
          android.net.Network active = connectivityManager.getActiveNetwork();
          if (active != null && !active.equals(network)) {
            INSTANCE.notifyNetwork(INSTANCE.hasValidatedInternet(connectivityManager.getNetworkCapabilities(active)));
          } else {
            INSTANCE.notifyNetwork(false);
          }
        }

        @Override public final void onUnavailable() {
          INSTANCE.notifyNetwork(false);
        }
      });
      return true;
    }catch (Throwable t) {
      networkRegistered.set(false);
      return false;
    }
  }

  /**
   * Native callback that receives connectivity changes.
   */
  private static final native void nativeOnNetworkChanged(boolean isOnline);
}
