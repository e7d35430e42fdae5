// Stand-in for the host program that loads the Recorder plug-in, which is not here.
// It does the host's part and no more: loads RecorderEntryPoint, takes its extensions, then reads lines:
// a registered service's name runs that service, and "<kind> <text>" hands the text to every extension.
package host;

import application.pluginService.ServiceExecuter.DataExchangeExtension;
import application.pluginService.ServiceExecuter.ServiceExecuter;

import com.brinodor.application.RecorderEntryPoint;
import com.brinodor.infrastructure.plugins.interfaces.IExtension;
import com.gifork.commons.playback.Record;
import com.gifork.commons.playback.RecordType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public final class RecorderHost {

	private static final Map<String, BiConsumer<DataExchangeExtension, String>> MESSAGES = Map.ofEntries(
			Map.entry("hdi", DataExchangeExtension::messageIn),
			Map.entry("cdb", (ext, text) -> ext.messageIn(text.getBytes())),
			Map.entry("tca", (ext, text) -> ext.messageInTCA(text.getBytes(), text.getBytes().length)),
			Map.entry("trk", (ext, text) -> ext.messageInTRK(text.getBytes(), text.getBytes().length)),
			Map.entry("tct", (ext, text) -> ext.messageInTCT(text.getBytes(), text.getBytes().length)),
			Map.entry("topic", DataExchangeExtension::messageInTopic),
			Map.entry("proxy", DataExchangeExtension::messageInProxy),
			Map.entry("property", DataExchangeExtension::messageInProperty),
			Map.entry("mapsnet", DataExchangeExtension::messageInMapSnet),
			Map.entry("roll", (ext, text) -> ext.rollFile(new Record(RecordType.CFG, text.getBytes(), text.getBytes().length))),
			Map.entry("start", (ext, text) -> ext.startRecording()));

	private RecorderHost() {}

	public static void main(String[] args) throws Exception {
		RecorderEntryPoint plugin = new RecorderEntryPoint();
		plugin.init();
		List<IExtension> extensions = plugin.getExtensions();
		System.out.println("Loaded " + plugin.getName() + " with " + extensions.size() + " extensions");

		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = input.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			String[] parts = line.split(" ", 2);
			BiConsumer<DataExchangeExtension, String> message = MESSAGES.get(parts[0]);
			if (message == null) {
				runService(line);
				continue;
			}
			for (IExtension extension : extensions) {
				message.accept((DataExchangeExtension) extension, parts.length > 1 ? parts[1] : "");
			}
		}
		// the recorders write on their own threads: give them the time to write what is queued
		Thread.sleep(1000);
	}

	private static void runService(String name) {
		try {
			ServiceExecuter.getInstance().ExecuteService(name, null);
			System.out.println("Service " + name + " done");
		} catch (IllegalArgumentException e) {
			System.out.println(e.getMessage());
		}
	}
}
