/*
 * Supplies the entity classes to map for a given configuration key.
 */
package de.selnenia.hibernate.model;

import java.util.List;

public interface IHbmConfigExtension {
	public static final String DEFAULT_CONFIG_KEY = "default";

	List<Class<?>> getMappings(String configKey);
}
