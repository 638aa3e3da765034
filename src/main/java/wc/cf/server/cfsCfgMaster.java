package wc.cf.server;

import java.util.List;
import java.util.Properties;

import unnamed.NumberUtil;
import unnamed.StringUtil;
import wc.utils.utilProperties;

/**
 * The server's configuration, read from a properties file; the last one made is current.
 * Text that is not configured reads as "".
 */
public class cfsCfgMaster {

    /**
     * Each constructor sets current and xmgr, so making a second configuration replaces the first
     * for every reader of them.
     */
    public static cfsCfgMaster current = null;

    /** the import and log files of the current configuration */
    public static cfsXmlManager xmgr = null;

    /** why the category list is in error, when getListStatus() is 3 */
    public static String listErrorMessage = "";

    private final String configPath;
    private final Properties props;

    public cfsCfgMaster(String configPath) {
        this.configPath = configPath;
        props = utilProperties.load(configPath);
        // The statics are set before current, so listErrorMessage and xmgr already hold this
        // file's values when current changes.
        listErrorMessage = get("list.error");
        xmgr = new cfsXmlManager(get("import.directory"), get("log.directory"));
        current = this;
    }

    private String get(String key) {
        return props.getProperty(key, "");
    }

    public String getConfigPath() {
        return configPath;
    }

    /** the schedule ids */
    public List<String> getSchedules() {
        // Comma-separated ids, trimmed, with blanks dropped. An unset key gives an empty list.
        return StringUtil.tokens(get("schedules"), ",");
    }

    public boolean isOtherwiseEnabled() {
        return Boolean.parseBoolean(get("otherwise.enabled"));
    }

    public String getOtherwiseEmailAddress() {
        return get("otherwise.email");
    }

    /** English name, such as "Monday" */
    public String getOtherwiseDayOfWeek() {
        return get("otherwise.dayofweek");
    }

    /** 0 to 23, -1 when not configured */
    public int getOtherwiseHour() {
        // A number outside 0 to 23 is returned as it is, unchecked.
        return NumberUtil.parseIntOrDefault(-1, get("otherwise.hour"));
    }

    public String getServerAliasName() {
        return get("server.alias");
    }

    public boolean isImportMode() {
        return Boolean.parseBoolean(get("import.mode"));
    }

    public String getEmailServer() {
        return get("email.server");
    }

    public String getSmtpServer() {
        return get("smtp.server");
    }

    public String getReportSaveDirectory() {
        return get("report.directory");
    }

    /** status of the category list; 3 is a list error */
    public int getListStatus() {
        return NumberUtil.parseIntOrDefault(0, get("list.status"));
    }

    public static String formatSelectedId(String id) {
        // Only surrounding spaces are removed. A null id throws.
        return id.trim();
    }
}
