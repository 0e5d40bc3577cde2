/*
 * Robolectric tests of KalemBridge opening links in an external browser and watching connectivity.
 * NativeCore replaces the native method nativeOnNetworkChanged, so each state the bridge reports
 * lands in a static list. The network test calls the registered callback by hand.
 */
package ink.kalem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ink.kalem.KalemBridge", shadows = KalemBridgeTest.NativeCore.class)
public final class KalemBridgeTest {
  // Stands in for the native core: records each state that the bridge reports.
  @Implements(KalemBridge.class)
  public static final class NativeCore {
    /**
     * Static, so it keeps entries across calls and tests; the network test clears it first.
     */
    static final List<Boolean> states = new ArrayList<>();

    @Implementation
    protected static void nativeOnNetworkChanged(boolean isOnline) {
      states.add(isOnline);
    }
  }

  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public final void opensOnlyPlainHttpsLinks() {
    assertTrue(KalemBridge.openInBrowser(app, "https://kalem.ink/help"));
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("https://kalem.ink/help", intent.getDataString());
    assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
    // NEW_TASK is needed because the activity is started from the Application context rather than
    // from an Activity.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    char[] longPath = new char[2048];
    Arrays.fill(longPath, 'a');
    // Each of these must be refused: a plain http link, a path with a space, and a 2048-character
    // path.
    for (String link : new String[] {"http://kalem.ink", "https://kalem.ink/a b", "https://kalem.ink/" + new String(longPath)}) {
      assertFalse(link, KalemBridge.openInBrowser(app, link));
    }
    // Refused links must start nothing, so the queue is empty once the first intent has been
    // taken.
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public final void networkMonitorRegistersOnceAndReportsState() {
    ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    NativeCore.states.clear();
    assertTrue(KalemBridge.startNetworkMonitor(app));
    // A second start still reports true but must not register another callback.
    assertTrue(KalemBridge.startNetworkMonitor(app));
    assertEquals(1, shadowOf(manager).getNetworkCallbacks().size());
    ConnectivityManager.NetworkCallback callback = shadowOf(manager).getNetworkCallbacks().iterator().next();
    Network network = manager.getActiveNetwork();
    NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
    shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    // A network with both internet and validated capabilities counts as online; onLost then
    // reports offline.
    callback.onCapabilitiesChanged(network, validated);
    callback.onLost(network);
    // Entry 0 is left unchecked; entries 1 and 2 must be the online and offline reports from these
    // two calls.
    assertEquals(Arrays.asList(true, false), NativeCore.states.subList(1, 3));
  }
}
