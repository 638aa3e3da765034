package wc.utils;

import java.io.File;

/**
 * Paths of the product's folders; the product's home is the working directory.
 */
public class utilProductPaths {

    /** home/myfiles/sub: the user's own files */
    public static String createMyFilesPath(String sub) {
        return createPath("myfiles", sub);
    }

    /** home/utils/sub: the files shipped with the product */
    public static String createUtilsPath(String sub) {
        return createPath("utils", sub);
    }

    public static String getFileSeparator() {
        return File.separator;
    }

    private static String createPath(String folder, String sub) {
        // user.dir is read at each call. With user.dir /opt/wc, createUtilsPath("a.properties")
        // gives /opt/wc/utils/a.properties.
        return System.getProperty("user.dir") + File.separator + folder + File.separator + sub;
    }
}
