/*
 * Launches the server main class in a separate JVM, using the running JVM's java binary and class
 * path, with the given folder or a fresh temporary one as its working directory, and offers static
 * helpers that talk to it over the local server port. start and stop both rely on waitForPort.
 * start first waits until the port is free, then waits until the new process answers. stop
 * destroys the process, waits for it to exit, then waits until the port refuses connections.
 */
package net.mirovik.xrd.mod.net;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import net.mirovik.xrd.mod.SybillaGuiLess;

/**
 * Starts the server's main in a new JVM in its own working folder, and talks to it the way the
 * upload and download dialogs do.
 */
public class ServerProcess {

	public final File folder;
	/**
	 * Null before start and after stop; exited dereferences it, so it may only be called on a
	 * started process.
	 */
	private Process _process;

	public ServerProcess() throws IOException {
		this(Files.createTempDirectory("sybillaServer").toFile());
	}

	public ServerProcess(File folder) {
		this.folder = folder;
	}

	/** Starts it as the README does: the logging settings file copied in, standard error to errorServer.log. */
	public ServerProcess start() throws Exception {
		// A server still answering from an earlier run would otherwise be taken for this one, so
		// start insists the port is free first.
		waitForPort(false);
		Files.copy(ServerProcess.class.getResourceAsStream("/logging.properties"),
				new File(folder, "logging.properties").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Running the same JVM binary with the same class path lets the child find the server and
		// test classes as they are now.
		String sJava = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		_process = new ProcessBuilder(sJava, "-Djava.util.logging.config.file=logging.properties", "-cp",
				System.getProperty("java.class.path"), "net.mirovik.xrd.mod.SybillaGuiLess").directory(folder)
				.redirectError(Redirect.appendTo(new File(folder, "errorServer.log")))
				.redirectOutput(new File(folder, "console.txt")).start();
		// Returns only once a connection succeeds, so callers can send requests straight away.
		waitForPort(true);
		return this;
	}

	public void stop() throws Exception {
		if (_process != null) {
			_process.destroy();
			_process.waitFor();
			_process = null;
		}
		// Runs even when nothing was started, returning only once connections to the port are
		// refused.
		waitForPort(false);
	}

	public boolean exited(long lMillis) throws InterruptedException {
		return _process.waitFor(lMillis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Sends one request; the commands the connector hands its listener are in events. */
	public static ConnectorManual ask(Request request, final List<String> events) throws IOException {
		ConnectorManual connector = new ConnectorManual(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				events.add(e.getActionCommand());
			}
		}, new Socket("localhost", ConnectorAuto.SERVER_PORT), request);
		// run is called on the calling thread, not in a new thread.
		connector.run();
		return connector;
	}

	public static ConnectorManual ask(int iRequestId) throws IOException {
		return ask(new Request(iRequestId), new ArrayList<String>());
	}

	/** A jar holding the server's main class, as UPDATE_SYBILLA accepts it. */
	public static byte[] jarHoldingTheServer() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		JarOutputStream jar = new JarOutputStream(baos);
		jar.putNextEntry(new JarEntry("net/mirovik/xrd/mod/SybillaGuiLess.class"));
		// Paths.get on the resource URI works when the class was loaded from a folder of class
		// files.
		jar.write(Files.readAllBytes(Paths.get(SybillaGuiLess.class.getResource("SybillaGuiLess.class").toURI())));
		// Closing finishes the entry and writes the jar's directory before the bytes are taken.
		jar.close();
		return baos.toByteArray();
	}

	private static void waitForPort(boolean bOpen) throws Exception {
		// Up to 300 tries 100 ms apart, about 30 seconds in all.
		for (int i = 0; i < 300; i++) {
			boolean bAnswers;
			try {
				// A connection that opens means something listens; an IOException means nothing
				// does.
				new Socket("localhost", ConnectorAuto.SERVER_PORT).close();
				bAnswers = true;
			} catch (IOException ioe) {
				bAnswers = false;
			}
			if (bAnswers == bOpen) {
				return;
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("port " + ConnectorAuto.SERVER_PORT + (bOpen ? " never opened" : " stays open"));
	}
}
