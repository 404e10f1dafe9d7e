package com.garmenex.pr.aggregator;

import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;

import java.util.List;

/**
 * Decides whether the bit is above the hole bottom: true when payloads named "bitDepth" and
 * "holeDepth" are both present (the last of each wins) and the bit depth is the smaller.
 */
public class BitLessThanHoleDepthOperation {

	private static final Logger _log = Logger.getLogger(BitLessThanHoleDepthOperation.class);

	public static boolean isDepthDown(List<DataPayload> payloads) {
		_log.info("BitLessThanHoleDepthOperation::::Input Data-->" + payloads);

		Double bitDepth = null;
		Double holeDepth = null;
		boolean isDepthDown = false;
		for (DataPayload payload : payloads) {
			if ("bitDepth".equals(payload.getNm())) {
				bitDepth = payload.getValue();
			}
			if ("holeDepth".equals(payload.getNm())) {
				holeDepth = payload.getValue();
			}
		}

		isDepthDown = bitDepth != null && holeDepth != null && bitDepth < holeDepth;

		_log.info("BitLessThanHoleDepthOperation::::Output Data-->" + isDepthDown);
		return isDepthDown;
	}
}
