package com.solvelin.appsupport.helper;

import java.math.BigDecimal;

/**
 * Math helpers.
 */
public class MH
	{
	/**
	 * Without trailing zeros, never in exponent form: 2.0 gives "2", 0.25 gives "0.25".
	 */
	public static String toString(double d)
		{
		return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
		}

	/**
	 * Where val lies between min and max, as a fraction: min gives 0, max gives 1.
	 */
	public static double getValuePercent(double val, double min, double max)
		{
		return (val - min) / (max - min);
		}

	/**
	 * The inverse of getValuePercent.
	 */
	public static double getPercentValue(double percent, double min, double max)
		{
		return min + percent * (max - min);
		}

	/**
	 * Digits after the decimal point as Double.toString shows them: 5.0 gives 1, 0.25 gives 2.
	 */
	public static int getDecimalsCount(double d)
		{
		return Math.max(0, BigDecimal.valueOf(d).scale());
		}

	public static double round(double d, int decimals)
		{
		double multiplier = Math.pow(10, decimals);
		return Math.round(d * multiplier) / multiplier;
		}

	public static long nanoSec(double seconds)
		{
		return (long) (seconds * 1e9);
		}

	/**
	 * Whether every bit of mask is set in flags.
	 */
	public static boolean containsBit(int flags, int mask)
		{
		return (flags & mask) == mask;
		}
	}
