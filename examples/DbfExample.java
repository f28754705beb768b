/*
 * Runs the DBF driver end to end: it empties a folder, opens it as a database, creates a table,
 * inserts three rows through one reused prepared statement, then reads them back sorted and prints
 * one line per row.
 */
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import velvinex.utils.FileUtils;

/**
 * Opens a folder of DBF files through DriverManager, creates a table, inserts rows with
 * parameters, queries them and prints them. The folder is the first argument.
 */
public class DbfExample {
	public static void main(String[] args) throws Exception {
		File folder = new File(args.length > 0 ? args[0] : "target/example-dbf");
		folder.mkdirs();
		// Clearing the folder means every run starts with no tables, so the CREATE TABLE below
		// finds no earlier city table.
		FileUtils.clearDir(folder);
		Connection connection = DriverManager.getConnection("jdbc:dbf:" + folder.getPath());
		connection.createStatement().executeUpdate("CREATE TABLE city (name VARCHAR(20), people INTEGER)");
		PreparedStatement insert = connection.prepareStatement("INSERT INTO city VALUES (?, ?)");
		String[] names = { "Lisbon", "Porto", "Braga" };
		int[] people = { 545000, 232000, 193000 };
		for (int i = 0; i < names.length; i++) {
			insert.setString(1, names[i]);
			insert.setInt(2, people[i]);
			insert.executeUpdate();
		}
		// Sorted by people descending, the output is Lisbon 545000, then Porto 232000, then Braga
		// 193000.
		ResultSet rows = connection.createStatement().executeQuery("SELECT name, people FROM city ORDER BY people DESC");
		while (rows.next()) {
			System.out.println(rows.getString("name") + " " + rows.getInt("people"));
		}
		connection.close();
	}
}
