package unnamed;

import android.view.WindowInsetsController;

public final class ControllerHolder {
  public final WindowInsetsController controller;

  public ControllerHolder(WindowInsetsController controller) {
    this.controller = controller;
  }
}
