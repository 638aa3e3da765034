package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Picks tokens out of delimited text; empty tokens are skipped and each token is trimmed.
 */
public final class StringUtil {

    /** The n-th token, counted from 1, or "" when there are fewer. */
    public static String split(String text, String delimiter, int n) {
        List<String> tokens = tokens(text, delimiter);
        // Example: split("a,,b", ",", 2) is "b", because the empty field between the commas is
        // skipped.
        return (n >= 1 && n <= tokens.size()) ? tokens.get(n - 1) : "";
    }

    public static String getFirstToken(String text, String delimiter) {
        return split(text, delimiter, 1);
    }

    /** All the tokens, in order. */
    public static List<String> tokens(String text, String delimiter) {
        List<String> tokens = new ArrayList<String>();
        // Every character of delimiter separates tokens, so ", ;" splits on comma, space and
        // semicolon. A null text throws.
        StringTokenizer tokenizer = new StringTokenizer(text, delimiter);
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken().trim();
            if (!token.isEmpty()) {
                tokens.add(token);
            }
        }
        return tokens;
    }
}
