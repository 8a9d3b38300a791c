/*
 * Checked exception that either wraps a cause or carries a MsgID message formatted as "PRCF-1001 :
 * ...".
 */
package oracle.cluster.helper;

import oracle.cluster.resources.MsgID;

public class HelperException extends Exception {

  public HelperException(Throwable cause) {
    super(cause);
  }

  public HelperException(MsgID id, Object... args) {
    super(id.format(args));
  }
}
