/*
 * Plugin service registered as "RECORDING_CLEAR" that clears the recording through Recorder and
 * returns null.
 */
package com.brinodor.services;

import application.pluginService.ServiceExecuter.IFunctionalService;

import com.gifork.commons.data.IRawData;
import com.brinodor.application.Recorder;

public class ClearAllRecordService implements IFunctionalService
{

	private String myName = "RECORDING_CLEAR";

	public String getServiceName()
	{
		return myName;
	}

	public Object execute(IRawData functionMsg)
	{
		Recorder.clearRecording();

		return null;
	}
}
