/*
 * A checked exception with neither message nor cause, so only its type informs callers.
 */
package oracle.cluster.database;

public class InstanceException extends Exception {
}
