/*
 * Closes a resource after a failure, attaching any close error to the original cause as suppressed
 * instead of throwing it.
 */
package unnamed;

import java.io.Closeable;

public final class Closeables {
  private Closeables() {
  }

  public static final void closeFinally(Closeable closeable, Throwable cause) {
    try {
      closeable.close();
    } catch (Throwable closeFailure) {
      cause.addSuppressed(closeFailure);
    }
  }
}
