/*
 * Plugin service registered as "RECORDING_PAUSE" that pauses the recording through Recorder and
 * returns null.
 */
package com.brinodor.services;

import application.pluginService.ServiceExecuter.IFunctionalService;

import com.gifork.commons.data.IRawData;
import com.brinodor.application.Recorder;

public class PauseRecordService implements IFunctionalService
{

	private String myName = "RECORDING_PAUSE";

	public String getServiceName()
	{
		return myName;
	}

	public Object execute(IRawData functionMsg)
	{
		Recorder.pauseRecording();

		return null;
	}
}
