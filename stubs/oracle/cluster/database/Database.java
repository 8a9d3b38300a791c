// Stand-in for the cluster software: a registered database and its instances.
package oracle.cluster.database;

import java.util.ArrayList;
import java.util.List;

public class Database {

  private final String m_name;
  // comma-separated instance@node
  private final String m_instances;

  Database(String name, String instances) {
    m_name = name;
    m_instances = instances;
  }

  public List<DatabaseInstance> instances() throws DatabaseException {
    List<DatabaseInstance> instances = new ArrayList<DatabaseInstance>();
    for (String entry : m_instances.split(",")) {
      if (entry.trim().isEmpty()) {
        continue;
      }
      String[] vals = entry.trim().split("@");
      if (vals.length != 2) {
        throw new DatabaseException("instance of database " + m_name
            + " is not instance@node: " + entry);
      }
      instances.add(new DatabaseInstance(vals[0], new Node(vals[1])));
    }
    return instances;
  }
}
