/*
 * Two ARGB colour constants for bar scrims, one light and one dark.
 */
package unnamed;

public final class BarColors {
  public static final int LIGHT = 0xE6FFFFFF;

  public static final int DARK = 0x801B1B1B;

  private BarColors() {
  }
}
