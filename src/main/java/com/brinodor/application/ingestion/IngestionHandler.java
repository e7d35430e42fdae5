/*
 * A Runnable whose run method returns immediately without doing anything.
 */
package com.brinodor.application.ingestion;

public class IngestionHandler implements Runnable{

	@Override
	public void run() {}

}
