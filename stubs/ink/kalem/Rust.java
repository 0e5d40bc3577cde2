// Stand-in for the app's native core, a Rust library that can't be built here: it logs each IPC
// message that it receives.
package ink.kalem;

import android.util.Log;

public final class Rust {
  private Rust() {
  }

  public static final void ipc(String webViewId, String url, String message) {
    Log.i("Rust", "ipc " + webViewId + " " + url + " " + message);
  }
}
