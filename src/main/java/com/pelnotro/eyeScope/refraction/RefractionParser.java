/*
 * Extracts two blocks of refraction readings and a pupil distance from newline-separated text
 * whose characters may be misread, and keeps the results in static fields that the getters read.
 * parseRefraction cleans and splits the text, then finds each block's header line, each block's
 * S.E. line and the PD line by Levenshtein distance against templates in which 'x', '*' and '^'
 * act as wildcards. Each line between a header and its S.E. line becomes a sphere, cylinder and
 * axis row. normalizeRecords repairs overread values and, when a block has more than two rows, may
 * rewrite its last row with the most common earlier value. All state is static and shared, so read
 * the getters only after parseRefraction returns true.
 */
package com.pelnotro.eyeScope.refraction;

import java.util.Arrays;

public class RefractionParser {
	/**
	 * Sentinel for a value that no parse has produced yet; it is also what the failure branch of
	 * parseRefraction resets the fields to.
	 */
	public static final int UNSET = -499;
	/**
	 * Sentinel for a value that a parser could not read; it is far below any real reading, so the
	 * range and shift steps can skip it by value.
	 */
	public static final int INVALID = -500;
	/**
	 * Filler for the unused slots of the count table in fillWithMode.
	 */
	public static final int PADDING = -200;

	/**
	 * One row per printed line of a block, holding sphere, cylinder and axis; null until a parse
	 * succeeds.
	 */
	private static double[][] firstRecords;
	private static double[][] secondRecords;
	private static double firstSe = UNSET;
	private static double secondSe = UNSET;
	private static double pd = UNSET;

	/**
	 * Each of these single-value getters reads the last row, which normalizeRecords may have
	 * replaced with the mode of the earlier rows. It returns INVALID when the records are null,
	 * empty or not three wide.
	 */
	public static double getSecondAxis() {
		return (secondRecords != null && secondRecords.length > 0 && secondRecords[0].length == 3) ? secondRecords[secondRecords.length - 1][2] : INVALID;
	}

	public static double getSecondCylinder() {
		return (secondRecords != null && secondRecords.length > 0 && secondRecords[0].length == 3) ? secondRecords[secondRecords.length - 1][1] : INVALID;
	}

	public static double getSecondSphere() {
		return (secondRecords != null && secondRecords.length > 0 && secondRecords[0].length == 3) ? secondRecords[secondRecords.length - 1][0] : INVALID;
	}

	public static double[][] getSecondRecords() {
		return secondRecords;
	}

	public static double getSecondSe() {
		return secondSe;
	}

	/**
	 * Same as the second-block getters: column 0 is sphere, column 1 is cylinder and column 2 is
	 * axis, each taken from the last row.
	 */
	public static double getFirstAxis() {
		return (firstRecords != null && firstRecords.length > 0 && firstRecords[0].length == 3) ? firstRecords[firstRecords.length - 1][2] : INVALID;
	}

	public static double getFirstCylinder() {
		return (firstRecords != null && firstRecords.length > 0 && firstRecords[0].length == 3) ? firstRecords[firstRecords.length - 1][1] : INVALID;
	}

	public static double getFirstSphere() {
		return (firstRecords != null && firstRecords.length > 0 && firstRecords[0].length == 3) ? firstRecords[firstRecords.length - 1][0] : INVALID;
	}

	public static double[][] getFirstRecords() {
		return firstRecords;
	}

	public static double getFirstSe() {
		return firstSe;
	}

	public static double getPd() {
		return pd;
	}

	/**
	 * Returns {min, max} over every element except the last, which is the slot that fillWithMode
	 * fills; INVALID entries are kept out of the minimum.
	 */
	private static double[] findRange(double[] array) {
		double[] range = { Double.MAX_VALUE, Double.MIN_VALUE };
		for (int i = 0; i < array.length - 1; i++) {
			if (array[i] != INVALID && array[i] < range[0])
				range[0] = array[i];
			if (array[i] > range[1])
				range[1] = array[i];
		}
		return range;
	}

	/**
	 * True when the last element exactly equals some earlier one, meaning the last row already
	 * agrees with a reading and needs no fill.
	 */
	private static boolean containsLast(double[] array) {
		boolean success = false;
		for (int i = 0; i < array.length - 1; i++) {
			if (array[i] == array[array.length - 1])
				success = true;
		}
		return success;
	}

	/**
	 * Returns the index of the line with the smallest distance to the template. Ties keep the
	 * earliest line because the comparison is strict, and the result is -1 for a null or empty
	 * array.
	 */
	public static int findBestMatch(String[] array, String line) {
		int bestIdx = -1;
		if (array != null && array.length > 0) {
			int thisLev = Integer.MAX_VALUE;
			for (int i = 0; i < array.length; i++) {
				int tempLev = levenshteinDistance(array[i], line);
				if (tempLev < thisLev) {
					bestIdx = i;
					thisLev = tempLev;
				}
			}
		}
		return bestIdx;
	}

	/**
	 * Returns the n indices closest to the template, ordered by distance and then by index, or
	 * every index in order when n is at least the array length. The result is null for null or
	 * empty input or when n is not positive.
	 */
	static public int[] findIndices(String[] array, String line, int n) {
		int[] idxArray = null;
		if (array != null && array.length != 0 && n > 0) {
			if (n < array.length) {
				int[] tempArray = new int[array.length];
				for (int i = 0; i < array.length; i++) {
					int thisLev = levenshteinDistance(array[i], line);
					// Packs distance and index into one int, so a single sort orders by distance
					// and breaks ties by index. For example, distance 3 at index 7 gives 307 and
					// distance 2 at index 15 gives 215, so the sort yields 15 first. The index
					// survives % 100 only while the array has at most 100 entries.
					tempArray[i] = 100 * thisLev + i;
				}

				Arrays.sort(tempArray);
				idxArray = new int[n];
				for (int i = 0; i < n; i++) {
					idxArray[i] = tempArray[i] % 100;
				}
			} else if (n >= array.length) {
				idxArray = new int[array.length];
				for (int i = 0; i < idxArray.length; i++) {
					idxArray[i] = i;
				}
			}
		}
		return idxArray;
	}

	public static boolean parseRefraction(String rawString) {
		String[] lines = splitLines(rawString);
		
		findBestMatch(lines, "REF.DATA");// reference
		findBestMatch(lines, "VD: xx.xx CYL: (-)");// reference
/********************寻找瞳距*********************************/
		int pdIdx = findBestMatch(lines, "PD:xx.x");// match
		
		findBestMatch(lines, "TOPCON");// reference
		// The two lines most like a block header; each block's rows run from the line after its
		// header up to the line before its S.E. line.
		int[] rawRecordsIdx = findIndices(lines, "(^) S C A", 2);// right then left

		int[] seIdx = findIndices(lines, "S.E.* x.xx", 2);

		boolean result = false;

		if (rawRecordsIdx != null && rawRecordsIdx.length == 2 && seIdx != null && seIdx.length == 2) {

			// Sorting both pairs ascending pairs the earlier header with the earlier S.E. line,
			// whatever order the distance sort returned.
			if (rawRecordsIdx[0] > rawRecordsIdx[1])
				swap(rawRecordsIdx, 0, 1);
			if (seIdx[0] > seIdx[1])
				swap(seIdx, 0, 1);

			boolean flag1 = false;
			boolean flag2 = false;
			boolean flag3 = false;

			if ((rawRecordsIdx[0] + 1) < seIdx[0]) {
				firstRecords = normalizeRecords(parseRecordRange(lines, rawRecordsIdx[0] + 1, seIdx[0] - 1));
				firstSe = parseSphere(lines[seIdx[0]]);
				flag1 = true;
			} else {
				flag1 = false;
			}

			if ((rawRecordsIdx[1] + 1) < seIdx[1]) {
				secondRecords = normalizeRecords(parseRecordRange(lines, rawRecordsIdx[1] + 1, seIdx[1] - 1));
				secondSe = parseSphere(lines[seIdx[1]]);
				flag2 = true;
			} else {
				flag2 = false;
			}

			// The PD value is accepted only from the line directly after the second S.E. line.
			if (pdIdx == seIdx[1] + 1) {
				pd = parseCylinder(lines[pdIdx]);
				flag3 = true;
			} else {
				flag3 = false;
			}
			// Success needs both blocks, both S.E. values and the PD to be parsed, with none left
			// at UNSET or INVALID.
			result = flag1 && flag2 && flag3 && pd != UNSET && pd != INVALID && firstRecords != null && secondRecords != null && firstSe != UNSET && firstSe != INVALID && secondSe != UNSET && secondSe != INVALID;

		} else {
			// When either the headers or the S.E. lines cannot be found as a pair, every field
			// returns to its unparsed state.
			firstRecords = null;
			secondRecords = null;
			firstSe = UNSET;
			secondSe = UNSET;
			pd = UNSET;
		}

		return result;
	}

	/**
	 * Maps misread characters to the forms the parsers expect, splits on line feed and trims each
	 * line. It also joins a dot to the following digits, so "1. 25" becomes "1.25". Lines shorter
	 * than three characters are dropped. A null input throws NullPointerException.
	 */
	public static String[] splitLines(String rawString) {
		String[] lines = rawString.replaceAll("--", "-").replaceAll("\u2014", "-").replaceAll("<", "(").replaceAll(">", ")").replaceAll("_", "\\.").split(Character.toString((char) 10));
		
		int lineNums = 0;
		for (int i = 0; i < lines.length; i++) {
			lines[i] = lines[i].trim().replaceAll("\\. ", "\\.");
			if (lines[i].length() >= 3)
				lineNums++;
		}

		// The first pass counts the kept lines so the result array can be sized exactly.
		String[] newLines = new String[lineNums];
		int count = 0;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].length() >= 3) {
				newLines[count] = lines[i];
				count++;
			}
		}

		return newLines;
	}

	/**
	 * Picks, from all entries but the last, the one nearest their mean. The 1e-7 offset makes the
	 * larger of two equally distant values win: with 1.0 and 1.5 the mean is 1.25 and 1.5 is
	 * returned.
	 */
	private static double closestToMean(double[] array) {
		double meanVal = mean(array);
		double minDiff = Double.MAX_VALUE;
		double result = INVALID;
		for (int i = 0; i < array.length - 1; i++) {
			if (Math.abs(array[i] - meanVal - 1e-7) < minDiff) {
				minDiff = Math.abs(array[i] - meanVal - 1e-7);
				result = array[i];
			}
		}

		return result;
	}

	/**
	 * Replaces the last element with the most frequent of the earlier ones. For [1.25, 1.25, 1.5,
	 * x] it writes 1.25. When several values share the top count, as in [1.0, 1.5, x], it defers
	 * to closestToMean and writes 1.5.
	 */
	private static void fillWithMode(double[] array) {
		if (array != null && array.length > 0) {
			// first half holds the distinct values, second half their counts
			double[] countArray = new double[2 * array.length];
			for (int i = 0; i < countArray.length; i++)
				countArray[i] = PADDING;

			int count = 0;
			int maxCount = 0;
			for (int i = 0; i < array.length - 1; i++) {
				// Only the first half of the table is searched, so only distinct values are
				// compared, never counts.
				int idx = indexOfValue(countArray, array[i], 0, array.length);
				if (idx == -1) {
					countArray[count] = array[i];
					countArray[array.length + count] = 1;
					count++;
				} else {
					countArray[idx + array.length] += 1;
				}
			}

			// Double.MIN_VALUE is the smallest positive double, so any real count of 1 or more
			// beats it. Counts whose value is INVALID cannot set the top count.
			double tempVal = Double.MIN_VALUE;
			for (int i = array.length; i < countArray.length; i++) {
				if (countArray[i] > tempVal && countArray[i] != PADDING && countArray[i - array.length] != INVALID) {
					tempVal = countArray[i];
				}
			}

			double modeValue = INVALID;
			for (int i = array.length; i < countArray.length; i++) {
				if (countArray[i] == tempVal) {
					maxCount++;
					if (modeValue == INVALID)
						modeValue = countArray[i - array.length];
				}
			}
			if (maxCount == 1)
				array[array.length - 1] = modeValue;
			else if (maxCount > 1)
				array[array.length - 1] = closestToMean(array);
		}
	}

	/**
	 * Reads the first decimal number after the first three characters, where the S.E. label sits,
	 * with up to two fractional digits. Because '-' is first turned into '.', the sign is lost and
	 * the result is a magnitude; it is INVALID when no dot follows a digit run.
	 */
	private static double parseSphere(String line) {
		double result = INVALID;
		if (line != null && line.length() > 3) {
			// Besides the sign and brackets, this corrects common misreadings of the "S.E." label.
			String newLine = line.replaceAll("\\-", "\\.").replaceFirst("3\\.5\\.", "S\\.E\\.").replaceFirst("S\\.5\\.", "S\\.E\\.").replaceFirst("3\\.E\\.", "S\\.E\\.").replaceAll("\\(", ".").replaceAll("\\)", ".");
			int beginIdx = 0;
			int endIdx = newLine.length();
			boolean startFlag = false;
			boolean decimalFlag = false;
			int digitLeft = 2;
			for (int i = 3; i < newLine.length(); i++) {
				if (startFlag == false && decimalFlag == false && (newLine.charAt(i) >= '0') && (newLine.charAt(i) <= '9')) {
					beginIdx = i;
					startFlag = true;
				} else if (startFlag == true && decimalFlag == false && ((newLine.charAt(i) < '0') || (newLine.charAt(i) > '9')) && newLine.charAt(i) != '.')
					startFlag = false;
				else if (startFlag == true && decimalFlag == false && newLine.charAt(i) == '.') {
					endIdx = i;
					decimalFlag = true;
				} else if (startFlag == true && decimalFlag == true) {
					if ((digitLeft > 0) && (newLine.charAt(i) >= '0') && (newLine.charAt(i) <= '9')) {
						digitLeft--;
						// Once two fractional digits are read at the very end of the line, the end
						// index must move past them, because no further character will trigger the
						// break.
						if (digitLeft == 0 && i == newLine.length() - 1)
							endIdx = newLine.length();
					} else if ((digitLeft == 0) || (newLine.charAt(i) < '0') || (newLine.charAt(i) > '9')) {
						endIdx = i;
						break;
					}
				}
			}
			if (decimalFlag)
				result = Double.parseDouble(newLine.substring(beginIdx, endIdx));
		}

		return result;
	}

	/**
	 * Scans one record line three times, taking sphere, then cylinder from the rest of the line,
	 * then an integer axis from what follows. Numbers start at a digit, so signs are dropped. For
	 * "-1.25 -0.50 180" it returns {1.25, 0.50, 180}; any part it cannot find becomes INVALID.
	 */
	private static double[] parseRefractionLine(String line) {
		int endIdx = line.length();
		boolean startFlag = false;
		boolean decimalFlag = false;
		int digitLeft = 2;
		int beginIdx = 0;
		for (int i = 0; i < line.length(); i++) {
			if (startFlag == false && decimalFlag == false && (line.charAt(i) >= '0') && (line.charAt(i) <= '9')) {
				beginIdx = i;
				startFlag = true;
			} else if (startFlag == true && decimalFlag == false && ((line.charAt(i) < '0') || (line.charAt(i) > '9')) && line.charAt(i) != '.')
				startFlag = false;
			else if (startFlag == true && decimalFlag == false && line.charAt(i) == '.') {
				endIdx = i;
				decimalFlag = true;
			} else if (startFlag == true && decimalFlag == true) {
				if ((digitLeft > 0) && (line.charAt(i) >= '0') && (line.charAt(i) <= '9')) {
					digitLeft--;
					if (digitLeft == 0 && i == line.length() - 1)
						endIdx = line.length();
				} else if ((digitLeft == 0) || (line.charAt(i) < '0') || (line.charAt(i) > '9')) {
					endIdx = i;
					break;
				}
			}
		}

		double sph = INVALID;
		if (decimalFlag)
			sph = Double.parseDouble(line.substring(beginIdx, endIdx));

		// When no sphere was found, endIdx is still the line length, so the rest is empty and
		// cylinder and axis both become INVALID.
		String rawCylAndAx = line.substring(endIdx);
		endIdx = rawCylAndAx.length();

		startFlag = false;
		decimalFlag = false;
		digitLeft = 2;
		beginIdx = 0;
		for (int i = 0; i < rawCylAndAx.length(); i++) {
			if (startFlag == false && decimalFlag == false && (rawCylAndAx.charAt(i) >= '0') && (rawCylAndAx.charAt(i) <= '9')) {
				beginIdx = i;
				startFlag = true;
			} else if (startFlag == true && decimalFlag == false && ((rawCylAndAx.charAt(i) < '0') || (rawCylAndAx.charAt(i) > '9')) && rawCylAndAx.charAt(i) != '.')
				startFlag = false;
			else if (startFlag == true && decimalFlag == false && rawCylAndAx.charAt(i) == '.') {
				endIdx = i;
				decimalFlag = true;
			} else if (startFlag == true && decimalFlag == true) {
				if ((digitLeft > 0) && (rawCylAndAx.charAt(i) >= '0') && (rawCylAndAx.charAt(i) <= '9')) {
					digitLeft--;
				} else if ((digitLeft == 0) || (rawCylAndAx.charAt(i) < '0') || (rawCylAndAx.charAt(i) > '9')) {
					endIdx = i;
					break;
				}
			}
		}
		double cyl = INVALID;
		if (decimalFlag)
			cyl = Double.parseDouble(rawCylAndAx.substring(beginIdx, endIdx));

		String rawAx = rawCylAndAx.substring(endIdx);
		endIdx = rawAx.length();

		startFlag = false;

		beginIdx = 0;
		for (int i = 0; i < rawAx.length(); i++) {
			if (startFlag == false && (rawAx.charAt(i) >= '0') && (rawAx.charAt(i) <= '9')) {
				beginIdx = i;
				startFlag = true;
			} else if (startFlag == true && ((rawAx.charAt(i) < '0') || (rawAx.charAt(i) > '9'))) {
				endIdx = i;
				break;
			}
		}
		int ax = startFlag ? Integer.parseInt(rawAx.substring(beginIdx, endIdx)) : INVALID;

		return new double[] { sph, cyl, ax };
	}

	/**
	 * Builds the edit-distance table: row 0 and column 0 hold pure insertion and deletion costs,
	 * and each other cell takes the cheapest of substitution, deletion or insertion. Substitution
	 * uses the wildcard rules, so "PD:xx.x" against "PD:63.5" scores 0.
	 */
	public static int levenshteinDistance(String expected, String given) {
		int[][] distance = new int[expected.length() + 1][given.length() + 1];

		for (int i = 0; i <= expected.length(); i++) {
			for (int j = 0; j <= given.length(); j++) {
				if (i == 0) {
					distance[i][j] = j;
				} else if (j == 0) {
					distance[i][j] = i;
				} else {
					distance[i][j] = Math.min(distance[i - 1][j - 1] + substitutionCost(expected.charAt(i - 1), given.charAt(j - 1)), Math.min(distance[i - 1][j] + 1, distance[i][j - 1] + 1));
				}
			}
		}
		return distance[expected.length()][given.length()];
	}

	/**
	 * Unwraps axes that straddle 0 and 180 degrees. If axes of 5, 178 and 176 spread more than 90
	 * degrees, each value more than 90 above the minimum loses 180, giving 5, -2 and -4, so the
	 * mode or mean is taken on a continuous scale.
	 */
	private static void normalizeAxis(double[] array) {
		double[] range = findRange(array);
		if (range[1] != INVALID && (range[1] - range[0]) > 90d)
			for (int i = 0; i < array.length; i++) {
				if (array[i] - range[0] > 90)
					array[i] -= 180;
			}
	}

	private static void swap(int[] array, int i, int j) {
		int temp = array[i];
		array[i] = array[j];
		array[j] = temp;
	}

	/**
	 * Symmetric wildcard rules: 'x' matches any digit, '*' matches '+' or '-', and '^' matches 'R'
	 * or 'L'. Every other pair costs 0 only when the characters are equal.
	 */
	private static int substitutionCost(char first, char second) {
		if (first == 'x' && second >= '0' && second <= '9' || second == 'x' && first >= '0' && first <= '9') {
			return 0;
		} else if ((first == '-' || first == '+') && second == '*' || (second == '-' || second == '+') && first == '*') {
			return 0;
		} else if ((first == 'R' || first == 'L') && second == '^' || (second == 'R' || second == 'L') && first == '^') {
			return 0;
		}
		return first == second ? 0 : 1;
	}

	/**
	 * Undoes normalizeAxis after the fill. The lower bound of -180 leaves INVALID (-500)
	 * untouched.
	 */
	private static void shiftAxisToPositive(double[] array) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] < 0 && array[i] > -180) {
				array[i] += 180;
			}
		}
	}

	/**
	 * Returns the first index in [begin, end) holding exactly the value, or -1.
	 */
	private static int indexOfValue(double[] array, double value, int begin, int end) {
		int idx = -1;
		for (int i = begin; i < end; i++) {
			if (value == array[i]) {
				idx = i;
				break;
			}
		}
		return idx;
	}

	/**
	 * Averages every element except the last. With a single element it would divide zero by zero,
	 * but its only caller works on columns of more than two rows.
	 */
	private static double mean(double[] array) {
		double sum = 0;
		for (int i = 0; i < array.length - 1; i++) {
			sum += array[i];
		}

		return sum / (array.length - 1);
	}

	private static double[][] normalizeRecords(double[][] rawRecords) {
		double[][] records;
		if (rawRecords != null && rawRecords.length > 0 && rawRecords[0] != null && rawRecords[0].length == 3) {

			// Repairs overread leading digits by keeping the fractional part plus the last integer
			// digit: a sphere of 31.25 becomes 1.25 and a cylinder of 10.75 becomes 0.75. These
			// edits change the caller's rows in place.
			for (int i = 0; i < rawRecords.length; i++) {
				if (rawRecords[i][0] > 25)
					rawRecords[i][0] = rawRecords[i][0] - (int) rawRecords[i][0] + ((int) rawRecords[i][0] % 10);
				if (rawRecords[i][1] > 8)
					rawRecords[i][1] = rawRecords[i][1] - (int) rawRecords[i][1] + ((int) rawRecords[i][1] % 10);
			}

			// Only blocks with more than two rows get a mode fill of the last row; one- or two-row
			// blocks are returned as read.
			if (rawRecords.length > 2) {
				double[] sphere = new double[rawRecords.length];
				double[] cylinder = new double[rawRecords.length];
				double[] axis = new double[rawRecords.length];
				for (int i = 0; i < rawRecords.length; i++) {
					sphere[i] = rawRecords[i][0];
					cylinder[i] = rawRecords[i][1];
					axis[i] = rawRecords[i][2];
				}

				if (!containsLast(sphere))
					fillWithMode(sphere);

				if (!containsLast(cylinder))
					fillWithMode(cylinder);

				// The axis column is unwrapped before the mode fill and shifted back after it, so
				// the filled value is on the same 0 to 180 scale as the others.
				if (!containsLast(axis)) {
					normalizeAxis(axis);
					fillWithMode(axis);
					shiftAxisToPositive(axis);
				}

				records = new double[rawRecords.length][3];
				for (int i = 0; i < rawRecords.length; i++) {
					records[i][0] = sphere[i];
					records[i][1] = cylinder[i];
					records[i][2] = axis[i];
				}
			} else if (rawRecords.length == 2)
				records = new double[][] { rawRecords[0], rawRecords[1] };
			else
				records = new double[][] { rawRecords[0] };

		} else
			records = null;

		return records;
	}

	/**
	 * Parses lines min to max inclusive into three-column rows; it returns null when max is below
	 * min or there are no lines.
	 */
	private static double[][] parseRecordRange(String[] lines, int min, int max) {
		if (lines != null && lines.length > 0 && max - min >= 0) {
			double[][] records = new double[max - min + 1][3];

			for (int i = 0; i < records.length; i++) {
				double[] thisRecord = parseRefractionLine(lines[min + i]);
				for (int j = 0; j < records[0].length; j++) {
					records[i][j] = thisRecord[j];
				}
			}
			return records;
		} else {
			return null;
		}
	}

	/**
	 * Reads the PD as a decimal with one fractional digit, starting after the first character.
	 * "PD:63.5" gives 63.5, and a misread hundreds digit is dropped, so 163.5 gives 63.5. When no
	 * decimal is found, the fallback takes the first run of two or more digits as a whole number.
	 */
	private static double parseCylinder(String line) {
		double result = INVALID;
		if (line != null && line.length() > 2) {
			String newLine = line.replaceAll("\\-", "\\.").replaceAll("\\(", ".").replaceAll("\\)", ".");
			int beginIdx = 0;

			int endIdx = newLine.length();

			boolean startFlag = false;
			boolean decimalFlag = false;
			int digitLeft = 1;
			for (int i = 1; i < newLine.length(); i++) {
				if (startFlag == false && decimalFlag == false && (newLine.charAt(i) >= '0') && (newLine.charAt(i) <= '9')) {
					beginIdx = i;
					startFlag = true;
				} else if (startFlag == true && decimalFlag == false && ((newLine.charAt(i) < '0') || (newLine.charAt(i) > '9')) && newLine.charAt(i) != '.')
					startFlag = false;
				else if (startFlag == true && decimalFlag == false && newLine.charAt(i) == '.') {
					endIdx = i;
					decimalFlag = true;
				} else if (startFlag == true && decimalFlag == true) {
					if ((digitLeft > 0) && (newLine.charAt(i) >= '0') && (newLine.charAt(i) <= '9')) {
						digitLeft--;
						if (digitLeft == 0 && i == newLine.length() - 1)
							endIdx = newLine.length();
					} else if ((digitLeft == 0) || (newLine.charAt(i) < '0') || (newLine.charAt(i) > '9')) {
						endIdx = i;
						break;
					}
				}
			}
			if (decimalFlag) { 
				result = Double.parseDouble(newLine.substring(beginIdx, endIdx));
				if (result >= 100) 
					result = (int) result % 100 + result - (int) result; 
			} else { 
				result = INVALID; 
			} 
			if (result == INVALID) { 
				endIdx = newLine.length(); 
				startFlag = false; 
				int digitCount = 0; 
				beginIdx = 0; 
				// Single isolated digits are skipped, so in "PD 1 64mm" the 1 is ignored and "64"
				// is read.
				for (int i = 1; i < newLine.length(); i++) { 
					if (startFlag == false && (newLine.charAt(i) >= '0') && (newLine.charAt(i) <= '9')) { 
						digitCount++; 
						beginIdx = i; 
						startFlag = true; 
					} else if (startFlag == true && ((newLine.charAt(i) < '0') || (newLine.charAt(i) > '9'))){ 
						if (digitCount == 1) { 
							digitCount = 0; 
							startFlag = false; 
						} else if (digitCount > 1) 
							break; 
					} else if (startFlag == true && ((newLine.charAt(i) >= '0') && (newLine.charAt(i) <= '9'))){ 
						digitCount++; 
						endIdx = Math.min(i + 1, newLine.length()); 
					} 
				} 
				if (digitCount > 1 && endIdx >= beginIdx +1) 
					result = Double.parseDouble(newLine.substring(beginIdx, endIdx)); 
				// The fallback also drops a hundreds digit: 164 becomes 64. INVALID stays below
				// 100 and passes through unchanged.
				if ((int)result >= 100) 
					result = (int)result % 100; 
			} 
		} 

		return result; 
	} 
}
