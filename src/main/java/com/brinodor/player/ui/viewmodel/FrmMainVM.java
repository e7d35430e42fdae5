/*
 * View model for the player's main window: each RelayCommand forwards a button press to a handler,
 * and most handlers call the PlayerFunc singleton. The steps run in order. Opening a directory
 * fills the view's combo box with recording names. Loading reads that recording's snapshot and
 * data files through PlayerFunc and copies its records into local observable lists that the view
 * reads as read-only. Connecting enables the playback buttons. When the selected record changes,
 * the slider moves to its index and the text shows its payload as indented JSON or as hex.
 */
package com.brinodor.player.ui.viewmodel;

import com.gifork.commons.playback.Record;
import com.gifork.commons.playback.RecordType;
import com.brinodor.application.PlayerFunc;
import com.brinodor.infrastructure.Generics;
import com.brinodor.infrastructure.log.ILogger;
import com.brinodor.infrastructure.log.LoggerFactory;
import com.brinodor.infrastructure.mvvm.RelayCommand;
import com.brinodor.infrastructure.mvvm.ViewModelBase;
import com.brinodor.player.Player;
import com.brinodor.player.ui.view.FrmMainFxml;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.stage.DirectoryChooser;

import org.json.JSONObject;

public class FrmMainVM extends ViewModelBase {

	/**
	 * Each command pairs an action with a can-execute supplier that here always returns true, and
	 * registers with this view model.
	 */
	public final RelayCommand exitCommand = new RelayCommand(() ->
	{
		Platform.exit();
	}, () -> true, this);

	public final RelayCommand openFileCommand = new RelayCommand(() ->
	{
		onOpenFileCommand();
	}, () -> true, this);

	public final RelayCommand connectCommand = new RelayCommand(() ->
	{
		onConnectCommand();
	}, () -> true, this);

	public final RelayCommand loadCommand = new RelayCommand(() ->
	{
		onLoadCommand();
	}, () -> true, this);
	
	public final RelayCommand restoreSnapshotCommand = new RelayCommand(() ->
	{
		onRestoreCommand();
	}, () -> true, this);

	public final RelayCommand playCommand = new RelayCommand(() ->
	{
		onPlayCommand();
	}, () -> true, this);

	public final RelayCommand stopCommand = new RelayCommand(() ->
	{
		onStopCommand();
	}, () -> true, this);

	public final RelayCommand pauseCommand = new RelayCommand(() ->
	{
		onPauseCommand();
	}, () -> true, this);

	public final RelayCommand resumeCommand = new RelayCommand(() ->
	{
		onResumeCommand();
	}, () -> true, this);

	public enum ItemType
	{
		FILE,
		FOLDER,
		ROOT
	}

	static ILogger logger = LoggerFactory.CreateLogger(FrmMainVM.class);

	/**
	 * Changes to this property reach onPropertyChanged below, which fills textValue and
	 * sliderValue.
	 */
	public final SimpleObjectProperty<Record> SelectedItem = register(new SimpleObjectProperty<Record>());
	/**
	 * Mirrors PlayerFunc's data records after a load, so an index in this list is also a slider
	 * position.
	 */
	private final ObservableList<Record> dataRecords = FXCollections.observableList(new LinkedList<Record>());
	private final ObservableList<Record> snapshotRecords = FXCollections.observableList(new LinkedList<Record>());
	public final SimpleStringProperty leftStatusLabel = new SimpleStringProperty();
	public final SimpleIntegerProperty sliderValue = new SimpleIntegerProperty();

	
	
	/**
	 * Stays null until a directory is chosen; onLoadCommand dereferences it, and the load button
	 * is only enabled here after a successful choice.
	 */
	private File selectedDirectory;

	public FrmMainVM(FrmMainFxml vmFxml)
	{
		Player.getPrimaryStage().setAlwaysOnTop(true);
		m_vmFxml = vmFxml;
	}


	/**
	 * Returns a read-only view, so only onLoadCommand changes the contents.
	 */
	public ObservableList<Record> loadedDataRecords()
	{
		return FXCollections.unmodifiableObservableList(dataRecords);
	}

	public ObservableList<Record> loadedSnapshotRecords()
	{
		return FXCollections.unmodifiableObservableList(snapshotRecords);
	}

	private void onOpenFileCommand()
	{
		DirectoryChooser directoryChooser = new DirectoryChooser();
		directoryChooser.setTitle("Seleziona una directory");

		File chosenDirectory = directoryChooser.showDialog(Player.getPrimaryStage());
		// dialog cancelled: keep the previous selection
		if (chosenDirectory == null)
			return;
		selectedDirectory = chosenDirectory;
		// Each snapshot file becomes one combo entry; for example, "snapshot_run1.bin" shows as
		// "run1".
		m_vmFxml.addFileElements(getFilesWithExtension(selectedDirectory.toPath(), ".bin"));

		m_vmFxml.loadFileButton.setDisable(false);
	}

	private void onConnectCommand()
	{
		// The playback buttons are enabled only when connectSocket returns true; on failure they
		// keep their current state.
		if (PlayerFunc.getInstance().connectSocket()) {
			m_vmFxml.playButton.setDisable(false);
			m_vmFxml.pauseButton.setDisable(false);
			m_vmFxml.stopButton.setDisable(false);
			m_vmFxml.restoreButton.setDisable(false);
		}
	}
	
	private void onLoadCommand()
	{
		dataRecords.clear();
		// With "run1" selected, this resolves to snapshot_run1.bin and data_run1.bin inside the
		// chosen directory.
		Path snp = Paths.get(selectedDirectory.getAbsolutePath(), 	"snapshot_" + m_vmFxml.comboItem.getSelectionModel().getSelectedItem() + ".bin");
		Path data = Paths.get(selectedDirectory.getAbsolutePath(), 	"data_" + m_vmFxml.comboItem.getSelectionModel().getSelectedItem() + ".bin");

		PlayerFunc.getInstance().clearRecordList();
		PlayerFunc.getInstance().loadRecording(snp.toString(), data.toString());

		// Slider range is the record count; onPropertyChanged sets its value to the selected
		// record's index.
		m_vmFxml.getSlider().setMax(PlayerFunc.getInstance().dataRecords.size());

		m_vmFxml.connectFileButton.setDisable(false);
		
		// The copies are taken after loadRecording so the local lists reflect the newly loaded
		// recording; selecting row 0 then shows the first record.
		dataRecords.setAll(PlayerFunc.getInstance().dataRecords);
		snapshotRecords.setAll(PlayerFunc.getInstance().snapshotRecords);
		m_vmFxml.dataRecords.getSelectionModel().select(0);
	}


	/**
	 * Parses the text as a JSON object and re-serialises it with a four-space indent; org.json
	 * throws JSONException if the text is not a JSON object.
	 */
	private static String prettyJson(String text)
	{

		JSONObject jsonObj = new JSONObject(text);

		return jsonObj.toString(4);
	}

	/**
	 * Keeps regular files whose names start with "snapshot" and end with the extension, then
	 * strips the "snapshot_" prefix and ".bin" suffix; a listing error prints the trace and yields
	 * an empty list.
	 */
	private List<String> getFilesWithExtension(Path directory, String extension)
	{
		try (Stream<Path> files = Files.list(directory)) {
			return files.map(Path::toFile)
					.filter(File::isFile)
					.filter(file -> file.getName().endsWith(extension))
					.filter(file -> file.getName().startsWith("snapshot"))
					.map(file -> file.getName().replaceFirst("^snapshot_", "").replaceFirst("\\.bin$", ""))
					.collect(Collectors.toList());
		} catch (Exception e) {
			e.printStackTrace();
			return List.of(); // return an empty list if an error occurs
		}
	}
	
	public SimpleStringProperty textValue = new SimpleStringProperty();


	public void selectItem(Record rec)
	{
		SelectedItem.set(rec);
	}

	private FrmMainFxml m_vmFxml;

	private static void onPlayCommand()
	{
		PlayerFunc.getInstance().startPlayer();
	}
	
	private static void onRestoreCommand()
	{
		PlayerFunc.getInstance().restoreSnapshot();
	}

	private static void onStopCommand()
	{
		PlayerFunc.getInstance().stopPlayer();

	}

	private static void onPauseCommand()
	{
		PlayerFunc.getInstance().pausePlayer();
	}

	private static void onResumeCommand()
	{
		PlayerFunc.getInstance().resumePlayer();
	}

	/**
	 * Writes two lowercase hex digits per byte; for example, {0x0A, (byte) 0xFF} gives "0aff",
	 * since the formatter treats a negative byte as its unsigned value.
	 */
	public static String bytesToHex(byte[] bytes)
	{
		StringBuilder hexString = new StringBuilder(2 * bytes.length);

		for (byte b : bytes) {
			hexString.append(String.format("%02x", b));
		}

		return hexString.toString();
	}

	/**
	 * StringBinding over a mutable buffer: set and append invalidate the binding, so observers
	 * read the new text through computeValue.
	 */
	public static class ObservableStringBuffer extends StringBinding {
		private final StringBuffer buffer = new StringBuffer();

		@Override
		protected String computeValue() {
			return this.buffer.toString();
		}

		public void set(String content) {
			this.buffer.replace(0, buffer.length(), content);
			this.invalidate();
		}

		public void append(String text) {
			this.buffer.append(text);
			this.invalidate();
		}
	}

	public void setTextLabel(String string)
	{
		this.leftStatusLabel.set(string);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPropertyChanged(Property<?> property, Object oldvalue, Object newvalue)
	{
		if (property == SelectedItem) {

			// The index is -1 when the new value is null or not in dataRecords, such as a snapshot
			// record.
			int selectedIndex = dataRecords.indexOf(newvalue);

			sliderValue.set(selectedIndex);
			Record rec = SelectedItem.get();
			String payload = "";

			if (rec != null) {
				// The bytes are decoded with the platform default charset.
				payload = new String(rec.getPayload());
				// Configuration-like types are shown as indented JSON, and every other type as hex
				// of the raw bytes; a null record leaves the text empty.
				if (Generics.isOneOf(rec.getType(), RecordType.CFG, RecordType.PROPERTY, RecordType.TPC, RecordType.SNET_MAP))
					payload = prettyJson(payload);
				else
					payload = bytesToHex(rec.getPayload());
			}

			this.textValue.set(payload);
		}
	}
}
