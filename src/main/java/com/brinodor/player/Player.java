/*
 * JavaFX entry point for the Player application. main prints the working path, initialises the
 * argument manager and starts PlayerFunc's server socket before launch hands control to JavaFX,
 * which then calls start. start keeps the primary stage in a static field, sets its title and
 * icon, registers it with Dialogs and builds the main window. initRootLayout creates the FXML view
 * and its view model, loads the scene through SceneLoader and shows it, and static getters let
 * other classes reach the stage and view model.
 */
package com.brinodor.player;

import com.brinodor.application.PlayerFunc;
import com.brinodor.infrastructure.ArgumentManager;
import com.brinodor.infrastructure.PathUtils;
import com.brinodor.infrastructure.Strings;
import com.brinodor.infrastructure.log.ILogger;
import com.brinodor.infrastructure.log.LoggerFactory;
import com.brinodor.player.manager.ResourceManager;
import com.brinodor.player.manager.SceneLoader;
import com.brinodor.player.ui.Dialogs;
import com.brinodor.player.ui.view.FrmMainFxml;
import com.brinodor.player.ui.viewmodel.FrmMainVM;

import java.util.Optional;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

/**
 * Starting class
 */
public class Player extends Application {
	private static ILogger logger = LoggerFactory.CreateLogger ("fake","senddata.xml", Player.class.getName());
	
	private static Stage m_primaryStage;
	private Region m_rootLayout;

	private static FrmMainVM vm;
	private static FrmMainFxml vmFxml;

	public static Optional<SceneLoader.SceneLoaderData> data;
	
	public static FrmMainVM getVm() {
		return vm;
	}

	public static void main(String[] args) {
        System.out.println(PathUtils.getCurrentPath());
        ArgumentManager.init(args);
	    
        PlayerFunc.getInstance().startServerSocket();
		// launch blocks until the JavaFX application exits, so the server socket must be started
		// before it.
		launch(Player.class, args);
	}

	@Override
	public void start(Stage primaryStage) throws Exception {
		m_primaryStage = primaryStage;
		m_primaryStage.setTitle("Player");
		m_primaryStage.getIcons().add(ResourceManager.getImageResource(ResourceManager.IconsFile.IcoApp));
		// Dialogs gets the stage before the layout is built.
		Dialogs.setStage(primaryStage);
		initRootLayout();
	}

	/**
	 * Inializza layout principale
	 */
	public void initRootLayout() {
		try {

			vmFxml = new FrmMainFxml();
			vm = new FrmMainVM(vmFxml);

			// caricamento della finestra e fxml associato
			data = SceneLoader.load(Strings.removeEnd(FrmMainFxml.class.getSimpleName(), 4), vm, vmFxml);
			// If loading yields nothing, m_rootLayout stays null, the Scene constructor throws,
			// and the catch only prints it, so no window is shown.
			if (data.isPresent()) {
				m_rootLayout = (Region) data.get().Fxml;
			}
			// inizializzo la scene
			Scene scene = new Scene(m_rootLayout);
			m_primaryStage.setScene(scene);
			m_primaryStage.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns main stage
	 */
	public static Stage getPrimaryStage() {
		return m_primaryStage;
	}

}
