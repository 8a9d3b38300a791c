package oracle.ops.mgmt.cluster;

/** A failed file copy; on purpose neither a ClusterException nor an IOException. */
public class RemoteFileOperationException extends Exception {

  public RemoteFileOperationException(String message) {
    super(message);
  }
}
