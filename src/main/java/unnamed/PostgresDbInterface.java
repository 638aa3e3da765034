package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;

public class PostgresDbInterface extends DbInterface
{
	private static final String COMPONENT = "dbPostGreSqlInterface";

	private String databaseName = null;

	// Contains the mapping from filename to it's corresponding "report specific"
	// SQL statements inside.
	private HashMap<String,QuerySet> queriesByFile = new HashMap<String,QuerySet>();
    
    // Contains a map to the currently active report sql queries
    private QuerySet currentQueries = null;
    
    // Name of the xml file where the query set came from
    private String queryFileName = null;


	public PostgresDbInterface(String host, String port, String database, String username, String password, String sqlSubPath)
	{
		super(host, port, username, password);

		databaseName = database;

		// Load queries from the "my files" path
		String mypath = utilProductPaths.createMyFilesPath("db");
        
        // Load queries from the "utils" path
        String utilsPath = utilProductPaths.createUtilsPath("sql" + utilProductPaths.getFileSeparator() + sqlSubPath);
		
		// Files from the "my files" path are listed before those from the utils path, and only
		// names ending in ".xml" are loaded.
		Vector<String> files = FileListing.listFiles(mypath);
        files.addAll(FileListing.listFiles(utilsPath));
        
        // Load all "queries" tags, which hold the query sets
		Iterator<String> it = files.iterator();
		while(it.hasNext())
		{
            String filename = it.next();
			if (filename.endsWith(".xml"))
				loadQueriesXml(filename);
		}


	}

	// Opens a connection to the specified database.
	@Override
	public Connection getConnection(String dbname) throws SQLException
	{
		Connection dbconn = null;

		try
		{
			// Encode a connection string to the database.
			String connectString = "jdbc:postgresql://"+super.host+":"+super.port+"/"+dbname;

            if (logging.getInstance().pminReady())
                logging.getInstance().pmin(COMPONENT, "connectToDatabase", "Connect string to database("+connectString+")");

            // Try to connect to the database.
			dbconn = DriverManager.getConnection(connectString, super.username, super.password);

            if (logging.getInstance().pminReady()) 
                logging.getInstance().pmin(COMPONENT, "connectToDatabase", "Connected to database(" + dbname + ")");
		}
		catch (SQLException e)
		{
            if (logging.getInstance().perrReady()) 
            {
                logging.getInstance().perr(COMPONENT, "connectToDatabase", "ERROR:" + e.toString());
                logging.getInstance().perrStackTrace(COMPONENT, "connectToDatabase", e);
            }

			// Rethrown after logging so callers still see the connection failure.
			throw e;
		}

		return dbconn;
	}
        
    /**
     * Clean up indented string into a formatted string
     */
    private String unindent(String sourceText) throws IOException
    {
        // Strips the leading-tab depth of the first non-empty line from every non-empty line and
        // drops blank lines: "\t\tSELECT a\n\n\t\t  FROM b" becomes "SELECT a\n  FROM b".
        StringBuffer sb = new StringBuffer(sourceText.length());
        BufferedReader bin = new BufferedReader(new StringReader(sourceText));
        String line = bin.readLine();
        int position = -1;
        while (line != null)
		{
			if (!line.equals(""))
			{
                // Count the leading tabs of the first non-empty line
                if (position == -1)
                {
                    position = 0;
                    char[] linechars = line.toCharArray();
                    for(int i = 0; i < linechars.length; i++)
                    {
                        if (linechars[i] == '\t')
                            ++position;
                        else
                            break;
                    }
                }
                
                // Safety
                if (position > line.length())
                    position = 0;
                
                // The cut is by character count, not by tabs, so a later line indented with spaces
                // also loses that many leading characters.
                sb.append(line.substring(position)).append("\n");                
			}
            line = bin.readLine();
        }

        // Remove last line feed
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);        
        return sb.toString();
    }
	
	/**
	 * Builds one QuerySet per "queries" element and stores it under the file's path, so only the
	 * last such element in a file is kept.
	 */
	private void loadQueriesXml(String xmlFilePath)
	{
		try
		{
			// Switching off external entities and DTD loading means a query file is parsed from
			// its own content only.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Query files need no external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			File file = new File(xmlFilePath);
			Document d = builder.parse(file);
            
            // Find all elements with "queries" tag
            NodeList queries = d.getElementsByTagName("queries");
            for (int i = 0; i < queries.getLength(); ++i)
            {
                QuerySet currentQuery = new QuerySet(xmlFilePath);

                // Get children
                NodeList children = ((Element)queries.item(i)).getElementsByTagName("*");
                for (int j = 0; j < children.getLength(); ++j)
                {
                    Element elem = (Element)children.item(j);
                    String tagName = elem.getTagName();
                    String tagValue = elem.getTextContent();

                    // Deal with date format
                    if (tagName.equalsIgnoreCase("date"))
                    {
                        if (elem.hasAttribute("format"))
                            currentQuery.setDateFormat(elem.getAttribute("format"));
                    }
                    // Tags that carry query text
                    else if (tagValue != null)
                    {
                        // Clean up the formatting
                        tagValue = unindent(tagValue);                                    

                        // Tag names match case-insensitively, and elements with any other name are
                        // ignored.
                        if (tagName.equalsIgnoreCase("tables"))
                            currentQuery.setTables(tagValue);
                        else if (tagName.equalsIgnoreCase("dailystarttime"))
                            currentQuery.setDailyStartTime(tagValue);
                        else if (tagName.equalsIgnoreCase("dailystoptime"))
                            currentQuery.setDailyStopTime(tagValue);
                        else if (tagName.equalsIgnoreCase("dailycount"))
                            currentQuery.setDailyCount(tagValue);
                        else if (tagName.equalsIgnoreCase("dailyextract"))
                            currentQuery.setDailyExtract(tagValue);
                    }
                }

                // Save the current query
                queriesByFile.put(xmlFilePath, currentQuery);


            }
		}
		catch (Throwable e)
        {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(COMPONENT, "fromQueriesXml", "ERROR: Cannot instantiate (" + xmlFilePath + ") document builder for XML. (" + e + ")");                    
        }
		}

	/**
	 * Gets the names of all daily tables that can be extracted with the
	 * query set bound to this, without duplicate tables.
	 *
	 * @throws SQLException Failed to get query results
	 * @return a list of table names
	 */
	@Override
	public List<String> getFiles(JobMonitor monitor) throws SQLException
	{
		// Builds the chunk list first because that call also fills recordSummaries, which the
		// duplicate check below reads.
		List<String> chunks = getDailyChunks(monitor);
        
        // Duplicate tables check:
        // Tables with "_0" appended are compared with the table of the same name without "_0".
        // Method: 
        //   First, find all tables with "_0" appended.
        //   For each of these tables, strip off "_0" to get the original table name.
        //   Compare the summary of the original table with the summary of the "_0" table.
        //   If they are equal... drop it as a duplicate.
        List<String> duplicates = new ArrayList<String>();
        // recordSummaries can also hold tables summarized by earlier calls on this instance, so a
        // "_0" table from a previous scan is still compared here.
        for (Map.Entry<String, RecordSummary> entry : recordSummaries.entrySet())
        {
            String currentTableName = entry.getKey();
            // Only a trailing "_0" counts, and lastIndexOf then cuts exactly that suffix:
            // "traffic_0" is compared with "traffic", while "traffic_01" is not checked at all.
            if (currentTableName.endsWith("_0"))
            {
                // Strip off the "_0" for the original table name
                int lastPos = currentTableName.lastIndexOf("_0");
                String originalTable = currentTableName.substring(0, lastPos);
                
                // See if the specified "originalTable" name exists and has an equal summary
                RecordSummary originalTableSummary = recordSummaries.get(originalTable);
                if (originalTableSummary != null)
                {
                    if (logging.getInstance().pmedReady())
                        logging.getInstance().pmed(COMPONENT, "getFiles", "Found ("+originalTable+","+originalTableSummary.getNumRecords()+") table for ("+currentTableName +","+entry.getValue().getNumRecords() +"), now comparing...");
                    
                    // A "_0" table is dropped only when its whole summary (start, end and record
                    // count) equals the original's; any difference keeps both tables.
                    if (originalTableSummary.equals(entry.getValue()))
                    {
                        if (logging.getInstance().pmedReady())
                            logging.getInstance().pmed(COMPONENT, "getFiles", "Duplicate entry found, do not use ("+currentTableName+")");
                        
                        // Make sure we don't use the duplicate copy
                        duplicates.add(currentTableName);
                    }
                    else
                    {
                        if (logging.getInstance().pmedReady())
                            logging.getInstance().pmed(COMPONENT, "getFiles", "Unique table found.");
                    }

                }
            }
        }

        if (logging.getInstance().pmedReady())
            logging.getInstance().pmed(COMPONENT, "getFiles", "Removing (" + duplicates.size() + " entries." + duplicates);

        // removeAll drops every occurrence of each duplicate name, and names in the list that are
        // not in chunks have no effect.
        chunks.removeAll(duplicates);

        return chunks;
	}

	/**
	 * Collects the daily tables of the database and records a summary
	 * for each table that has entries.
	 *
	 * @return the table names for the files that will appear on the log selection page.
	 */
	private List<String> getDailyChunks(JobMonitor monitor) throws SQLException
	{
		Connection conn = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		ResultSet chunksRs = null;
		List<String> chunks = new ArrayList<String>();

		try
		{
            if (monitor != null)
            {
                monitor.setMessage("Connecting to database " + host);
                monitor.setProgress(1);
            }
            
			// Get connection to the database.
			conn = getConnection(databaseName);

            if (monitor != null)
            {
                monitor.setMessage("Looking for valid query file");
                monitor.setProgress(3);
            }
            
            // Find working the query file
            if (queryFileName == null)
                findQueryFile(conn);
            
            if (monitor != null)
            {
                monitor.setMessage("Analyzing database");
                monitor.setProgress(5);
            }

            // Now proceed with grabbing all information about the tables/date range/etc.
            if (logging.getInstance().pmedReady())
                logging.getInstance().pmed(COMPONENT, "getDailyDbChunksAsFilenames", "server: " + host + ", port: " + port + ", database: " + databaseName + ", username: " + username + ", password: ****");

            // Fails with a NullPointerException if no query set is active; findQueryFile throws
            // before this point when none passes.
            statement = conn.prepareStatement(currentQueries.getTableListQuery());
            rs = statement.executeQuery();
            // If the result set is not ResultSet.TYPE_FORWARD_ONLY, move back to the beginning
            if (rs.getType() != ResultSet.TYPE_FORWARD_ONLY)
                rs.beforeFirst();

            // First, get list of all tables to check all at once
            ArrayList<String> tables = new ArrayList<String>();
            while(rs.next())
            {
                tables.add(rs.getString(1));
            }

            if (monitor != null)
            {
                monitor.setMessage("Checking through " + tables.size() + " tables");
                monitor.setProgress(10);
            }

            int progressNum = 0;
            int progressBase = 10;
            
            String currentDatePrefix = DateStamps.getCurrentDatePrefix();
            for(String tableName : tables)
            {
                if (monitor != null)
                {
                    if (monitor.isCancelled())
                    {
                        if (logging.getInstance().pminReady())
                            logging.getInstance().pmin(COMPONENT, "getDailyDbChunksAsFilenames", "Job cancelled, exit 1");
                        
                        monitor.setProgress(100);
                        // Stops scanning but still returns the tables gathered so far, so a
                        // cancelled job yields a partial list rather than an error.
                        break;
                    }

                    monitor.setMessage("Checking " + tableName);
                    // Spreads the per-table progress over 10 to 40 percent; with 3 tables it
                    // reports 10, 20 and 30. tables.size() cannot be zero here, because the loop
                    // body only runs when there is at least one table.
                    int percent = progressBase + (progressNum++ * 30) / tables.size();
                    monitor.setProgress(percent);
                }

                RecordSummary summary = recordSummaries.get(tableName);

                // Never import the chunk that belongs to the current date, its table is still being written to.
                if (tableName.startsWith(currentDatePrefix))
                {
                    if (logging.getInstance().pdebugReady())
                        logging.getInstance().pdebug(COMPONENT, "getDailyDbChunksAsFilenames", "Skip the current date as this table is still being written to (" + tableName + ")");
                }
                // Skip summary if it's already been done
                else if (summary != null && summary.getNumRecords() > 0)
                {
                    if (logging.getInstance().pdebugReady())
                        logging.getInstance().pdebug(COMPONENT, "getDailyDbChunksAsFilenames", tableName+" already exists. Leave this alone. ("+summary+")");
                        
                    chunks.add(tableName);
                }
                else
                {
                    // The table name is the argument of the queries
                    Object[] args = { tableName };

                    // Find total number of records in table
                    statement = conn.prepareStatement(utilProperties.format(currentQueries.getCountQuery(), args));
                    ResultSet countRs = statement.executeQuery();
                    countRs.next();
                    int count = countRs.getInt(1);
                    countRs.close();
                    statement.close();
                    countRs = null;
                    statement = null;

                    // Now get start day
                    statement = conn.prepareStatement(utilProperties.format(currentQueries.getStartTimeQuery(), args));
                    chunksRs = statement.executeQuery();

                    // Must have a date
                    String start = null;
                    String end = null;
                    // The start-time query decides whether the table is used: with no row, the
                    // table gets no summary and is left out of the list.
                    if (chunksRs.next())
                    {
                        start = chunksRs.getString(1);

                        // Need to close these since we're reusing same resource in this loop
                        chunksRs.close();
                        statement.close();
                        chunksRs = null;
                        statement = null;

                        // Now get end date
                        statement = conn.prepareStatement(utilProperties.format(currentQueries.getStopTimeQuery(), args));
                        chunksRs = statement.executeQuery();
                        chunksRs.next();
                        end = chunksRs.getString(1);
                        chunksRs.close();
                        statement.close();
                        chunksRs = null;
                        statement = null;

                        if (logging.getInstance().pdebugReady())
                            logging.getInstance().pdebug(COMPONENT, "getDailyDbChunksAsFilenames", tableName + " : start-" + start + ", stop-" + end + ", numRecords-" + Integer.toString(count));

                        // Record current summary
                        addRecordSummary(tableName, start, end, count);


                        chunks.add(tableName);
                    }
                    else
                    {
                        if (logging.getInstance().pmedReady())
                            logging.getInstance().pmed(COMPONENT, "getDailyDbChunksAsFilenames", "no entries for day: " + tableName);
                    }
                }
            }
		}
		catch (SQLException e)
		{
            if(logging.getInstance().perrReady()) 
            {
                logging.getInstance().perr(COMPONENT, "getDailyDbChunksAsFilenames", "ERROR:" + e.toString());
                logging.getInstance().perrStackTrace(COMPONENT, "getDailyDbChunksAsFilenames", e);
            }

			throw e;
		}
        catch(Exception e)
        {
            if(logging.getInstance().perrReady())
                logging.getInstance().perr(COMPONENT, "getDailyDbChunksAsFilenames", e.toString());
            
			if(logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(COMPONENT, "getDailyDbChunksAsFilenames", e);

			throw new SQLException(e.toString(), e);
        }
        finally
        {
			// Each query in the loop closes and clears its own statement, so only the one still
			// open at a failure is left for this block to close.
			try
            {
                if (statement != null)
                    statement.close();
            }
            catch (Exception ignore)
            {
            }

			try
            {
                if (rs != null)
                    rs.close();
            }
            catch (Exception ignore)
            {
            }

			try
            {
                if (chunksRs != null)
                    chunksRs.close();
            }
            catch (Exception ignore)
            {
            }

			try
            {
                if (conn != null)
                    conn.close();
            }
            catch (Exception ignore)
            {
            }
		}

		return chunks;
	}

	/**
	 * Attempt to convert the rows of the specified table to a text file.
	 *
	 * @param dbName table to convert
	 * @param outFilePath file to write the text to
	 * @return the result of the conversion, false if it could not be run
	 */
	@Override
	public boolean convertLog(String dbName, String outFilePath)
	{
        Stopwatch sw = new Stopwatch();

        Connection conn = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		boolean converted = false;
        
        // The table name fills the {0} placeholder of the convert query.
        Object[] args = { dbName };

        try
        {
            conn = getConnection(databaseName);
            
            statement = conn.prepareStatement(utilProperties.format(currentQueries.getConvertQuery(), args));

            rs = statement.executeQuery();
            // Convert the file from row blobs to a text file.
            converted = convertResultSet(outFilePath, dbName, rs);
        }
        catch (Exception e)
        {
            if(logging.getInstance().perrReady())
                logging.getInstance().perr(COMPONENT, "convertIsaLogToText", e.toString());
        }
        finally
        {
            if (statement != null)
            {
                try
                {
                    statement.close();
                }
                catch (Exception ignore)
                {
                }
            }
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (Exception ignore)
                {
                }
            }
            if (conn != null)
            {
                try
                {
                    conn.close();
                }
                catch (Exception ignore)
                {
                }
            }
            
        }
        
        long ms = sw.getElapsedMillis();
        // Splits the elapsed time for the log; 125430 ms gives 2 min, 5 sec, 430 msec.
        int seconds = (int)(ms / 1000);
        int min = seconds / 60;
        seconds = seconds % 60;
        int millis = (int)(ms % 1000);
        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(COMPONENT, "convertIsaLogToText", "Converting " + dbName + " total time: " + min + " min, " + seconds + " sec, " + millis + "msec.");

        return converted;
	}
	
    /**
     * Find a valid query file.  Loops through each available query file and tests it with the current database until we find a working one.
     * @param conn open database connection
     * @throws Exception no query file works with the database
     */
    public void findQueryFile(Connection conn) throws Exception
    {
        PreparedStatement statement = null;
        ResultSet rs = null;
        
        // HashMap iteration order is unspecified, so when several sets would work, which one is
        // chosen is not fixed.
        for(QuerySet query : queriesByFile.values())
        {
            try
            {
                if (logging.getInstance().pdebugReady())
                    logging.getInstance().pdebug(COMPONENT, "findQueryFile", "Checking: "+query.getFileName());
                
                // Table query looks like "SELECT ... FROM {0}", but "{0}" is just a place holder and really doesn't
                // have to be a valid table.  Testing just to make sure there's a match, and the resulting query is syntactically correct.
                Object[] args = { "cluster_traffic" };
                Iterator<String> iter = query.getTables().iterator();
                // A set with no table query is accepted without any test against the database.
                if (iter.hasNext())
                {
                    String q = utilProperties.format(iter.next(), args);
                    if (logging.getInstance().pdebugReady())
                        logging.getInstance().pdebug(COMPONENT, "findQueryFile", "Testing: "+q);

                    // Only a successful prepare and execute counts as a pass; the rows returned
                    // are not looked at.
                    statement = conn.prepareStatement(q);
                    rs =  statement.executeQuery();
                    rs.close();
                    rs = null;
                    statement.close();
                    statement = null;

                    if (logging.getInstance().pdebugReady())
                        logging.getInstance().pdebug(COMPONENT, "findQueryFile", "Testing: Passed");
                }

                // If this point is reached, success!  Found a working query set.  Use this from now on..
                currentQueries = query;
                queryFileName = query.getFileName();
                break;
            }
            catch (Exception e)
            {
                if (logging.getInstance().pdebugReady())
                    logging.getInstance().perr(COMPONENT, "findQueryFile", "Testing: FAILED!");
                
                if(logging.getInstance().perrReady())
                    logging.getInstance().perr(COMPONENT, "findQueryFile", e.toString());
            }
            finally
            {
                if (rs != null)
                    rs.close();
                if (statement != null)
                    statement.close();
                rs = null;
                statement = null;
            }
        }

        // Throws when no set passed, so callers never carry on without an active query set.
        if (currentQueries == null)
            throw new Exception("ERROR: Could not find valid query file from " + queryFileName);
    }
    
    /**
     * Sets the query set to use for this instance of the database interface.
     * @param fileName XML file name that contains the query information
     */
    public final void setQueryFile(String fileName)
    {
        // An unknown file name clears both the active set and its name rather than keeping the
        // previous choice.
        if (queriesByFile.containsKey(fileName))
        {
            currentQueries = queriesByFile.get(fileName);
            queryFileName = fileName;
        }
        else
        {
            currentQueries = null;
            queryFileName = null;
        }
    }

    public final String getQueryFile()
    {
        return queryFileName;
    }
}
