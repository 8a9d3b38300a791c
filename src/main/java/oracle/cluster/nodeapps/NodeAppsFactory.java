package oracle.cluster.nodeapps;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.resources.PrCfMsgID;
import oracle.ops.mgmt.trace.Trace;

/**
 * Merges network parameter files (tnsnames.ora, listener.ora, sqlnet.ora). An entry starts on a
 * line that begins in the first column with a name followed by '='; lines that begin with a
 * blank, '(', ')' or '#' belong to the entry before them. Names compare without regard to case.
 */
public class NodeAppsFactory {

  public static NodeAppsFactory getInstance() throws SoftwareModuleException {
    return new NodeAppsFactory();
  }

  public void mergeTnsNames(String src, String tgt)
      throws InvalidFileException, ListenerException {
    merge(src, tgt, null, null);
  }

  public void mergeListenerOra(String src, String tgt)
      throws InvalidFileException, ListenerException {
    merge(src, tgt, null, null);
  }

  /**
   * As the other merges, with srcHome replaced by dstHome in the entries appended.
   */
  public void mergeSqlNet(String src, String tgt, String srcHome,
      String dstHome) throws InvalidFileException, ListenerException {
    merge(src, tgt, srcHome, dstHome);
  }

  /*
   * appends to tgt, as written in src, each entry whose name tgt lacks
   */
  private void merge(String src, String tgt, String srcHome, String dstHome)
      throws InvalidFileException, ListenerException {
    Trace.out("merging entries of %s into %s", src, tgt);
    String srcText = read(src);
    String tgtText = read(tgt);
    Map<String, StringBuilder> tgtEntries = entries(tgtText);
    StringBuilder added = new StringBuilder();
    for (Map.Entry<String, StringBuilder> entry : entries(srcText).entrySet()) {
      if (!tgtEntries.containsKey(entry.getKey())) {
        Trace.out("adding entry %s to %s", entry.getKey(), tgt);
        String text = entry.getValue().toString();
        added.append((srcHome == null) ? text : text.replace(srcHome, dstHome));
      }
    }
    if (added.length() == 0) {
      Trace.out("%s lacks no entry of %s", tgt, src);
      return;
    }
    if (!tgtText.isEmpty() && !tgtText.endsWith("\n")) {
      added.insert(0, "\n");
    }
    try {
      Files.write(Paths.get(tgt), added.toString().getBytes(StandardCharsets.UTF_8),
          StandardOpenOption.APPEND);
    } catch (IOException e) {
      Trace.out("failed to write %s : %s", tgt, e.getMessage());
      throw new ListenerException(e);
    }
  }

  private String read(String path)
      throws InvalidFileException, ListenerException {
    if (!new File(path).exists()) {
      throw new InvalidFileException(PrCfMsgID.FILE_NOT_FOUND, path);
    }
    try {
      return new String(Files.readAllBytes(Paths.get(path)),
          StandardCharsets.UTF_8);
    } catch (IOException e) {
      Trace.out("failed to read %s : %s", path, e.getMessage());
      throw new ListenerException(e);
    }
  }

  /*
   * entries by lower-cased name, each with its text as written; lines before the first entry
   * belong to none
   */
  private Map<String, StringBuilder> entries(String text) {
    Map<String, StringBuilder> entries = new LinkedHashMap<String, StringBuilder>();
    StringBuilder entry = new StringBuilder();
    for (String line : text.split("\n")) {
      int eq = line.indexOf('=');
      if (eq > 0 && " \t()#".indexOf(line.charAt(0)) < 0) {
        entry = new StringBuilder();
        // a name given twice keeps its first entry
        entries.putIfAbsent(line.substring(0, eq).trim().toLowerCase(), entry);
      }
      entry.append(line).append('\n');
    }
    return entries;
  }
}
