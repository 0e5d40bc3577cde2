package unnamed;

public final class SealedData {
  public final Object first;

  public final Object second;

  public SealedData(Object first, Object second) {
    this.first = first;
    this.second = second;
  }
}
