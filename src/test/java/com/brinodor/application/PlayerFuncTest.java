/*
 * Checks that while another socket holds port 16116, startServerSocket still returns and
 * connectSocket reports false.
 */
package com.brinodor.application;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.brinodor.infrastructure.ArgumentManager;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

/** The Player's connection when its port is taken. */
class PlayerFuncTest {

	@Test
	void connectFailsWhileAnotherProgramHoldsThePort() throws Exception {
		ArgumentManager.init(new String[] {"--prj", "4F"});
		// Try-with-resources closes this socket afterwards, so the port is free again for later
		// tests.
		try (ServerSocket taken = new ServerSocket(16116)) {
			PlayerFunc.getInstance().startServerSocket();
			assertFalse(PlayerFunc.getInstance().connectSocket());
		}
	}
}
