package de.selnenia.hibernate.service;

import de.selnenia.hibernate.model.ServerConfiguration;
import de.selnenia.hibernate.model.SqlServerType;
import de.selnenia.hibernate.service.internal.HibernateConfigurationService;

import javax.persistence.EntityManagerFactory;

import org.hibernate.cfg.Configuration;

public interface IHibernateConfigurationService {
	/**
	 * One shared instance holds the state for every config key.
	 */
	IHibernateConfigurationService INSTANCE = new HibernateConfigurationService();

	// Default config
	/**
	 * create a hibernate configuration for the default configuration
	 */
	Configuration createHibernateConfiguration();

	/**
	 * Replaces any existing configuration for the key, discarding classes registered on it.
	 */
	Configuration createHibernateConfiguration(String key);

	/**
	 * get hibernate configuration for the default configuration
	 */
	Configuration getHibernateConfiguration();

	/**
	 * The key must already exist via createHibernateConfiguration.
	 */
	Configuration getHibernateConfiguration(String key);

	ServerConfiguration getServerConfiguration(SqlServerType type);

	ServerConfiguration getServerConfiguration(String key, SqlServerType type);

	/**
	 * set a default config custom property
	 */
	void setCustomProperty(String property, String value);

	void setCustomProperty(String key, String property, String value);

	/**
	 * register class for default config
	 */
	void registerClass(Class<?> clazz);

	void registerClass(String key, Class<?> clazz);

	/**
	 * create a default persistence manager factory
	 */
	EntityManagerFactory createEntityManagerFactory();

	EntityManagerFactory createEntityManagerFactory(String key);

	/**
	 * Applies server settings to the configuration under serverConfiguration's key, then builds
	 * it. That configuration must already exist.
	 */
	EntityManagerFactory createEntityManagerFactory(ServerConfiguration serverConfiguration);

	/**
	 * get default entity manager factory
	 */
	EntityManagerFactory getEntityManagerFactory();

	/**
	 * Returns null until a factory was created for the key.
	 */
	EntityManagerFactory getEntityManagerFactory(String key);
}
