package oracle.ops.mgmt.trace;

public class Trace {

  /**
   * Writes one line to standard error. The text is formatted only when arguments are given, since
   * callers also pass a pre-built string that may hold '%'.
   */
  public static void out(String fmt, Object... args) {
    System.err.println((args.length == 0) ? fmt : String.format(fmt, args));
  }
}
