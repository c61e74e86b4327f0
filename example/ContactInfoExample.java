/*
 * Builds the default Hibernate configuration with ContactInfo mapped, points a PostgreSQL server
 * configuration at localhost and builds an EntityManagerFactory from it. It then persists two
 * ContactInfo rows in one transaction, keeps their ids, and loads each one again through a second
 * EntityManager to print it.
 */
import de.selnenia.hibernate.model.ContactInfo;
import de.selnenia.hibernate.model.ServerConfiguration;
import de.selnenia.hibernate.model.SqlServerType;
import de.selnenia.hibernate.service.IHibernateConfigurationService;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

/**
 * Stores two ContactInfo rows in the local PostgreSQL and prints them as read back.
 */
public class ContactInfoExample {
	public static void main(String[] args) {
		IHibernateConfigurationService service = IHibernateConfigurationService.INSTANCE;
		// The configuration must exist before registerClass adds to it; creating it again
		// afterwards would drop the mapping.
		service.createHibernateConfiguration();
		service.registerClass(ContactInfo.class);

		ServerConfiguration server = service.getServerConfiguration(SqlServerType.POSTGRES);
		server.setServerName("localhost");
		server.setDbName("backend");
		server.setLogin("backend");
		server.setPassword("backend");
		EntityManagerFactory factory = service.createEntityManagerFactory(server);

		int[] ids = new int[2];
		EntityManager em = factory.createEntityManager();
		em.getTransaction().begin();
		for (int i = 0; i < ids.length; i++) {
			ContactInfo info = new ContactInfo();
			info.setEmail("contact" + i + "@example.org");
			info.setMobileTelefon("+49 170 000000" + i);
			em.persist(info);
			// The id is read right after persist, before commit, and the lookups below depend on
			// it.
			ids[i] = info.getId();
		}
		em.getTransaction().commit();
		em.close();

		// A fresh EntityManager has an empty persistence context, so find loads each row from the
		// database.
		em = factory.createEntityManager();
		for (int id : ids) {
			ContactInfo info = em.find(ContactInfo.class, id);
			System.out.println(info.getId() + " " + info.getEmail() + " " + info.getMobileTelefon());
		}
		em.close();
		factory.close();
	}
}
