package unnamed;

/**
 * How a report is received: 0 not sent, 1 by email, 2 saved to a directory.
 */
public final class DeliveryChecks {

    public static final int EMAIL = 1;
    public static final int SAVE_DIRECTORY = 2;

    public static final int DEFAULT_DELIVERY = EMAIL;

    /**
     * Only code 1 counts. Codes 0 and unknown codes are neither email nor directory.
     */
    public static boolean isEmailDelivery(int howToReceive) {
        return howToReceive == EMAIL;
    }

    public static boolean isSaveDirectory(int howToReceive) {
        return howToReceive == SAVE_DIRECTORY;
    }
}
