/*
 * Stand-in for ServiceUtils of e(fx)clipse core 3.x, which no registry reached here serves.
 * Outside OSGi, services are found through java.util.ServiceLoader, so that is all it does.
 */
package org.eclipse.fx.core;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public class ServiceUtils {
	/**
	 * Returns every service that ServiceLoader finds for the type.
	 */
	public static <S> List<S> getServiceList(Class<S> serviceClass) {
		List<S> services = new ArrayList<>();
		ServiceLoader.load(serviceClass).forEach(services::add);
		return services;
	}
}
