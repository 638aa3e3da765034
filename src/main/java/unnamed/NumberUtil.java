package unnamed;

/**
 * Reads numbers out of configuration text.
 */
public final class NumberUtil {

    /** The int in the text, or the default when the text is null or not a number. */
    public static int parseIntOrDefault(int defaultValue, String text) {
        try {
            // Surrounding spaces are ignored. A value beyond int range also gives the default.
            return Integer.parseInt(text.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return defaultValue;
        }
    }
}
