/*
 * Keeps Hibernate setups per string key and turns each into a SessionFactory; the convenience
 * overloads fill in IHbmConfigExtension.DEFAULT_CONFIG_KEY. A caller first creates a configuration
 * for a key, then may register classes, set custom properties and fetch that key's
 * ServerConfiguration. createEntityManagerFactory(ServerConfiguration) then writes connection and
 * pool settings and applies the custom properties before building the factory. The built factory
 * is cached for getEntityManagerFactory.
 */
package de.selnenia.hibernate.service.internal;

import de.selnenia.hibernate.model.IHbmConfigExtension;
import de.selnenia.hibernate.model.ServerConfiguration;
import de.selnenia.hibernate.model.SqlServerType;
import de.selnenia.hibernate.service.IHibernateConfigurationService;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.fx.core.ServiceUtils;
import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.BootstrapServiceRegistryBuilder;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;

public class HibernateConfigurationService implements IHibernateConfigurationService {
	private static final String REGISTRY_EXTENSION_POINT_ID = "de.selnenia.hibernate.config";

	/**
	 * All four maps use the same configuration key: the Hibernate setup, the last factory built,
	 * the ServerConfiguration handed out and the extra Hibernate settings.
	 */
	private Map<String, HibernateConfig> configs;
	private Map<String, SessionFactory> sessionFactories;
	private Map<String, ServerConfiguration> loginDatas;
	private Map<String, Map<String, String>> customProperties;

	public HibernateConfigurationService() {
		configs = new HashMap<>();
		sessionFactories = new HashMap<>();
		loginDatas = new HashMap<>();
		customProperties = new HashMap<>();
	}

	/**
	 * Replaces any earlier HibernateConfig for the key, so registered classes and settings written
	 * straight to the old Configuration are lost; customProperties entries are kept.
	 */
	private HibernateConfig createConfig(String key) {
		configs.put(key, new HibernateConfig());
		return getConfig(key);
	}

	/**
	 * Returns null for a key never passed to createConfig, and callers dereference the result, so
	 * createHibernateConfiguration(key) must run first.
	 */
	private HibernateConfig getConfig(String key) {
		return configs.get(key);
	}

	@Override
	public ServerConfiguration getServerConfiguration(SqlServerType type) {
		return getServerConfiguration(IHbmConfigExtension.DEFAULT_CONFIG_KEY, type);
	}

	@Override
	public ServerConfiguration getServerConfiguration(String key, SqlServerType type) {
		// The type only matters on the first call for a key: a POSTGRES request after an MSSQL one
		// still returns the object created with MSSQL.
		ServerConfiguration loginData = loginDatas.get(key);
		if (loginData == null) {
			loginData = new ServerConfiguration(key, type);
			loginDatas.put(key, loginData);
		}

		return loginData;
	}

	@Override
	public void setCustomProperty(String property, String value) {
		setCustomProperty(IHbmConfigExtension.DEFAULT_CONFIG_KEY, property, value);
	}

	@Override
	public void setCustomProperty(String key, String property, String value) {
		// Kept per key in insertion order and written to the Configuration only when
		// createEntityManagerFactory(ServerConfiguration) runs; setting a property twice keeps the
		// last value.
		Map<String, String> properties = customProperties.get(key);

		if (properties == null) {
			properties = new LinkedHashMap<>();
			customProperties.put(key, properties);
		}

		properties.put(property, value);
	}

	@Override
	public Configuration createHibernateConfiguration() {
		return createHibernateConfiguration(IHbmConfigExtension.DEFAULT_CONFIG_KEY);
	}

	@Override
	public Configuration createHibernateConfiguration(String key) {
		return createConfig(key).getHibernateConfiguration();
	}

	@Override
	public Configuration getHibernateConfiguration() {
		return getHibernateConfiguration(IHbmConfigExtension.DEFAULT_CONFIG_KEY);
	}

	@Override
	public Configuration getHibernateConfiguration(String key) {
		return getConfig(key).getHibernateConfiguration();
	}

	@Override
	public void registerClass(Class<?> clazz) {
		registerClass(IHbmConfigExtension.DEFAULT_CONFIG_KEY, clazz);
	}

	@Override
	public void registerClass(String key, Class<?> clazz) {
		// Adds the class to the key's Configuration and records its class loader for the service
		// registry.
		getConfig(key).registerClass(clazz);
	}

	@Override
	public SessionFactory createEntityManagerFactory() {
		return createEntityManagerFactory(IHbmConfigExtension.DEFAULT_CONFIG_KEY);
	}

	@Override
	public SessionFactory createEntityManagerFactory(String key) {
		HibernateConfig hbmConfig = getConfig(key);

		// Every IHbmConfigExtension service is asked for this key's classes on each call, so an
		// extension can return different lists per key.
		for (IHbmConfigExtension configExt : ServiceUtils.getServiceList(IHbmConfigExtension.class)) {
			for (Class<?> clazz : configExt.getMappings(key)) {

				hbmConfig.getHibernateConfiguration().addAnnotatedClass(clazz);
			}
		}

		// Each call builds a new factory and overwrites the one cached for the key.
		SessionFactory sessionFactory = hbmConfig.createSessionFactory();
		sessionFactories.put(key, sessionFactory);
		return sessionFactory;
	}

	@Override
	public SessionFactory createEntityManagerFactory(ServerConfiguration serverConfiguration) {
		// Writes into the existing Configuration for the key in place, so values from earlier
		// calls remain unless overwritten here.
		Configuration cfg = getHibernateConfiguration(serverConfiguration.getKey());

		cfg.setProperty("hibernate.id.sequence.increment_size_mismatch_strategy", "fix");
		cfg.setProperty("hibernate.show_sql", "false");
		cfg.setProperty("hibernate.hbm2ddl.auto", "update");
		cfg.setProperty("hibernate.connection.pool_size", "5");

		// c3p0
		cfg.setProperty("hibernate.c3p0.min_size", Integer.toString(serverConfiguration.getC3P0MinPoolSize()));
		// Pool bounds come from the ServerConfiguration; timeout, statement cache and idle test
		// period are fixed.
		cfg.setProperty("hibernate.c3p0.max_size", Integer.toString(serverConfiguration.getC3P0MaxPoolSize()));
		cfg.setProperty("hibernate.c3p0.timeout", "600");
		cfg.setProperty("hibernate.c3p0.max_statements", "100");
		cfg.setProperty("hibernate.c3p0.idle_test_period", "300");

		cfg.setProperty("hibernate.connection.username", serverConfiguration.getLogin());
		cfg.setProperty("hibernate.connection.password", serverConfiguration.getPassword());

		// set connection string
		StringBuilder sb = new StringBuilder();

		switch (serverConfiguration.getType()) {
		case MSSQL:
			cfg.setProperty("hibernate.default_schema", "dbo");

			// create connection string
			sb.append("jdbc:jtds:sqlserver://");
			sb.append(serverConfiguration.getServerName());
			sb.append("/");
			sb.append(serverConfiguration.getDbName());
			// The instance suffix is added only for a non-null, non-empty instance name.
			sb.append((serverConfiguration.getInstance() != null && !serverConfiguration.getInstance().isEmpty())
					? (";instance=" + serverConfiguration.getInstance())
					: "");
			cfg.setProperty("hibernate.connection.url", sb.toString());
			break;
		case POSTGRES:
			// create connection string
			sb.append("jdbc:postgresql://");
			sb.append(serverConfiguration.getServerName());
			sb.append("/");
			sb.append(serverConfiguration.getDbName());
			cfg.setProperty("hibernate.connection.url", sb.toString());
			cfg.setProperty("hibernate.connection.driver_class", "org.postgresql.Driver");
			break;
		// No URL is set for a type without a branch.
		default:
			break;

		}

		// set custom properties
		Map<String, String> properties = customProperties.get(serverConfiguration.getKey());
		// Custom properties are applied last, so they override the settings above: a custom
		// hibernate.show_sql of true wins over false.
		if (properties != null) {
			properties.entrySet().forEach(e -> {
				cfg.setProperty(e.getKey(), e.getValue());
			});
		}

		// The key-based overload adds the extension mappings, then builds and caches the factory.
		return createEntityManagerFactory(serverConfiguration.getKey());
	}

	@Override
	public SessionFactory getEntityManagerFactory() {
		return getEntityManagerFactory(IHbmConfigExtension.DEFAULT_CONFIG_KEY);
	}

	@Override
	public SessionFactory getEntityManagerFactory(String key) {
		// Null until a factory has been built for the key.
		return sessionFactories.get(key);
	}

	/**
	 * Pairs one Configuration with a bootstrap registry builder that collects the class loaders of
	 * registered classes.
	 */
	private static class HibernateConfig {

		private Configuration cfg = new Configuration();
		private BootstrapServiceRegistryBuilder bootstrapServiceRegistryBuilder = new BootstrapServiceRegistryBuilder();

		public Configuration getHibernateConfiguration() {
			return cfg;
		}

		public void registerClass(Class<?> clazz) {
			cfg.addAnnotatedClass(clazz);
			// Applying the entity's loader lets the bootstrap registry built in
			// createSessionFactory load classes through it.
			bootstrapServiceRegistryBuilder.applyClassLoader(clazz.getClassLoader());

		}

		public SessionFactory createSessionFactory() {
			StandardServiceRegistryBuilder ssrb = new StandardServiceRegistryBuilder(
					bootstrapServiceRegistryBuilder.build());

			// Fresh bootstrap and standard registries are built on each call, carrying every class
			// loader applied so far and all Configuration properties, including the connection
			// settings.
			return cfg.buildSessionFactory(ssrb.applySettings(cfg.getProperties()).build());
		}
	}
}
