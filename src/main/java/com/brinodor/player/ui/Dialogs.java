/*
 * Provides static helpers that show JavaFX alerts, a draggable generic dialog, file choosers and a
 * folder chooser, all owned by one primary stage that setStage stores. The confirm variants turn
 * the alert's result into a boolean, while information, warning and error go through the public
 * generic overloads down to the private varargs generic, which builds, configures and shows a
 * modal alert. setStage must be called before any dialog is shown, because the stage supplies both
 * the alert title and the owner window of every dialog.
 */
package com.brinodor.player.ui;

import com.brinodor.infrastructure.Ref;
import com.brinodor.infrastructure.Strings;

import java.io.File;
import java.util.Optional;

import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.input.MouseButton;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Stage;

public final class Dialogs
{
   // TITLES
   public static final String OPERATION_SUCCESFULL = "Operation Succesfull!";
   public static final String OPERATION_CANCELED = "Operation Canceled";
   public static final String APPLICATION_ERROR = "Error occurs!";
   public static final String NO_LOADED_PROJECT = "No Loaded Project!";

   // TEXT
   public static final String QU_PENDING_CHANGES = "Pending changes... Are you sure to leave?";
   public static final String QU_ARE_YOU_SURE = "Are you sure?";


   private Dialogs()
   {
      // static utility class, not instantiable
   }

   public static boolean confirm(String header, String message)
   {
      // The default confirmation alert has OK and Cancel buttons; Cancel gives false, and closing
      // without a choice gives an empty Optional, which falls back to NO and so also gives false.
      return generic(header, message, AlertType.CONFIRMATION).orElse(ButtonType.NO) == ButtonType.OK;
   }

   public static boolean confirmNoYes(String header, String message)
   {
      // Replaces the default buttons with YES and NO, passed in that order; only YES gives true,
      // and an empty result counts as NO.
      return generic(header, message, AlertType.CONFIRMATION, ButtonType.YES, ButtonType.NO).orElse(ButtonType.NO) == ButtonType.YES;
   }

   public static boolean confirmYesNo(String header, String message)
   {
      // Same result rule as confirmNoYes, but the buttons are passed as NO then YES.
      return generic(header, message, AlertType.CONFIRMATION, ButtonType.NO, ButtonType.YES).orElse(ButtonType.NO) == ButtonType.YES;
   }

   public static void information(String message)
   {
      generic(message, AlertType.INFORMATION);
   }

   public static void information(String header, String message)
   {
      generic(header, message, AlertType.INFORMATION);
   }

   public static void warning(String message)
   {
      generic(message, AlertType.WARNING);
   }

   public static void warning(String header, String message)
   {
      generic(header, message, AlertType.WARNING);
   }

   public static void error(String message)
   {
      generic(message, AlertType.ERROR);
   }

   public static void error(String header, String message)
   {
      generic(header, message, AlertType.ERROR);
   }

   public static Optional<ButtonType> generic(String message, AlertType type)
   {
      // The empty header is treated as blank by the private generic, so only the message text is
      // shown.
      return generic("", message, type);
   }

   public static Optional<ButtonType> generic(String header, String message, AlertType type)
   {
      // An empty button array makes the private generic keep the default buttons of the alert
      // type.
      return generic(header, message, type, new ButtonType[] {});
   }


   private static Optional<ButtonType> generic(String header, String message, AlertType type, ButtonType... buttons)
   {
      Alert alert = new Alert(type);
      // Custom buttons fully replace the type's defaults, and only when at least one is given.
      if (buttons.length > 0)
      {
         alert.getButtonTypes().clear();
         alert.getButtonTypes().addAll(buttons);
      }
      // The dialog shares the primary stage's title, so setStage must already have run.
      alert.setTitle(m_primaryStage.getTitle());
      // A null or blank header is passed on as null rather than as the blank string itself.
      if (!Strings.isNullOrBlank(header))
      {
         alert.setHeaderText(header);
      }
      else
      {
         alert.setHeaderText(null);
      }

      alert.setContentText(message);
      alert.initOwner(m_primaryStage);
      // Blocks until the alert closes; the result is empty when it is closed without pressing a
      // button.
      return alert.showAndWait();
   }

   public static void workInProgress()
   {
      warning("Operation not yet implemented!");
   }

   /**
    * Returns a plain dialog that the user can move by dragging its pane with the primary button.
    * The three handlers share the Ref box, since lambdas cannot reassign a local variable. For
    * example, pressing at screen (500,300) while the dialog is at (400,250) stores the offset
    * (100,50), and dragging to (520,310) moves the dialog to (420,260).
    */
   public static <T> Dialog<T> dialogFactory()
   {
      Dialog<T> dialog = new Dialog<>();
      Ref<Point2D> delta = new Ref<>();
      dialog.getDialogPane().setOnMousePressed(me ->
      {
         if (me.getButton() == MouseButton.PRIMARY)
         {
            delta.value = new Point2D(me.getScreenX() - dialog.getX(), me.getScreenY() - dialog.getY());
         }
      });
      dialog.getDialogPane().setOnMouseDragged(me ->
      {
         // The offset is null unless the drag began with a primary press, so drags with other
         // buttons leave the dialog where it is.
         if (delta.value != null)
         {
            dialog.getDialogPane().setCursor(Cursor.OPEN_HAND);
            dialog.setX(me.getScreenX() - delta.value.getX());
            dialog.setY(me.getScreenY() - delta.value.getY());
            me.consume();
         }
      });
      dialog.getDialogPane().setOnMouseReleased(me ->
      {
         if (me.getButton() == MouseButton.PRIMARY)
         {
            dialog.getDialogPane().setCursor(Cursor.DEFAULT);
            // Clearing the offset stops later drags from moving the dialog until the primary
            // button is pressed again.
            delta.value = null;
            me.consume();
         }
      });
      return dialog;
   }

   public static File saveDialog(String title, File path, ExtensionFilter extFilter)
   {
      FileChooser fileChooser = new FileChooser();
      if (!Strings.isNullOrEmpty(title))
      {
         fileChooser.setTitle(title);
      }
      // Unlike folderDialog, the initial directory is applied without any null or empty check.
      fileChooser.setInitialDirectory(path);
      fileChooser.getExtensionFilters().add(extFilter);
      // Returns null when the user cancels the chooser.
      return fileChooser.showSaveDialog(m_primaryStage);
   }

   public static File saveWithFileNameDialog(String title, File fullFile, ExtensionFilter extFilter)
   {
      FileChooser fileChooser = new FileChooser();
      if (!Strings.isNullOrEmpty(title))
      {
         fileChooser.setTitle(title);
      }
      // The one file supplies both the starting folder and the pre-filled name, so it must not be
      // null.
      fileChooser.setInitialDirectory(fullFile.getParentFile());
      fileChooser.setInitialFileName(fullFile.getName());
      fileChooser.getExtensionFilters().add(extFilter);
      return fileChooser.showSaveDialog(m_primaryStage);
   }

   public static File folderDialog(String title, File path)
   {
      DirectoryChooser folderChooser = new DirectoryChooser();
      if (!Strings.isNullOrEmpty(title))
      {
         folderChooser.setTitle(title);
      }

      // With a null path or an empty path string, the chooser keeps its own starting folder.
      if (path != null && !Strings.isNullOrEmpty(path.getPath()))
      {
         folderChooser.setInitialDirectory(path);
      }
      return folderChooser.showDialog(m_primaryStage);
   }

   public static File openDialog(String title, File path, ExtensionFilter extFilter)
   {
      FileChooser fileChooser = new FileChooser();
      if (!Strings.isNullOrEmpty(title))
      {
         fileChooser.setTitle(title);
      }
      fileChooser.setInitialDirectory(path);
      fileChooser.getExtensionFilters().add(extFilter);
      return fileChooser.showOpenDialog(m_primaryStage);
   }

   /**
    * Owner of every dialog and source of the alert title; it is set only through setStage.
    */
   private static Stage m_primaryStage;

   public static void setStage(Stage primaryStage)
   {
      m_primaryStage = primaryStage;
   }
}
