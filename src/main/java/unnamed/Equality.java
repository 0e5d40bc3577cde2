package unnamed;

import java.util.Objects;

public final class Equality {
  private Equality() {
  }

  public static final boolean equal(Object first, Object second) {
    return Objects.equals(first, second);
  }
}
