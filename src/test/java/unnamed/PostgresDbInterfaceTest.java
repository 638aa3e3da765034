/*
 * Exercises PostgresDbInterface against a live PostgreSQL database whose connection settings come
 * from environment variables, with local defaults. Before all tests it recreates daily tables
 * named by date, some with a "_0" suffix, and fills them with timestamped rows. The tests then
 * check which tables getFiles lists, the progress it reports through a JobMonitor and the
 * per-table summaries it keeps. They also check the lines convertLog writes and the query set file
 * findQueryFile picks.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wc.utils.utilProductPaths;

/**
 * Against the PostgreSQL named by PGHOST, PGPORT, PGUSER, PGPASSWORD and PGDATABASE (.ci/run).
 */
class PostgresDbInterfaceTest {

    /**
     * Each setting falls back to its default only when the variable is unset; a variable set to
     * empty stays empty.
     */
    static final String HOST = env("PGHOST", "127.0.0.1");
    static final String PORT = env("PGPORT", "5432");
    static final String USER = env("PGUSER", "postgres");
    static final String PASSWORD = env("PGPASSWORD", "");
    static final String DATABASE = env("PGDATABASE", "cfs_test");

    static String env(String name, String defaultValue) {
        String value = System.getenv(name);
        return (value == null) ? defaultValue : value;
    }

    static Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:postgresql://" + HOST + ":" + PORT + "/" + DATABASE, USER, PASSWORD);
    }

    static PostgresDbInterface newInterface() {
        // The last argument names the query set; the final test passes "none" instead.
        return new PostgresDbInterface(HOST, PORT, DATABASE, USER, PASSWORD, "postgres");
    }

    /** daily tables: rows, empty, today's, an equal "_0" copy and a differing one */
    @BeforeAll
    static void createTables() throws SQLException {
        try (Connection conn = connect(); Statement statement = conn.createStatement()) {
            // Drop and create give each run the same contents; today's table is included so that
            // getFiles can be checked to leave it out.
            for (String table : new String[] { "20261201", "20261201_0", "20261202", "20261203", "20261203_0", DateStamps.getCurrentDatePrefix() }) {
                statement.execute("DROP TABLE IF EXISTS \"" + table + "\"");
                statement.execute("CREATE TABLE \"" + table + "\" (logtime timestamp, client text, url text)");
            }
            insert(conn, "20261201", "2026-12-01 09:00:00", "2026-12-01 17:30:00");
            insert(conn, "20261201_0", "2026-12-01 09:00:00", "2026-12-01 17:30:00");
            // Rows are inserted out of time order, so the summary's first and last times must come
            // from the values, not from insertion order. 20261202 stays empty.
            insert(conn, "20261203", "2026-12-03 09:00:00", "2026-12-03 10:00:00", "2026-12-03 08:15:00");
            // Its rows differ from those of 20261203, so this copy is expected in the list, while
            // 20261201_0 matches 20261201 row for row and is not.
            insert(conn, "20261203_0", "2026-12-03 08:15:00");
            insert(conn, DateStamps.getCurrentDatePrefix(), "2026-12-12 00:05:00");
        }
    }

    static void insert(Connection conn, String table, String... times) throws SQLException {
        try (PreparedStatement statement = conn.prepareStatement("INSERT INTO \"" + table + "\" VALUES (?, ?, ?)")) {
            for (String time : times) {
                statement.setTimestamp(1, Timestamp.valueOf(time));
                statement.setString(2, "10.0.0.7");
                // Characters 11 and 12 are the hour, so "2026-12-01 09:00:00" gives a URL ending
                // "/09", which shows which row each output line came from.
                statement.setString(3, "http://site.example/" + time.substring(11, 13));
                statement.executeUpdate();
            }
        }
    }

    /** records the progress; cancels at the first table when asked to */
    static class RecordingMonitor implements JobMonitor {
        final List<Integer> progress = new ArrayList<Integer>();
        final boolean cancel;

        RecordingMonitor(boolean cancel) {
            this.cancel = cancel;
        }

        public void setMessage(String message) {
        }

        public void setProgress(int percent) {
            progress.add(percent);
        }

        public boolean isCancelled() {
            // A constant answer, so a cancelling monitor cancels at its first check.
            return cancel;
        }
    }

    @Test
    void getFilesLeavesOutTodayEmptyTablesAndEqualCopies() throws SQLException {
        RecordingMonitor monitor = new RecordingMonitor(false);
        PostgresDbInterface db = newInterface();
        // Today's table, the empty 20261202 and the equal 20261201_0 are left out.
        assertEquals(List.of("20261201", "20261203", "20261203_0"), db.getFiles(monitor));
        // The exact sequence of percentages expected when nothing cancels.
        assertEquals(List.of(1, 3, 5, 10, 10, 15, 20, 25, 30, 35), monitor.progress);
        // The summary holds the earliest and latest logtime and the row count, 3.
        assertEquals(new RecordSummary("20261203", "2026-12-03 08:15:00", "2026-12-03 10:00:00", 3), db.recordSummaries.get("20261203"));

        RecordingMonitor cancelling = new RecordingMonitor(true);
        assertEquals(List.of(), newInterface().getFiles(cancelling));
        // A cancelled listing stops after the early steps, reports 100 and returns no tables.
        assertEquals(List.of(1, 3, 5, 10, 100), cancelling.progress);
    }

    @Test
    void convertLogWritesATabSeparatedLineForEachRow(@TempDir Path dir) throws Exception {
        PostgresDbInterface db = newInterface();
        // getFiles runs first, with a null monitor, before any conversion.
        db.getFiles(null);
        Path out = dir.resolve("20261203.log");
        // Rows come out ordered by logtime, each as time, client and url joined by tabs.
        assertTrue(db.convertLog("20261203", out.toString()));
        assertEquals(List.of("2026-12-03 08:15:00\t10.0.0.7\thttp://site.example/08",
                "2026-12-03 09:00:00\t10.0.0.7\thttp://site.example/09",
                "2026-12-03 10:00:00\t10.0.0.7\thttp://site.example/10"), Files.readAllLines(out));

        // A directory as the output path and an unknown table both give false rather than an
        // exception.
        assertFalse(db.convertLog("20261203", dir.toString()));
        assertFalse(db.convertLog("no_such_table", out.toString()));
    }

    @Test
    void findQueryFileSkipsASetWhoseTableQueryFails() throws Exception {
        // The file goes under the working directory's myfiles/db, so the finally block deletes it.
        Path broken = Paths.get(utilProductPaths.createMyFilesPath("db"), "broken.xml");
        Files.createDirectories(broken.getParent());
        Files.writeString(broken, "<queries><tables>SELECT tablename FROM no_such_view</tables></queries>");
        try (Connection conn = connect()) {
            PostgresDbInterface db = newInterface();
            // Despite the broken set, the shipped utils/sql/postgres/postgres.xml is chosen.
            db.findQueryFile(conn);
            assertEquals(utilProductPaths.createUtilsPath("sql/postgres/postgres.xml"), db.getQueryFile());

            db.setQueryFile("unknown.xml");
            // A name that is not known leaves no query file.
            assertNull(db.getQueryFile());

            // with only the broken set, listing fails instead of finding no tables
            PostgresDbInterface noWorkingSet = new PostgresDbInterface(HOST, PORT, DATABASE, USER, PASSWORD, "none");
            assertThrows(SQLException.class, () -> noWorkingSet.getFiles(null));
        } finally {
            Files.delete(broken);
        }
    }
}
