/*
 * Plugin service registered as "RECORDING_START" that starts the recording through Recorder and
 * returns null.
 */
package com.brinodor.services;

import application.pluginService.ServiceExecuter.IFunctionalService;

import com.gifork.commons.data.IRawData;
import com.brinodor.application.Recorder;

public class StartRecordService implements IFunctionalService
{

	private String myName = "RECORDING_START";

	public String getServiceName()
	{
		return myName;
	}

	public Object execute(IRawData functionMsg)
	{

		Recorder.startRecording();

		return null;
	}
}
