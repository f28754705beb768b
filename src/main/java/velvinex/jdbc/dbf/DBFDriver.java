/*
 * Plugs DBF folders into JDBC. Loading the class registers one driver instance with DriverManager.
 * connect turns a jdbc:dbf: URL into a folder path, checks that the folder exists, and opens a
 * DBFConnection on it with the given properties.
 */
package velvinex.jdbc.dbf;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The driver of URLs <code>jdbc:dbf:&lt;folder&gt;</code>: the DBF files of the folder are its tables.
 * Connection properties: see DBFSchema.
 */
public class DBFDriver implements Driver {
	static final String PREFIX = "jdbc:dbf:";

	static {
		try {
			// Runs once, when the class is loaded. A failed registration fails class
			// initialization.
			DriverManager.registerDriver(new DBFDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			// Returns null for a URL of another driver, which JDBC requires so that DriverManager
			// can try other drivers.
			return null;
		}
		// For example, jdbc:dbf:/data/shop gives the folder /data/shop.
		String folder = url.substring(PREFIX.length());
		if (!new File(folder).isDirectory()) {
			throw new SQLException("No folder " + folder);
		}
		// The connection never receives null properties, only an empty set.
		return new DBFConnection(url, folder, info == null ? new Properties() : info);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}
	public int getMajorVersion() {
		return 1;
	}
	public int getMinorVersion() {
		return 0;
	}
	public boolean jdbcCompliant() {
		return false;
	}
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
