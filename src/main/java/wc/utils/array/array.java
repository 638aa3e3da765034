package wc.utils.array;

import wc.utils.utilProperties;

/**
 * This server's place in an array of servers, set by "secondary" in utils/array.properties.
 */
public class array {

    private static final array instance = new array();

    public static array getInstance() {
        return instance;
    }

    public boolean isSecondary() {
        // Only the text "true", in any case, makes this server secondary.
        return Boolean.parseBoolean(utilProperties.getPropValue("array", "secondary", "false"));
    }
}
