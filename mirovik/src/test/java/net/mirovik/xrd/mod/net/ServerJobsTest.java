/*
 * Tests each request kind the server handles. A server started before every test gets Request
 * objects through ServerProcess.ask, and the tests check the events list and ConnectorManual
 * answer. task builds a Task whose measured pattern is a calculated IS R0 GLY pattern, or one left
 * unfilled so that its fit fails. send fills and sends one request, and awaitFree polls hello
 * until the server reports FREE. The task lists come back as maps whose keys the tests pass back
 * as task ids for download and delete.
 */
package net.mirovik.xrd.mod.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import net.mirovik.xrd.Diffractometer;
import net.mirovik.xrd.UserDiffractogram;
import net.mirovik.xrd.mod.Mixture;
import net.mirovik.xrd.mod.MixedLayerPhase;
import net.mirovik.xrd.mod.Pattern;
import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.Phase;
import net.mirovik.xrd.mod.PhaseFactory;
import net.mirovik.xrd.mod.Task;
import net.mirovik.xrd.mod.script.ScriptParams;

/** The server's jobs, each against a server started the README's way. */
public class ServerJobsTest {

	/**
	 * Replaced in restartKeepsTheTaskLists, so stopServer stops whichever process is current.
	 */
	private ServerProcess _server;

	@Before
	public void startServer() throws Exception {
		_server = new ServerProcess().start();
	}

	@After
	public void stopServer() throws Exception {
		_server.stop();
	}

	/**
	 * A task whose measured pattern is the pattern of an IS R0 GLY phase from 5 to dMax2theta,
	 * or all zeros (its fit fails with "bad population") when bMeasured is false.
	 */
	private static Task task(String sName, int iScriptType, double dMax2theta, boolean bMeasured) {
		PatternParams params = new PatternParams(5.0, dMax2theta, 0.5, new Diffractometer());
		MixedLayerPhase phase = PhaseFactory.createMixedLayerPhase(0, 0, 0, false, params, null, false);
		Pattern pattern = new Pattern(params, new Mixture(new Phase[] { phase }, params), false);
		// Probabilities must be computed before intensities; a false result fails the test here
		// rather than later on the server.
		assertTrue(pattern.calcProbabilities());
		pattern.calcIntensities();
		UserDiffractogram measured = new UserDiffractogram(pattern.getFinalDiffr());
		measured.setName(sName);
		// bMeasured is part of the loop condition, so with false no intensity is set and the steps
		// keep what the constructor gave them.
		for (int i = 0; bMeasured && i < measured.getNoOfSteps(); i++) {
			measured.setIntensity(i, pattern.getFinalDiffr().getIntensity(i));
		}
		// Script type 1 takes the phase as the starting phase with ScriptParams(0, 0); any other
		// value builds a type-2 task with the phase in the phase array and no script params.
		return iScriptType == 1
				? new Task(phase, measured, null, null, null, new ArrayList(), new ScriptParams(0, 0), 1)
				: new Task(null, measured, null, new Phase[] { phase }, null, new ArrayList(), null, 2);
	}

	/**
	 * Null arguments go straight to the setters, so each caller fills only what its request kind
	 * uses.
	 */
	private static List<String> send(int iRequestId, Task task, List lTaskIds, byte[] abJar) throws Exception {
		Request request = new Request(iRequestId);
		request.setTask(task);
		request.setTaskIds(lTaskIds);
		request.setSybilla(abJar);
		List<String> events = new ArrayList<String>();
		ServerProcess.ask(request, events);
		return events;
	}

	private static ConnectorManual awaitFree() throws Exception {
		// Up to 1200 polls 100 ms apart, at least two minutes of sleeping. It returns the hello
		// answer that reported FREE so callers read the lists from it.
		for (int i = 0; i < 1200; i++) {
			List<String> events = new ArrayList<String>();
			ConnectorManual hello = ServerProcess.ask(new Request(Request.HELLO_ID), events);
			if (events.contains(ConnectorManual.FREE)) {
				return hello;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the server stays busy");
	}

	/** Runs a task named done, then queues one named pending. */
	private static ConnectorManual doneAndPending() throws Exception {
		// The first task is run to completion before the second is added, so exactly one task ends
		// in each list.
		send(Request.ADD_TASK_ID, task("done", 2, 10, true), null, null);
		send(Request.START_ID, null, null, null);
		awaitFree();
		send(Request.ADD_TASK_ID, task("pending", 2, 10, true), null, null);
		return awaitFree();
	}

	@Test
	public void addTaskQueuesItAndSavesBothLists() throws Exception {
		assertEquals("[Remote Sybilla accepted the task]", send(Request.ADD_TASK_ID, task("queued", 2, 10, true), null, null).toString());
		assertEquals("[queued]", awaitFree().getTaskToBeDoneNames().values().toString());
		// The server folder's resultsAuto.ser holds two LinkedLists in order: first the queue with
		// the new task, then the done list, which is still empty.
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(new File(_server.folder, "resultsAuto.ser")));
		assertEquals("[queued]", ((LinkedList) ois.readObject()).toString());
		assertEquals("[]", ((LinkedList) ois.readObject()).toString());
		ois.close();
	}

	@Test
	public void startRunsBothScriptTypesToTheDoneListAndDownloadGivesTheirFits() throws Exception {
		send(Request.ADD_TASK_ID, task("type1", 1, 10, true), null, null);
		send(Request.ADD_TASK_ID, task("type2", 2, 10, true), null, null);
		// Start answers BUSY, and once free both tasks are done in the order they were added.
		assertEquals("[" + ConnectorManual.BUSY + "]", send(Request.START_ID, null, null, null).toString());
		ConnectorManual hello = awaitFree();
		assertTrue(hello.getTaskToBeDoneNames().isEmpty());
		assertEquals("[type1, type2]", hello.getTaskDoneNames().values().toString());

		List<String> events = new ArrayList<String>();
		Request download = new Request(Request.DOWNLOAD_ID);
		// Downloading by the done ids must return both tasks with no error and a first fit pattern
		// whose text names IS R0 GLY.
		download.setTaskIds(new ArrayList(hello.getTaskDoneNames().keySet()));
		Task[] aTasks = ServerProcess.ask(download, events).getTasks();
		assertEquals("[" + ConnectorManual.TASKS_ARRIVED + "]", events.toString());
		assertEquals(2, aTasks.length);
		for (Task task : aTasks) {
			assertNull(task.getErrorMessage());
			assertTrue(task.getFitPatterns().length > 0);
			assertTrue(task.getFitPatterns()[0].toString().contains("IS R0 GLY"));
		}
	}

	@Test
	public void stopPutsTheRunningTaskBackWhileHelloTellsItBusy() throws Exception {
		send(Request.ADD_TASK_ID, task("long", 1, 40, true), null, null);
		send(Request.START_ID, null, null, null);
		List<String> events = new ArrayList<String>();
		ConnectorManual hello = ServerProcess.ask(new Request(Request.HELLO_ID), events);
		// Waits up to 100 × 100 ms for hello to name the pattern being calculated. The last event
		// must then be BUSY, and the running task is still listed as pending.
		for (int i = 0; i < 100 && hello.getCalculatedPatternName().isEmpty(); i++) {
			Thread.sleep(100);
			hello = ServerProcess.ask(new Request(Request.HELLO_ID), events);
		}
		assertEquals(ConnectorManual.BUSY, events.get(events.size() - 1));
		assertEquals("IS R0 GLY (long)", hello.getCalculatedPatternName());
		assertEquals("[long]", hello.getTaskToBeDoneNames().values().toString());

		assertEquals("[Remote Sybilla received your request to stop]", send(Request.STOP_ID, null, null, null).toString());
		hello = awaitFree();
		// After stop the task is back in the pending list and nothing is done.
		assertEquals("[long]", hello.getTaskToBeDoneNames().values().toString());
		assertTrue(hello.getTaskDoneNames().isEmpty());
	}

	@Test
	public void deleteRemovesTasksFromEitherList() throws Exception {
		ConnectorManual hello = doneAndPending();
		// Ids from both lists are sent in one delete, which is answered with FREE.
		List lIds = new ArrayList(hello.getTaskDoneNames().keySet());
		lIds.addAll(hello.getTaskToBeDoneNames().keySet());
		assertEquals(2, lIds.size());
		assertEquals("[" + ConnectorManual.FREE + "]", send(Request.DELETE_ID, null, lIds, null).toString());
		hello = awaitFree();
		assertTrue(hello.getTaskDoneNames().isEmpty());
		assertTrue(hello.getTaskToBeDoneNames().isEmpty());
	}

	@Test
	public void updateSybillaStoresOnlyAJarHoldingTheServer() throws Exception {
		File stored = new File(_server.folder, "sybilla.jar");
		// Bytes that are not a jar are rejected and nothing is stored; the jar from
		// jarHoldingTheServer is accepted and stored byte for byte.
		assertTrue(send(Request.UPDATE_SYBILLA_ID, null, null, "no jar".getBytes()).get(0).contains("rejected"));
		assertFalse(stored.exists());

		byte[] abJar = ServerProcess.jarHoldingTheServer();
		assertTrue(send(Request.UPDATE_SYBILLA_ID, null, null, abJar).get(0).contains("accepted"));
		assertArrayEquals(abJar, Files.readAllBytes(stored.toPath()));
	}

	@Test
	public void shootDownAnswersThenExits() throws Exception {
		assertEquals("[Remote Sybilla will exit within 5 seconds]", send(Request.SHOOT_DOWN_ID, null, null, null).toString());
		assertTrue(_server.exited(15000));
	}

	@Test
	public void grabLogReturnsTheErrorAndServerLogs() throws Exception {
		final StringBuilder sbLog = new StringBuilder();
		// Collects the messages logged under ConnectorManual's logger while an unknown id, 99, and
		// then grab log are sent. The handler is removed in finally so it never outlives the test.
		Logger logger = Logger.getLogger("net.mirovik.xrd.mod.net.ConnectorManual");
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				sbLog.append(record.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		};
		logger.addHandler(handler);
		try {
			send(99, null, null, null);
			send(Request.GRAB_LOG_ID, null, null, null);
		} finally {
			logger.removeHandler(handler);
		}
		String sLog = sbLog.toString();
		// The grabbed log must include the error log's content, the server log's name, the
		// unknown-id line and no lock files.
		assertTrue(sLog, sLog.contains("Content of errorServer.log"));
		assertTrue(sLog, sLog.contains("sybillaServer.log\n"));
		assertFalse(sLog, sLog.contains(".lck"));
		assertTrue(sLog, sLog.contains("received request of unknown id: 99"));
	}

	@Test
	public void restartKeepsTheTaskLists() throws Exception {
		doneAndPending();
		_server.stop();
		// The restart reuses the old folder, so both lists are read back from what the first
		// process saved.
		_server = new ServerProcess(_server.folder).start();
		ConnectorManual hello = awaitFree();
		assertEquals("[done]", hello.getTaskDoneNames().values().toString());
		assertEquals("[pending]", hello.getTaskToBeDoneNames().values().toString());
	}

	@Test
	public void failingTasksLandDoneWithTheirMessageAndTheQueueGoesOn() throws Exception {
		// The first two tasks have unfilled measured patterns, one of each script type, and the
		// third is good. All three end up done in order, the failing ones with the message
		// appended to their names. After download, the first has no fit pattern and the third has
		// exactly one.
		send(Request.ADD_TASK_ID, task("bad1", 2, 10, false), null, null);
		send(Request.ADD_TASK_ID, task("bad2", 1, 10, false), null, null);
		send(Request.ADD_TASK_ID, task("good", 2, 10, true), null, null);
		send(Request.START_ID, null, null, null);
		ConnectorManual hello = awaitFree();
		String sMessage = " - Could not find initial solution, restart evolution or try using less strict limits.";
		assertEquals(Arrays.asList("bad1" + sMessage, "bad2" + sMessage, "good"),
				new ArrayList(hello.getTaskDoneNames().values()));
		assertTrue(hello.getTaskToBeDoneNames().isEmpty());
		Request download = new Request(Request.DOWNLOAD_ID);
		download.setTaskIds(new ArrayList(hello.getTaskDoneNames().keySet()));
		Task[] aTasks = ServerProcess.ask(download, new ArrayList<String>()).getTasks();
		assertEquals(0, aTasks[0].getFitPatterns().length);
		assertEquals(1, aTasks[2].getFitPatterns().length);
	}
}
