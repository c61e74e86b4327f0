/*
 * Stand-in for a SQL Server reached through jTDS, on the test class path only: no SQL Server runs
 * here. It takes the jdbc:jtds:sqlserver:// URLs that the service builds and opens an in-memory
 * H2 database in MSSQLServer mode, named from the URL's database and instance, with schema dbo.
 */
package stub.sqlserver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class SqlServerStandInDriver implements Driver {
	private static final String PREFIX = "jdbc:jtds:sqlserver://";

	static {
		try {
			DriverManager.registerDriver(new SqlServerStandInDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		// <server>/<database>;instance=<instance>;...
		String[] parts = url.substring(PREFIX.length()).split(";");
		String name = parts[0].substring(parts[0].indexOf('/') + 1);
		for (String part : parts) {
			if (part.startsWith("instance=")) {
				name += "_" + part.substring("instance=".length());
			}
		}
		return new org.h2.Driver().connect("jdbc:h2:mem:" + name
				+ ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1;INIT=CREATE SCHEMA IF NOT EXISTS dbo", info);
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
