package c5;

import app.ui.ByteStrings;

public abstract class a_2 {
  // Bytes of the standard Base64 alphabet.
  public static final byte[] a;

  static {
    // Reading o_2.e first forces o_2's static initialization before the tables.
    o_2 ignored = o_2.e;
    a = ByteStrings.encode("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").b;
    ByteStrings.encode("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
  }
}
