/*
 * Mutable connection settings for one configuration key, with a SqlServerType that is fixed at
 * construction. The service returns the same instance for repeated requests under a key, and it
 * reads the fields when it builds an EntityManagerFactory. Setters therefore have to run before
 * that build; changing a field later affects only factories built afterwards.
 */
package de.selnenia.hibernate.model;

/**
 * Server settings for the configuration under a key. Key and type are fixed when it is created;
 * the rest is filled in by the caller before the factory is built.
 */
public class ServerConfiguration {
	/**
	 * Set once by the constructor, so a later request for the same key with another type still
	 * gets this type.
	 */
	private final String key;
	private final SqlServerType type;

	private String serverName;
	private String dbName;
	/**
	 * A non-empty value is appended to the jTDS URL as ;instance=<value>; an empty string adds
	 * nothing.
	 */
	private String instance;
	private String login;
	private String password;

	/**
	 * Pool bounds default to 1 and 5 and reach the factory's properties as hibernate.c3p0.min_size
	 * and max_size.
	 */
	private int c3P0MinPoolSize = 1;
	private int c3P0MaxPoolSize = 5;

	public ServerConfiguration(String key, SqlServerType type) {
		this.key = key;
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public SqlServerType getType() {
		return type;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getInstance() {
		return instance;
	}

	public void setInstance(String instance) {
		this.instance = instance;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getC3P0MinPoolSize() {
		return c3P0MinPoolSize;
	}

	public void setC3P0MinPoolSize(int c3P0MinPoolSize) {
		this.c3P0MinPoolSize = c3P0MinPoolSize;
	}

	public int getC3P0MaxPoolSize() {
		return c3P0MaxPoolSize;
	}

	public void setC3P0MaxPoolSize(int c3P0MaxPoolSize) {
		this.c3P0MaxPoolSize = c3P0MaxPoolSize;
	}
}
