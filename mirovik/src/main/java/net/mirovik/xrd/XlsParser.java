package net.mirovik.xrd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import net.mirovik.common.util.RoundOff;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Class parsing the xls file, and returning the RealDiffractogram object.
 * Utilizes apache-poi (Excel parsing) including the following classes:
 * POIFSFileSystem, HSSFWorkbook, HSSFSheet, HSSFRow, HSSFCell
 */
public class XlsParser {
	
	/**
	 * Opens the xls file with the name provided and returns the RealDiffractogram
	 * read from its first sheet (2Theta in column A, intensity in column B)
	 *
     * @param  sFileName XLS file name to be read
     * @return [RealDiffractogram] from the xls data
	 * @throws IOException in case of opening the file or in case of a wrong parsing
	 */
	public static RealDiffractogram loadDiffractogram(String sFileName) throws IOException {
		//variables storing the general data
		int 	iNoOfSteps	= 0;
		double 	dMin2theta	= 0.0;
		double 	dStepSize	= 0.0;
		double	dMaxIntens  = 0.0;
		
		//named constants storing the array dimensions
		final int iMaxSteps	  = 150000;
		// Intensities are held in up to 15 chunks of 10000 (150000 / 10000). Chunks are allocated
		// only as needed and later copied into one array of the exact size.
		final int iChunkSize = 10000;
		
		//array storing all the intensities
		double[][] adIntensity = new double[iMaxSteps/iChunkSize][];
		adIntensity[0] 	= new double[iChunkSize];
		
		//open the file to read from it
		FileInputStream fis = new FileInputStream(new File(sFileName));

		// fis is closed in the finally block whether parsing succeeds or throws.
		try {
			//create hierarchy
			POIFSFileSystem fs 	  	= new POIFSFileSystem(fis);		//loads the XLS file into the filesystem
	 		HSSFWorkbook 	wb 	  	= new HSSFWorkbook(fs);			//parses the XLS file
	 		HSSFSheet 		sheet 	= wb.getSheetAt(0);				//take the first sheet always
	 		int 			iRowIndex = 0;
	 		
	 		//check the cells of the first row
	 		if (Double.isNaN(getValueAt(sheet, 0, 0)) || Double.isNaN(getValueAt(sheet, 0, 1))) {
	 			// A non-numeric A1 or B1 is taken as a header row and skipped. Only one header row
	 			// is recognised.
	 			iRowIndex = 1;	//header is likely present if the numeric values are missing at the 1st row
	 		}
	 		
	 		//read the first two 2Theta values defining min 2theta and step size,
	 		//and check whether they are numbers
	 		double dFirstStep = getValueAt(sheet, iRowIndex, 0);
	 		double dSecondStep= getValueAt(sheet, iRowIndex + 1, 0);
	 		
			// Error messages give 1-based spreadsheet rows, hence the +1 and +2 added to the
			// 0-based index.
			if (Double.isNaN(dFirstStep)) {
				throw new IOException("Wrong format of the " + sFileName + " file: missing "
						+ "or non-numeric value in cell A" + (iRowIndex + 1) + " in sheet "
						+ wb.getSheetName(0));
			} else if (Double.isNaN(dSecondStep)) {
				throw new IOException("Wrong format of the " + sFileName + " file: missing "
						+ "or non-numeric value in cell A" + (iRowIndex + 2) + " in sheet "
						+ wb.getSheetName(0));
			} else {
				//the values seem to be OK; so take them as defining the rounded stepsize and min2theta
				dMin2theta 	= RoundOff.roundOff(dFirstStep, 3);
				// Only the first two 2θ values are read. Start and step are rounded to 3 decimals,
				// so 5.0 and 5.0199999 give min 5.0 and step 0.02. Later column A values are
				// ignored.
				dStepSize 	= RoundOff.roundOff(dSecondStep - dFirstStep, 3);
			}
			
	 		//process data
	 		while (iNoOfSteps < iMaxSteps) {
				//process new value
				double dIntensity = getValueAt(sheet, iRowIndex++, 1);
				// A missing or non-numeric B cell ends the data, but only after at least 11
				// values; earlier, the file is rejected. iRowIndex has already been advanced, so
				// it equals the 1-based row number of the failing cell.
				if (Double.isNaN(dIntensity)) {
					if (iNoOfSteps < 11) {
						throw new IOException("Wrong format of the " + sFileName + " file: missing "
								+ "or non-numeric value in cell B" + iRowIndex + " in sheet "
								+ wb.getSheetName(0));
					}
					break;
				}
				adIntensity[iNoOfSteps/iChunkSize][iNoOfSteps%iChunkSize] = dIntensity;
				
				//count the maximum peak intensity
				if (dMaxIntens < dIntensity) {
					dMaxIntens = dIntensity;
				}
				
				//move to another point in the dataset
				iNoOfSteps++;
				// The next chunk is created only below the cap. At 150000 the index would be 15,
				// past the 15-slot array, and the loop then ends without error.
				if ((iNoOfSteps%iChunkSize == 0) &&  (iNoOfSteps < iMaxSteps)) {
					//take new data line
					adIntensity[iNoOfSteps/iChunkSize] = new double[iChunkSize];
				}
			}
		} finally {
			//close the file
			fis.close();
		}
		
		//create object storage
		RealDiffractogram data = new RealDiffractogram();
		//store values
		data.min2theta = dMin2theta;
		// The last angle follows from count and step: 3001 points from 5.0 at 0.02 give 5.0 +
		// 0.02·3000 = 65.0.
		data.max2theta = dMin2theta + dStepSize*(iNoOfSteps - 1);
		data.stepSize = dStepSize;
        // Every parsed file is labelled as Cu radiation and named by its path.
        data.lamp = Radiation.Cu;
		data.sampleName = sFileName;
		data.intensity = new double[iNoOfSteps];
		int iTotalLength = 0;
		for (int i = 0; i < adIntensity.length; i++) {
			// Number of points taken from this chunk: 25000 points copy 10000, 10000, then 5000.
			int iLength = Math.min(iNoOfSteps - i*iChunkSize, iChunkSize);
			System.arraycopy(adIntensity[i], 0, data.intensity, i*iChunkSize, iLength);
			iTotalLength += iLength;
			// Stop once all points are copied. Later slots may be null or hold an unused chunk,
			// and copying from a null slot would throw.
			if (iTotalLength == iNoOfSteps) {
				break;
			}
		}
		data.noOfSteps = iNoOfSteps;
		// The maximum starts at 0.0, so data with only negative intensities reports 0.0.
		data.maxIntensity = dMaxIntens;
		
		return data;
	}
	
	/**
	 * Internal method returning the double value from the cell whose position is referred from,
	 * while returning the null or non-numeric value as Double.NaN to enable easier parsing
	 * 
	 * @param  sheet recent sheet
	 * @param  iRow row to be referred to
	 * @param  iCol column to be referred to
	 * @return double value if sucessfull (otherwise Double.NaN is returned)
	 */
	private static double getValueAt(HSSFSheet sheet, int iRow, int iCol) {
		double 		dValue 	= Double.NaN;
		HSSFRow 	row 	= sheet.getRow(iRow);
		
		if (row != null) {
			HSSFCell cell = row.getCell(iCol);
			// Only numeric cells count. Text, blank and formula cells read as NaN, even when the
			// text holds digits.
			if ((cell != null) && (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC)) {
				dValue = cell.getNumericCellValue();
			}
		}
		return dValue;
	}
}
