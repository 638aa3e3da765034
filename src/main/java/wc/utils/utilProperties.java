package wc.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * Reads the product's properties files and fills query patterns.
 */
public class utilProperties {

    /**
     * The key's value in utils/&lt;name&gt;.properties, read at each call, or the default when the
     * file or the key is absent.
     */
    public static String getPropValue(String name, String key, String defaultValue) {
        // Nothing is cached, so an edit to the file takes effect at the next call.
        return load(utilProductPaths.createUtilsPath(name + ".properties")).getProperty(key, defaultValue);
    }

    /** The properties in the file, none when it cannot be read. */
    public static Properties load(String path) {
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(path)) {
            props.load(in);
        } catch (IOException e) {
            // an absent file has no properties
        }
        return props;
    }

    /** java.text.MessageFormat, so "'" and "{" are special in the pattern. */
    public static String format(String pattern, Object[] args) {
        // A single quote must be doubled to show. A {n} with no matching argument stays in the
        // text as written.
        return MessageFormat.format(pattern, args);
    }
}
