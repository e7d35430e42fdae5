/*
 * Single-method logging contract for reporting an error message with its throwable.
 */
package com.brinodor.infrastructure.log;

public interface ILogger {
	void error(String message, Throwable error);
}
