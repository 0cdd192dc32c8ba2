/*
 * Parses a comma-separated list of number patterns into ranges and tests whether an integer falls
 * in any of them. The constructor turns each part into a NumberRange, rejects any part reaching
 * outside 1..maxValidValue, and records the overall minimum and maximum. matches rejects numbers
 * outside those bounds before asking each range in turn.
 */
package pelsaTra.vReader;

import android.util.Log;

public class NumberExpression {

	/**
	 * One allowed set: the values from min to max inclusive whose remainder modulo modulus equals
	 * remainder. Modulus 1 with remainder 0 accepts every value in the span.
	 */
	public static class NumberRange {

		NumberRange(int min, int max, int remainder, int modulus) {

			this.min = min;
			this.max = max;
			this.remainder = remainder;
			this.modulus = modulus;

		}

		boolean matches(int number) {

			return number >= min && number <= max && number % modulus == remainder;

		}

		/**
		 * Returns the minimum value that is allowed by this range.
		 */
		int getMin() {

			return min;
		}

		/**
		 * Returns the maximum value that is allowed by this range.
		 */
		int getMax() {

			return max;
		}

		

		@Override
		public String toString() {
			// Shows only the span, as 5 or 5-10; the step and the parity are left out.
			String res = "";
			if (this.min != this.max)
				res = res + this.min + "-" + this.max;
			else
				res = res + this.min;

			return res;

		}

		private final int min, max, remainder, modulus;

	}

	public NumberRange[] getRanges() {
		return this.ranges;
	}

	@Override
	public String toString() {
		String res = "Ranges : ";
		for (int i = 0; i < this.ranges.length; i++) {
			res += "[" + ranges[i].min + "-" + ranges[i].max + "]";
		}

		return res;
	}

	public NumberExpression(String minuteExpression, int maxValidValue) {

		// The -1 limit keeps empty parts, so "1,,2" yields an empty part that matches no pattern
		// and throws. Lower-casing lets E and O suffixes through.
		String[] parts = minuteExpression.toLowerCase().split(",", -1);
		Log.v("parts", parts.length + "");
		this.ranges = new NumberRange[parts.length];
		int maxVal = 0;
		int minVal = Integer.MAX_VALUE;
		for (int i = 0; i < this.ranges.length; i++) {

			String currentPart = parts[i];

			try {

				if (currentPart.matches("\\*/\\d+")) {

					// format: */number, as 1-maxValidValue/number: every number-th value from 1

					int modulus = Integer.parseInt(currentPart.substring(2));

					if (modulus == 0) {
						throw new IllegalArgumentException("Invalid pattern: " + currentPart);
					}

					this.ranges[i] = new NumberRange(1, maxValidValue, 1 % modulus, modulus);

				} else if (currentPart.matches("\\d+")) {

					// format: number (only one value)

					int minute = Integer.parseInt(currentPart);

					this.ranges[i] = new NumberRange(minute, minute, 0, 1);

				} else if (currentPart.matches("\\d*-\\d*")) {

					// format: number1-number2

					String[] r = currentPart.split("-", -1);

					int start, end;
					// An empty start becomes 0, which the check below always rejects. An empty end
					// becomes Integer.MAX_VALUE, which passes only when maxValidValue is
					// Integer.MAX_VALUE.
					if (r[0].length() == 0) start = 0;
					else start = Integer.parseInt(r[0]);

					if (r[1].length() == 0) end = Integer.MAX_VALUE;
					else end = Integer.parseInt(r[1]);

					if (start > end) {
						throw new IllegalArgumentException("Invalid pattern: " + currentPart);
					}

					this.ranges[i] = new NumberRange(start, end, 0, 1);

				} else if (currentPart.matches("\\d*-\\d*/\\d+")) {

					// format: number1-number2/number

					String[] r = currentPart.split("/", -1);

					String[] s = r[0].split("-", -1);

					int start, end;
					if (s[0].length() == 0) start = 0;
					else start = Integer.parseInt(s[0]);

					if (s[1].length() == 0) end = Integer.MAX_VALUE;
					else end = Integer.parseInt(s[1]);

					int modulus = Integer.parseInt(r[1]);

					if (start > end || modulus == 0) {
						throw new IllegalArgumentException("Invalid pattern: " + currentPart);
					}

					// The step counts from start: 10-20/5 has remainder 0 and matches 10, 15 and
					// 20, while 3-20/5 matches 3, 8, 13 and 18.
					this.ranges[i] = new NumberRange(start, end, start % modulus, modulus);

				} else if (currentPart.matches("\\d*-\\d*[eo]")) {
					// format: number1-number2[eo]

					String[] r = currentPart.substring(0, currentPart.length() - 1).split("-", -1);

					int start, end;
					if (r[0].length() == 0) start = 0;
					else start = Integer.parseInt(r[0]);

					if (r[1].length() == 0) end = Integer.MAX_VALUE;
					else end = Integer.parseInt(r[1]);

					if (start > end) {
						throw new IllegalArgumentException("Invalid pattern: " + currentPart);
					}

					// A trailing o keeps odd values and e even ones, so 3-9o matches 3, 5, 7 and
					// 9.
					this.ranges[i] = new NumberRange(start, end, currentPart.charAt(currentPart.length() - 1) == 'o' ? 1 : 0, 2);

				} else {
					throw new IllegalArgumentException("Invalid pattern: " + currentPart);
				}

				// Running maximum and minimum over the parts. Any part reaching above
				// maxValidValue or down to 0, a lone 0 included, aborts the whole expression.
				maxVal = Math.max(maxVal, this.ranges[i].getMax());

				if (maxVal > maxValidValue) {
					throw new IllegalArgumentException("Invalid pattern: more than maxValidValue!");
				}


				minVal = Math.min(minVal, this.ranges[i].getMin());
				if (minVal == 0) {
					throw new IllegalArgumentException("Invalid pattern: Cannot be 0!");
				}

			} catch (NumberFormatException e) {

				// Digit runs too large for an int surface here as the same
				// IllegalArgumentException as any other bad part.
				throw new IllegalArgumentException("Invalid pattern: " + currentPart);

			}
		}

		this.max = maxVal;
		this.min = minVal;
	}

	public boolean matches(int number) {

		if (number < this.min || number > this.max) return false;

		for (int i = 0; i < this.ranges.length; i++) {

			if (this.ranges[i].matches(number)) return true;

		}

		return false;
	}

	public int getMinimum() {
		return this.min;
	}

	public int getMaximum() {
		return this.max;
	}

	private final int min, max;
	private final NumberRange[] ranges;
}
