package c5;

/**
 * Pairs a Source with a Sink, plus cancel().
 */
public interface r0_2 {
  Source getSource();
  Sink getSink();

  void cancel();
}
