/*
 * Holds a light and a dark scrim colour; scrim returns the dark one when its flag is true.
 */
package unnamed;

public final class BarStyle {
  private final int lightScrim;

  private final int darkScrim;

  public BarStyle(int lightScrim, int darkScrim, NightMode mode) {
    this.lightScrim = lightScrim;
    this.darkScrim = darkScrim;
  }

  public final int scrim(boolean dark) {
    return dark ? darkScrim : lightScrim;
  }
}
