package com.garmenex.pr.aggregator;

import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;

import java.util.List;

/**
 * Decides whether the bit is going down the hole: reads an already computed slope from a payload
 * named exactly "bitDepth" (the last one wins) and tests it above 0. Counterpart of
 * BitDepthDecreasingOperation.
 */
public class BitDepthIncreasingOperation {

	private static final Logger _log = Logger.getLogger(BitDepthIncreasingOperation.class);

	public static boolean isBitDepthIncreasing(List<DataPayload> payloads) {
		_log.info("BitDepthIncreasingOperation::::Input Data-->" + payloads);

		double bitDepthSlope = 0;
		boolean isBitDepthIncreasing = false;
		for (DataPayload payload : payloads) {
			if ("bitDepth".equals(payload.getNm())) {
				bitDepthSlope = payload.getValue();
			}
		}

		isBitDepthIncreasing = bitDepthSlope > 0;

		_log.info("BitDepthIncreasingOperation::::Output Data-->" + isBitDepthIncreasing);
		return isBitDepthIncreasing;
	}
}
