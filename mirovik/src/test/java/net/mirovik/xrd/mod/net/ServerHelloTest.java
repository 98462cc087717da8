/*
 * Starts a ServerProcess for each test and sends it a hello Request, expecting
 * ConnectorManual.FREE as the only event and two empty task lists. The second test first opens a
 * socket on the server port and never writes to it; its 30-second timeout fails the test if that
 * idle connection holds up the hello.
 */
package net.mirovik.xrd.mod.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ServerHelloTest {

	@Test
	public void startedServerAnswersHelloFree() throws Exception {
		ServerProcess server = new ServerProcess().start();
		try {
			List<String> events = new ArrayList<String>();
			ConnectorManual connector = ServerProcess.ask(new Request(Request.HELLO_ID), events);
			assertEquals("[" + ConnectorManual.FREE + "]", events.toString());
			assertTrue(connector.getTaskDoneNames().isEmpty());
			assertTrue(connector.getTaskToBeDoneNames().isEmpty());
		} finally {
			server.stop();
		}
	}

	@Test(timeout = 30000)
	public void clientThatSendsNothingDoesNotHoldUpTheNext() throws Exception {
		ServerProcess server = new ServerProcess().start();
		Socket silent = new Socket("localhost", ConnectorAuto.SERVER_PORT);
		try {
			List<String> events = new ArrayList<String>();
			ServerProcess.ask(new Request(Request.HELLO_ID), events);
			assertEquals("[" + ConnectorManual.FREE + "]", events.toString());
		} finally {
			silent.close();
			server.stop();
		}
	}
}
