/*
 * Loads comma-separated lines from stdin into a database table over JDBC. run parses the
 * arguments, connects, drops and recreates the table, and then calls putDB once per data line. The
 * table holds an auto-increment id, an insert timestamp and maxNumFields data columns. The data
 * columns are all VARCHAR or all DOUBLE, following the num or string type. Each line is padded or
 * cut to exactly maxNumFields values.
 */
package se.ixvotia.rtslab.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

/**
 * IntoDB class creates a sql table and reads data from stdin and writes
 * it to a database table.
 * 
 * 
 */

public class IntoDB {

	String tableName = "mydata";

	String url = "jdbc:mysql://localhost:3306/scdata?user=root";

	int maxNumFields = 11;

	String type;

	Connection conn;

	public void run(String[] args) throws Exception {
		// At least three arguments are required. An optional fourth argument selects the type:
		// only "num" gives numeric columns, and anything else, or no fourth argument, gives string
		// columns.
		if (args.length < 3) {
			System.out
					.println("Usage: java se.ixvotia.rtslab.util.IntoDB <maxNumFields> <DB url> <tablename> <num|string> < <infil>");
			return;
		} else {
			maxNumFields = Integer.parseInt(args[0]);

			url = args[1];
			tableName = args[2];
			if (args.length >= 4) {
				if (args[3].equals("num")) {
					type = "num";
				} else {
					type = "string"; // Default setting
				}
			} else {
				type = "string"; // Default setting
			}

		}

		System.out.println("Type: " + type);
		// Load the MySQL driver
		Class.forName("com.mysql.jdbc.Driver").newInstance();
		System.out.println("Get Connection");

		conn = DriverManager.getConnection(url);

		// Recreate tables
		System.out.println("Drop Tables");
		// Dropping before creating means any rows already in that table are lost on every run.
		dropTable();
		System.out.println("Create Tables");
		createTable();

		// Read data from std in
		System.out.println("Read data from std in\u00a8");

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

		int cnt = 0;
		String line = in.readLine();
		while (line != null) {
			cnt++;

			// Skipped lines still count in cnt, so the printed total includes them.
			if (line.startsWith("#") || line.startsWith("%") || line.equals("")) {
				// Skip comments and empty lines
			} else {

				String cols[] = line.split("\\,");

				// Columns past maxNumFields are ignored, and missing ones become "0" for num or ""
				// for string. For example, with 3 fields, "a,b" becomes {"a","b",""}. String.split
				// drops trailing empty tokens, so "a,b,," also has only two columns.
				String[] fields = new String[maxNumFields];

				for (int i = 0; i < fields.length; i++) {
					if (i < cols.length && cols[i] != null) {
						fields[i] = cols[i];
					} else {
						if (type.equals("num")) {
							fields[i] = "0";
						} else {
							fields[i] = ""; // Default setting
						}

					}
				}
				putDB(fields);

			}

			line = in.readLine();
		}

		in.close();

		System.out.println("Num lines processed:" + cnt);

	}

	public static void main(String[] args) throws Exception {

		IntoDB id = new IntoDB();

		id.run(args);

	}

	/**
	 * Create tables
	 * 
	 */
	private void createTable() throws Exception {

		String timestamp = "timestamp TIMESTAMP,";
		String idcolumn = "id INT PRIMARY KEY auto_increment,";
		String coltype = "VARCHAR (100) DEFAULT ''";

		if (type.equals("num")) {
			coltype = "DOUBLE DEFAULT '0'";
		}

		// The id and timestamp columns come first, ahead of the data columns named data0 up to
		// data(maxNumFields-1).
		String createString = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
				+ idcolumn + timestamp;

		for (int i = 0; i < maxNumFields; i++) {

			createString = createString + "data" + i + " " + coltype
					+ " NOT NULL";

			// The comma goes only between column definitions, never after the last one.
			if (i != maxNumFields - 1) {
				createString = createString + ",";
			}

		}

		// Add ending parantesis
		createString = createString + ");";

		Statement stmt = conn.createStatement();

		stmt.executeUpdate(createString);

	}

	private void dropTable() throws Exception {

		String dropString = "DROP TABLE IF EXISTS " + tableName;
		{

			Statement stmt = conn.createStatement();

			stmt.executeUpdate(dropString);
		}

	}

	private void putDB(String[] fields) throws Exception {

		{

			// NULL lets auto-increment assign the id and CURRENT_TIMESTAMP() fills the timestamp;
			// the data values follow as one placeholder each.
			String insertString = "INSERT INTO "
					+ tableName
					+ " VALUES (NULL,"
					+ // id
					" CURRENT_TIMESTAMP(),"; // timestamp

			for (int i = 0; i < fields.length; i++) {
				insertString = insertString + "?";
				if (i != fields.length - 1) {
					insertString = insertString + ",";
				}
			}
			// Add ending parantesis
			insertString = insertString + ");";

			PreparedStatement stmt = conn.prepareStatement(insertString);
			for (int i = 0; i < fields.length; i++) {
				// JDBC parameter indices start at 1, and each value is trimmed before it is bound.
				stmt.setString(i + 1, fields[i].trim());
			}

			try {
				stmt.executeUpdate();
			} finally {
				// Closing in finally releases the statement even when the insert fails; a new
				// statement is prepared for each row.
				stmt.close();
			}

		}

	}
}
