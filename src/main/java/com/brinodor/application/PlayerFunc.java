/*
 * Replays recorded records to local consumers. loadRecording reads two recording files into
 * priority queues, and connectSocket waits for one TCP client on port 16116 and opens a UDP
 * socket. startPlayer or restoreSnapshot then drains a copy of a queue on a background thread,
 * sending each record through sendRecord. Object-stream types go to the TCP client, while TCA, TCT
 * and TRK go as UDP datagrams to loopback. Play state, sockets and speed are static and shared by
 * every caller, while the loaded queues belong to the singleton, so connectSocket and
 * loadRecording must run before playback sends anything.
 */
package com.brinodor.application;

import com.gifork.commons.playback.RecordType;
import com.gifork.commons.playback.proxies.PlaybackProxy;
import com.brinodor.infrastructure.ArgumentManager;
import com.brinodor.infrastructure.log.ILogger;
import com.brinodor.infrastructure.log.LoggerFactory;
import com.brinodor.infrastructure.threads.Threads;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.Queue;

import javafx.beans.property.SimpleIntegerProperty;

public class PlayerFunc {

	public enum PlayerState {
		STARTED, STOPPED, PAUSED
	}
	private static PlayerFunc instance = null;
	/**
	 * Read by the sending threads before each record, so changing it from another thread is how
	 * pause and stop reach a running playback.
	 */
	private static PlayerState m_currentState = PlayerState.STOPPED;
	private static Socket clientSocket = null;
	private static DatagramSocket datagramSocket = null;
	private static OutputStream output = null;
	private static ObjectOutputStream writer = null;
	private static final int serverPort = 16116;
	/**
	 * Filled only for the "4F" project; sendRecord looks up the UDP destination port here by
	 * record type.
	 */
	private static final Map<RecordType, Integer> datagramPorts = new HashMap<>();
	final static ILogger logger = LoggerFactory.CreateLogger(PlayerFunc.class);
	/**
	 * Playback speed multiplier used as a divisor in computeWaitingTime; a value of 2 halves every
	 * gap between records.
	 */
	private static int speed = 1;
	public static SimpleIntegerProperty sliderProperty = new SimpleIntegerProperty();

	public com.gifork.commons.playback.Record configRecord = null;
	public Queue<com.gifork.commons.playback.Record> snapshotRecords = new PriorityQueue<>();
	private Queue<com.gifork.commons.playback.Record> remainingSnapshotRecords = null;
	public Queue<com.gifork.commons.playback.Record> dataRecords = new PriorityQueue<>();
	/**
	 * Working copy drained by the sending thread; it keeps the position reached, so a start after
	 * a pause continues from there, and it is null until the first start.
	 */
	private Queue<com.gifork.commons.playback.Record> remainingDataRecords = null;
	private ServerSocket ss;

	static {
		var proj = ArgumentManager.getArgument("--prj");
		var listType = new ArrayList<RecordType>();

		// The project is chosen by the --prj command-line argument; any other name leaves the port
		// map empty.
		switch (proj) {
		case "Lis":
			listType.add(RecordType.CDB);	
			break;

		case "4F":
			listType.add(RecordType.PLI);
			listType.add(RecordType.CFG);
			listType.add(RecordType.TPC);
			listType.add(RecordType.PROPERTY);
			listType.add(RecordType.SNET_MAP);

			datagramPorts.put(RecordType.TCA, 6265);
			datagramPorts.put(RecordType.TCT, 6275);
			datagramPorts.put(RecordType.TRK, 6285);
			break;
		default:
			break;
		}
	}

	private PlayerFunc() {}
  
  	/**
  	 * Lazily creates the singleton without locking, so the first call should come from one thread.
  	 */
  	public static PlayerFunc getInstance() {
		if (instance == null) {
			instance = new PlayerFunc();
		}
		return instance;
	}

	public PlayerState getState() {
		return m_currentState;
	}
 
	public void startPlayer() {
		// Continues from the queue left by a paused run; from STOPPED, or before any run, the
		// whole loaded data is copied so dataRecords stays intact for the next replay.
		if (m_currentState == PlayerState.PAUSED && remainingDataRecords != null) {
			m_currentState = PlayerState.STARTED;
		} else {
			m_currentState = PlayerState.STARTED;
			// clone data to play
			remainingDataRecords = new PriorityQueue<>(dataRecords);
		}
		assert(m_currentState.equals(PlayerState.STARTED));
		startPlayer(remainingDataRecords);
	}

	public void restoreSnapshot() {
		// Same resume rule as startPlayer, applied to the snapshot queue.
		if (m_currentState == PlayerState.PAUSED && remainingSnapshotRecords != null) {
			m_currentState = PlayerState.STARTED;
		} else {
			m_currentState = PlayerState.STARTED;
			// clone data for snapshot restore
			remainingSnapshotRecords = new PriorityQueue<>(snapshotRecords);
		}
		assert(m_currentState.equals(PlayerState.STARTED));
		restoreSnapshot(remainingSnapshotRecords);
	}

	/**
	 * Data is read before the snapshot, so when both files hold a CFG record the snapshot's one
	 * ends up in configRecord. Records are appended to what is already loaded; clearRecordList
	 * empties the queues first.
	 */
	public void loadRecording(String snapshotFilePath, String dataFilePath) {
		loadRecording(dataFilePath, dataRecords);
		loadRecording(snapshotFilePath, snapshotRecords);
	}
	
	private void loadRecording(String filepath, Queue<com.gifork.commons.playback.Record> recordQueue) {
		try (PlaybackProxy objStream = new PlaybackProxy(Path.of(filepath).toFile())) {
		    // Reads until the stream throws EOFException; CFG records are kept apart, and each
		    // other record joins the queue, whose order comes from the ordering of Record.
		    while (true) {
		        Object obj = objStream.readObject();
		        if (obj instanceof com.gifork.commons.playback.Record rec) {
					if (rec.getType().equals(RecordType.CFG)) {
						configRecord = rec;
					}
					else recordQueue.add(rec);
		        }
		    }
		} catch (EOFException e) {
			// end of recording reached
		} catch (IOException | ClassNotFoundException e) {
		    e.printStackTrace();
		}
	}

	public void clearRecordList() {
		dataRecords.clear();
		snapshotRecords.clear();
		configRecord = null;
	}
	
	public void startServerSocket() {
		if (Objects.isNull(ss)) {
			try {
				ss = new ServerSocket(serverPort);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Blocks in accept until a client connects on port 16116; each resource is made only if
	 * missing, so repeated calls reuse the same client and datagram socket. The result is false
	 * only when the server socket could not be opened.
	 */
	public boolean connectSocket() {
		startServerSocket();
		if (Objects.isNull(ss)) {
			return false;
		}
		if (Objects.isNull(clientSocket)) {
			try {
				clientSocket = ss.accept();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (Objects.isNull(datagramSocket)) {
			try {
				datagramSocket = new DatagramSocket();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		if (Objects.nonNull(clientSocket)) {
			try {
				output = clientSocket.getOutputStream();
				writer = new ObjectOutputStream(output);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	
		System.out.println("All Configured Socket Open");
		return true;
	}

	private static long computeWaitingTime(long currentTimestamp, long previousTimestamp) {
		long waitingTime = currentTimestamp - previousTimestamp;
		System.out.println("current ts = " + currentTimestamp + ", prev ts = " + previousTimestamp);
		// Turns the timestamp gap into the sleep length: at speed 2 a gap of 4,000,000,000 gives
		// 4,000,000,000 / 2,000,000 = 2000, printed as 2.0s. Speed must stay nonzero.
		return waitingTime / (speed * 1000000);
	}

	private void restoreSnapshot(Queue<com.gifork.commons.playback.Record> snapshot) {
		// execute this call by a new thread
		Threads.execute("sendSnapshot", logger, () -> {
			System.out.println("\n\n--------------- Ripristino Snapshot ---------------\n\n");
			// The configuration record goes out first, so the receiver gets it before the snapshot
			// records; polling stops early if the state leaves STARTED, leaving the rest for a
			// later call after a pause.
			if (configRecord != null) {
				prepareSendRecord(configRecord);
			}

			while (m_currentState == PlayerState.STARTED && ! snapshot.isEmpty()) {
				com.gifork.commons.playback.Record rec = snapshot.poll();
				prepareSendRecord(rec);
				// Fixed pause between snapshot records, independent of their timestamps and of
				// speed.
				Threads.Sleep(10);
			}
			System.out.println("\n\n-------------- Snapshot ripristinato --------------\n\n");
		});
	}
  
	private void startPlayer(Queue<com.gifork.commons.playback.Record> data) {
		// execute this call by a new thread
		Threads.execute("sendData", logger, () -> {
			com.gifork.commons.playback.Record rec = data.peek();
			if (rec == null) {
				return;
			}
			System.out.println("\n\n-------------- Playback begin --------------\n\n");
			// The first wait is zero because prevTimestamp starts at the first record's time; each
			// later wait is the gap to the previous record.
			long prevTimestamp = rec.getTime();
			// The state is checked only before each wait, so a pause or stop arriving during the
			// sleep still lets that record be sent.
			while (m_currentState == PlayerState.STARTED && rec != null) {
				long currTimestamp = rec.getTime();
				long waitingTime = computeWaitingTime(currTimestamp, prevTimestamp);
				prevTimestamp = currTimestamp;
				System.out.println("waiting for : " + ((float)waitingTime / 1000) + "s");
				Threads.Sleep(waitingTime);
				prepareSendRecord(data.poll());
				rec = data.peek();
			}
			System.out.println("\n\n-------------- Playback end --------------\n\n");
		});
	}
	
	public void stopPlayer() {
		m_currentState = PlayerState.STOPPED;
	}

	/**
	 * Only changes the shared state; the sending thread sees it at its next check and ends,
	 * leaving the rest in the remaining queue.
	 */
	public void pausePlayer() {
		m_currentState = PlayerState.PAUSED;
	}

	/**
	 * Only sets the state; it starts no sending thread, which only startPlayer or restoreSnapshot
	 * does.
	 */
	public void resumePlayer() {
		m_currentState = PlayerState.STARTED;
	}
	
	public boolean isPlaying() {
		return m_currentState == PlayerState.STARTED;
	}
	
	private static void prepareSendRecord(com.gifork.commons.playback.Record record) {
		sendRecord(record);
	}
	
	@SuppressWarnings("incomplete-switch")
	private static void sendRecord(com.gifork.commons.playback.Record record) {
	
		RecordType type = record.getType();
		
		try {
			System.out.println("#Local Player# sending record with type " + type.name());
			// Record types with no case here, such as SCA, are dropped without output.
			switch(type) {
				
				case CDB : 
							if (Objects.nonNull(clientSocket)) {
								System.out.println("Sending " + type.name() + " Message");
								writer.writeObject(record);
							}
							break;
			
				case TPC :
				case CFG :	
				case SNET_MAP:
				case PROPERTY :
				case HDI :
				// These types share the object writer with CDB; a failure here is printed and
				// swallowed, so later records are still attempted.
				case PLI : 	if (Objects.nonNull(clientSocket)) {
								try {
									if (Objects.isNull(clientSocket) || clientSocket.isClosed()) {
										System.out.println("#Local Player# socket error on sending record with type " + type.name());
									}
									writer.writeObject(record);
								} catch (Exception ex) {
										System.out.println("#Local Player# generic exception while sending record with type " + type.name());
								}
							}
							break;
	
				case TCA :
				case TCT : 
				case TRK : 	if (Objects.nonNull(datagramSocket)) {
								System.out.println("Sending TCA/TCT/TRK message");
								// The payload goes to loopback with the recorded length, on the
								// port mapped for its type in datagramPorts.
								DatagramPacket packet = new DatagramPacket(record.getPayload(), record.getLength(), InetAddress.getByName("127.0.0.1"), datagramPorts.get(type));
								datagramSocket.send(packet);
							}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}

	@Override
	@Deprecated
	protected void finalize() throws Throwable {
		// Closes the writer before its stream and socket, and only when a client was accepted.
		if (Objects.nonNull(clientSocket)) {
			writer.close();
			output.close();
			clientSocket.close();
		}
	} 
  
	public void setSpeed(int value) {
		speed = value;
	}

	
	/**
	 * A new formatter per call gives day/month/year with milliseconds in the default format
	 * locale.
	 */
	public synchronized String dateToString(long millis)	{
		Date date = new Date(millis);
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS", Locale.getDefault(Locale.Category.FORMAT));
		return sdf.format(date);
	}

}
