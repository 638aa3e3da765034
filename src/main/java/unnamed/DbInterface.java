package unnamed;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import wc.utils.logging.logging;

/**
 * A database that holds the logs as daily tables: lists the tables with a summary of each and
 * converts one to a text log file.
 */
public abstract class DbInterface {

    private static final String COMPONENT = "DbInterface";

    protected String host;
    protected String port;
    protected String username;
    protected String password;

    /** summary of each table looked at so far, by table name */
    protected Map<String, RecordSummary> recordSummaries = new HashMap<String, RecordSummary>();

    public DbInterface(String host, String port, String username, String password) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    public abstract Connection getConnection(String dbname) throws SQLException;

    /**
     * ImportExample passes null for monitor.
     */
    public abstract List<String> getFiles(JobMonitor monitor) throws SQLException;

    public abstract boolean convertLog(String dbName, String outFilePath);

    protected void addRecordSummary(String name, String start, String stop, int count) {
        // A table seen again replaces its earlier summary.
        recordSummaries.put(name, new RecordSummary(name, start, stop, count));
    }

    /**
     * Writes each row as one line, its columns joined by a tab.
     *
     * @return true when the file was written, false when it could not be
     */
    protected boolean convertResultSet(String outFilePath, String dbName, ResultSet rs) {
        // FileWriter truncates an existing file. Try-with-resources closes it even when a read
        // fails partway, which leaves the rows written so far.
        try (BufferedWriter out = new BufferedWriter(new FileWriter(outFilePath))) {
            int columns = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                // JDBC column indexes start at 1.
                for (int i = 1; i <= columns; i++) {
                    if (i > 1) {
                        out.write('\t');
                    }
                    // A SQL NULL column is written as an empty field, so the line keeps its column
                    // count.
                    out.write(Objects.toString(rs.getString(i), ""));
                }
                out.write('\n');
            }
            return true;
        } catch (IOException | SQLException e) {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(COMPONENT, "convertResultSet", "Cannot write " + dbName + " to " + outFilePath + ": " + e);
            return false;
        }
    }
}
