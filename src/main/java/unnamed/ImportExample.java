package unnamed;

import java.sql.SQLException;
import java.util.List;

/**
 * Example of the log selection page's part: lists the daily tables of a PostgreSQL database with
 * their summaries and converts the first one to a text log file.
 * Usage: ImportExample host port database user password [out file, default &lt;table&gt;.log]
 */
public class ImportExample {

    public static void main(String[] args) throws SQLException {
        PostgresDbInterface db = new PostgresDbInterface(args[0], args[1], args[2], args[3], args[4], "postgres");
        // No monitor is passed, so nothing shows progress or cancels the job.
        List<String> tables = db.getFiles(null);
        for (String table : tables) {
            // Prints null for a table that has no summary.
            System.out.println(db.recordSummaries.get(table));
        }
        if (!tables.isEmpty()) {
            // The output name is derived from the table name only when no sixth argument is given.
            String outFile = (args.length > 5) ? args[5] : tables.get(0) + ".log";
            System.out.println("Converted " + tables.get(0) + " to " + outFile + ": " + db.convertLog(tables.get(0), outFile));
        }
    }
}
