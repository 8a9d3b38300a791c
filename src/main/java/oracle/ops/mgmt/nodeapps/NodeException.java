/*
 * A checked exception with no message or cause, signalled by its type alone.
 */
package oracle.ops.mgmt.nodeapps;

public class NodeException extends Exception {
}
