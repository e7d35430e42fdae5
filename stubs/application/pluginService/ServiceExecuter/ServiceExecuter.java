// Stand-in for the host's service registry (application.pluginService), which is not available here:
// keeps the services that plug-ins register and executes one by its name.
package application.pluginService.ServiceExecuter;

import com.gifork.commons.data.IRawData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceExecuter {

	private static final ServiceExecuter instance = new ServiceExecuter();

	private final Map<String, IFunctionalService> services = new ConcurrentHashMap<>();

	private ServiceExecuter() {}

	public static ServiceExecuter getInstance() {
		return instance;
	}

	public void RegisterService(IFunctionalService service) {
		services.put(service.getServiceName(), service);
	}

	/** @throws IllegalArgumentException when no service of that name is registered */
	public Object ExecuteService(String serviceName, IRawData data) {
		IFunctionalService service = services.get(serviceName);
		if (service == null) {
			throw new IllegalArgumentException("No service " + serviceName);
		}
		return service.execute(data);
	}
}
