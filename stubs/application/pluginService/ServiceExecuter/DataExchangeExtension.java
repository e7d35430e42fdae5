// Stand-in for the host's data-exchange extension point (application.pluginService), which is not available here:
// the host hands each message it receives to the matching method of every such extension.
package application.pluginService.ServiceExecuter;

import com.brinodor.infrastructure.plugins.interfaces.IExtension;
import com.gifork.commons.playback.Record;

import java.net.DatagramPacket;

public abstract class DataExchangeExtension implements IExtension {

	@Override
	public String getName() {
		return getClass().getSimpleName();
	}

	public abstract void messageIn(String message);

	public abstract void messageIn(byte[] message);

	public abstract void messageInTCA(byte[] message, int length);

	public abstract void messageInTRK(byte[] message, int length);

	public abstract void messageInTCT(byte[] message, int length);

	public abstract void messageInSCA(DatagramPacket message);

	public abstract void messageInTopic(String message);

	public abstract void messageInProxy(String message);

	public abstract void messageInProperty(String ev);

	public abstract void messageInMapSnet(String msgIn);

	public abstract void startRecording();

	public abstract void rollFile(Record header);

	public abstract void addRecord(Record record);
}
