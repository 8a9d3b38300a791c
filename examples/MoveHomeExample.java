import oracle.cluster.helper.MoveHelper;

/**
 * Moves a database from one home to another:
 * java -cp target/classes examples/MoveHomeExample.java SRC_HOME DST_HOME DB_UNIQUE_NAME [SID]
 */
public class MoveHomeExample {

  public static void main(String[] args) throws Exception {
    MoveHelper helper = new MoveHelper(args[0], args[1]);
    helper.copyDBS(null, args[2]);
    helper.mergeNetCfgFiles(false);
    helper.mergeTnsnamesDirs();
    helper.mergeSqlnetFiles();
    if (args.length > 3) {
      helper.updateOratab(args[3]);
    }
  }
}
