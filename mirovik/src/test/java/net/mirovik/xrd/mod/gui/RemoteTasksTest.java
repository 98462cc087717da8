/*
 * Drives the main window's task uploader and downloader dialogs against a ServerProcess that setUp
 * starts before opening a generated two-phase measured file and choosing phase R0. The dialogs'
 * "say hello" button brings up a task names dialog. taskNames reads that dialog into one
 * bar-separated string of state, pending list and done list, then closes it, so each test can
 * compare the server's lists as plain text. awaitDone repeats hello until the single task has
 * moved to the done list. tickAndPress ticks that task by its name and applies delete or download
 * to it.
 */
package net.mirovik.xrd.mod.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import net.mirovik.xrd.XRDRangeSelected;
import net.mirovik.xrd.mod.MeasuredPatterns;
import net.mirovik.xrd.mod.net.ServerProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The upload and download dialogs of the main window against a server started on this machine.
 */
public class RemoteTasksTest {

	/**
	 * JUnit gives each test a fresh directory and removes it afterwards; the measured file and any
	 * saved task files are written there.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MainWindowDriver _driver;
	private ServerProcess _server;

	@Before
	public void setUp() throws Exception {
		// The server comes up before the window opens; tearDown closes the window first and stops
		// the server last.
		_server = new ServerProcess().start();
		File measured = MeasuredPatterns.twoPhaseFile(folder.getRoot(), 0.5);
		_driver = MainWindowDriver.start();
		_driver.open(measured);
		_driver.choosePhases("R0");
	}

	@After
	public void tearDown() throws Exception {
		_driver.close();
		_server.stop();
	}

	/**
	 * The state text already ends with the separator taskNames adds, so an expected answer is FREE
	 * followed by the pending text and then the done text, each closed by '|'. With nothing queued
	 * and nothing done, that is FREE + "none|none|".
	 */
	private static final String FREE = "Remote Sybilla is free to work|";

	/** What the task names dialog lists: its state, the pending and the done tasks; then closes it. */
	private String taskNames() throws Exception {
		Window names = _driver.window("task names");
		StringBuilder sbNames = new StringBuilder();
		// Components come depth first, so the string follows the dialog's component tree; only
		// labels and check boxes add text, each trimmed and followed by '|'. For example, after an
		// upload the pending "two phases" box and an empty done list give FREE + "two
		// phases|none|".
		for (Component component : components(names)) {
			String sText = (component instanceof JLabel) ? ((JLabel) component).getText()
					: (component instanceof JCheckBox) ? ((JCheckBox) component).getText() : null;
			if (sText != null) {
				sbNames.append(sText.trim()).append('|');
			}
		}
		// Closing here means no names dialog is left open after any call to taskNames.
		_driver.click(names, "close");
		MainWindowDriver.idle();
		return sbNames.toString();
	}

	/**
	 * Recurses into every container, whether or not it is showing, but adds only components that
	 * are showing, so hidden widgets never reach taskNames.
	 */
	private static java.util.List<Component> components(Container root) {
		java.util.List<Component> all = new java.util.ArrayList<Component>();
		for (Component component : root.getComponents()) {
			if (component.isShowing()) {
				all.add(component);
			}
			if (component instanceof Container) {
				all.addAll(components((Container) component));
			}
		}
		return all;
	}

	/** Says hello until the server is free with the task in its done list. */
	private void awaitDone(Window dialog) throws Exception {
		// Up to 600 rounds with 200 ms pauses, at least two minutes in all. Each round opens and
		// closes one names dialog, and the loop stops as soon as nothing is pending and the one
		// task is done.
		for (int i = 0; i < 600; i++) {
			_driver.click(dialog, "say hello");
			if (taskNames().equals(FREE + "none|two phases|")) {
				return;
			}
			Thread.sleep(200);
		}
		throw new AssertionError("the task is not done");
	}

	/** Ticks the task's box in the task names dialog and presses the button. */
	private void tickAndPress(String sButton) throws Exception {
		// The task's check box is labelled with its name, so clicking "two phases" ticks it before
		// the button acts on the ticked tasks.
		Window names = _driver.window("task names");
		_driver.click(names, "two phases");
		_driver.click(names, sButton);
	}

	private void upload(Window upload) throws Exception {
		_driver.click(upload, "scripted");
		_driver.click(upload, "upload");
		assertEquals("Remote Sybilla accepted the task", _driver.message());
	}

	@Test
	public void uploadDialogDrivesTheServer() throws Exception {
		_driver.menu("upload...");
		Window upload = _driver.window("task uploader");
		// The uploader's first combo box is start R. Changing its selection through invokeAndWait
		// runs the change on the event thread and finishes it before the next click. Index 2
		// triggers the start-above-end refusal, and index 0 clears it so the threshold check can
		// be reached.
		final JComboBox startR = MainWindowDriver.find(upload, JComboBox.class, null, 0);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				startR.setSelectedIndex(2);
			}
		});
		_driver.click(upload, "upload");
		assertEquals("Start R cannot be higher than end R", _driver.message());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				startR.setSelectedIndex(0);
			}
		});
		// Field 2 gets 0, which lies outside the half-open range (0-99] that the message names.
		_driver.type(upload, 2, "0");
		_driver.click(upload, "upload");
		assertEquals("Treshold values out of allowed range (0-99]", _driver.message());
		// Neither refused upload reached the server, so both lists still read "none".
		_driver.click(upload, "say hello");
		assertEquals(FREE + "none|none|", taskNames());

		// 10.5 lies inside (0, 99], so this upload is accepted and the task shows under pending.
		_driver.type(upload, 2, "10.5");
		upload(upload);
		_driver.click(upload, "say hello");
		assertEquals(FREE + "two phases|none|", taskNames());
		_driver.click(upload, "start");
		// Start also brings up the names dialog; calling taskNames here only closes it, and its
		// text goes unused.
		taskNames();
		awaitDone(upload);

		// Once the task is done, stop still gets its acknowledgement message.
		_driver.click(upload, "stop");
		assertEquals("Remote Sybilla received your request to stop", _driver.message());
		_driver.click(upload, "delete");
		// Delete opens the names dialog; ticking the done task and deleting it empties both lists
		// again.
		tickAndPress("delete");
		assertEquals(FREE + "none|none|", taskNames());

		// The jar is written to the working directory for the dialog to send and removed
		// afterwards; only the start of the reply is compared.
		File jar = new File("sybilla.jar");
		Files.write(jar.toPath(), ServerProcess.jarHoldingTheServer());
		_driver.click(upload, "upload sybilla.jar");
		assertTrue(_driver.message().startsWith("Remote Sybilla accepted the new sybilla.jar"));
		jar.delete();
		_driver.click(upload, "grab log");
		assertEquals("Supposed remote log has been appended to a local log.", _driver.message());
		_driver.click(upload, "shoot down");
		assertEquals("Remote Sybilla will exit within 5 seconds", _driver.message());
		// Waits up to 15000 ms, longer than the 5 seconds the reply promises.
		assertTrue(_server.exited(15000));
	}

	@Test
	public void downloadDialogPreviewsSavesAndGrabsFinishedTasks() throws Exception {
		// Adds the range 20–22 on the event thread before the upload; after the download the plot
		// must still hold exactly this one range.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				_driver.plot().addRangeSelected(new XRDRangeSelected(20.0, 22.0));
			}
		});
		_driver.menu("upload...");
		Window upload = _driver.window("task uploader");
		upload(upload);
		_driver.click(upload, "start");
		taskNames();
		awaitDone(upload);
		_driver.click(upload, "OK");

		_driver.menu("download...");
		Window download = _driver.window("task downloader");
		// The plot holds no pattern yet; selecting entries in the downloader's first two lists
		// must bring in two.
		assertEquals(0, _driver.plot().getDiffractionList().size());
		_driver.click(download, "download");
		tickAndPress("download");
		assertEquals("Tasks arrived!", _driver.message());
		select(download, 0);
		select(download, 1);
		assertEquals(2, _driver.plot().getDiffractionList().size());
		assertEquals(1, _driver.plot().getAllRanges().size());
		assertTrue(_driver.misfit().startsWith("misfit"));

		// Saved under the name "coarse", the task is awaited as coarse.rser, so the dialog appends
		// that extension.
		File saved = new File(folder.getRoot(), "coarse");
		_driver.click(download, "save task");
		_driver.choose(saved);
		MainWindowDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new File(folder.getRoot(), "coarse.rser").length() > 0;
			}
		});
		// After clear, loading the saved file must refill the task list with exactly one entry.
		_driver.click(download, "clear tasks");
		_driver.click(download, "load task");
		_driver.choose(new File(folder.getRoot(), "coarse.rser"));
		final JList tasks = MainWindowDriver.find(download, JList.class, null, 0);
		MainWindowDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tasks.getModel().getSize() == 1;
			}
		});

		// A second start and stop, then the three lists are selected and the phases are added and
		// grabbed. The test waits for "genes..." to become enabled before checking that the plot
		// again holds two patterns and one range.
		_driver.click(download, "start");
		taskNames();
		_driver.click(download, "stop");
		assertEquals("Remote Sybilla received your request to stop", _driver.message());
		select(download, 0);
		select(download, 1);
		select(download, 2);
		_driver.click(download, "add phases");
		_driver.click(download, "grab phases");
		MainWindowDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return _driver.menuEnabled("genes...");
			}
		});
		assertEquals(2, _driver.plot().getDiffractionList().size());
		assertEquals(1, _driver.plot().getAllRanges().size());
		assertTrue(_driver.misfit().startsWith("misfit"));

		// The downloader is opened again to delete the done task, which leaves both server lists
		// empty.
		_driver.menu("download...");
		download = _driver.window("task downloader");
		_driver.click(download, "delete");
		tickAndPress("delete");
		assertEquals(FREE + "none|none|", taskNames());
	}

	/** Selects the first entry of the dialog's n-th list. */
	private void select(Window dialog, int iList) throws Exception {
		// Waits until list iList has entries, then selects the whole range from 0 to size - 1;
		// with one entry that is just the first.
		final JList list = MainWindowDriver.find(dialog, JList.class, null, iList);
		MainWindowDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				if (list.getModel().getSize() == 0) {
					return false;
				}
				list.setSelectionInterval(0, list.getModel().getSize() - 1);
				return true;
			}
		});
		MainWindowDriver.idle();
	}
}
