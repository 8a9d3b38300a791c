/*
 * Checked exception whose message is a MsgID formatted with the given arguments.
 */
package oracle.cluster.nodeapps;

import oracle.cluster.resources.MsgID;

public class InvalidFileException extends Exception {

  public InvalidFileException(MsgID id, Object... args) {
    super(id.format(args));
  }
}
