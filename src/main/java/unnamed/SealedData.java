/*
 * Immutable pair of byte arrays, stored as given without copying.
 */
package unnamed;

public final class SealedData {
  public final byte[] first;

  public final byte[] second;

  public SealedData(byte[] first, byte[] second) {
    this.first = first;
    this.second = second;
  }
}
