// Stand-in for the cluster software: a database's version as registered in the cluster.
package oracle.ops.mgmt.cluster;

public class Version {

  private final String m_version;

  public Version(String version) {
    m_version = version;
  }

  public String toString() {
    return m_version;
  }
}
