/*
 * Checked exception that wraps a cause; NodeAppsFactory raises it when reading or writing fails.
 */
package oracle.cluster.nodeapps;

public class ListenerException extends Exception {

  public ListenerException(Throwable cause) {
    super(cause);
  }
}
