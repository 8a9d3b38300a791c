/*
 * Holds the single prcg message id, whose text takes one %s argument.
 */
package oracle.cluster.resources;

public final class PrCgMsgID {

  public static final MsgID UNEXPECTED_INTERNAL_ERROR = new MsgID("prcg",
      1000, "Unexpected internal error at %s");
}
