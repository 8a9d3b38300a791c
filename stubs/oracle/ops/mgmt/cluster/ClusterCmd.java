// Stand-in for the cluster software's remote commands: every node named is this machine, so the
// transfers and copies are done on the local file system.
package oracle.ops.mgmt.cluster;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import oracle.ops.mgmt.trace.Trace;

public class ClusterCmd {

  /**
   * Copies srcDir's tree, or the paths of the include list (one a line, absolute or relative to
   * srcDir), into each of dstDirs, leaving out the paths of the exclude list (relative to srcDir).
   * A symlink is copied as a link. home and stageDir are not used on a single machine.
   */
  public void transferDirStructureToNodes(String home, String[] nodes,
      String srcDir, String includeFile, String excludeFile, String stageDir,
      String[] dstDirs) throws ClusterException, RemoteFileOperationException {
    Path src = Paths.get(srcDir).toAbsolutePath();
    List<Path> includes = (includeFile == null) ? List.of(Paths.get(""))
        : readList(src, includeFile);
    List<Path> excludes = (excludeFile == null) ? List.<Path>of()
        : readList(src, excludeFile);
    for (String dstDir : dstDirs) {
      Path dst = Paths.get(dstDir);
      Trace.out("transferring %s to %s", src, dst);
      for (Path include : includes) {
        try (Stream<Path> tree = Files.walk(src.resolve(include))) {
          for (Path path : (Iterable<Path>) tree::iterator) {
            Path rel = src.relativize(path);
            if (excludes.stream().anyMatch(rel::startsWith)) {
              Trace.out("excluding %s", rel);
              continue;
            }
            Path target = dst.resolve(rel);
            if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
              Files.createDirectories(target);
            } else {
              Files.createDirectories(target.getParent());
              Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING,
                  LinkOption.NOFOLLOW_LINKS);
            }
          }
        } catch (IOException e) {
          throw new RemoteFileOperationException("failed to copy "
              + src.resolve(include) + " to " + dst + ": " + e);
        }
      }
    }
  }

  public void copyFileBetweenNodes(String srcNode, String srcFile,
      String dstNode, String dstFile) throws ClusterException {
    Trace.out("copying %s to %s", srcFile, dstFile);
    try {
      Files.copy(Paths.get(srcFile), Paths.get(dstFile),
          StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      throw new ClusterException("failed to copy " + srcFile + " to "
          + dstFile + ": " + e);
    }
  }

  /*
   * the paths of a list, one a line, absolute or relative to src, as paths relative to src
   */
  private List<Path> readList(Path src, String listFile)
      throws ClusterException {
    List<Path> paths = new ArrayList<Path>();
    try {
      for (String line : Files.readAllLines(Paths.get(listFile))) {
        if (!line.trim().isEmpty()) {
          paths.add(src.relativize(src.resolve(line.trim())));
        }
      }
    } catch (IOException e) {
      throw new ClusterException("failed to read list " + listFile + ": " + e);
    }
    return paths;
  }
}
