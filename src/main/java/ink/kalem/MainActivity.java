/*
 * Hosts the Tauri WebView in an edge-to-edge window themed from the system night mode. onCreate
 * picks the background colour and light flag, styles the window, and hooks inset and layout
 * listeners onto the content view. updateInsets turns window insets into dp values and posts them
 * to the WebView only when they change. onWebViewAttached stores the view, registers a web message
 * listener for the local Tauri origins when supported, and replays any values computed before the
 * view arrived.
 */
package ink.kalem;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.LinkedHashSet;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

import unnamed.BarColors;
import unnamed.BarStyle;
import unnamed.EdgeToEdge;
import unnamed.Inset;
import unnamed.InsetsApplier;
import unnamed.InsetsCompat;
import unnamed.InsetsRunnable;
import unnamed.InsetsState;
import unnamed.LayoutListener;
import unnamed.NightMode;
import unnamed.ProviderHolder;
import unnamed.Sets;
import unnamed.ViewCompat;
import unnamed.ViewRequests;
import unnamed.WebMessageListener;
import unnamed.WebViewCompat;
import unnamed.WebViewFeatures;
import unnamed.WindowCompat;

public final class MainActivity extends TauriActivity {
  public static final int DEFAULT_INSET;

  public RustWebView webView;

  public boolean lightTheme;

  public int bottomInset;

  public int horizontalInset;

  public int backgroundColor;

  public MainActivity() {
    super();
    // -1 marks that updateInsets has not run yet. Every value it computes is 0 or more, and
    // onWebViewAttached checks for that before replaying.
    this.horizontalInset = -1;
    this.backgroundColor = Color.parseColor("#100F0D");
  }

  @Override
  public final void onCreate(Bundle bundle) {
    BarStyle statusBarStyle = new BarStyle(0, 0, NightMode.SYSTEM);
    BarStyle navigationBarStyle = new BarStyle(BarColors.LIGHT, BarColors.DARK, NightMode.SYSTEM);
    EdgeToEdge edgeToEdge = new EdgeToEdge();
    View decorView = this.getWindow().getDecorView();
    Resources resources = decorView.getResources();
    boolean statusBarsDark = NightMode.SYSTEM.isNight(resources);
    boolean navigationBarsDark = NightMode.SYSTEM.isNight(resources);
    // Edge-to-edge setup runs before super.onCreate, and both bar styles follow the system night
    // setting.
    edgeToEdge.install(statusBarStyle, navigationBarStyle, this.getWindow(), decorView, statusBarsDark, navigationBarsDark);
    edgeToEdge.apply(this.getWindow());
    super.onCreate(bundle);
    boolean dark = NightMode.SYSTEM.isNight(this.getResources());
    // The constructor's dark colour is only a default; here it becomes the night or day colour,
    // and lightTheme is set to its opposite.
    this.backgroundColor = Color.parseColor(
        dark ? "#100F0D" : "#F1ECE1"
    );
    this.lightTheme = !dark;
    // LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS: let the window draw into the cutout area.
    Window window = this.getWindow();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    window.setAttributes(layoutParams);
    applyWindowStyle();
    View content = this.findViewById(android.R.id.content);
    if (content == null) {
      return;
    } else {
      InsetsApplier insetsListener = new InsetsApplier(this);
      ViewCompat.setOnApplyWindowInsetsListener(content, insetsListener);

      LayoutListener insetChange = new LayoutListener(this);
      content.addOnLayoutChangeListener(insetChange);
      ViewRequests.requestApply(content);
      return;
    }
  }

  @Override
  public final void onDestroy() {
    // With the reference dropped, later updateInsets calls still store values but post nothing.
    this.webView = null;
    super.onDestroy();
  }

  @Override
  public final void onResume() {
    super.onResume();
    this.applyWindowStyle();
  }

  @Override
  public final void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) applyWindowStyle();
  }

  @Override
  public final void onWebViewAttached(RustWebView view) {
    this.webView = view;
    if (WebViewFeatures.isSupported("WEB_MESSAGE_LISTENER")) {
      String[] tauriOrigins = new String[]{"https://tauri.localhost", "http://tauri.localhost"};
      // Origins go into an ordered set, which removes duplicates, and are then passed as an array.
      // The listener named KalemAndroidChrome only receives messages from these two origins.
      LinkedHashSet<String> allowedOrigins = new LinkedHashSet<>(Sets.capacityFor(2));
      for (int i = 0; i < tauriOrigins.length; i++) {
        allowedOrigins.add(tauriOrigins[i]);
      }
      InsetsApplier messageHandler = new InsetsApplier(this);
      // Support is checked again against the installed WebView APK. If that check fails, attaching
      // throws instead of skipping the listener.
      if (!WebViewFeatures.webMessageListener.isSupportedByWebView()) {
        throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
      }
      ProviderHolder holder = WebViewCompat.getProvider(view);
      String[] origins = allowedOrigins.toArray(new String[0]);
      WebViewProviderBoundaryInterface provider = holder.provider;
      provider.addWebMessageListener("KalemAndroidChrome", origins, new WebMessageListener(messageHandler));
    }
    int horizontal = this.horizontalInset;
    // Insets computed before the view was attached are sent now, because updateInsets posts only
    // when a value changes and would not send them again.
    if (horizontal >= 0) {
      int bottom = this.bottomInset;
      RustWebView current = this.webView;
      if (current != null) {
        current.post(new InsetsRunnable(this, current, horizontal, bottom));
      }
    }
  }

  public final void applyWindowStyle() {
    int color = this.backgroundColor;
    this.getWindow().getDecorView().setBackgroundColor(color);
    View content = this.findViewById(android.R.id.content);
    if (content != null) {
      content.setBackgroundColor(color);
    }
    // Update status bar / button color based on active theme.
    Window window = this.getWindow();
    WindowCompat windowCompat = new WindowCompat(window, this.getWindow().getDecorView());
    windowCompat.insetsController.show(WindowInsets.Type.statusBars());
    // lightTheme is true in day mode, so both bars get the light appearance then.
    windowCompat.setLightStatusBars(this.lightTheme);
    windowCompat.setLightNavigationBars(this.lightTheme);
  }

  public final void updateInsets(View view, InsetsCompat insetsCompat) {
    InsetsState sides = insetsCompat.state;
    // One combined inset over status bars, navigation bars and cutout supplies the top and bottom
    // values; the IME inset is read separately.
    Inset insets = sides.get(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
    int insetTop = insets.top;
    int imeBottom = sides.get(WindowInsets.Type.ime()).bottom;
    float density = this.getResources().getDisplayMetrics().density;
    // Density is clamped to at least 1 for the px to dp conversion.
    if (density < 1.0F) {
      density = 1.0F;
    }

    // Example at density 2.75: imeBottom 900 and bottom inset 63 give (900-63)/2.75 = 304. Height 2400
    // with insetTop 80 gives (2400-63-80)/2.75 = 820. Both results are truncated.
    int difference = imeBottom - insets.bottom;
    int bottom = 0;
    int horizontal = (int)((difference < 0 ? 0 : difference) / density);
    int remaining = view.getHeight() - insets.bottom - insetTop;
    // A view shorter than its top and bottom insets gives 0 here, and bottom then stays 0.
    if (remaining < 0) {
      remaining = 0;
    }

    if (remaining > 0) {
      bottom = (int)(remaining / density);
    }

    // Values are stored even when no view is attached, so onWebViewAttached can replay them. A
    // post happens only when either value differs from the stored one.
    if (horizontal != this.horizontalInset || bottom != this.bottomInset) {
      this.horizontalInset = horizontal;
      this.bottomInset = bottom;
      RustWebView current = this.webView;
      if (current != null) {
        current.post(new InsetsRunnable(this, current, horizontal, bottom));
      }
    }
  }

  static {
    DEFAULT_INSET = 0;
  }
}
