/*
 * Loads an FXML view from the /view/ classpath folder with the supplied IView as its controller,
 * then passes the view model to it; callers get the root node wrapped in SceneLoaderData, or empty
 * on failure.
 */
package com.brinodor.player.manager;

import com.brinodor.infrastructure.log.ILogger;
import com.brinodor.infrastructure.log.LoggerFactory;
import com.brinodor.infrastructure.mvvm.ViewModelBase;
import com.brinodor.infrastructure.mvvm.interfaces.IView;

import java.io.IOException;
import java.util.Optional;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

/**
 * Loads a view of the resources folder "view" with its controller, then hands the controller its view model.
 */
public final class SceneLoader {

	private static final ILogger logger = LoggerFactory.CreateLogger(SceneLoader.class);

	public static class SceneLoaderData {
		public final Parent Fxml;

		SceneLoaderData(Parent fxml) {
			Fxml = fxml;
		}
	}

	private SceneLoader() {}

	public static Optional<SceneLoaderData> load(String name, ViewModelBase viewModel, IView view) {
		FXMLLoader loader = new FXMLLoader(SceneLoader.class.getResource("/view/" + name + ".fxml"));
		// The controller is set before load so that FXML injection targets this view instance.
		loader.setController(view);
		try {
			Parent root = loader.load();
			// The data context is handed over only after load, when the injected controls exist.
			view.onDataContext(viewModel);
			return Optional.of(new SceneLoaderData(root));
		} catch (IOException e) {
			logger.error("Cannot load the view " + name, e);
			return Optional.empty();
		}
	}
}
