/*
 * Database kinds for which the service builds a connection URL.
 */
package de.selnenia.hibernate.model;

public enum SqlServerType {
	MSSQL,
	POSTGRES
}
