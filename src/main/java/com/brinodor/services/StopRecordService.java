/*
 * Plugin service registered as "RECORDING_STOP" that stops the recording through Recorder and
 * returns null.
 */
package com.brinodor.services;

import application.pluginService.ServiceExecuter.IFunctionalService;

import com.gifork.commons.data.IRawData;
import com.brinodor.application.Recorder;

public class StopRecordService implements IFunctionalService
{

	private String myName = "RECORDING_STOP";

	public String getServiceName()
	{
		return myName;
	}

	public Object execute(IRawData functionMsg)
	{
		Recorder.stopRecording();

		return null;
	}
}
