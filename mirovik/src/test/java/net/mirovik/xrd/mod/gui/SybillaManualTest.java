/*
 * Runs the desktop program's jobs through MainWindowDriver. Each test gets a fresh window and a
 * generated two-phase measured file in a temporary folder, then works the menus, dialogs and
 * synthetic mouse events and checks the plot, the misfit text or the files written. misfit turns
 * the driver's misfit text into a number so fits can be compared before and after a change. mouse
 * and drag place events at the pixel for a given 2θ. The start-up notice and the recent-files menu
 * are checked in separate JVMs, through runProgram and ProgramRun, which exit the program through
 * its menu.
 */
package net.mirovik.xrd.mod.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JSlider;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import net.mirovik.common.gui.JFileMenuItem;
import net.mirovik.xrd.AbstractXRDData;
import net.mirovik.xrd.mod.MeasuredPatterns;
import net.mirovik.xrd.mod.Task;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The desktop program's jobs, each run from the main window that SybillaManual's main opens.
 */
public class SybillaManualTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MainWindowDriver _driver;
	private File _measured;

	@Before
	public void setUp() throws Exception {
		_measured = MeasuredPatterns.twoPhaseFile(folder.getRoot(), 0.05);
		_driver = MainWindowDriver.start();
	}

	@After
	public void tearDown() {
		_driver.close();
	}

	/**
	 * Keeps only the digits and dots of the misfit text and parses them, so "misfit 12.3" gives
	 * 12.3. The text must therefore carry a single unsigned decimal number.
	 */
	private double misfit() throws Exception {
		MainWindowDriver.idle();
		return Double.parseDouble(_driver.misfit().replaceAll("[^0-9.]", ""));
	}

	/**
	 * Builds the event at the pixel column that positionXfrom2theta gives for dTwoTheta, halfway
	 * down the plot, with click count 1, and marks it as a popup trigger only for button 3.
	 * invokeAndWait makes the plot handle the event before this method returns.
	 */
	private void mouse(final int iId, final int iModifiers, final double dTwoTheta, final int iButton) throws Exception {
		final SybillaDrawXRDJPanel plot = _driver.plot();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				plot.dispatchEvent(new MouseEvent(plot, iId, System.currentTimeMillis(), iModifiers,
						plot.positionXfrom2theta(dTwoTheta), plot.getHeight() / 2, 1, iButton == MouseEvent.BUTTON3, iButton));
			}
		});
	}

	/**
	 * Press and drag carry the button-1 down mask, while the release carries only the modifiers
	 * because the button is up by then. For example, drag(0, 10.0, 20.0) presses at 10° and then
	 * drags to and releases at 20°.
	 */
	private void drag(int iModifiers, double dFrom, double dTo) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, iModifiers | InputEvent.BUTTON1_DOWN_MASK, dFrom, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_DRAGGED, iModifiers | InputEvent.BUTTON1_DOWN_MASK, dTo, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_RELEASED, iModifiers, dTo, MouseEvent.BUTTON1);
	}

	/** Runs ProgramRun with these arguments in a new JVM and returns what it printed. */
	private static String runProgram(String... asArguments) throws Exception {
		// Launches the same java executable with this JVM's class path and passes on its
		// java.util.prefs.userRoot property, so successive child runs share one preferences root.
		java.util.List<String> command = new java.util.ArrayList<String>(java.util.Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"), ProgramRun.class.getName()));
		command.addAll(java.util.Arrays.asList(asArguments));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The \A delimiter reads the whole merged output as one token; if the child printed
		// nothing, next() throws. The output then serves as the failure message if the exit status
		// is not 0.
		String sOutput = new java.util.Scanner(process.getInputStream()).useDelimiter("\\A").next();
		assertEquals(sOutput, 0, process.waitFor());
		return sOutput;
	}

	/**
	 * Starts the program; cancels its notice, or prints the latest recent file, opens the file
	 * given and exits through the menu.
	 */
	public static class ProgramRun {
		/**
		 * With no argument the notice is cancelled, and the test expects only "notice shown" and a
		 * 0 exit, so nothing after the click prints. With a file argument the notice is continued,
		 * and the entry at index 5 of the first menu, cast to JFileMenuItem, is printed as the
		 * latest recent file.
		 */
		public static void main(String[] argv) throws Exception {
			SybillaManual.main(new String[0]);
			MainWindowDriver driver = new MainWindowDriver();
			Window notice = driver.window("Copyright notice");
			System.out.print("notice shown\n");
			driver.click(notice, argv.length == 0 ? "cancel" : "continue");
			driver.frame = (javax.swing.JFrame) driver.window("Sybilla");
			MainWindowDriver.idle();
			System.out.print("recent: " + ((JFileMenuItem) driver.frame.getJMenuBar().getMenu(0).getMenuComponent(5)).getFile() + "\n");
			driver.open(new File(argv[0]));
			driver.menu("exit");
		}
	}

	@Test
	public void cancelOnTheNoticeExitsAndExitKeepsTheRecentFiles() throws Exception {
		// The second run opens the measured file and only needs to exit with 0; the third must
		// then report that file as recent.
		assertEquals("notice shown\n", runProgram());
		runProgram(_measured.getPath());
		assertEquals("notice shown\nrecent: " + _measured.getPath() + "\n", runProgram(_measured.getPath()));
	}

	@Test
	public void opensMeasuredFilesListsThemAndReopensThem() throws Exception {
		_driver.open(_measured);
		AbstractXRDData shown = _driver.plot().getDiffractionList().get(0);
		assertEquals(721, shown.getNoOfSteps());
		assertEquals(1, _driver.plot().getDiffractionList().size());

		// Builds a 50-row sheet with 2θ from 10.00 in steps of 0.02 up to 10.98 in column 0 and
		// intensities 100 to 149 in column 1; opening it must give 50 steps.
		File xls = new File(folder.getRoot(), "scan.xls");
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet();
		for (int i = 0; i < 50; i++) {
			HSSFRow row = sheet.createRow(i);
			row.createCell(0).setCellValue(10.0 + i * 0.02);
			row.createCell(1).setCellValue(100 + i);
		}
		workbook.write(new FileOutputStream(xls));
		workbook.close();
		_driver.open(xls);
		assertEquals(50, _driver.plot().getDiffractionList().get(0).getNoOfSteps());

		// An unreadable file brings up a message and leaves the previously shown 50-step pattern
		// in place.
		File broken = folder.newFile("broken.uxd");
		FileWriter writer = new FileWriter(broken);
		writer.write("no numbers here\n");
		writer.close();
		_driver.open(broken);
		assertTrue(_driver.message().startsWith("Cannot read broken.uxd"));
		assertEquals(50, _driver.plot().getDiffractionList().get(0).getNoOfSteps());

		// Reopening through the file menu item named after the file restores 721 steps. Items 5
		// and 6 then list the measured file before scan.xls, and the broken file appears in
		// neither.
		_driver.menu(_measured.getName());
		MainWindowDriver.idle();
		assertEquals(721, _driver.plot().getDiffractionList().get(0).getNoOfSteps());
		JMenu fileMenu = _driver.frame.getJMenuBar().getMenu(0);
		assertEquals(_measured.getName(), ((javax.swing.JMenuItem) fileMenu.getMenuComponent(5)).getText());
		assertEquals("scan.xls", ((javax.swing.JMenuItem) fileMenu.getMenuComponent(6)).getText());
	}

	@Test
	public void plotZoomsAndExcludesRanges() throws Exception {
		_driver.open(_measured);
		// R0 and R1 are chosen first so that misfit has a value to compare against.
		_driver.choosePhases("R0", "R1");
		double dMisfit = misfit();

		// A plain drag zooms to 10–20 within 0.06, and unzoom returns the lower bound to 4.0.
		drag(0, 10.0, 20.0);
		assertEquals(10.0, _driver.plot().getMin2theta(), 0.06);
		assertEquals(20.0, _driver.plot().getMax2theta(), 0.06);
		_driver.menu("unzoom");
		MainWindowDriver.idle();
		assertEquals(4.0, _driver.plot().getMin2theta(), 1e-9);

		// A shift-drag from 4.5 to 7.0 adds one range and changes the misfit; a right press at
		// 6.0, inside that range, removes it and brings the exact misfit back.
		drag(InputEvent.SHIFT_DOWN_MASK, 3.5 + 1.0, 7.0);
		assertEquals(1, _driver.plot().getAllRanges().size());
		assertNotEquals(dMisfit, misfit(), 1e-6);

		mouse(MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_DOWN_MASK, 6.0, MouseEvent.BUTTON3);
		assertEquals(0, _driver.plot().getAllRanges().size());
		assertEquals(dMisfit, misfit(), 1e-6);
	}

	@Test
	public void choosesPhasesAndFitsThemToTheMeasuredPattern() throws Exception {
		// Without a measured file, choosing phases leaves a single pattern in the plot.
		_driver.choosePhases("R0", "R1");
		assertEquals(1, _driver.plot().getDiffractionList().size());

		_driver.open(_measured);
		// "genes..." stays disabled after opening the file until phases are chosen.
		assertFalse(_driver.menuEnabled("genes..."));
		_driver.choosePhases("R0", "R1");
		// the mix of the same two phases over a background: only the background is left over
		assertTrue(misfit() < 20.0);
		assertEquals(2, _driver.plot().getDiffractionList().size());
		// The second pattern, at index 1, is drawn red.
		assertEquals(Color.red, _driver.plot().getDiffractionList().get(1).getColor());
	}

	@Test
	public void scriptedTaskStartsFromTheIsPhaseAfterAnHisPhase() throws Exception {
		_driver.open(_measured);
		_driver.choosePhases("HIS/HIV", "R0");
		// The action listener of the first item in the first menu is the SybillaManual instance
		// itself; its createTask result is what waitFor returns.
		final SybillaManual manual = (SybillaManual) _driver.frame.getJMenuBar().getMenu(0).getItem(0).getActionListeners()[0];
		Task task = MainWindowDriver.waitFor(new Callable<Task>() {
			public Task call() {
				return manual.createTask(true, true, 0, 1);
			}
		});
		// Although HIS/HIV was chosen first, the scripted task starts from the R0 phase.
		assertEquals("IS R0 GLY", task.getStartingIS().getDescription());
	}

	@Test
	public void genesDialogRecalculatesAndCancelRestores() throws Exception {
		_driver.open(_measured);
		_driver.choosePhases("R0", "R1");
		double dMisfit = misfit();
		_driver.menu("genes...");
		Window dialog = _driver.window("genes");
		// Selects tree row 1 and moves the second slider up by 20, both on the event thread; the
		// misfit must change, and cancel must restore it to within 1e-9.
		final JTree tree = MainWindowDriver.find(dialog, JTree.class, null, 0);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tree.setSelectionRow(1);
			}
		});
		final JSlider value = MainWindowDriver.find(dialog, JSlider.class, null, 1);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				value.setValue(value.getValue() + 20);
			}
		});
		assertNotEquals(dMisfit, misfit(), 1e-6);
		_driver.click(dialog, "cancel");
		assertEquals(dMisfit, misfit(), 1e-9);
		assertTrue(_driver.menuEnabled("genes..."));
	}

	@Test
	public void probabilityMatrixIsShownAndSavedAsXml() throws Exception {
		_driver.open(_measured);
		_driver.choosePhases("R0", "R1");
		_driver.menu("probability matrix...");
		Window dialog = _driver.window("probability dialog");
		_driver.click(dialog, "save");
		// Only checks that the saved file is non-empty and holds at least one "<".
		File saved = new File(folder.getRoot(), "matrix.xml");
		_driver.choose(saved);
		MainWindowDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return saved.length() > 0;
			}
		});
		String sXml = new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8");
		assertTrue(sXml, sXml.contains("<"));
	}

	@Test
	public void scaleOffsetBackgroundContentAndVerification() throws Exception {
		_driver.open(_measured);
		_driver.choosePhases("R0", "R1");
		double dMisfit = misfit();

		_driver.menu("scale and offset...");
		Window adjust = _driver.window("adjust");
		// In shift mode, with the IS R0 GLY phase picked, slider 0 is set to 80; restore must
		// bring the exact misfit back.
		_driver.click(adjust, "shift");
		_driver.click(adjust, "IS R0 GLY");
		final JSlider slider = MainWindowDriver.find(adjust, JSlider.class, null, 0);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				slider.setValue(80);
			}
		});
		assertNotEquals(dMisfit, misfit(), 1e-6);
		_driver.click(adjust, "restore");
		assertEquals(dMisfit, misfit(), 1e-9);

		_driver.menu("background...");
		Window background = _driver.window("remove background");
		_driver.click(background, "y = c");
		// Reads the intensity of the last of the 721 steps before removal and uses 5% of it as the
		// tolerance. After a constant background is removed, that step must sit near 0 and the
		// misfit must drop.
		double dLowest = _driver.plot().getDiffractionList().get(0).getIntensity(720);
		_driver.click(background, "remove");
		MainWindowDriver.idle();
		assertEquals(0.0, _driver.plot().getDiffractionList().get(0).getIntensity(720), dLowest * 0.05);
		_driver.click(background, "close");
		assertTrue(misfit() < dMisfit);

		_driver.menu("content...");
		Window content = _driver.window("content");
		double dTotal = 0.0;
		// Reads the labels at indices 1 and 3, dropping '%' and ',', and their sum must be 100
		// within 0.2.
		for (int i = 1; i < 4; i += 2) {
			dTotal += Double.parseDouble(MainWindowDriver.find(content, JLabel.class, null, i).getText().replaceAll("[%,]", ""));
		}
		assertEquals(100.0, dTotal, 0.2);
		_driver.click(content, "OK");

		_driver.menu("verification...");
		Window verification = _driver.window("Verification");
		assertEquals("dry density:", MainWindowDriver.find(verification, JLabel.class, null, 0).getText());
	}

	@Test
	public void modelIsSavedAndOpenedAgain() throws Exception {
		_driver.open(_measured);
		_driver.choosePhases("R0", "R1");
		double dMisfit = misfit();
		File model = new File(folder.getRoot(), "model");
		_driver.menu("save model...");
		_driver.choose(model);
		// Saving under "model" produces model.xml, which is awaited before the window is closed
		// and a fresh one is started on the same measured file.
		final File saved = new File(folder.getRoot(), "model.xml");
		MainWindowDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return saved.length() > 0;
			}
		});

		_driver.close();
		_driver = MainWindowDriver.start();
		_driver.open(_measured);
		_driver.menu("open model...");
		_driver.choose(saved);
		_driver.waitForCalculation();
		// The same phases fitted to the same pattern: an opened phase may differ only in its scale.
		assertEquals(dMisfit, misfit(), 1e-9);
	}

	@Test
	public void fontSizesChangeMenusDialogsAndPlot() throws Exception {
		_driver.open(_measured);
		java.awt.image.BufferedImage before = _driver.plot().captureImage();
		_driver.menu("font sizes...");
		Window fonts = _driver.window("Font sizes");
		// One "+" on the first row and two on the second bring the menu font and the uploader's
		// labels to size 13. At least one pixel in the area both plot captures share must differ.
		_driver.click(fonts, "+", 0);
		_driver.click(fonts, "+", 1);
		_driver.click(fonts, "+", 1);
		MainWindowDriver.idle();
		assertEquals(13, _driver.frame.getJMenuBar().getMenu(0).getFont().getSize());
		_driver.menu("upload...");
		Font uploadFont = MainWindowDriver.find(_driver.window("task uploader"), JLabel.class, null, 0).getFont();
		assertEquals(13, uploadFont.getSize());
		java.awt.image.BufferedImage after = _driver.plot().captureImage();
		boolean bChanged = false;
		for (int x = 0; x < Math.min(before.getWidth(), after.getWidth()); x++) {
			for (int y = 0; y < Math.min(before.getHeight(), after.getHeight()); y++) {
				bChanged |= before.getRGB(x, y) != after.getRGB(x, y);
			}
		}
		assertTrue("the plot's labels keep their size", bChanged);
	}

	@Test
	public void printsThePlotOnOnePage() throws Exception {
		_driver.open(_measured);
		// Creating an instance makes sure the static block has registered the stream printer
		// before the print dialog asks for one.
		new StreamPrinterLookup();
		_driver.menu("print...");
		_driver.click(_driver.window("Print"), "Print");
		MainWindowDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StreamPrinterLookup.POSTSCRIPT.toString().contains("%%EOF");
			}
		});
		String sPostScript = StreamPrinterLookup.POSTSCRIPT.toString();
		// Counts "%%Page:" markers: one page splits the text into two pieces, and 2 - 1 = 1. Since
		// "%%EOF" follows the last marker, no trailing split is lost.
		assertEquals(1, sPostScript.split("%%Page:").length - 1);
	}
}
