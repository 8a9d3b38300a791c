/*
 * A checked exception that carries only a message, with no cause attached.
 */
package oracle.cluster.database;

public class DatabaseException extends Exception {

  public DatabaseException(String message) {
    super(message);
  }
}
