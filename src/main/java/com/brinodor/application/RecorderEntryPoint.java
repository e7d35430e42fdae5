/*
 * Plugin entry point named RecPlugin that exposes the recorder and snapshot data-exchange
 * extensions and declares no dependencies. On init it registers five record-control services
 * (resume, start, pause, stop and clear all) with the shared ServiceExecuter.
 */
package com.brinodor.application;

import application.pluginService.ServiceExecuter.ServiceExecuter;

import com.brinodor.extensions.DataExchangeRecorderExtension;
import com.brinodor.extensions.DataExchangeSnapShotExtension;
import com.brinodor.infrastructure.plugins.interfaces.IExtension;
import com.brinodor.infrastructure.plugins.interfaces.IPluginEntryPoint;
import com.brinodor.services.ClearAllRecordService;
import com.brinodor.services.PauseRecordService;
import com.brinodor.services.ResumeRecordService;
import com.brinodor.services.StartRecordService;
import com.brinodor.services.StopRecordService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecorderEntryPoint implements IPluginEntryPoint {

	/**
	 * Built once per entry point; getExtensions returns this same mutable list, so every caller
	 * shares it.
	 */
	private final List<IExtension> m_extensionList = new ArrayList<>(List.of(new DataExchangeRecorderExtension(), new DataExchangeSnapShotExtension()));
	
	@Override
	public Set<String> getDependencies() {
		// A fresh empty set on each call.
		return new HashSet<>();
	}

	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public List<IExtension> getExtensions() {
		return m_extensionList;
	}

	@Override
	public String getName() {
		return "RecPlugin";
	}

	@Override
	public String getTitle() {
		return "RecPlugin";
	}

	@Override
	public void init() {
		ServiceExecuter.getInstance().RegisterService(new ResumeRecordService());
		ServiceExecuter.getInstance().RegisterService(new StartRecordService());
		ServiceExecuter.getInstance().RegisterService(new PauseRecordService());
		ServiceExecuter.getInstance().RegisterService(new StopRecordService());
		ServiceExecuter.getInstance().RegisterService(new ClearAllRecordService());
	}

}
