package com.garmenex.bc.accumulator;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

/**
 * Accumulator for the least-squares slope of y over x. It keeps the count and the sums of x, x*x,
 * y and x*y. The sums are held exactly (x*x as BigInteger, y and x*y as BigDecimal), so deduct
 * subtracts precisely what combine added and a sliding window carries no rounding drift. With
 * epoch-millisecond x values a double x*x sum would already lose digits.
 */
public class SlopeAccumulator implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Number of accumulated points. */
	private long n;
	/** Sum of x. */
	private long sumX;
	/** Sum of x*x. */
	private BigInteger sumX2 = BigInteger.ZERO;
	/** Sum of y. */
	private BigDecimal sumY = BigDecimal.ZERO;
	/** Sum of x*y. */
	private BigDecimal sumXY = BigDecimal.ZERO;
	/**
	 * Number of points whose y is NaN or infinite. BigDecimal cannot hold them, so they are only
	 * counted, and while any is present the slope is NaN.
	 */
	private long nonFiniteCount;

	public SlopeAccumulator() {
		super();
	}

	/**
	 * Adds one point.
	 *
	 * @param x the x value, e.g. a timestamp
	 * @param y the y value
	 */
	public void accumulate(long x, double y) {
		n++;
		sumX += x;
		BigInteger bigX = BigInteger.valueOf(x);
		sumX2 = sumX2.add(bigX.multiply(bigX));
		if (Double.isNaN(y) || Double.isInfinite(y)) {
			nonFiniteCount++;
			return;
		}
		BigDecimal bigY = new BigDecimal(y);
		sumY = sumY.add(bigY);
		sumXY = sumXY.add(bigY.multiply(new BigDecimal(bigX)));
	}

	/**
	 * Adds the points of another accumulator.
	 *
	 * @param that the accumulator to add
	 * @return this
	 */
	public SlopeAccumulator combine(SlopeAccumulator that) {
		n += that.n;
		sumX += that.sumX;
		sumX2 = sumX2.add(that.sumX2);
		sumY = sumY.add(that.sumY);
		sumXY = sumXY.add(that.sumXY);
		nonFiniteCount += that.nonFiniteCount;
		return this;
	}

	/**
	 * Removes the points of another accumulator that were earlier combined into this one.
	 *
	 * @param that the accumulator to remove
	 * @return this
	 */
	public SlopeAccumulator deduct(SlopeAccumulator that) {
		n -= that.n;
		sumX -= that.sumX;
		sumX2 = sumX2.subtract(that.sumX2);
		sumY = sumY.subtract(that.sumY);
		sumXY = sumXY.subtract(that.sumXY);
		nonFiniteCount -= that.nonFiniteCount;
		return this;
	}

	/**
	 * Returns the slope (n*Sxy - Sx*Sy) / (n*Sxx - Sx*Sx). As with commons-math
	 * SimpleRegression, fewer than two points, or all points at one x, give NaN. Example: points
	 * (0, 1), (1, 3), (2, 5) give 2.0.
	 *
	 * @return the slope
	 */
	public Double export() {
		if (n < 2 || nonFiniteCount > 0) {
			return Double.NaN;
		}
		BigInteger bigN = BigInteger.valueOf(n);
		BigInteger bigSumX = BigInteger.valueOf(sumX);
		BigInteger denominator = bigN.multiply(sumX2).subtract(bigSumX.multiply(bigSumX));
		if (denominator.signum() == 0) {
			return Double.NaN;
		}
		BigDecimal numerator = new BigDecimal(bigN).multiply(sumXY).subtract(new BigDecimal(bigSumX).multiply(sumY));
		return numerator.divide(new BigDecimal(denominator), MathContext.DECIMAL64).doubleValue();
	}

	@Override
	public String toString() {
		return "SlopeAccumulator [n=" + n + ", slope=" + export() + "]";
	}
}
