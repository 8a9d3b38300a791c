// Stand-in for the cluster software: this machine is a cluster node when the system property
// cluster.localnode names it.
package oracle.ops.mgmt.cluster;

public class Cluster {

  private static final String LOCALNODE_PROPERTY = "cluster.localnode";

  public static boolean isCluster() {
    return System.getProperty(LOCALNODE_PROPERTY) != null;
  }

  public static String getLocalNode() throws ClusterException {
    String node = System.getProperty(LOCALNODE_PROPERTY);
    if (node == null) {
      throw new ClusterException("this machine is not a cluster node: "
          + LOCALNODE_PROPERTY + " is not set");
    }
    return node;
  }
}
