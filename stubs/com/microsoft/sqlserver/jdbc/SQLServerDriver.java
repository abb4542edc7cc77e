/*
 * Stand-in for com.microsoft.sqlserver.jdbc.SQLServerDriver (Microsoft's JDBC driver for SQL
 * Server): SQL Server can't run here, so a jdbc:sqlserver: connection is handed on to an embedded
 * database in its SQL Server mode, named by the system property sqlserver.standin.url (by default
 * an in-memory H2 database in MSSQLServer mode, which the H2 driver on the class path serves).
 * As on SQL Server, the tables of type TABLE that the metadata lists are the database's own, not
 * the embedded database's INFORMATION_SCHEMA.
 */
package com.microsoft.sqlserver.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class SQLServerDriver implements Driver {
	public static final String URL_PROPERTY = "sqlserver.standin.url";
	private static final String PREFIX = "jdbc:sqlserver:";

	static {
		try {
			DriverManager.registerDriver(new SQLServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** The database that jdbc:sqlserver: connections go to. */
	public static String targetUrl() {
		return System.getProperty(URL_PROPERTY, "jdbc:h2:mem:sqlserver;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;DB_CLOSE_DELAY=-1");
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		final Connection connection = DriverManager.getConnection(targetUrl(), info.getProperty("user", ""),
				info.getProperty("password", ""));
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[]{Connection.class},
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						Object result = call(connection, method, args);
						if (method.getName().equals("getMetaData")) {
							return ownTables((DatabaseMetaData) result, connection.getSchema());
						}
						return result;
					}
				});
	}

	/** The metadata, whose getTables looks in the connection's schema when no schema is named. */
	private static DatabaseMetaData ownTables(final DatabaseMetaData meta, final String schema) {
		return (DatabaseMetaData) Proxy.newProxyInstance(DatabaseMetaData.class.getClassLoader(),
				new Class<?>[]{DatabaseMetaData.class}, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("getTables") && args[1] == null) {
							args[1] = schema;
						}
						return call(meta, method, args);
					}
				});
	}

	private static Object call(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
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
