package com.garmenex.pr.aggregator;

import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;

import java.util.List;

/**
 * Decides whether the bit stands still: reads an already computed slope from a payload named
 * exactly "bitDepth" (the last one wins) and tests it equal to 0; without one the result is false.
 */
public class BitDepthStationaryOperation {

	private static final Logger _log = Logger.getLogger(BitDepthStationaryOperation.class);

	public static boolean isBitDepthStationary(List<DataPayload> payloads) {
		_log.info("BitDepthStationaryOperation::::Input Data-->" + payloads);

		Double bitDepthSlope = null;
		boolean isBitDepthStationary = false;
		for (DataPayload payload : payloads) {
			if ("bitDepth".equals(payload.getNm())) {
				bitDepthSlope = payload.getValue();
			}
		}

		isBitDepthStationary = bitDepthSlope != null && bitDepthSlope == 0;

		_log.info("BitDepthStationaryOperation::::Output Data-->" + isBitDepthStationary);
		return isBitDepthStationary;
	}
}
