// Stand-in for the cluster software: a cluster node, known by its name.
package oracle.cluster.database;

public class Node {

  private final String m_name;

  Node(String name) {
    m_name = name;
  }

  public String getName() {
    return m_name;
  }
}
