/*
 * A checked exception carrying only a message, with no cause attached.
 */
package oracle.cluster.util;

public class NotExistsException extends Exception {

  public NotExistsException(String message) {
    super(message);
  }
}
