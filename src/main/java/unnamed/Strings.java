/*
 * Appends the parts in order and returns the builder's whole content, earlier text included.
 */
package unnamed;

public final class Strings {
  private Strings() {
  }

  public static final String appendAll(StringBuilder builder, String... parts) {
    for (String part : parts) {
      builder.append(part);
    }
    return builder.toString();
  }
}
