/*
 * Immutable pair of top and bottom inset sizes.
 */
package unnamed;

public final class Inset {
  public final int top;

  public final int bottom;

  public Inset(int top, int bottom) {
    this.top = top;
    this.bottom = bottom;
  }
}
