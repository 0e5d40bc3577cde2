/*
 * Robolectric tests of the launcher activity. They check that it builds and loads the main
 * WebView, forwards page IPC with the view id and current URL, and styles window and bars for
 * light and dark mode. They also check that it sends inset values to the page only when they
 * change or when the page asks. Page requests go through the WebViewGlue stub, whose postMessage
 * plays a page posting to its message object.
 */
package ink.kalem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import java.util.List;

import org.chromium.support_lib_glue.WebViewGlue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public final class MainActivityTest {
  /**
   * The inset script that InsetsRunnable builds, minus its wrapper, with %d for the two pixel
   * values; one contains check on it tests both values at once.
   */
  private static final String CSS = "--kalem-horizontal-inset','%dpx');s.setProperty('--kalem-bottom-inset','%dpx')";

  // Starts the activity that the package manager resolves from the manifest's launcher entry.
  private static MainActivity launch() throws ClassNotFoundException {
    Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ink.kalem");
    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(type, intent).setup().get();
    // Runs everything the activity posted during setup before a test inspects it.
    shadowOf(Looper.getMainLooper()).idle();
    // The cast fails if the launcher resolves to some other activity.
    return (MainActivity) activity;
  }

  private static ShadowWebView page(MainActivity activity) {
    return shadowOf(activity.webView);
  }

  @Test
  public final void launcherStartsTheWebView() throws Exception {
    MainActivity activity = launch();
    ViewGroup content = activity.findViewById(android.R.id.content);
    assertSame(activity.webView, content.getChildAt(0));
    assertEquals("main", activity.webView.getWebViewId());
    assertEquals("https://tauri.localhost", page(activity).getLastLoadedUrl());
    assertTrue(page(activity).getJavascriptInterface("ipc") instanceof Ipc);
  }

  @Test
  public final void pageMessagesReachTheCoreWithIdAndCurrentUrl() throws Exception {
    MainActivity activity = launch();
    // Simulates a navigation so that the client's currentUrl becomes the notes page.
    page(activity).getWebViewClient().onPageStarted(activity.webView, "https://tauri.localhost/notes", null);
    Ipc ipc = (Ipc) page(activity).getJavascriptInterface("ipc");
    ShadowLog.clear();
    // A null message must be dropped: only the second post may produce a log line.
    ipc.postMessage(null);
    ipc.postMessage("{\"cmd\":\"open\"}");
    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Rust");
    assertEquals(1, logs.size());
    // The Rust stub logs ipc, the view id, the URL and the message, separated by spaces.
    assertEquals("ipc main https://tauri.localhost/notes {\"cmd\":\"open\"}", logs.get(0).msg);
  }

  private static void assertWindowStyle(MainActivity activity, int background, boolean lightBars) {
    Window window = activity.getWindow();
    assertEquals(background, ((ColorDrawable) window.getDecorView().getBackground()).getColor());
    View content = activity.findViewById(android.R.id.content);
    assertEquals(background, ((ColorDrawable) content.getBackground()).getColor());
    int appearance = window.getInsetsController().getSystemBarsAppearance();
    int light = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
    // Both light-bar flags must be set in light mode and both cleared in dark mode; other
    // appearance bits are masked off.
    assertEquals(lightBars ? light : 0, appearance & light);
    assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, window.getAttributes().layoutInDisplayCutoutMode);
    // Hiding the status bars and then regaining focus must request them visible again.
    window.getInsetsController().hide(WindowInsets.Type.statusBars());
    activity.onWindowFocusChanged(true);
    assertTrue((window.getInsetsController().getRequestedVisibleTypes() & WindowInsets.Type.statusBars()) != 0);
  }

  @Test
  @Config(qualifiers = "notnight")
  public final void lightModeStylesTheWindow() throws Exception {
    // The notnight qualifier forces the day configuration, where the bars must have the light
    // appearance.
    assertWindowStyle(launch(), 0xFFF1ECE1, true);
  }

  @Test
  @Config(qualifiers = "night")
  public final void darkModeStylesTheWindow() throws Exception {
    // The night qualifier forces night mode, where both light-bar flags must be clear.
    assertWindowStyle(launch(), 0xFF100F0D, false);
  }

  // Status bar 80 px, navigation bar 63 px, a keyboard whose inset reaches 900 px up from the bottom:
  // updateInsets gives (900 - 63) / density and (height - 63 - 80) / density.
  private static String dispatchInsets(MainActivity activity) {
    View content = activity.findViewById(android.R.id.content);
    WindowInsets insets = new WindowInsets.Builder()
        .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 80, 0, 0))
        .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 63))
        .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 900))
        .build();
    content.dispatchApplyWindowInsets(insets);
    // Runs any script that the inset update posted before the caller inspects the page.
    shadowOf(Looper.getMainLooper()).idle();
    // A density below 1 counts as 1 and the int casts truncate, so at density 2.625, 837 px gives
    // 318.
    float density = Math.max(1.0F, activity.getResources().getDisplayMetrics().density);
    return String.format(CSS, (int) (837 / density), (int) ((content.getHeight() - 143) / density));
  }

  @Test
  public final void insetPassesReachThePageOnlyWhenTheyChange() throws Exception {
    MainActivity activity = launch();
    String expected = dispatchInsets(activity);
    assertTrue(page(activity).getLastEvaluatedJavascript().contains(expected));
    // A marker script: if the second, identical dispatch sent anything, that would replace this as
    // the last evaluated script.
    activity.webView.evaluateJavascript("mark", null);
    dispatchInsets(activity);
    assertEquals("mark", page(activity).getLastEvaluatedJavascript());
  }

  @Test
  public final void pageMessageReplaysTheInsets() throws Throwable {
    MainActivity activity = launch();
    String expected = dispatchInsets(activity);
    activity.webView.evaluateJavascript("mark", null);
    // Posted from a foreign origin, the message is refused by the stub's origin rules and nothing
    // is replayed.
    assertFalse(WebViewGlue.postMessage(activity.webView, "https://example.com", "KalemAndroidChrome", "ready"));
    // From the app's own origin the message reaches WebMessageListener, which makes InsetsApplier
    // post the stored insets again.
    assertTrue(WebViewGlue.postMessage(activity.webView, "https://tauri.localhost", "KalemAndroidChrome", "ready"));
    shadowOf(Looper.getMainLooper()).idle();
    // Though the insets have not changed, the replay must replace the marker with the inset
    // script.
    assertNotEquals("mark", page(activity).getLastEvaluatedJavascript());
    assertTrue(page(activity).getLastEvaluatedJavascript().contains(expected));
  }
}
