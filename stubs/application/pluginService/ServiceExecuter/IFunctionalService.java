// Stand-in for the host's plug-in service API (application.pluginService), which is not available here.
package application.pluginService.ServiceExecuter;

import com.gifork.commons.data.IRawData;

public interface IFunctionalService {
	String getServiceName();

	Object execute(IRawData functionMsg);
}
