/*
 * Maps each data-quality metric to the exact string used for it, such as expected bounds, scores,
 * accumulated times and good/dead flags at channel, device and well level. Every constant
 * overrides `toString()` to return its stored string instead of the constant name. `fromString`
 * and `contain` turn incoming text back into a constant, or into a yes/no answer, by a
 * case-insensitive scan over `values()`.
 */
package com.garmenex.pr.common;

/**
 * Each constant has its own class body only to override `toString()`; every override returns the
 * same `aspect` field.
 */
public enum BCDataQualityAspect {

	/**
	 * `toString()` yields "_maxValueBoundExpected", not "_MAX_VALUE_BOUND_EXPECTED"; use `name()`
	 * when the Java constant name is wanted.
	 */
	_MAX_VALUE_BOUND_EXPECTED("_maxValueBoundExpected") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_MIN_VALUE_BOUND_EXPECTED("_minValueBoundExpected") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_DATA_FREQ_EXPECTED("_dataFreqExpected") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_DATA_GAP_EXPECTED("_dataGapExpected") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_DATA_COUNT_EXPECTED("_dataCountExpected") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_PRECISION_EXPECTED("_precisionExpected") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_DATA_COUNT_SCORE("_dataCountScore") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_PRECISION_SCORE("_precisionScore") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_STALE_DATA_SCORE("_staleDataScore") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_DATA_GAP_SCORE("_dataGapScore") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_DATA_FREQ_SCORE("_dataFreqScore") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_MAX_VALUE_BOUND_SCORE("_maxValueBoundScore") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_MIN_VALUE_BOUND_SCORE("_minValueBoundScore") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_ACTUAL_DATA_COUNT("_actualDataCount") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_ACTUAL_FREQUENCY("_actualFrequency") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	/**
	 * The stored string is "_accumSatisfiedCount", so lookups must use that text, not one built
	 * from the constant name.
	 */
	_ACTUAL_SATISFIED_COUNT("_accumSatisfiedCount") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_ACCUM_TOTAL_STREAM_TIME("_accumTotalStreamTime") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_ACCUM_TOTAL_DEAD_CHANNEL_TIME("_accumTotalDeadChannelTime") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_TOTAL_DATA_COUNT("_totalDataCount") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_IS_DATA_QUALITY_GOOD("_isDataQualityGood") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_IS_CHANNEL_DEAD("_isChannelDead") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_BAD_FREQUENCY_DURATION("_badFrequencyDuration") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_IS_FREQUENCY_GOOD("_isFrequencyGood") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_IS_STALE_DATA_SCORE_GOOD("_isStaleDataScoreGood") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_IS_PRICISION_SCORE_GOOD("_isPricisionScoreGood") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_IS_COUNT_GOOD("_isCountGood") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_CHANNELS_ASWI_SCORE("_channelsAswiScore") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_ACCUM_ASWI("_accumAswi") {
		@Override
		public String toString() {
			return aspect;
		}

	},

	_ACTUAL_DEVICE_FREQUENCY("_actualDeviceFrequency") {
		@Override
		public String toString() {
			return aspect;
		}

	},

	_IS_DEVICE_QUALITY_GOOD("_isDeviceQualityGood") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_IS_DEVICE_DEAD("_isDeviceDead") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_ACCUM_TOTAL_DEVICE_STREAM_TIME("_accumTotalDeviceStreamTime") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_ACCUM_TOTAL_DEVICE_DEAD_TIME("_accumTotalDeviceDeadTime") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_ACCUM_DEVICE_ASWI("_accumDeviceAswi") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_TOTAL_DEVICE_DATACOUNT("_totalDeviceDataCount") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	/**
	 * Unlike the other values, this string has no leading underscore; `fromString("_deviceAswi")`
	 * finds nothing and returns null.
	 */
	_DEVICE_ASWI("deviceAswi") {
		@Override
		public String toString() {
			return aspect;
		}

	},

	_TOTAL_ASWI_SCORE("_totalAswiScore") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_DEVICES_ASWI_SCORE("_devicesAswiScore") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_IS_WELL_QUALITY_GOOD("_isWellQualityGood") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_ACCUM_TOTAL_WELL_STREAM_TIME("_accumTotalWellStreamTime") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_ACCUM_WELL_ASWI("_accumWellAswi") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_TOTAL_WELL_DATA_COUNT("_totalWellDataCount") {
		@Override
		public String toString() {
			return aspect;
		}
	},

	_TOTAL_CHANNEL_ASWI("_totalChannelASWI") {
		@Override
		public String toString() {
			return aspect;
		}
	};

	/**
	 * Protected so the constant bodies above, which compile as subclasses, can read it in their
	 * `toString()` overrides.
	 */
	protected final String aspect;

	/**
	 * Enum constructors are implicitly private; each constant passes its string here exactly once
	 * at class initialization.
	 */
	private BCDataQualityAspect(String aspect) {
		this.aspect = aspect;
	}

	/**
	 * Returns the same string as `toString()` on every constant, and does so without relying on
	 * the per-constant overrides.
	 */
	public String getAspect() {
		return this.aspect;
	}

	/**
	 * Scans in declaration order and returns the first match, so "_DATAGAPSCORE" and
	 * "_datagapscore" both give `_DATA_GAP_SCORE`.
	 */
	public static BCDataQualityAspect fromString(String text) {
		for (BCDataQualityAspect current : BCDataQualityAspect.values()) {
			// `equalsIgnoreCase(null)` is false, so a null argument matches nothing and the method
			// returns null without throwing.
			if (current.aspect.equalsIgnoreCase(text)) {
				return current;
			}
		}
		// Callers must check for null, since unknown text does not raise an exception.
		return null;
	}

	/**
	 * Gives the same answer as `fromString(text) != null`, using the same case-insensitive
	 * comparison.
	 */
	public static boolean contain(String text) {

		// For null or unknown text the loop ends without a match and the method returns false.
		for (BCDataQualityAspect current : BCDataQualityAspect.values()) {
			if (current.aspect.equalsIgnoreCase(text)) {
				return true;
			}
		}
		return false;
	}
}
