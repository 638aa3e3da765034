package unnamed;

/**
 * What cfsCfgMaster gives for a server that is not configured.
 */
public final class ServerSettings {

    /**
     * Equal to what cfsCfgMaster returns for a key its file does not hold.
     */
    public static final String EMAIL_UNSET = "";
    public static final String SMTP_UNSET = "";
}
