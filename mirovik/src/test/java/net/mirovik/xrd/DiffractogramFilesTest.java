/*
 * Writes one 16-point pattern in each text format the file constructor reads, plus one .xls sheet.
 * The pattern runs from 10.00 to 10.30 deg at 0.02 with intensities 100..115. assertPattern then
 * checks the name, radiation, grid and intensities of each load. Further checks cover a gap in .ex
 * data and files that end inside their header, both refused with IOException, and saved .uxd, .csv
 * and .ex$ files reading back the same. Files go into a JUnit TemporaryFolder that is removed
 * after each test.
 */
package net.mirovik.xrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiffractogramFilesTest {

	private static final int N = 16;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The 16 points 10.00..10.30 deg at 0.02 with intensities 100..115, formatted by fmt. */
	private static String points(String fmt) {
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < N; k++) {
			// The format gets the angle as argument 1 and the count as argument 2, so "%2$d "
			// prints counts alone. Locale.US keeps a dot as the decimal separator.
			sb.append(String.format(Locale.US, fmt, 10 + 0.02 * k, 100 + k));
		}
		return sb.toString();
	}

	private String path(String sName) {
		return new File(folder.getRoot(), sName).getPath();
	}

	private String write(String sName, String sText) throws IOException {
		// Returns the full path, which the loaders take and which names some patterns.
		Files.write(new File(path(sName)).toPath(), sText.getBytes("US-ASCII"));
		return path(sName);
	}

	private static void assertPattern(String sName, Radiation lamp, AbstractDiffractogram d) {
		// The expected name doubles as the assertion message, so a failure tells which file broke.
		assertEquals(sName, d.getName());
		assertSame(sName, lamp, d.getLamp());
		assertEquals(sName, N, d.getNoOfSteps());
		assertEquals(sName, 10.0, d.getMin2theta(), 1e-9);
		assertEquals(sName, 0.02, d.getStepSize(), 1e-9);
		assertEquals(sName, 10.3, d.getMax2theta(), 1e-9);
		assertEquals(sName, 115.0, d.getMaxIntensity(), 1e-9);
		for (int k = 0; k < N; k++) {
			assertEquals(sName, 100.0 + k, d.getIntensity(k), 1e-9);
		}
	}

	@Test
	public void everyFormatLoadsAndSavedPatternsReadBack() throws Exception {
		String sTwoColumns = points("%.3f %d\n");
		// Layout as written: name, radiation, start angle, step, count, then the counts alone.
		RealDiffractogram exs = new RealDiffractogram(write("a.ex$", "Sample A\nCo\n10.000\n0.020\n16\n" + points("%2$d ")));
		assertPattern("Sample A", Radiation.Co, exs);
		// Name and radiation on the first two lines, then a title line and pairs of angle and
		// count.
		assertPattern("Sample B", Radiation.Fe, new RealDiffractogram(write("b.ex", "Sample B\nFe\nangle counts\n" + sTwoColumns)));
		// With no name or radiation in the file, the file name and Cu are expected.
		assertPattern("c.uxd", Radiation.Cu, new RealDiffractogram(write("c.uxd", sTwoColumns)));
		assertPattern("d.txt", Radiation.Cu, new RealDiffractogram(write("d.txt", "angle counts\n" + sTwoColumns)));
		assertPattern("e.jt", Radiation.Cu, new RealDiffractogram(write("e.jt", "angle counts\n" + sTwoColumns)));
		String sUdf = "SampleIdent,Sample F,/\nDataAngleRange, 10.0000, 10.3000,/\nScanStepSize, 0.020,/\n"
				+ "ScanType,CONTINUOUS,/\nRawScan\n" + points(" %2$d,");
		// Without a multiline flag, ",$" matches only the comma after the last count. That comma
		// becomes "/" and a newline, so the last value closes with "/".
		assertPattern("Sample F", Radiation.Cu, new RealDiffractogram(write("f.udf", sUdf.replaceAll(",$", "/\n"))));
		RealDiffractogram csv = new RealDiffractogram(write("g.csv", "angle,counts\n" + points("%.3f,%d\n")));
		assertPattern("g.csv", Radiation.Cu, csv);
		// The header says 40, but 16 counts at 0.02 from 10 give 10.3, and the expected end is
		// 10.3.
		assertPattern("Sample H", Radiation.Cu, new RealDiffractogram(write("h.nmd", "Sample H\n10\n40\n0.02\n" + points("%2$d\n"))));
		assertPattern("Sample H", Radiation.Cu, new RealDiffractogram(write("i.vba", "Sample H\n10\n40\n0.02\n" + points("%2$d\n"))));

		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet("data");
		sheet.createRow(0).createCell(0).setCellValue("2theta");
		for (int k = 0; k < N; k++) {
			Row row = sheet.createRow(k + 1);
			row.createCell(0).setCellValue(10 + 0.02 * k);
			row.createCell(1).setCellValue(100 + k);
		}
		try (FileOutputStream out = new FileOutputStream(path("j.xls"))) {
			wb.write(out);
		}
		// The sheet has one title row, then angle and count columns; the expected name is the full
		// path.
		assertPattern(path("j.xls"), Radiation.Cu, XlsParser.loadDiffractogram(path("j.xls")));

		try {
			// Angles 10.00, 10.02 and 10.06 skip 10.04.
			new RealDiffractogram(write("gap.ex", "Sample\nCu\n\n10.000 1\n10.020 2\n10.060 3\n"));
			fail("a gap in an .ex file was read");
		}
		catch (IOException e) {
			assertEquals("Current XRD library does not support non-continous data in EX files.", e.getMessage());
		}

		csv.save(path("back.uxd"));
		assertPattern("back.uxd", Radiation.Cu, new RealDiffractogram(path("back.uxd")));
		exs.save(path("back.csv"));
		assertPattern("back.csv", Radiation.Cu, new RealDiffractogram(path("back.csv")));
		// 1.0E-4..1.15E-4 would print with exponents by default
		exs.multiplyBy(1e-6);
		// Scaled to about 1e-4 and back by 1e6, the values must still match within 1e-9, so the
		// written digits must keep them.
		exs.saveEXS(new BufferedWriter(new FileWriter(path("back.ex$"))), false);
		RealDiffractogram back = new RealDiffractogram(path("back.ex$"));
		back.multiplyBy(1e6);
		assertPattern("Sample A", Radiation.Co, back);
	}

	@Test(timeout = 10000)
	public void filesEndingInTheHeaderAreRefused() throws Exception {
		// cut.ex$ ends after its start angle; cut.udf ends after its ident line.
		for (String[] file : new String[][] { { "cut.ex$", "Sample\nCu\n10.000" }, { "cut.udf", "SampleIdent,Sample,/\n" } }) {
			try {
				new RealDiffractogram(write(file[0], file[1]));
				fail(file[0] + " was read");
			}
			catch (IOException e) {
				// The expected message names the file as given, not its folder path.
				assertEquals("Wrong format of the " + file[0] + " file", e.getMessage());
			}
		}
	}
}
