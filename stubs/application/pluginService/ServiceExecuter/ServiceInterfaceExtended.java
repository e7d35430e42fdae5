// Stand-in for the host's plug-in service API (application.pluginService), which is not available here.
package application.pluginService.ServiceExecuter;

public interface ServiceInterfaceExtended extends IFunctionalService {
}
