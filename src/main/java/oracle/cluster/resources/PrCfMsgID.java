/*
 * Message ids of facility prcf, each taking one path, e.g. DIR_NOT_EXISTS formats as "PRCF-1001 :
 * Directory /x does not exist".
 */
package oracle.cluster.resources;

public final class PrCfMsgID {

  public static final MsgID DIR_NOT_EXISTS = new MsgID("prcf", 1001,
      "Directory %s does not exist");
  public static final MsgID NOT_A_DIR = new MsgID("prcf", 1002,
      "%s is not a directory");
  public static final MsgID FILE_NOT_FOUND = new MsgID("prcf", 1003,
      "File %s does not exist");
}
