package com.brinodor.infrastructure.plugins.interfaces;

/**
 * What a plug-in hands to its host.
 */
public interface IExtension {
	String getName();
}
