/*
 * Offers one PostScript stream print service, which writes into the shared POSTSCRIPT buffer, as
 * every and the default service of a lookup. The static block registers that lookup when the class
 * is first initialised. Every query returns that service whatever flavor or attributes it names,
 * and no multi-document service is ever offered.
 */
package net.mirovik.xrd.mod.gui;

import java.io.ByteArrayOutputStream;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;

/**
 * Registers the JDK's PostScript stream printer as this machine's default printer, so that print
 * jobs write their pages into a byte stream.
 */
public class StreamPrinterLookup extends PrintServiceLookup {

	/**
	 * Holds the bytes of every job printed through SERVICE; tests read its text.
	 */
	public static final ByteArrayOutputStream POSTSCRIPT = new ByteArrayOutputStream();
	/**
	 * Takes the first factory that turns Printable documents into application/postscript; if none
	 * were found, indexing [0] would fail class initialisation.
	 */
	private static final PrintService SERVICE = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
			DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0].getPrintService(POSTSCRIPT);

	static {
		// Runs once per class load, so constructing further instances registers nothing more.
		PrintServiceLookup.registerServiceProvider(new StreamPrinterLookup());
	}

	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
		return getPrintServices();
	}

	public PrintService[] getPrintServices() {
		return new PrintService[] { SERVICE };
	}

	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
		return new MultiDocPrintService[0];
	}

	public PrintService getDefaultPrintService() {
		return SERVICE;
	}
}
