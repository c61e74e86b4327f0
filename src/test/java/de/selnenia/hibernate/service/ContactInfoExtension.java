/*
 * Maps ContactInfo into the configuration under key "extension" and contributes nothing to any
 * other key.
 */
package de.selnenia.hibernate.service;

import de.selnenia.hibernate.model.ContactInfo;
import de.selnenia.hibernate.model.IHbmConfigExtension;

import java.util.Collections;
import java.util.List;

/**
 * Contributes ContactInfo to the configuration under KEY only.
 */
public class ContactInfoExtension implements IHbmConfigExtension {
	static final String KEY = "extension";

	@Override
	public List<Class<?>> getMappings(String configKey) {
		// Any other key, null included, gets an empty list, because KEY.equals(null) is false.
		return KEY.equals(configKey) ? Collections.<Class<?>>singletonList(ContactInfo.class)
				: Collections.<Class<?>>emptyList();
	}
}
