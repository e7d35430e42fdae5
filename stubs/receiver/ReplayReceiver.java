// Stand-in for the program that receives the Player's replay, which is not here:
// connects to the Player on localhost:16116 and prints each Record it reads from the object stream,
// and prints each datagram that reaches UDP 6265, 6275 or 6285 (the "--prj 4F" ports).
package receiver;

import com.gifork.commons.playback.Record;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;

public final class ReplayReceiver {

	private ReplayReceiver() {}

	public static void main(String[] args) throws Exception {
		for (int port : new int[] {6265, 6275, 6285}) {
			DatagramSocket socket = new DatagramSocket(port);
			Thread listener = new Thread(() -> listen(socket), "UDP " + port);
			listener.setDaemon(true);
			listener.start();
		}
		try (Socket socket = connect(); ObjectInputStream in = new ObjectInputStream(socket.getInputStream())) {
			System.out.println("Connected to the Player");
			while (true) {
				Record rec = (Record) in.readObject();
				System.out.println("TCP " + rec.getType() + " length " + rec.getLength() + ": " + text(rec.getPayload(), rec.getLength()));
			}
		} catch (EOFException e) {
			System.out.println("The Player closed the connection");
		}
	}

	private static Socket connect() throws InterruptedException {
		while (true) {
			try {
				return new Socket("localhost", 16116);
			} catch (IOException e) {
				System.out.println("Waiting for the Player on port 16116...");
				Thread.sleep(1000);
			}
		}
	}

	private static void listen(DatagramSocket socket) {
		byte[] buffer = new byte[65536];
		try {
			while (true) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				System.out.println("UDP " + socket.getLocalPort() + " length " + packet.getLength() + ": " + text(packet.getData(), packet.getLength()));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String text(byte[] bytes, int length) {
		return new String(bytes, 0, Math.min(length, bytes.length));
	}
}
