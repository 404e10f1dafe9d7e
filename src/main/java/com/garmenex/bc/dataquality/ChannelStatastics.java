/*
 * Accumulates quality counters for one channel (data count, precision and stale hits, out-of-bound
 * counts, stream time, average frequency) and turns them into per-aspect scores from 1 to 10 and a
 * combined index. Callers feed counters through the increment and set methods, then call
 * calculateStaleScore before getCalculatedQualityIndex, because the latter reads staleDataScore
 * rather than computing it. getCalculatedQualityIndex also needs aspectStatus set and freqRange
 * holding a low and high bound. It refreshes the precision and stale flags that isCountGood
 * combines with the frequency flag from calculateBadFrequencyDuration. Transient fields are
 * skipped by Java serialization and by Gson in toJSON.
 */
package com.garmenex.bc.dataquality;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.common.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelStatastics implements Serializable {

	private static final long serialVersionUID = 2280947694281586983L;

	/**
	 * Upper end of every aspect score; one tenth of it, 1, is the floor an enabled score is
	 * clamped to.
	 */
	public static final double ASP_BASE_SCORE = 10;
	
	private long startTime;

	private long endTime;

	/**
	 * Keys read by getCalculatedQualityIndex: dataGapEnable, precisionEnable,
	 * staleValueMonitorEnable, dataCountEnable, frequencyEnable, maxEnable, minEnable; each is
	 * unboxed, so each key must be present.
	 */
	private Map<String, Boolean> aspectStatus;

	private transient long satisfiedStaleCount = 0;

	private transient long satisfiedPrecisionCount = 0;

	public long totalStreamTime = 0;

	private transient long totalDataCount = 0;

	public long countAboveMaxValue = 0;

	public long countBelowMinValue = 0;

	private transient double staleDataScore;

	public transient double expectedFrequency;

	public double averageFrequency;

	private transient boolean dataQualityGood = true;

	private transient boolean isPrecisionGood = true;

	private transient boolean isStaleScoreGood = true;

	/**
	 * Default pass thresholds on the 0–10 scale; a score below them clears the matching flag.
	 */
	private double precisionGood = 7;

	private double staleDataScoreGood = 7;

	private transient double requiredDataFlowConst = 0D;

	/**
	 * Read by index 0 as the low bound and index 1 as the high bound of the acceptable average
	 * frequency.
	 */
	public transient List<Double> freqRange = new ArrayList<Double>();

	public transient List<String> badQualityDetectedTimeRange = new ArrayList<String>();

	public transient List<String> deadChannelDetectedTimeRange = new ArrayList<String>();

	public transient List<String> freqIssueTimeRange = new ArrayList<>();

	/**
	 * Reused across calls, so each computation overwrites the same keys instead of building a
	 * fresh map.
	 */
	public Map<String, String> calculatedQualityIndex = new HashMap<String, String>();

	// this is the time duration for when frequency goes bad
	public long totalBadFrequencyTime = 0;

	private transient boolean isFrequencyGood = true;

	private static final transient Logger _log = Logger.getLogger(ChannelStatastics.class);

	public Map<String, String> getCalculatedQualityIndex() {
		double dataCountScore = 0, dataFreqScore = 0, precisionScore = 0, channelAswi = 0, dataGapScore = ASP_BASE_SCORE,
				minValueBoundScore = ASP_BASE_SCORE, maxValueBoundScore = ASP_BASE_SCORE;
		try {
			// totalStreamTime is in milliseconds and is integer-divided first, so 60500 ms counts
			// as 60 s; at 2 per second that expects 120 samples.
			double expectedDataCount = (totalStreamTime / 1000) * (double) expectedFrequency;
			if (expectedDataCount > 0D) {
				// Score is the share of expected samples received: 90 of 120 gives 10 - 30*10/120
				// = 7.5, and more than expected exceeds 10 until clamped.
				dataCountScore = ASP_BASE_SCORE
						- ((expectedDataCount - (double) totalDataCount) * ASP_BASE_SCORE / expectedDataCount);
			}
			if (totalDataCount > 0) {
				// 80 of 100 samples meeting precision gives 10 - 20*10/100 = 8.
				precisionScore = ASP_BASE_SCORE
						- (((double) totalDataCount - (double) satisfiedPrecisionCount) * ASP_BASE_SCORE
								/ totalDataCount);
			}
			// an averageFrequency of zero or less means the channel is down
			if (averageFrequency <= 0) {
				dataGapScore = ASP_BASE_SCORE / ASP_BASE_SCORE;
			} else if (averageFrequency < requiredDataFlowConst) {
				// Scales linearly below the required flow: average 2 against a constant of 4 gives
				// 5.
				dataGapScore = ((averageFrequency * ASP_BASE_SCORE) / requiredDataFlowConst);
			}
			// Strictly inside the range scores 10; at or above the high bound scores 1; at or
			// below the low bound the score shrinks with the shortfall from expectedFrequency, so
			// expected 2 and average 1.5 give 10 - 0.5*10/2 = 7.5.
			if (averageFrequency > freqRange.get(0)) {
				if (averageFrequency < freqRange.get(1)) {
					dataFreqScore = ASP_BASE_SCORE;
				} else {
					dataFreqScore = ASP_BASE_SCORE / ASP_BASE_SCORE;
				}
			} else {
				dataFreqScore = ASP_BASE_SCORE
						- ((double) (expectedFrequency - Double.valueOf(averageFrequency)) * ASP_BASE_SCORE)
								/ (double) expectedFrequency;
			}
			// With no samples at all, zero equals zero, so the bound score drops to 0 before
			// clamping; otherwise 10 samples above max of 200 give 10 - 10*10/200 = 9.5.
			if (countAboveMaxValue > 0 || totalDataCount == 0) {
				if (totalDataCount == countAboveMaxValue) {
					maxValueBoundScore = ASP_BASE_SCORE - ASP_BASE_SCORE;
				} else {
					maxValueBoundScore = ASP_BASE_SCORE
							- ((double) countAboveMaxValue * ASP_BASE_SCORE / totalDataCount);
				}
			}
			// Same rule as the max bound, applied to samples below the minimum.
			if (countBelowMinValue > 0 || totalDataCount == 0) {
				if (totalDataCount == countBelowMinValue) {
					minValueBoundScore = ASP_BASE_SCORE - ASP_BASE_SCORE;
				} else {
					minValueBoundScore = ASP_BASE_SCORE
							- ((double) countBelowMinValue * ASP_BASE_SCORE / totalDataCount);
				}
			}

			// These flags are only refreshed here, so isCountGood reflects the last index
			// computation.
			if (precisionScore < precisionGood) {
				isPrecisionGood = false;
			} else {
				isPrecisionGood = true;
			}

			if (staleDataScore < staleDataScoreGood) {
				isStaleScoreGood = false;
			} else {
				isStaleScoreGood = true;
			}

			// Only enabled aspects enter the mean; disabled ones are still reported in the map
			// with their raw values.
			List<Double> score = new ArrayList<Double>();

			// Each enabled score is clamped to the range 1 to 10, so a single bad aspect pulls the
			// geometric mean down without zeroing it.
			if (aspectStatus.get("dataGapEnable")) {
				if (dataGapScore > ASP_BASE_SCORE) {
					dataGapScore = ASP_BASE_SCORE;
				} else if (dataGapScore < ASP_BASE_SCORE / 10) {
					dataGapScore = ASP_BASE_SCORE / 10;
				}
				dataGapScore = dataGapScore != 0 ? dataGapScore : ASP_BASE_SCORE / ASP_BASE_SCORE;
				score.add(dataGapScore);
			}

			if (aspectStatus.get("precisionEnable")) {
				if (precisionScore > ASP_BASE_SCORE) {
					precisionScore = ASP_BASE_SCORE;
				} else if (precisionScore < ASP_BASE_SCORE / 10) {
					precisionScore = ASP_BASE_SCORE / 10;
				}
				precisionScore = precisionScore != 0 ? precisionScore : ASP_BASE_SCORE / ASP_BASE_SCORE;
				score.add(precisionScore);
			}

			if (aspectStatus.get("staleValueMonitorEnable")) {
				if (staleDataScore > ASP_BASE_SCORE) {
					staleDataScore = ASP_BASE_SCORE;
				} else if (staleDataScore < ASP_BASE_SCORE / 10) {
					staleDataScore = ASP_BASE_SCORE / 10;
				}
				staleDataScore = staleDataScore != 0 ? staleDataScore : ASP_BASE_SCORE / ASP_BASE_SCORE;
				score.add(staleDataScore);
			}

			if (aspectStatus.get("dataCountEnable")) {
				if (dataCountScore > ASP_BASE_SCORE) {
					dataCountScore = ASP_BASE_SCORE;
				} else if (dataCountScore < ASP_BASE_SCORE / 10) {
					dataCountScore = ASP_BASE_SCORE / 10;
				}
				dataCountScore = dataCountScore != 0 ? dataCountScore : ASP_BASE_SCORE / ASP_BASE_SCORE;
				score.add(dataCountScore);
			}

			if (aspectStatus.get("frequencyEnable")) {
				if (dataFreqScore > ASP_BASE_SCORE) {
					dataFreqScore = ASP_BASE_SCORE;
				} else if (dataFreqScore < ASP_BASE_SCORE / 10) {
					dataFreqScore = ASP_BASE_SCORE / 10;
				}
				dataFreqScore = dataFreqScore != 0 ? dataFreqScore : ASP_BASE_SCORE / ASP_BASE_SCORE;
				score.add(dataFreqScore);
			}

			if (aspectStatus.get("maxEnable")) {
				if (maxValueBoundScore > ASP_BASE_SCORE) {
					maxValueBoundScore = ASP_BASE_SCORE;
				} else if (maxValueBoundScore < ASP_BASE_SCORE / 10) {
					maxValueBoundScore = ASP_BASE_SCORE / 10;
				}
				maxValueBoundScore = maxValueBoundScore != 0 ? maxValueBoundScore : ASP_BASE_SCORE / ASP_BASE_SCORE;
				score.add(maxValueBoundScore);
			}

			if (aspectStatus.get("minEnable")) {
				if (minValueBoundScore > ASP_BASE_SCORE) {
					minValueBoundScore = ASP_BASE_SCORE;
				} else if (minValueBoundScore < ASP_BASE_SCORE / 10) {
					minValueBoundScore = ASP_BASE_SCORE / 10;
				}
				minValueBoundScore = minValueBoundScore != 0 ? minValueBoundScore : ASP_BASE_SCORE / ASP_BASE_SCORE;
				score.add(minValueBoundScore);
			}

			// For example, scores 8 and 2 have a geometric mean of 4, and the index becomes 40.
			channelAswi = geometricMean(score);
			// Positive values go through the shared formatter; zero or negative values are written
			// with String.valueOf.
			calculatedQualityIndex.put("staleDataScore",
					(staleDataScore > 0 ? CommonUtils.decimalFormat.format(staleDataScore)
							: String.valueOf(staleDataScore)));
			calculatedQualityIndex.put("precisionScore",
					(precisionScore > 0 ? CommonUtils.decimalFormat.format(precisionScore)
							: String.valueOf(precisionScore)));
			calculatedQualityIndex.put("dataCountScore",
					(dataCountScore > 0 ? CommonUtils.decimalFormat.format(dataCountScore)
							: String.valueOf(dataCountScore)));
			calculatedQualityIndex.put("dataGapScore",
					(dataGapScore > 0 ? CommonUtils.decimalFormat.format(dataGapScore) : String.valueOf(dataGapScore)));
			calculatedQualityIndex.put("dataFreqScore",
					(dataFreqScore > 0 ? CommonUtils.decimalFormat.format(dataFreqScore)
							: String.valueOf(dataFreqScore)));
			calculatedQualityIndex.put("maxValueBoundScore",
					(maxValueBoundScore > 0 ? CommonUtils.decimalFormat.format(maxValueBoundScore)
							: String.valueOf(maxValueBoundScore)));
			calculatedQualityIndex.put("minValueBoundScore",
					(minValueBoundScore > 0 ? CommonUtils.decimalFormat.format(minValueBoundScore)
							: String.valueOf(minValueBoundScore)));
			calculatedQualityIndex.put("channelAswi",
					(channelAswi > 0 ? CommonUtils.decimalFormat.format(channelAswi) : String.valueOf(channelAswi)));
		} catch (Exception ex) {
			if (_log.isDebugEnabled())
				_log.error("channelQualityProcess :: ERROR :: " + ex.getMessage(), ex);
			else
				_log.error("channelQualityProcess :: ERROR :: " + ex.getMessage());
		}
		return calculatedQualityIndex;
	}

	/**
	 * Multiplies the scores, takes the n-th root and scales by 10, giving 1 to 100 for scores of 1
	 * to 10, except that a root of exactly 1 is returned as 1. An empty list yields pow(1,
	 * Infinity), which is NaN.
	 */
	public double geometricMean(List<Double> score) {
		double channelAswi = 0D;
		try {
			double mul = score.stream().reduce(1.00, (a, b) -> a * b);
			double d = Math.pow(mul, (double) 1 / score.size());
			channelAswi = d == 1 ? 1 : d * ASP_BASE_SCORE;
		} catch (Exception ex) {
			if (_log.isDebugEnabled())
				_log.error("ChannelStatastics ::geometricMean() ERROR :: " + ex.getMessage(), ex);
			else
				_log.error("ChannelStatastics ::geometricMean() ERROR :: " + ex.getMessage());
		}
		return channelAswi;
	}

	

	/**
	 * delta is added to the running bad-frequency time only when the average lies strictly outside
	 * the range; a value equal to a bound counts as good here.
	 */
	public long calculateBadFrequencyDuration(long delta) {
		if (averageFrequency < freqRange.get(0) || averageFrequency > freqRange.get(1)) {
			isFrequencyGood = false;
			totalBadFrequencyTime += delta;
		} else {
			isFrequencyGood = true;
		}
		return totalBadFrequencyTime;
	}
	
	/**
	 * Must run before getCalculatedQualityIndex. For example, 40 of 50 samples passing the stale
	 * check give 10 - 10*10/50 = 8. With no samples the score is 0, which later clears the stale
	 * flag.
	 */
	public void calculateStaleScore() {
		if (totalDataCount > 0) {
			staleDataScore = ASP_BASE_SCORE - (((double) totalDataCount - (double) satisfiedStaleCount) * ASP_BASE_SCORE
					/ totalDataCount);
		} else {
			staleDataScore = 0;
		}
	}

	public boolean isFrequencyGood() {
		return isFrequencyGood;
	}

	/**
	 * True only when the externally set quality flag and the frequency, stale and precision flags
	 * all hold.
	 */
	public boolean isCountGood() {
		return dataQualityGood && isFrequencyGood && isStaleScoreGood && isPrecisionGood;
	}

	public double getExpectedFrequency() {
		return expectedFrequency;
	}

	public void setExpectedFrequency(double expectedFrequency) {
		this.expectedFrequency = expectedFrequency;
	}

	public long getTotalStreamTime() {
		return totalStreamTime;
	}

	public void setTotalStreamTime(long totalStreamTime) {
		this.totalStreamTime = totalStreamTime;
	}

	public long getTotalDataCount() {
		return totalDataCount;
	}

	public void incrementTotalDataCount() {
		this.totalDataCount += 1;
	}

	/**
	 * No lower bound check, so repeated calls can drive the count negative.
	 */
	public void decrementTotalDataCount() {
		this.totalDataCount -= 1;
	}

	public void setTotalDataCount(long totalDataCount) {
		this.totalDataCount = totalDataCount;
	}

	public long getCountAboveMaxLimit() {
		return countAboveMaxValue;
	}

	public void setCountAboveMaxLimit(long countAboveMaxLimit) {
		this.countAboveMaxValue = countAboveMaxLimit;
	}

	public long getCountBelowMinLimit() {
		return countBelowMinValue;
	}

	public void setCountBelowMinLimit(long countBelowMinLimit) {
		this.countBelowMinValue = countBelowMinLimit;
	}

	/**
	 * Pretty-printed JSON of the non-transient fields, including the last computed quality index
	 * map.
	 */
	public String toJSON() {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		return gson.toJson(this);
	}

	public void addBadQualityTimeRange(String timeRange) {
		badQualityDetectedTimeRange.add(timeRange);
	}

	public void addDeadChannelTimeRange(String timeRange) {
		deadChannelDetectedTimeRange.add(timeRange);
	}

	public void addBadFrequencyTimeRange(String timeRange) {
		freqIssueTimeRange.add(timeRange);
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public List<String> getFreqIssueTimeRange() {
		return freqIssueTimeRange;
	}

	public void setFreqIssueTimeRange(List<String> freqIssueTimeRange) {
		this.freqIssueTimeRange = freqIssueTimeRange;
	}

	public boolean isDataQualityGood() {
		return dataQualityGood;
	}

	public void setDataQualityGood(boolean dataQualityGood) {
		this.dataQualityGood = dataQualityGood;
	}

	public long getSatisfiedPrecisionCount() {
		return satisfiedPrecisionCount;
	}

	public void incrementSatisfiedPrecisionCount() {
		this.satisfiedPrecisionCount += 1;
	}

	public void setSatisfiedPrecisionCount(long satisfiedPrecisionCount) {
		this.satisfiedPrecisionCount = satisfiedPrecisionCount;
	}

	public long getSatisfiedStaleSCount() {
		return satisfiedStaleCount;
	}

	public boolean isPrecisionGood() {
		return isPrecisionGood;
	}

	public boolean isStaleScoreGood() {
		return isStaleScoreGood;
	}

	public void setSatisfiedStaleCount(long satisfiedStaleCount) {
		this.satisfiedStaleCount = satisfiedStaleCount;
	}

	public void incrementSatisfiedStaleCount() {
		this.satisfiedStaleCount += 1;
	}

	public void setAspectStatus(Map<String, Boolean> aspectStatus) {
		this.aspectStatus = aspectStatus;
	}

	public void setPrecisionGood(double precisionGood) {
		this.precisionGood = precisionGood;
	}

	public void setStaleDataScoreGood(double staleDataScoreGood) {
		this.staleDataScoreGood = staleDataScoreGood;
	}

	public void setRequiredDataFlowConst(double requiredDataFlowConst) {
		// Zero is replaced by 1 so the data-gap division never uses a zero divisor once this
		// setter has run.
		this.requiredDataFlowConst = requiredDataFlowConst == 0D ? 1D : requiredDataFlowConst;
	}

}
