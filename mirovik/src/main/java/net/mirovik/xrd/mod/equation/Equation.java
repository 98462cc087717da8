/*
 * Provides dense matrix arithmetic on double[][] arrays for subclasses. A complex matrix is
 * carried as two arrays of the same shape, one for real and one for imaginary parts. Most routines
 * write into arrays the caller already owns, either filling an output argument or updating their
 * first argument in place; only diag allocates and returns a new matrix. Shapes are checked only
 * by assert statements, so with assertions off a mismatch shows up as an index exception or as
 * only part of the arrays being touched. The one shared state is the scratch pair that pow keeps
 * between calls, while createQn fills a table of successive powers by chaining the complex
 * product.
 */
package net.mirovik.xrd.mod.equation;

import java.io.Serializable;
import java.util.Arrays;

public abstract class Equation implements Serializable
{
	private static final long		serialVersionUID	= 7796637953705670309L;

	/**
	 * Scratch pair used only by pow to hold every other intermediate power. They are created
	 * lazily and replaced whenever the requested shape differs from the cached one, so repeated
	 * pow calls on same-sized matrices allocate nothing. They belong to the instance, so
	 * overlapping pow calls on one object write into the same buffers. As they are not transient,
	 * a serialized object carries their contents along.
	 */
	private double[][]				_adPowTempRe							= null;
	private double[][]				_adPowTempIm							= null;

	/**
	 * Just matrix multiplication: C = A * B
	 * 
	 * @param adA
	 *            - dimensions: [n x m] left side
	 * @param adB
	 *            - dimensions: [m x k] right side
	 * @param adC
	 *            - OUT! dimensions: [n x k] result
	 */
	protected void mult(final double[][] adA, final double[][] adB, final double[][] adC)
	{
		// With assertions enabled, A, B and C must all share one shape. Combined with the inner
		// loop, which reads A[i][k] for every row k of B, that in practice means square n x n
		// operands of equal size.
		assert adA.length == adC.length;
		assert adA.length == adB.length;
		assert adA[0].length == adC[0].length;
		assert adA[0].length == adB[0].length;

		// Output dimensions come from C and the summation length from B's row count. Extra rows of
		// A, and columns of A or B beyond those counts, are never read.
		final int iRows = adC.length;
		final int iCols = adC[0].length;
		final int iBRows = adB.length;
		for (int i = 0; i < iRows; i++)
		{
			for (int j = 0; j < iCols; j++)
			{
				// Each C[i][j] is the dot product of row i of A and column j of B, accumulated in
				// a local so C is written once. For example, A = [[1,2],[3,4]] and B =
				// [[5,6],[7,8]] give C[0][0] = 1*5 + 2*7 = 19 and C[1][1] = 3*6 + 4*8 = 50.
				double dTotal = 0.0;
				for (int k = 0; k < iBRows; k++)
				{
					dTotal += adA[i][k] * adB[k][j];
				}
				// C is written while later entries still read A and B, so C must be a different
				// array from both. Passing A as C would feed the new C[0][0] into the sum for
				// C[0][1]. pow relies on this rule by swapping between two buffers.
				adC[i][j] = dTotal;
			}
		}
	}

	/**
	 * Just matrix multiplication: C = A * B
	 * 
	 * @param adARe
	 *            - dimensions: [n x m] left side - real component
	 * @param adAIm
	 *            - dimensions: [n x m] left side - imaginary component
	 * @param adBRe
	 *            - dimensions: [m x k] right side - real component
	 * @param adBIm
	 *            - dimensions: [m x k] right side - imaginary component
	 * @param adCRe
	 *            - OUT! dimensions: [n x k] result - real component
	 * @param adCIm
	 *            - OUT! dimensions: [n x k] result - imaginary component
	 */
	protected void mult(final double[][] adARe, final double[][] adAIm, final double[][] adBRe, final double[][] adBIm, final double[][] adCRe,
			final double[][] adCIm)
	{
		// The real and imaginary asserts are checked independently, so nothing here ties the shape
		// of the real arrays to the imaginary ones. All six arrays are expected to be the same
		// square size, as in the real product above.
		assert adARe.length == adCRe.length;
		assert adARe.length == adBRe.length;
		assert adARe[0].length == adCRe[0].length;
		assert adARe[0].length == adBRe[0].length;

		assert adAIm.length == adCIm.length;
		assert adAIm.length == adBIm.length;
		assert adAIm[0].length == adCIm[0].length;
		assert adAIm[0].length == adBIm[0].length;

		final int iRows = adCRe.length;
		final int iCols = adCRe[0].length;
		final int iBRows = adBRe.length;
		for (int i = 0; i < iRows; i++)
		{
			for (int j = 0; j < iCols; j++)
			{
				double dTotalRe = 0.0;
				double dTotalIm = 0.0;
				// Both totals are built in one pass over k, so each term reads its four inputs
				// together. The two output arrays must again be distinct from all four inputs,
				// since C is written while A and B are still being read.
				for (int k = 0; k < iBRows; k++)
				{
					// Each term expands (a + bi)(c + di) = (ac - bd) + (ad + bc)i. For example,
					// a=1, b=2, c=3, d=4 adds 1*3 - 2*4 = -5 to the real total and 1*4 + 2*3 = 10
					// to the imaginary total.
					dTotalRe += adARe[i][k] * adBRe[k][j] - adAIm[i][k] * adBIm[k][j];
					dTotalIm += adARe[i][k] * adBIm[k][j] + adAIm[i][k] * adBRe[k][j];
				}
				adCRe[i][j] = dTotalRe;
				adCIm[i][j] = dTotalIm;
			}
		}
	}

	/**
	 * Scales every entry of A in place by dB. The column count is taken from the first row, so
	 * every row is assumed to be as long as row 0, and an A with no rows fails on adA[0].
	 */
	protected void mult(final double[][] adA, final double dB)
	{
		final int iRows = adA.length;
		final int iCols = adA[0].length;
		for (int r = 0; r < iRows; r++)
		{
			for (int c = 0; c < iCols; c++)
			{
				adA[r][c] *= dB;
			}
		}
	}

	/**
	 * In-place complex scaling by a real factor. Multiplying both parts by dB equals multiplying
	 * each complex entry by dB + 0i.
	 */
	protected void mult(final double[][] adARe, final double[][] adAIm, final double dB)
	{
		assert adARe.length == adAIm.length;
		assert adARe[0].length == adAIm[0].length;
		final int iRows = adARe.length;
		final int iCols = adARe[0].length;
		// An exact comparison with 1.0 skips the pass when every entry would stay unchanged. Any
		// other value, including 0.0 or -1.0, goes through the loops.
		if (dB != 1.0)
		{
			for (int r = 0; r < iRows; r++)
			{
				for (int c = 0; c < iCols; c++)
				{
					adARe[r][c] *= dB;
					adAIm[r][c] *= dB;
				}
			}
		}
	}

	/**
	 * Writes dB times the complex matrix A into C and leaves A untouched. Each output element
	 * reads only the matching input element, so C may be the same arrays as A, which turns this
	 * into an in-place scale.
	 */
	protected void mult(final double[][] adARe, final double[][] adAIm, final double dB, final double[][] adCRe, final double[][] adCIm)
	{
		assert adARe.length == adAIm.length;
		assert adARe.length == adCRe.length;
		assert adARe[0].length == adAIm[0].length;
		assert adARe[0].length == adCIm[0].length;
		final int iRows = adARe.length;
		final int iCols = adARe[0].length;
		// Row counts 2, 3, 4, 8 and 9 are written out element by element instead of looped. Each
		// such case indexes exactly iRows x iRows entries, so it assumes the column count equals
		// the row count. Every other row count goes to the loop in default.
		switch (iRows)
		{
			case 2:
			{
				adCRe[0][0] = dB * adARe[0][0];
				adCRe[0][1] = dB * adARe[0][1];
				adCRe[1][0] = dB * adARe[1][0];
				adCRe[1][1] = dB * adARe[1][1];

				adCIm[0][0] = dB * adAIm[0][0];
				adCIm[0][1] = dB * adAIm[0][1];
				adCIm[1][0] = dB * adAIm[1][0];
				adCIm[1][1] = dB * adAIm[1][1];
			}
				break;
			case 3:
			{
				adCRe[0][0] = dB * adARe[0][0];
				adCRe[0][1] = dB * adARe[0][1];
				adCRe[0][2] = dB * adARe[0][2];
				adCRe[1][0] = dB * adARe[1][0];
				adCRe[1][1] = dB * adARe[1][1];
				adCRe[1][2] = dB * adARe[1][2];
				adCRe[2][0] = dB * adARe[2][0];
				adCRe[2][1] = dB * adARe[2][1];
				adCRe[2][2] = dB * adARe[2][2];

				adCIm[0][0] = dB * adAIm[0][0];
				adCIm[0][1] = dB * adAIm[0][1];
				adCIm[0][2] = dB * adAIm[0][2];
				adCIm[1][0] = dB * adAIm[1][0];
				adCIm[1][1] = dB * adAIm[1][1];
				adCIm[1][2] = dB * adAIm[1][2];
				adCIm[2][0] = dB * adAIm[2][0];
				adCIm[2][1] = dB * adAIm[2][1];
				adCIm[2][2] = dB * adAIm[2][2];
			}
				break;
			case 4:
			{
				adCRe[0][0] = dB * adARe[0][0];
				adCRe[0][1] = dB * adARe[0][1];
				adCRe[0][2] = dB * adARe[0][2];
				adCRe[0][3] = dB * adARe[0][3];

				adCRe[1][0] = dB * adARe[1][0];
				adCRe[1][1] = dB * adARe[1][1];
				adCRe[1][2] = dB * adARe[1][2];
				adCRe[1][3] = dB * adARe[1][3];

				adCRe[2][0] = dB * adARe[2][0];
				adCRe[2][1] = dB * adARe[2][1];
				adCRe[2][2] = dB * adARe[2][2];
				adCRe[2][3] = dB * adARe[2][3];

				adCRe[3][0] = dB * adARe[3][0];
				adCRe[3][1] = dB * adARe[3][1];
				adCRe[3][2] = dB * adARe[3][2];
				adCRe[3][3] = dB * adARe[3][3];

				adCIm[0][0] = dB * adAIm[0][0];
				adCIm[0][1] = dB * adAIm[0][1];
				adCIm[0][2] = dB * adAIm[0][2];
				adCIm[0][3] = dB * adAIm[0][3];

				adCIm[1][0] = dB * adAIm[1][0];
				adCIm[1][1] = dB * adAIm[1][1];
				adCIm[1][2] = dB * adAIm[1][2];
				adCIm[1][3] = dB * adAIm[1][3];

				adCIm[2][0] = dB * adAIm[2][0];
				adCIm[2][1] = dB * adAIm[2][1];
				adCIm[2][2] = dB * adAIm[2][2];
				adCIm[2][3] = dB * adAIm[2][3];

				adCIm[3][0] = dB * adAIm[3][0];
				adCIm[3][1] = dB * adAIm[3][1];
				adCIm[3][2] = dB * adAIm[3][2];
				adCIm[3][3] = dB * adAIm[3][3];
			}
				break;
			case 8:
			{
				adCRe[0][0] = dB * adARe[0][0];
				adCRe[0][1] = dB * adARe[0][1];
				adCRe[0][2] = dB * adARe[0][2];
				adCRe[0][3] = dB * adARe[0][3];
				adCRe[0][4] = dB * adARe[0][4];
				adCRe[0][5] = dB * adARe[0][5];
				adCRe[0][6] = dB * adARe[0][6];
				adCRe[0][7] = dB * adARe[0][7];

				adCRe[1][0] = dB * adARe[1][0];
				adCRe[1][1] = dB * adARe[1][1];
				adCRe[1][2] = dB * adARe[1][2];
				adCRe[1][3] = dB * adARe[1][3];
				adCRe[1][4] = dB * adARe[1][4];
				adCRe[1][5] = dB * adARe[1][5];
				adCRe[1][6] = dB * adARe[1][6];
				adCRe[1][7] = dB * adARe[1][7];

				adCRe[2][0] = dB * adARe[2][0];
				adCRe[2][1] = dB * adARe[2][1];
				adCRe[2][2] = dB * adARe[2][2];
				adCRe[2][3] = dB * adARe[2][3];
				adCRe[2][4] = dB * adARe[2][4];
				adCRe[2][5] = dB * adARe[2][5];
				adCRe[2][6] = dB * adARe[2][6];
				adCRe[2][7] = dB * adARe[2][7];

				adCRe[3][0] = dB * adARe[3][0];
				adCRe[3][1] = dB * adARe[3][1];
				adCRe[3][2] = dB * adARe[3][2];
				adCRe[3][3] = dB * adARe[3][3];
				adCRe[3][4] = dB * adARe[3][4];
				adCRe[3][5] = dB * adARe[3][5];
				adCRe[3][6] = dB * adARe[3][6];
				adCRe[3][7] = dB * adARe[3][7];

				adCRe[4][0] = dB * adARe[4][0];
				adCRe[4][1] = dB * adARe[4][1];
				adCRe[4][2] = dB * adARe[4][2];
				adCRe[4][3] = dB * adARe[4][3];
				adCRe[4][4] = dB * adARe[4][4];
				adCRe[4][5] = dB * adARe[4][5];
				adCRe[4][6] = dB * adARe[4][6];
				adCRe[4][7] = dB * adARe[4][7];

				adCRe[5][0] = dB * adARe[5][0];
				adCRe[5][1] = dB * adARe[5][1];
				adCRe[5][2] = dB * adARe[5][2];
				adCRe[5][3] = dB * adARe[5][3];
				adCRe[5][4] = dB * adARe[5][4];
				adCRe[5][5] = dB * adARe[5][5];
				adCRe[5][6] = dB * adARe[5][6];
				adCRe[5][7] = dB * adARe[5][7];

				adCRe[6][0] = dB * adARe[6][0];
				adCRe[6][1] = dB * adARe[6][1];
				adCRe[6][2] = dB * adARe[6][2];
				adCRe[6][3] = dB * adARe[6][3];
				adCRe[6][4] = dB * adARe[6][4];
				adCRe[6][5] = dB * adARe[6][5];
				adCRe[6][6] = dB * adARe[6][6];
				adCRe[6][7] = dB * adARe[6][7];

				adCRe[7][0] = dB * adARe[7][0];
				adCRe[7][1] = dB * adARe[7][1];
				adCRe[7][2] = dB * adARe[7][2];
				adCRe[7][3] = dB * adARe[7][3];
				adCRe[7][4] = dB * adARe[7][4];
				adCRe[7][5] = dB * adARe[7][5];
				adCRe[7][6] = dB * adARe[7][6];
				adCRe[7][7] = dB * adARe[7][7];

				adCIm[0][0] = dB * adAIm[0][0];
				adCIm[0][1] = dB * adAIm[0][1];
				adCIm[0][2] = dB * adAIm[0][2];
				adCIm[0][3] = dB * adAIm[0][3];
				adCIm[0][4] = dB * adAIm[0][4];
				adCIm[0][5] = dB * adAIm[0][5];
				adCIm[0][6] = dB * adAIm[0][6];
				adCIm[0][7] = dB * adAIm[0][7];

				adCIm[1][0] = dB * adAIm[1][0];
				adCIm[1][1] = dB * adAIm[1][1];
				adCIm[1][2] = dB * adAIm[1][2];
				adCIm[1][3] = dB * adAIm[1][3];
				adCIm[1][4] = dB * adAIm[1][4];
				adCIm[1][5] = dB * adAIm[1][5];
				adCIm[1][6] = dB * adAIm[1][6];
				adCIm[1][7] = dB * adAIm[1][7];

				adCIm[2][0] = dB * adAIm[2][0];
				adCIm[2][1] = dB * adAIm[2][1];
				adCIm[2][2] = dB * adAIm[2][2];
				adCIm[2][3] = dB * adAIm[2][3];
				adCIm[2][4] = dB * adAIm[2][4];
				adCIm[2][5] = dB * adAIm[2][5];
				adCIm[2][6] = dB * adAIm[2][6];
				adCIm[2][7] = dB * adAIm[2][7];

				adCIm[3][0] = dB * adAIm[3][0];
				adCIm[3][1] = dB * adAIm[3][1];
				adCIm[3][2] = dB * adAIm[3][2];
				adCIm[3][3] = dB * adAIm[3][3];
				adCIm[3][4] = dB * adAIm[3][4];
				adCIm[3][5] = dB * adAIm[3][5];
				adCIm[3][6] = dB * adAIm[3][6];
				adCIm[3][7] = dB * adAIm[3][7];

				adCIm[4][0] = dB * adAIm[4][0];
				adCIm[4][1] = dB * adAIm[4][1];
				adCIm[4][2] = dB * adAIm[4][2];
				adCIm[4][3] = dB * adAIm[4][3];
				adCIm[4][4] = dB * adAIm[4][4];
				adCIm[4][5] = dB * adAIm[4][5];
				adCIm[4][6] = dB * adAIm[4][6];
				adCIm[4][7] = dB * adAIm[4][7];

				adCIm[5][0] = dB * adAIm[5][0];
				adCIm[5][1] = dB * adAIm[5][1];
				adCIm[5][2] = dB * adAIm[5][2];
				adCIm[5][3] = dB * adAIm[5][3];
				adCIm[5][4] = dB * adAIm[5][4];
				adCIm[5][5] = dB * adAIm[5][5];
				adCIm[5][6] = dB * adAIm[5][6];
				adCIm[5][7] = dB * adAIm[5][7];

				adCIm[6][0] = dB * adAIm[6][0];
				adCIm[6][1] = dB * adAIm[6][1];
				adCIm[6][2] = dB * adAIm[6][2];
				adCIm[6][3] = dB * adAIm[6][3];
				adCIm[6][4] = dB * adAIm[6][4];
				adCIm[6][5] = dB * adAIm[6][5];
				adCIm[6][6] = dB * adAIm[6][6];
				adCIm[6][7] = dB * adAIm[6][7];

				adCIm[7][0] = dB * adAIm[7][0];
				adCIm[7][1] = dB * adAIm[7][1];
				adCIm[7][2] = dB * adAIm[7][2];
				adCIm[7][3] = dB * adAIm[7][3];
				adCIm[7][4] = dB * adAIm[7][4];
				adCIm[7][5] = dB * adAIm[7][5];
				adCIm[7][6] = dB * adAIm[7][6];
				adCIm[7][7] = dB * adAIm[7][7];
			}
				break;
			case 9:
			{
				adCRe[0][0] = dB * adARe[0][0];
				adCRe[0][1] = dB * adARe[0][1];
				adCRe[0][2] = dB * adARe[0][2];
				adCRe[0][3] = dB * adARe[0][3];
				adCRe[0][4] = dB * adARe[0][4];
				adCRe[0][5] = dB * adARe[0][5];
				adCRe[0][6] = dB * adARe[0][6];
				adCRe[0][7] = dB * adARe[0][7];
				adCRe[0][8] = dB * adARe[0][8];

				adCRe[1][0] = dB * adARe[1][0];
				adCRe[1][1] = dB * adARe[1][1];
				adCRe[1][2] = dB * adARe[1][2];
				adCRe[1][3] = dB * adARe[1][3];
				adCRe[1][4] = dB * adARe[1][4];
				adCRe[1][5] = dB * adARe[1][5];
				adCRe[1][6] = dB * adARe[1][6];
				adCRe[1][7] = dB * adARe[1][7];
				adCRe[1][8] = dB * adARe[1][8];

				adCRe[2][0] = dB * adARe[2][0];
				adCRe[2][1] = dB * adARe[2][1];
				adCRe[2][2] = dB * adARe[2][2];
				adCRe[2][3] = dB * adARe[2][3];
				adCRe[2][4] = dB * adARe[2][4];
				adCRe[2][5] = dB * adARe[2][5];
				adCRe[2][6] = dB * adARe[2][6];
				adCRe[2][7] = dB * adARe[2][7];
				adCRe[2][8] = dB * adARe[2][8];

				adCRe[3][0] = dB * adARe[3][0];
				adCRe[3][1] = dB * adARe[3][1];
				adCRe[3][2] = dB * adARe[3][2];
				adCRe[3][3] = dB * adARe[3][3];
				adCRe[3][4] = dB * adARe[3][4];
				adCRe[3][5] = dB * adARe[3][5];
				adCRe[3][6] = dB * adARe[3][6];
				adCRe[3][7] = dB * adARe[3][7];
				adCRe[3][8] = dB * adARe[3][8];

				adCRe[4][0] = dB * adARe[4][0];
				adCRe[4][1] = dB * adARe[4][1];
				adCRe[4][2] = dB * adARe[4][2];
				adCRe[4][3] = dB * adARe[4][3];
				adCRe[4][4] = dB * adARe[4][4];
				adCRe[4][5] = dB * adARe[4][5];
				adCRe[4][6] = dB * adARe[4][6];
				adCRe[4][7] = dB * adARe[4][7];
				adCRe[4][8] = dB * adARe[4][8];

				adCRe[5][0] = dB * adARe[5][0];
				adCRe[5][1] = dB * adARe[5][1];
				adCRe[5][2] = dB * adARe[5][2];
				adCRe[5][3] = dB * adARe[5][3];
				adCRe[5][4] = dB * adARe[5][4];
				adCRe[5][5] = dB * adARe[5][5];
				adCRe[5][6] = dB * adARe[5][6];
				adCRe[5][7] = dB * adARe[5][7];
				adCRe[5][8] = dB * adARe[5][8];

				adCRe[6][0] = dB * adARe[6][0];
				adCRe[6][1] = dB * adARe[6][1];
				adCRe[6][2] = dB * adARe[6][2];
				adCRe[6][3] = dB * adARe[6][3];
				adCRe[6][4] = dB * adARe[6][4];
				adCRe[6][5] = dB * adARe[6][5];
				adCRe[6][6] = dB * adARe[6][6];
				adCRe[6][7] = dB * adARe[6][7];
				adCRe[6][8] = dB * adARe[6][8];

				adCRe[7][0] = dB * adARe[7][0];
				adCRe[7][1] = dB * adARe[7][1];
				adCRe[7][2] = dB * adARe[7][2];
				adCRe[7][3] = dB * adARe[7][3];
				adCRe[7][4] = dB * adARe[7][4];
				adCRe[7][5] = dB * adARe[7][5];
				adCRe[7][6] = dB * adARe[7][6];
				adCRe[7][7] = dB * adARe[7][7];
				adCRe[7][8] = dB * adARe[7][8];

				adCRe[8][0] = dB * adARe[8][0];
				adCRe[8][1] = dB * adARe[8][1];
				adCRe[8][2] = dB * adARe[8][2];
				adCRe[8][3] = dB * adARe[8][3];
				adCRe[8][4] = dB * adARe[8][4];
				adCRe[8][5] = dB * adARe[8][5];
				adCRe[8][6] = dB * adARe[8][6];
				adCRe[8][7] = dB * adARe[8][7];
				adCRe[8][8] = dB * adARe[8][8];

				adCIm[0][0] = dB * adAIm[0][0];
				adCIm[0][1] = dB * adAIm[0][1];
				adCIm[0][2] = dB * adAIm[0][2];
				adCIm[0][3] = dB * adAIm[0][3];
				adCIm[0][4] = dB * adAIm[0][4];
				adCIm[0][5] = dB * adAIm[0][5];
				adCIm[0][6] = dB * adAIm[0][6];
				adCIm[0][7] = dB * adAIm[0][7];
				adCIm[0][8] = dB * adAIm[0][8];

				adCIm[1][0] = dB * adAIm[1][0];
				adCIm[1][1] = dB * adAIm[1][1];
				adCIm[1][2] = dB * adAIm[1][2];
				adCIm[1][3] = dB * adAIm[1][3];
				adCIm[1][4] = dB * adAIm[1][4];
				adCIm[1][5] = dB * adAIm[1][5];
				adCIm[1][6] = dB * adAIm[1][6];
				adCIm[1][7] = dB * adAIm[1][7];
				adCIm[1][8] = dB * adAIm[1][8];

				adCIm[2][0] = dB * adAIm[2][0];
				adCIm[2][1] = dB * adAIm[2][1];
				adCIm[2][2] = dB * adAIm[2][2];
				adCIm[2][3] = dB * adAIm[2][3];
				adCIm[2][4] = dB * adAIm[2][4];
				adCIm[2][5] = dB * adAIm[2][5];
				adCIm[2][6] = dB * adAIm[2][6];
				adCIm[2][7] = dB * adAIm[2][7];
				adCIm[2][8] = dB * adAIm[2][8];

				adCIm[3][0] = dB * adAIm[3][0];
				adCIm[3][1] = dB * adAIm[3][1];
				adCIm[3][2] = dB * adAIm[3][2];
				adCIm[3][3] = dB * adAIm[3][3];
				adCIm[3][4] = dB * adAIm[3][4];
				adCIm[3][5] = dB * adAIm[3][5];
				adCIm[3][6] = dB * adAIm[3][6];
				adCIm[3][7] = dB * adAIm[3][7];
				adCIm[3][8] = dB * adAIm[3][8];

				adCIm[4][0] = dB * adAIm[4][0];
				adCIm[4][1] = dB * adAIm[4][1];
				adCIm[4][2] = dB * adAIm[4][2];
				adCIm[4][3] = dB * adAIm[4][3];
				adCIm[4][4] = dB * adAIm[4][4];
				adCIm[4][5] = dB * adAIm[4][5];
				adCIm[4][6] = dB * adAIm[4][6];
				adCIm[4][7] = dB * adAIm[4][7];
				adCIm[4][8] = dB * adAIm[4][8];

				adCIm[5][0] = dB * adAIm[5][0];
				adCIm[5][1] = dB * adAIm[5][1];
				adCIm[5][2] = dB * adAIm[5][2];
				adCIm[5][3] = dB * adAIm[5][3];
				adCIm[5][4] = dB * adAIm[5][4];
				adCIm[5][5] = dB * adAIm[5][5];
				adCIm[5][6] = dB * adAIm[5][6];
				adCIm[5][7] = dB * adAIm[5][7];
				adCIm[5][8] = dB * adAIm[5][8];

				adCIm[6][0] = dB * adAIm[6][0];
				adCIm[6][1] = dB * adAIm[6][1];
				adCIm[6][2] = dB * adAIm[6][2];
				adCIm[6][3] = dB * adAIm[6][3];
				adCIm[6][4] = dB * adAIm[6][4];
				adCIm[6][5] = dB * adAIm[6][5];
				adCIm[6][6] = dB * adAIm[6][6];
				adCIm[6][7] = dB * adAIm[6][7];
				adCIm[6][8] = dB * adAIm[6][8];

				adCIm[7][0] = dB * adAIm[7][0];
				adCIm[7][1] = dB * adAIm[7][1];
				adCIm[7][2] = dB * adAIm[7][2];
				adCIm[7][3] = dB * adAIm[7][3];
				adCIm[7][4] = dB * adAIm[7][4];
				adCIm[7][5] = dB * adAIm[7][5];
				adCIm[7][6] = dB * adAIm[7][6];
				adCIm[7][7] = dB * adAIm[7][7];
				adCIm[7][8] = dB * adAIm[7][8];

				adCIm[8][0] = dB * adAIm[8][0];
				adCIm[8][1] = dB * adAIm[8][1];
				adCIm[8][2] = dB * adAIm[8][2];
				adCIm[8][3] = dB * adAIm[8][3];
				adCIm[8][4] = dB * adAIm[8][4];
				adCIm[8][5] = dB * adAIm[8][5];
				adCIm[8][6] = dB * adAIm[8][6];
				adCIm[8][7] = dB * adAIm[8][7];
				adCIm[8][8] = dB * adAIm[8][8];
			}
				break;
			// Generic path for all other row counts. It uses the real part's column count for both
			// arrays and yields the same values the unrolled cases would.
			default:
			{
				for (int r = 0; r < iRows; r++)
				{
					for (int c = 0; c < iCols; c++)
					{
						adCRe[r][c] = dB * adARe[r][c];
						adCIm[r][c] = dB * adAIm[r][c];
					}
				}
			}
				break;
		}
	}

	/**
	 * In-place sum A += B over A's shape. B must have at least as many rows and columns as A, and
	 * no result array is needed.
	 */
	protected void add(final double[][] adA, final double[][] adB)
	{
		assert adA.length == adB.length;
		assert adA[0].length == adB[0].length;

		final int iRows = adA.length;
		final int iCols = adA[0].length;
		for (int i = 0; i < iRows; i++)
		{
			for (int j = 0; j < iCols; j++)
			{
				adA[i][j] += adB[i][j];
			}
		}
	}

	/**
	 * Element-wise C = A + B. Each C entry reads only the matching A and B entries, so C may be A
	 * or B itself without changing the result.
	 */
	protected void add(final double[][] adA, final double[][] adB, final double[][] adC)
	{
		assert adA.length == adB.length;
		assert adA[0].length == adB[0].length;
		assert adA.length == adC.length;
		assert adA[0].length == adC[0].length;

		final int iRows = adA.length;
		final int iCols = adA[0].length;
		for (int i = 0; i < iRows; i++)
		{
			for (int j = 0; j < iCols; j++)
			{
				adC[i][j] = adA[i][j] + adB[i][j];
			}
		}
	}

	/**
	 * A = A + dFactor * B
	 */
	protected void add(final double[][] adA, final double[][] adB, final double dFactor)
	{
		// Scaled accumulation in place. For example, an A entry of 2.0, a B entry of 3.0 and a
		// dFactor of -0.5 leave 0.5. A dFactor of -1.0 makes this a subtraction. A dFactor of 0.0
		// leaves A unchanged except where B holds NaN or an infinity, since 0.0 times those is
		// NaN.
		assert adA.length == adB.length;
		assert adA[0].length == adB[0].length;

		final int iRows = adA.length;
		final int iCols = adA[0].length;
		for (int i = 0; i < iRows; i++)
		{
			for (int j = 0; j < iCols; j++)
			{
				adA[i][j] += dFactor * adB[i][j];
			}
		}
	}

	protected void addUnity(final double[][] adA)
	{
		// Only the row count and the first row's length are compared, so squareness is checked on
		// row 0 alone, and only with assertions on.
		assert adA.length == adA[0].length;

		final int iRows = adA.length;
		for (int i = 0; i < iRows; i++)
		{
			adA[i][i] += 1.0;
		}
	}

	/**
	 * In-place complex sum A += B. The real and imaginary arrays are added separately, since
	 * complex addition has no cross terms between them.
	 */
	protected void add(final double[][] adARe, final double[][] adAIm, final double[][] adBRe, final double[][] adBIm)
	{
		assert adARe.length == adBRe.length;
		assert adAIm.length == adBIm.length;
		assert adARe[0].length == adBRe[0].length;
		assert adAIm[0].length == adBIm[0].length;

		final int iRows = adARe.length;
		final int iCols = adARe[0].length;
		// Uses the same unrolled sizes as the complex scaling method. Sizes 2, 3, 4, 8 and 9 are
		// written out assuming square matrices, and every other row count loops in default.
		switch (iRows)
		{
			case 2:
			{
				adARe[0][0] += adBRe[0][0];
				adARe[0][1] += adBRe[0][1];
				adARe[1][0] += adBRe[1][0];
				adARe[1][1] += adBRe[1][1];

				adAIm[0][0] += adBIm[0][0];
				adAIm[0][1] += adBIm[0][1];
				adAIm[1][0] += adBIm[1][0];
				adAIm[1][1] += adBIm[1][1];
			}
				break;
			case 3:
			{
				adARe[0][0] += adBRe[0][0];
				adARe[0][1] += adBRe[0][1];
				adARe[0][2] += adBRe[0][2];
				adARe[1][0] += adBRe[1][0];
				adARe[1][1] += adBRe[1][1];
				adARe[1][2] += adBRe[1][2];
				adARe[2][0] += adBRe[2][0];
				adARe[2][1] += adBRe[2][1];
				adARe[2][2] += adBRe[2][2];

				adAIm[0][0] += adBIm[0][0];
				adAIm[0][1] += adBIm[0][1];
				adAIm[0][2] += adBIm[0][2];
				adAIm[1][0] += adBIm[1][0];
				adAIm[1][1] += adBIm[1][1];
				adAIm[1][2] += adBIm[1][2];
				adAIm[2][0] += adBIm[2][0];
				adAIm[2][1] += adBIm[2][1];
				adAIm[2][2] += adBIm[2][2];
			}
				break;
			case 4:
			{
				adARe[0][0] += adBRe[0][0];
				adARe[0][1] += adBRe[0][1];
				adARe[0][2] += adBRe[0][2];
				adARe[0][3] += adBRe[0][3];
				adARe[1][0] += adBRe[1][0];
				adARe[1][1] += adBRe[1][1];
				adARe[1][2] += adBRe[1][2];
				adARe[1][3] += adBRe[1][3];
				adARe[2][0] += adBRe[2][0];
				adARe[2][1] += adBRe[2][1];
				adARe[2][2] += adBRe[2][2];
				adARe[2][3] += adBRe[2][3];
				adARe[3][0] += adBRe[3][0];
				adARe[3][1] += adBRe[3][1];
				adARe[3][2] += adBRe[3][2];
				adARe[3][3] += adBRe[3][3];

				adAIm[0][0] += adBIm[0][0];
				adAIm[0][1] += adBIm[0][1];
				adAIm[0][2] += adBIm[0][2];
				adAIm[0][3] += adBIm[0][3];
				adAIm[1][0] += adBIm[1][0];
				adAIm[1][1] += adBIm[1][1];
				adAIm[1][2] += adBIm[1][2];
				adAIm[1][3] += adBIm[1][3];
				adAIm[2][0] += adBIm[2][0];
				adAIm[2][1] += adBIm[2][1];
				adAIm[2][2] += adBIm[2][2];
				adAIm[2][3] += adBIm[2][3];
				adAIm[3][0] += adBIm[3][0];
				adAIm[3][1] += adBIm[3][1];
				adAIm[3][2] += adBIm[3][2];
				adAIm[3][3] += adBIm[3][3];
			}
				break;
			case 8:
			{
				adARe[0][0] += adBRe[0][0];
				adARe[0][1] += adBRe[0][1];
				adARe[0][2] += adBRe[0][2];
				adARe[0][3] += adBRe[0][3];
				adARe[0][4] += adBRe[0][4];
				adARe[0][5] += adBRe[0][5];
				adARe[0][6] += adBRe[0][6];
				adARe[0][7] += adBRe[0][7];

				adARe[1][0] += adBRe[1][0];
				adARe[1][1] += adBRe[1][1];
				adARe[1][2] += adBRe[1][2];
				adARe[1][3] += adBRe[1][3];
				adARe[1][4] += adBRe[1][4];
				adARe[1][5] += adBRe[1][5];
				adARe[1][6] += adBRe[1][6];
				adARe[1][7] += adBRe[1][7];

				adARe[2][0] += adBRe[2][0];
				adARe[2][1] += adBRe[2][1];
				adARe[2][2] += adBRe[2][2];
				adARe[2][3] += adBRe[2][3];
				adARe[2][4] += adBRe[2][4];
				adARe[2][5] += adBRe[2][5];
				adARe[2][6] += adBRe[2][6];
				adARe[2][7] += adBRe[2][7];

				adARe[3][0] += adBRe[3][0];
				adARe[3][1] += adBRe[3][1];
				adARe[3][2] += adBRe[3][2];
				adARe[3][3] += adBRe[3][3];
				adARe[3][4] += adBRe[3][4];
				adARe[3][5] += adBRe[3][5];
				adARe[3][6] += adBRe[3][6];
				adARe[3][7] += adBRe[3][7];

				adARe[4][0] += adBRe[4][0];
				adARe[4][1] += adBRe[4][1];
				adARe[4][2] += adBRe[4][2];
				adARe[4][3] += adBRe[4][3];
				adARe[4][4] += adBRe[4][4];
				adARe[4][5] += adBRe[4][5];
				adARe[4][6] += adBRe[4][6];
				adARe[4][7] += adBRe[4][7];

				adARe[5][0] += adBRe[5][0];
				adARe[5][1] += adBRe[5][1];
				adARe[5][2] += adBRe[5][2];
				adARe[5][3] += adBRe[5][3];
				adARe[5][4] += adBRe[5][4];
				adARe[5][5] += adBRe[5][5];
				adARe[5][6] += adBRe[5][6];
				adARe[5][7] += adBRe[5][7];

				adARe[6][0] += adBRe[6][0];
				adARe[6][1] += adBRe[6][1];
				adARe[6][2] += adBRe[6][2];
				adARe[6][3] += adBRe[6][3];
				adARe[6][4] += adBRe[6][4];
				adARe[6][5] += adBRe[6][5];
				adARe[6][6] += adBRe[6][6];
				adARe[6][7] += adBRe[6][7];

				adARe[7][0] += adBRe[7][0];
				adARe[7][1] += adBRe[7][1];
				adARe[7][2] += adBRe[7][2];
				adARe[7][3] += adBRe[7][3];
				adARe[7][4] += adBRe[7][4];
				adARe[7][5] += adBRe[7][5];
				adARe[7][6] += adBRe[7][6];
				adARe[7][7] += adBRe[7][7];

				adAIm[0][0] += adBIm[0][0];
				adAIm[0][1] += adBIm[0][1];
				adAIm[0][2] += adBIm[0][2];
				adAIm[0][3] += adBIm[0][3];
				adAIm[0][4] += adBIm[0][4];
				adAIm[0][5] += adBIm[0][5];
				adAIm[0][6] += adBIm[0][6];
				adAIm[0][7] += adBIm[0][7];

				adAIm[1][0] += adBIm[1][0];
				adAIm[1][1] += adBIm[1][1];
				adAIm[1][2] += adBIm[1][2];
				adAIm[1][3] += adBIm[1][3];
				adAIm[1][4] += adBIm[1][4];
				adAIm[1][5] += adBIm[1][5];
				adAIm[1][6] += adBIm[1][6];
				adAIm[1][7] += adBIm[1][7];

				adAIm[2][0] += adBIm[2][0];
				adAIm[2][1] += adBIm[2][1];
				adAIm[2][2] += adBIm[2][2];
				adAIm[2][3] += adBIm[2][3];
				adAIm[2][4] += adBIm[2][4];
				adAIm[2][5] += adBIm[2][5];
				adAIm[2][6] += adBIm[2][6];
				adAIm[2][7] += adBIm[2][7];

				adAIm[3][0] += adBIm[3][0];
				adAIm[3][1] += adBIm[3][1];
				adAIm[3][2] += adBIm[3][2];
				adAIm[3][3] += adBIm[3][3];
				adAIm[3][4] += adBIm[3][4];
				adAIm[3][5] += adBIm[3][5];
				adAIm[3][6] += adBIm[3][6];
				adAIm[3][7] += adBIm[3][7];

				adAIm[4][0] += adBIm[4][0];
				adAIm[4][1] += adBIm[4][1];
				adAIm[4][2] += adBIm[4][2];
				adAIm[4][3] += adBIm[4][3];
				adAIm[4][4] += adBIm[4][4];
				adAIm[4][5] += adBIm[4][5];
				adAIm[4][6] += adBIm[4][6];
				adAIm[4][7] += adBIm[4][7];

				adAIm[5][0] += adBIm[5][0];
				adAIm[5][1] += adBIm[5][1];
				adAIm[5][2] += adBIm[5][2];
				adAIm[5][3] += adBIm[5][3];
				adAIm[5][4] += adBIm[5][4];
				adAIm[5][5] += adBIm[5][5];
				adAIm[5][6] += adBIm[5][6];
				adAIm[5][7] += adBIm[5][7];

				adAIm[6][0] += adBIm[6][0];
				adAIm[6][1] += adBIm[6][1];
				adAIm[6][2] += adBIm[6][2];
				adAIm[6][3] += adBIm[6][3];
				adAIm[6][4] += adBIm[6][4];
				adAIm[6][5] += adBIm[6][5];
				adAIm[6][6] += adBIm[6][6];
				adAIm[6][7] += adBIm[6][7];

				adAIm[7][0] += adBIm[7][0];
				adAIm[7][1] += adBIm[7][1];
				adAIm[7][2] += adBIm[7][2];
				adAIm[7][3] += adBIm[7][3];
				adAIm[7][4] += adBIm[7][4];
				adAIm[7][5] += adBIm[7][5];
				adAIm[7][6] += adBIm[7][6];
				adAIm[7][7] += adBIm[7][7];
			}
				break;
			case 9:
			{
				adARe[0][0] += adBRe[0][0];
				adARe[0][1] += adBRe[0][1];
				adARe[0][2] += adBRe[0][2];
				adARe[0][3] += adBRe[0][3];
				adARe[0][4] += adBRe[0][4];
				adARe[0][5] += adBRe[0][5];
				adARe[0][6] += adBRe[0][6];
				adARe[0][7] += adBRe[0][7];
				adARe[0][8] += adBRe[0][8];

				adARe[1][0] += adBRe[1][0];
				adARe[1][1] += adBRe[1][1];
				adARe[1][2] += adBRe[1][2];
				adARe[1][3] += adBRe[1][3];
				adARe[1][4] += adBRe[1][4];
				adARe[1][5] += adBRe[1][5];
				adARe[1][6] += adBRe[1][6];
				adARe[1][7] += adBRe[1][7];
				adARe[1][8] += adBRe[1][8];

				adARe[2][0] += adBRe[2][0];
				adARe[2][1] += adBRe[2][1];
				adARe[2][2] += adBRe[2][2];
				adARe[2][3] += adBRe[2][3];
				adARe[2][4] += adBRe[2][4];
				adARe[2][5] += adBRe[2][5];
				adARe[2][6] += adBRe[2][6];
				adARe[2][7] += adBRe[2][7];
				adARe[2][8] += adBRe[2][8];

				adARe[3][0] += adBRe[3][0];
				adARe[3][1] += adBRe[3][1];
				adARe[3][2] += adBRe[3][2];
				adARe[3][3] += adBRe[3][3];
				adARe[3][4] += adBRe[3][4];
				adARe[3][5] += adBRe[3][5];
				adARe[3][6] += adBRe[3][6];
				adARe[3][7] += adBRe[3][7];
				adARe[3][8] += adBRe[3][8];

				adARe[4][0] += adBRe[4][0];
				adARe[4][1] += adBRe[4][1];
				adARe[4][2] += adBRe[4][2];
				adARe[4][3] += adBRe[4][3];
				adARe[4][4] += adBRe[4][4];
				adARe[4][5] += adBRe[4][5];
				adARe[4][6] += adBRe[4][6];
				adARe[4][7] += adBRe[4][7];
				adARe[4][8] += adBRe[4][8];

				adARe[5][0] += adBRe[5][0];
				adARe[5][1] += adBRe[5][1];
				adARe[5][2] += adBRe[5][2];
				adARe[5][3] += adBRe[5][3];
				adARe[5][4] += adBRe[5][4];
				adARe[5][5] += adBRe[5][5];
				adARe[5][6] += adBRe[5][6];
				adARe[5][7] += adBRe[5][7];
				adARe[5][8] += adBRe[5][8];

				adARe[6][0] += adBRe[6][0];
				adARe[6][1] += adBRe[6][1];
				adARe[6][2] += adBRe[6][2];
				adARe[6][3] += adBRe[6][3];
				adARe[6][4] += adBRe[6][4];
				adARe[6][5] += adBRe[6][5];
				adARe[6][6] += adBRe[6][6];
				adARe[6][7] += adBRe[6][7];
				adARe[6][8] += adBRe[6][8];

				adARe[7][0] += adBRe[7][0];
				adARe[7][1] += adBRe[7][1];
				adARe[7][2] += adBRe[7][2];
				adARe[7][3] += adBRe[7][3];
				adARe[7][4] += adBRe[7][4];
				adARe[7][5] += adBRe[7][5];
				adARe[7][6] += adBRe[7][6];
				adARe[7][7] += adBRe[7][7];
				adARe[7][8] += adBRe[7][8];

				adARe[8][0] += adBRe[8][0];
				adARe[8][1] += adBRe[8][1];
				adARe[8][2] += adBRe[8][2];
				adARe[8][3] += adBRe[8][3];
				adARe[8][4] += adBRe[8][4];
				adARe[8][5] += adBRe[8][5];
				adARe[8][6] += adBRe[8][6];
				adARe[8][7] += adBRe[8][7];
				adARe[8][8] += adBRe[8][8];

				adAIm[0][0] += adBIm[0][0];
				adAIm[0][1] += adBIm[0][1];
				adAIm[0][2] += adBIm[0][2];
				adAIm[0][3] += adBIm[0][3];
				adAIm[0][4] += adBIm[0][4];
				adAIm[0][5] += adBIm[0][5];
				adAIm[0][6] += adBIm[0][6];
				adAIm[0][7] += adBIm[0][7];
				adAIm[0][8] += adBIm[0][8];

				adAIm[1][0] += adBIm[1][0];
				adAIm[1][1] += adBIm[1][1];
				adAIm[1][2] += adBIm[1][2];
				adAIm[1][3] += adBIm[1][3];
				adAIm[1][4] += adBIm[1][4];
				adAIm[1][5] += adBIm[1][5];
				adAIm[1][6] += adBIm[1][6];
				adAIm[1][7] += adBIm[1][7];
				adAIm[1][8] += adBIm[1][8];

				adAIm[2][0] += adBIm[2][0];
				adAIm[2][1] += adBIm[2][1];
				adAIm[2][2] += adBIm[2][2];
				adAIm[2][3] += adBIm[2][3];
				adAIm[2][4] += adBIm[2][4];
				adAIm[2][5] += adBIm[2][5];
				adAIm[2][6] += adBIm[2][6];
				adAIm[2][7] += adBIm[2][7];
				adAIm[2][8] += adBIm[2][8];

				adAIm[3][0] += adBIm[3][0];
				adAIm[3][1] += adBIm[3][1];
				adAIm[3][2] += adBIm[3][2];
				adAIm[3][3] += adBIm[3][3];
				adAIm[3][4] += adBIm[3][4];
				adAIm[3][5] += adBIm[3][5];
				adAIm[3][6] += adBIm[3][6];
				adAIm[3][7] += adBIm[3][7];
				adAIm[3][8] += adBIm[3][8];

				adAIm[4][0] += adBIm[4][0];
				adAIm[4][1] += adBIm[4][1];
				adAIm[4][2] += adBIm[4][2];
				adAIm[4][3] += adBIm[4][3];
				adAIm[4][4] += adBIm[4][4];
				adAIm[4][5] += adBIm[4][5];
				adAIm[4][6] += adBIm[4][6];
				adAIm[4][7] += adBIm[4][7];
				adAIm[4][8] += adBIm[4][8];

				adAIm[5][0] += adBIm[5][0];
				adAIm[5][1] += adBIm[5][1];
				adAIm[5][2] += adBIm[5][2];
				adAIm[5][3] += adBIm[5][3];
				adAIm[5][4] += adBIm[5][4];
				adAIm[5][5] += adBIm[5][5];
				adAIm[5][6] += adBIm[5][6];
				adAIm[5][7] += adBIm[5][7];
				adAIm[5][8] += adBIm[5][8];

				adAIm[6][0] += adBIm[6][0];
				adAIm[6][1] += adBIm[6][1];
				adAIm[6][2] += adBIm[6][2];
				adAIm[6][3] += adBIm[6][3];
				adAIm[6][4] += adBIm[6][4];
				adAIm[6][5] += adBIm[6][5];
				adAIm[6][6] += adBIm[6][6];
				adAIm[6][7] += adBIm[6][7];
				adAIm[6][8] += adBIm[6][8];

				adAIm[7][0] += adBIm[7][0];
				adAIm[7][1] += adBIm[7][1];
				adAIm[7][2] += adBIm[7][2];
				adAIm[7][3] += adBIm[7][3];
				adAIm[7][4] += adBIm[7][4];
				adAIm[7][5] += adBIm[7][5];
				adAIm[7][6] += adBIm[7][6];
				adAIm[7][7] += adBIm[7][7];
				adAIm[7][8] += adBIm[7][8];

				adAIm[8][0] += adBIm[8][0];
				adAIm[8][1] += adBIm[8][1];
				adAIm[8][2] += adBIm[8][2];
				adAIm[8][3] += adBIm[8][3];
				adAIm[8][4] += adBIm[8][4];
				adAIm[8][5] += adBIm[8][5];
				adAIm[8][6] += adBIm[8][6];
				adAIm[8][7] += adBIm[8][7];
				adAIm[8][8] += adBIm[8][8];
			}
				break;
			default:
			{
				// Generic loop using the real part's column count for both parts, giving the same
				// result as the unrolled branches.
				for (int i = 0; i < iRows; i++)
				{
					for (int j = 0; j < iCols; j++)
					{
						adARe[i][j] += adBRe[i][j];
						adAIm[i][j] += adBIm[i][j];
					}
				}
			}
				break;
		}
	}

	/**
	 * C = A^iPow, built by repeated multiplication with A
	 * 
	 * @param adARe
	 *            - IN! dimensions: [n x m] - real component
	 * @param adAIm
	 *            - IN! dimensions: [n x m] - imaginary component
	 * @param iPow
	 *            - IN! power must be greater than 0
	 * @param adCRe
	 *            - OUT! result - real component
	 * @param adCIm
	 *            - OUT! result - imaginary component
	 */
	protected void pow(final double[][] adARe, final double[][] adAIm, final int iPow, final double[][] adCRe, final double[][] adCIm)
	{
		// These asserts check iPow and C's shape only with assertions on. Without them, an iPow of
		// 0 or below skips the copy branch, and since the loop starting at 2 never runs, C ends up
		// holding A squared.
		assert iPow > 0 : "matrix power lower than 1!: " + iPow;
		assert adARe.length == adCRe.length;
		assert adAIm.length == adCIm.length;
		assert adARe[0].length == adCRe[0].length;
		assert adAIm[0].length == adCIm[0].length;

		final int iRows = adARe.length;
		final int iCols = adARe[0].length;
		// For iPow 1 the result is A itself, copied by value row by row into C. C keeps its own
		// row arrays, so later edits to C leave A alone.
		if (iPow == 1)
		{
			// copy
			for (int r = 0; r < iRows; r++)
			{
				System.arraycopy(adARe[r], 0, adCRe[r], 0, iCols);
				System.arraycopy(adAIm[r], 0, adCIm[r], 0, iCols);
			}
		}
		else
		{
			// The scratch pair is reallocated only when it is missing or its shape differs from
			// A's. The check looks at the real buffer alone, because both buffers are always
			// created together here.
			if (_adPowTempRe == null || _adPowTempRe.length != iRows || _adPowTempRe[0].length != iCols)
			{
				_adPowTempRe = new double[iRows][iCols];
				_adPowTempIm = new double[iRows][iCols];
			}
			// pow
			boolean bResultInC = true;
			// The first product, A*A, goes straight into C, so C must not be A. From here the
			// partial power alternates between C and the scratch pair: each step multiplies A by
			// whichever buffer holds the latest power and writes the result into the other.
			mult(adARe, adAIm, adARe, adAIm, adCRe, adCIm);
			// Each pass raises the power by one, and the flag records which buffer got the latest
			// result. Trace for iPow 4: C = A^2, then i=2 writes scratch = A*C = A^3, then i=3
			// writes C = A*scratch = A^4, and the flag is true again.
			for (int i = 2; i < iPow; i++)
			{
				bResultInC = !bResultInC;
				if (bResultInC)
				{
					// Multiplying by A on the left gives the same result as multiplying on the
					// right, because powers of one matrix commute.
					mult(adARe, adAIm, _adPowTempRe, _adPowTempIm, adCRe, adCIm);
				}
				else
				{
					mult(adARe, adAIm, adCRe, adCIm, _adPowTempRe, _adPowTempIm);
				}
			}
			// An odd number of loop passes leaves the result in the scratch pair. For example,
			// iPow 3 runs one pass, so A^3 sits in the scratch arrays and is copied into C here.
			// An even count of passes, as for iPow 2 or 4, already ends in C.
			if (!bResultInC)
			{
				// got result in _adPowTemp
				// just copy
				for (int r = 0; r < iRows; r++)
				{
					System.arraycopy(_adPowTempRe[r], 0, adCRe[r], 0, iCols);
					System.arraycopy(_adPowTempIm[r], 0, adCIm[r], 0, iCols);
				}
			}
		}
	}

	/**
	 * First matrixes are void. Starts at the [NM==1] position.
	 * 
	 * @param iNmax
	 *            - IN! max N power
	 * @param adQRe
	 *            - IN! rot sym transfer matrix Q - real component
	 * @param adQIm
	 *            - IN! rot sym transfer matrix Q - imaginary component
	 * @param adQnRe
	 *            - OUT! Q^1,Q^2,...,Q^n - real components
	 * @param adQnIm
	 *            - OUT! Q^1,Q^2,...,Q^n - imaginary components
	 */
	protected void createQn(final int iNmax, final double[][] adQRe, final double[][] adQIm, final double[][][] adQnRe, final double[][][] adQnIm)
	{
		// Builds a lookup table of powers so callers can index Q^n directly by n. The asserts
		// check only the table length and the shape of slot 1. Slots 2 to iNmax must also be
		// allocated by the caller with Q's shape, otherwise the products below fail, with or
		// without assertions.
		assert adQRe.length == adQIm.length;
		assert adQRe[0].length == adQIm[0].length;

		assert iNmax > 0;
		// The table has iNmax + 1 slots because slot 0 is left as the caller set it. Slot n holds
		// Q^n for n from 1 to iNmax.
		assert adQnRe.length == iNmax + 1;
		assert adQnIm.length == iNmax + 1;
		assert adQnRe[1].length == adQnIm[1].length;
		assert adQnIm[1].length == adQRe.length;
		assert adQnRe[1][0].length == adQnIm[1][0].length;
		assert adQnIm[1][0].length == adQRe[0].length;

		final int iRows = adQRe.length;
		final int iCols = adQRe[0].length;
		// coppy initial Q^1
		for (int r = 0; r < iRows; r++)
		{
			// Q^1 is copied by value into slot 1, so the table never shares row arrays with Q, and
			// later changes to Q do not reach it.
			System.arraycopy(adQRe[r], 0, adQnRe[1][r], 0, iCols);
			System.arraycopy(adQIm[r], 0, adQnIm[1][r], 0, iCols);
		}
		// Each slot is the previous slot times Q. For example, iNmax 3 gives Q, Q*Q and (Q*Q)*Q in
		// slots 1, 2 and 3. With iNmax 1 the loop does not run and only the copy above is done.
		for (int i = 2; i <= iNmax; i++)
		{
			// Slots i - 1 and i must be distinct arrays, because the complex product cannot write
			// into one of its own inputs.
			mult(adQnRe[i - 1], adQnIm[i - 1], adQRe, adQIm, adQnRe[i], adQnIm[i]);
		}
	}

	/**
	 * Copies complex matrix A by value into B, row by row over A's shape; the source comes first
	 * in the argument list. B keeps its own row arrays, so the two stay independent afterwards.
	 */
	protected void copy(final double[][] adARe, final double[][] adAIm, final double[][] adBRe, final double[][] adBIm)
	{
		assert adARe.length == adBRe.length;
		assert adARe[0].length == adBRe[0].length;
		assert adAIm.length == adBIm.length;
		assert adAIm[0].length == adBIm[0].length;

		final int iRows = adARe.length;
		final int iCols = adARe[0].length;
		for (int i = 0; i < iRows; i++)
		{
			System.arraycopy(adARe[i], 0, adBRe[i], 0, iCols);
			System.arraycopy(adAIm[i], 0, adBIm[i], 0, iCols);
		}
	}

	/**
	 * Allocates a new iSize x iSize matrix with dValue on the diagonal and zeros elsewhere,
	 * relying on Java zero-filling new double arrays. For example, diag(1.0, 3) is the 3 x 3
	 * identity.
	 */
	protected double[][] diag(final double dValue, final int iSize)
	{
		// Sizes below 2 are rejected only when assertions are on. Otherwise a size of 1 yields
		// [[dValue]], 0 yields an empty matrix, and a negative size throws
		// NegativeArraySizeException on allocation.
		assert iSize > 1 : iSize;

		final double[][] adMatrix = new double[iSize][iSize];
		for (int i = 0; i < iSize; i++)
		{
			adMatrix[i][i] = dValue;
		}
		return adMatrix;
	}

	/**
	 * Returns the trace, the sum of the diagonal entries. For example, [[1,2],[3,4]] gives 1 + 4 =
	 * 5. A matrix with no rows gives 0.0, and each row i must have at least i + 1 entries.
	 */
	protected double spur(final double[][] adMatrix)
	{
		double dSpur = 0.0;
		for (int i = 0; i < adMatrix.length; i++)
		{
			dSpur += adMatrix[i][i];
		}
		return dSpur;
	}

	/**
	 * Zeroes every entry in place, row by row. The existing row arrays are kept, so references
	 * held elsewhere see the cleared values.
	 */
	protected void reset(final double[][] adMatrix)
	{
		for (int i = 0; i < adMatrix.length; i++)
		{
			Arrays.fill(adMatrix[i], 0.0);
		}
	}

	/**
	 * Compares two matrices entry by entry against an absolute tolerance rather than exact
	 * equality, so rounding noise from the products above does not count as a difference. The loop
	 * follows A's row lengths, so every row of B must be at least as long.
	 */
	protected boolean theSame(double[][] adA, double[][] adB)
	{
		assert adA.length == adB.length;
		assert adA[0].length == adB[0].length;

		boolean bResult = true;
		for (int i = 0; i < adA.length; i++)
		{
			for (int k = 0; k < adA[i].length; k++)
			{
				// Every entry is visited even after a mismatch, since the flag is only ANDed. A
				// difference of 5e-11 passes and 1e-9 fails. Because the bound is not scaled,
				// entries near 1e6 must still agree to within 1e-10. Any NaN makes the result
				// false, since NaN is never less than the bound.
				bResult &= Math.abs(adA[i][k]-adB[i][k]) < 1.0E-10;
			}
		}
		return bResult;
	}
}
