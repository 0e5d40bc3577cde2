package ink.kalem;

import android.text.TextUtils;

public final class Logger {
  public static final class Companion {
    /**
     * Joins the given segments with "/"; the result is not used.
     */
    public static void joinSegments(String... segments) {
      // Empty input returns early; the joined string is discarded either way.
      if (segments.length == 0) return;
      TextUtils.join("/", segments);
    }
  }
}
