package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

/**
 * Lists the files of a folder.
 */
public final class FileListing {

    /** The paths of the files directly in dir, by name; empty when dir is missing. */
    public static Vector<String> listFiles(String dir) {
        Vector<String> paths = new Vector<String>();
        // listFiles gives null when dir is missing, is not a directory, or cannot be read. The
        // filter leaves out subfolders.
        File[] files = new File(dir).listFiles(File::isFile);
        if (files != null) {
            // Files sort by path, so the order is alphabetical and the same on every run.
            Arrays.sort(files);
            for (File file : files) {
                paths.add(file.getPath());
            }
        }
        return paths;
    }
}
