package c5;

import java.util.RandomAccess;

import n3.e_2;

public final class h0_2 extends e_2 implements RandomAccess {
  // Elements of this list.
  public final o_2[] b;
  // Int table passed in together with the elements.
  public final int[] c;

  /**
   * Both arrays are kept as given, so later writes to b show in the list.
   */
  public h0_2(o_2[] b, int[] c) {
    super(0);
    this.b = b;
    this.c = c;
  }

  @Override public Object get(int index) {
    return b[index];
  }

  @Override public int getSize() {
    return b.length;
  }

  /**
   * Non-o_2 arguments give false or -1 instead of a failed cast.
   */
  @Override public boolean contains(Object element) {
    return element instanceof o_2 && super.contains((o_2) element);
  }

  @Override public int indexOf(Object element) {
    return element instanceof o_2 ? super.indexOf((o_2) element) : -1;
  }

  @Override public int lastIndexOf(Object element) {
    return element instanceof o_2 ? super.lastIndexOf((o_2) element) : -1;
  }
}
