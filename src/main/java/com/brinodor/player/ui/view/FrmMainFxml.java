/*
 * Controller for the main player window. FXMLLoader injects the controls and then calls
 * initialize, which checks the injected fields and limits the speed spinner to 1 through 20.
 * onDataContext later wires the view to an FrmMainVM: buttons to its commands, both record lists
 * to its collections, and list selections into its slider and selected-item properties. The view
 * model in turn drives the status label, text area, slider and record length. Speed changes bypass
 * the view model and go straight to the PlayerFunc singleton. addFileElements refills the combo
 * box from a list of file names.
 */
package com.brinodor.player.ui.view;

import com.gifork.commons.playback.Record;
import com.brinodor.application.PlayerFunc;
import com.brinodor.infrastructure.Generics;
import com.brinodor.infrastructure.mvvm.ViewModelBase;
import com.brinodor.infrastructure.mvvm.binder.MvvmBinder;
import com.brinodor.infrastructure.mvvm.interfaces.IView;
import com.brinodor.player.ui.viewmodel.FrmMainVM;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Slider;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextArea;
import javafx.scene.layout.AnchorPane;

public class FrmMainFxml implements IView
{
   @FXML
   private ResourceBundle resources;

   @FXML
   private URL location;

   @FXML
   public Button connectFileButton;

   @FXML
   public Button restoreButton;

   @FXML
   public Button playButton;

   @FXML
   public Button stopButton;

   @FXML
   public Button pauseButton;

   @FXML
   public Button openFileButton;

   @FXML
   public Button loadFileButton;

   @FXML
   private AnchorPane textAreaAnchor;

   @FXML
   private TextArea simpleTextArea;

   @FXML
   private Label recordLength;

   @FXML
   private Spinner<Integer> speed;

   @FXML
   private Label leftStatusLabel;

   @FXML
   private Label alwaysOnTopLabel;

   @FXML
   public ProgressIndicator pb;

   @FXML
   public Slider slider;

   @FXML
   public ListView<Record> dataRecords;

   @FXML
   public ListView<Record> snapshotRecords;

   @FXML
   public ComboBox<String> comboItem;

   /**
    * The slider's value is bound to the view model in onDataContext, so callers cannot set that
    * value directly while the binding holds.
    */
   public Slider getSlider()
   {
      return slider;
   }

   public TextArea getSimpleTextArea()
   {
      return simpleTextArea;
   }


   /**
    * Called by FXMLLoader after field injection; the asserts take effect only when assertions are
    * enabled.
    */
   @FXML
   void initialize()
   {
      assert openFileButton != null : "fx:id=\"openFileButton\" was not injected: check your FXML file 'FrmMain.fxml'.";
      assert loadFileButton != null : "fx:id=\"loadFileButton\" was not injected: check your FXML file 'FrmMain.fxml'.";
      assert connectFileButton != null : "fx:id=\"connectFileButton\" was not injected: check your FXML file 'FrmMain.fxml'.";

      assert dataRecords != null : "fx:id=\"dataRecords\" was not injected: check your FXML file 'FrmMain.fxml'.";
      assert snapshotRecords != null : "fx:id=\"snapshotRecords\" was not injected: check your FXML file 'FrmMain.fxml'.";
      assert restoreButton != null : "fx:id=\"restoreButton\" was not injected: check your FXML file 'FrmMain.fxml'.";

      assert playButton != null : "fx:id=\"playButton\" was not injected: check your FXML file 'FrmMain.fxml'.";
      assert stopButton != null : "fx:id=\"stopButton\" was not injected: check your FXML file 'FrmMain.fxml'.";
      assert pauseButton != null : "fx:id=\"pauseButton\" was not injected: check your FXML file 'FrmMain.fxml'.";

      assert simpleTextArea != null : "fx:id=\"simpleTextArea\" was not injected: check your FXML file 'FrmMain.fxml'.";

      assert leftStatusLabel != null : "fx:id=\"leftStatusLabel\" was not injected: check your FXML file 'FrmMain.fxml'.";

      // The cast relies on the FXML declaring an integer value factory for the spinner; any other
      // factory type throws ClassCastException here.
      SpinnerValueFactory.IntegerSpinnerValueFactory valueFactory = (SpinnerValueFactory.IntegerSpinnerValueFactory)speed.getValueFactory();
      valueFactory.setMax(20);
      valueFactory.setMin(1);

   }


   public void onDataContext(ViewModelBase dataContext)
   {
      // All bindings run only when the returned Optional holds a view model; any other data
      // context leaves the view unbound.
      Generics.ifTryCast(dataContext, FrmMainVM.class).ifPresent(vm ->
      {

         // binds
         MvvmBinder.bind(openFileButton, vm.openFileCommand);
         MvvmBinder.bind(connectFileButton, vm.connectCommand);
         MvvmBinder.bind(loadFileButton, vm.loadCommand);
         MvvmBinder.bind(restoreButton, vm.restoreSnapshotCommand);

         MvvmBinder.bind(playButton, vm.playCommand);
         MvvmBinder.bind(pauseButton, vm.pauseCommand);
         MvvmBinder.bind(stopButton, vm.stopCommand);

         MvvmBinder.bindBidirectional(leftStatusLabel, vm.leftStatusLabel);

         // Every command button except openFileButton starts out disabled, so opening a file is
         // the only action the view offers at first.
         connectFileButton.setDisable(true);
         loadFileButton.setDisable(true);
         restoreButton.setDisable(true);
         playButton.setDisable(true);
         pauseButton.setDisable(true);
         stopButton.setDisable(true);

         // Both lists draw each record with RecordListCell instead of the default toString text.
         dataRecords.setCellFactory(view -> {
            return new RecordListCell();
         });

         snapshotRecords.setCellFactory(view -> {
            return new RecordListCell();
         });

         // The items property follows the wrapper around the view model's list, so records added
         // or removed there show up in the view.
         dataRecords.itemsProperty().bind(new ReadOnlyListWrapper<Record>(vm.loadedDataRecords()));
         dataRecords.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

         snapshotRecords.itemsProperty().bind(new ReadOnlyListWrapper<Record>(vm.loadedSnapshotRecords()));
         snapshotRecords.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

         // The selected index drives the slider position; selecting the third record sets
         // sliderValue to 2, and clearing the selection sets it to -1.
         dataRecords.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
                        vm.sliderValue.set(newValue.intValue());
                     });

         // Both lists write to the same SelectedItem, so the most recent selection in either list
         // wins, and clearing a selection writes null.
         dataRecords.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
                                 vm.SelectedItem.set(newValue);
                              });

         snapshotRecords.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            vm.SelectedItem.set(newValue);
         });
         
         // Recomputed whenever SelectedItem changes, showing the record's length, or 0 when
         // nothing is selected.
         recordLength.textProperty().bind(Bindings.createStringBinding(() -> {
                  Record rec = vm.SelectedItem.get();
                  return String.valueOf(rec != null ? rec.getLength() : 0);
               }, vm.SelectedItem));

         simpleTextArea.textProperty().bind(vm.textValue);
         simpleTextArea.setWrapText(true);
         
         // One-way binding: the slider mirrors sliderValue, which the data list selection sets.
         slider.valueProperty().bind(vm.sliderValue);

         // Each new spinner value, from 1 to 20, goes straight to the player without passing
         // through the view model.
         speed.valueProperty().addListener((observable, oldValue, newValue) -> PlayerFunc.getInstance().setSpeed(newValue));

      });
   }

   /**
    * Replaces every existing entry with the given names and preselects the first one.
    */
   public void addFileElements(List<String> filesWithExtension)
   {
      comboItem.getItems().clear();
      comboItem.getItems().addAll(filesWithExtension);
      comboItem.getSelectionModel().select(0);
   }


}
