package com.brinodor.infrastructure.plugins.interfaces;

import java.util.List;
import java.util.Set;

/**
 * The class of a plug-in that its host loads.
 */
public interface IPluginEntryPoint {
	Set<String> getDependencies();

	String getDescription();

	List<IExtension> getExtensions();

	String getName();

	String getTitle();

	/**
	 * The tests call this before getExtensions(); it registers the services that the tests then
	 * run by name.
	 */
	void init();
}
