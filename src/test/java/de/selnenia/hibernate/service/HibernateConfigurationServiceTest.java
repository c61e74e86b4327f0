/*
 * Tests for the singleton configuration service. The singleton keeps its per-key configurations,
 * server settings and factories for the whole run, and tests run in no fixed order, so each test
 * works under keys that no other test uses. Every factory goes through build, which records it so
 * closeFactories shuts it after the test. postgres fills a POSTGRES server configuration from the
 * environment, and storeAndReadBack writes a ContactInfo and reads it back through a second
 * EntityManager.
 */
package de.selnenia.hibernate.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import de.selnenia.hibernate.model.ContactInfo;
import de.selnenia.hibernate.model.IHbmConfigExtension;
import de.selnenia.hibernate.model.ServerConfiguration;
import de.selnenia.hibernate.model.SqlServerType;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.hibernate.cfg.Configuration;
import org.junit.After;
import org.junit.Test;

/**
 * Runs each job through IHibernateConfigurationService.INSTANCE. PostgreSQL is reached with the
 * settings PGHOST, PGDATABASE, PGUSER and PGPASSWORD (defaults: what .ci/run creates); SQL Server
 * is the stand-in in stubs/sqlserver.
 */
public class HibernateConfigurationServiceTest {
	private static final IHibernateConfigurationService SERVICE = IHibernateConfigurationService.INSTANCE;
	private static final String PG_HOST = setting("PGHOST", "localhost");
	private static final String PG_DATABASE = setting("PGDATABASE", "backend");
	private static final String PG_PASSWORD = setting("PGPASSWORD", "backend");

	/**
	 * JUnit creates a new test instance per method, so this list starts empty for each test.
	 */
	private final List<EntityManagerFactory> factories = new ArrayList<>();

	@After
	public void closeFactories() {
		factories.forEach(EntityManagerFactory::close);
	}

	@Test
	public void configurationIsKeptPerKeyAndReplacedOnCreate() {
		Configuration defaultConfig = SERVICE.createHibernateConfiguration();
		// The no-argument create and get both work on DEFAULT_CONFIG_KEY.
		assertSame(defaultConfig, SERVICE.getHibernateConfiguration(IHbmConfigExtension.DEFAULT_CONFIG_KEY));

		Configuration first = SERVICE.createHibernateConfiguration("config");
		Configuration second = SERVICE.createHibernateConfiguration("config");
		// Creating again under a key stores a new Configuration in place of the old one and leaves
		// other keys alone.
		assertNotSame(first, second);
		assertSame(second, SERVICE.getHibernateConfiguration("config"));
		assertSame(defaultConfig, SERVICE.getHibernateConfiguration());

		// A key that was never created makes get throw NullPointerException instead of returning
		// null.
		assertThrows(NullPointerException.class, () -> SERVICE.getHibernateConfiguration("unknown"));
	}

	@Test
	public void registeredClassIsMappedUntilConfigurationIsReplaced() {
		SERVICE.createHibernateConfiguration("register");
		SERVICE.registerClass("register", ContactInfo.class);
		// Metamodel.entity throws IllegalArgumentException for an unmanaged class, so passing here
		// proves the registration took effect.
		build(postgres("register")).getMetamodel().entity(ContactInfo.class);

		// Recreating the configuration drops the registered class, so the next factory no longer
		// maps ContactInfo.
		SERVICE.createHibernateConfiguration("register");
		EntityManagerFactory factory = build(postgres("register"));
		assertThrows(IllegalArgumentException.class, () -> factory.getMetamodel().entity(ContactInfo.class));
	}

	@Test
	public void firstCallFixesServerConfigurationType() {
		ServerConfiguration server = SERVICE.getServerConfiguration("type", SqlServerType.MSSQL);
		// The first call for a key creates the object; later calls return it unchanged and ignore
		// the type they pass.
		assertSame(server, SERVICE.getServerConfiguration("type", SqlServerType.POSTGRES));
		assertEquals(SqlServerType.MSSQL, server.getType());
		assertNotSame(server, SERVICE.getServerConfiguration("other type", SqlServerType.MSSQL));
	}

	@Test
	public void customPropertiesWinOverDefaultsAndServerSettings() {
		SERVICE.createHibernateConfiguration("custom");
		SERVICE.registerClass("custom", ContactInfo.class);
		ServerConfiguration server = postgres("custom");
		// The unresolvable host would make the store fail, so it succeeds because the custom url
		// replaces the one built from the server settings.
		server.setServerName("no-such-host.invalid");
		server.setPassword("wrong");
		SERVICE.setCustomProperty("custom", "hibernate.connection.url", "jdbc:postgresql://" + PG_HOST + "/" + PG_DATABASE);
		SERVICE.setCustomProperty("custom", "hibernate.connection.password", PG_PASSWORD);
		SERVICE.setCustomProperty("custom", "hibernate.show_sql", "true");

		EntityManagerFactory factory = build(server);
		// A custom property with no server counterpart also reaches the factory's properties.
		assertEquals("true", factory.getProperties().get("hibernate.show_sql"));
		assertEquals("custom@example.org", storeAndReadBack(factory, "custom@example.org").getEmail());
	}

	@Test
	public void postgresFactoryStoresContactInfo() {
		SERVICE.createHibernateConfiguration("postgres");
		SERVICE.registerClass("postgres", ContactInfo.class);
		ServerConfiguration server = postgres("postgres");
		// These numbers show up in the factory's properties as the strings "2" and "7".
		server.setC3P0MinPoolSize(2);
		server.setC3P0MaxPoolSize(7);

		EntityManagerFactory factory = build(server);
		assertEquals("jdbc:postgresql://" + PG_HOST + "/" + PG_DATABASE, factory.getProperties().get("hibernate.connection.url"));
		assertEquals("2", factory.getProperties().get("hibernate.c3p0.min_size"));
		assertEquals("7", factory.getProperties().get("hibernate.c3p0.max_size"));

		ContactInfo first = storeAndReadBack(factory, "first@example.org");
		ContactInfo second = storeAndReadBack(factory, "second@example.org");
		assertNotEquals(first.getId(), second.getId());
		EntityManager em = factory.createEntityManager();
		// The native query checks that the row landed in table core_contactinfo.
		assertEquals("second@example.org", em.createNativeQuery("select email from core_contactinfo where id = ?1")
				.setParameter(1, second.getId()).getSingleResult());
		// Exactly one sequence with this name must exist after two stores.
		assertEquals(1, ((Number) em.createNativeQuery("select count(*) from information_schema.sequences"
				+ " where sequence_name = 'core_contactinfo_sequence'").getSingleResult()).intValue());
		em.close();
	}

	@Test
	public void mssqlFactoryUsesJtdsUrlAndSchemaDbo() {
		SERVICE.createHibernateConfiguration("mssql");
		SERVICE.registerClass("mssql", ContactInfo.class);
		ServerConfiguration server = SERVICE.getServerConfiguration("mssql", SqlServerType.MSSQL);
		server.setServerName("sqlhost");
		server.setDbName("backend");
		server.setInstance("SQLEXPRESS");
		server.setLogin("sa");
		server.setPassword("secret");

		EntityManagerFactory factory = build(server);
		assertEquals("jdbc:jtds:sqlserver://sqlhost/backend;instance=SQLEXPRESS",
				factory.getProperties().get("hibernate.connection.url"));
		ContactInfo stored = storeAndReadBack(factory, "mssql@example.org");
		EntityManager em = factory.createEntityManager();
		// Qualifying with dbo shows the table was created in that schema.
		assertEquals("mssql@example.org", em.createNativeQuery("select email from dbo.core_contactinfo where id = ?1")
				.setParameter(1, stored.getId()).getSingleResult());
		em.close();

		// The same server object is reused, so the second factory is built from the changed
		// instance, and an empty instance leaves the suffix out.
		server.setInstance("");
		assertEquals("jdbc:jtds:sqlserver://sqlhost/backend", build(server).getProperties().get("hibernate.connection.url"));
	}

	@Test
	public void extensionContributesClassesForItsKey() {
		// No registerClass call here: the mapping can only come from ContactInfoExtension being
		// applied for this key.
		SERVICE.createHibernateConfiguration(ContactInfoExtension.KEY);
		EntityManagerFactory factory = build(postgres(ContactInfoExtension.KEY));
		assertEquals("extension@example.org", storeAndReadBack(factory, "extension@example.org").getEmail());
	}

	@Test
	public void entityManagerFactoryIsTheLastOneBuilt() {
		// Null before any build for the key; this holds because no other test uses "last".
		assertNull(SERVICE.getEntityManagerFactory("last"));
		SERVICE.createHibernateConfiguration("last");
		// Each build replaces the stored factory, so get returns the newest one; older ones stay
		// open until closeFactories.
		assertSame(build(postgres("last")), SERVICE.getEntityManagerFactory("last"));
		assertSame(build(postgres("last")), SERVICE.getEntityManagerFactory("last"));
	}

	/**
	 * An unset variable yields the default, while an empty one is returned as is.
	 */
	private static String setting(String name, String defaultValue) {
		String value = System.getenv(name);
		return value == null ? defaultValue : value;
	}

	/**
	 * If the key already has a configuration of another type, that type stays; only the connection
	 * fields are overwritten.
	 */
	private static ServerConfiguration postgres(String key) {
		ServerConfiguration server = SERVICE.getServerConfiguration(key, SqlServerType.POSTGRES);
		server.setServerName(PG_HOST);
		server.setDbName(PG_DATABASE);
		server.setLogin(setting("PGUSER", "backend"));
		server.setPassword(PG_PASSWORD);
		return server;
	}

	/**
	 * Every factory passes through here so that closeFactories can close it.
	 */
	private EntityManagerFactory build(ServerConfiguration server) {
		EntityManagerFactory factory = SERVICE.createEntityManagerFactory(server);
		factories.add(factory);
		return factory;
	}

	/**
	 * The row is committed in one EntityManager and found in a new one, so the result comes from
	 * the database; find returns null if the row is missing.
	 */
	private static ContactInfo storeAndReadBack(EntityManagerFactory factory, String email) {
		ContactInfo info = new ContactInfo();
		info.setEmail(email);
		EntityManager em = factory.createEntityManager();
		em.getTransaction().begin();
		em.persist(info);
		em.getTransaction().commit();
		em.close();
		em = factory.createEntityManager();
		try {
			return em.find(ContactInfo.class, info.getId());
		} finally {
			em.close();
		}
	}
}
