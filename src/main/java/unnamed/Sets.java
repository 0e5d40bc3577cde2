/*
 * Sizes hash collections for an expected element count.
 */
package unnamed;

public final class Sets {
  private Sets() {
  }

  // Large enough that n elements stay under the default load factor of 0.75.
  public static final int capacityFor(int n) {
    // E.g. 6 gives (int) (8 + 1) = 9.
    return n < 3 ? n + 1 : (int) (n / 0.75F + 1.0F);
  }
}
