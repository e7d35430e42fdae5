/*
 * Loads bundled icon images from the classpath; each IconsFile constant carries the resource path
 * that getImageResource resolves to a URL for a JavaFX Image.
 */
package com.brinodor.player.manager;

import javafx.scene.image.Image;

/**
 * Images shipped in the resources.
 */
public final class ResourceManager {

	public enum IconsFile {
		IcoApp("/icons/app.png");

		private final String m_path;

		IconsFile(String path) {
			m_path = path;
		}
	}

	private ResourceManager() {}

	public static Image getImageResource(IconsFile icon) {
		return new Image(ResourceManager.class.getResource(icon.m_path).toExternalForm());
	}
}
