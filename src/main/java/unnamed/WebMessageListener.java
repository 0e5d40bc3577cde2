/*
 * Adapts the support-library message callback to InsetsApplier: every call, whatever its method,
 * hands the second argument, the message, to onMessage and returns null.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class WebMessageListener implements InvocationHandler {
  private final InsetsApplier listener;

  public WebMessageListener(InsetsApplier listener) {
    this.listener = listener;
  }

  // The glue calls this for each message that the page posts: (WebView, message, source origin).
  @Override
  public final Object invoke(Object proxy, Method method, Object[] args) {
    listener.onMessage(args[1]);
    return null;
  }
}
