package com.garmenex.pr.processor;

import java.util.Map;

/**
 * The YH-side name of JetMapReaderP (factory BCSources._YhJetMapSourceP): streams the values
 * written to a Hazelcast map, configured by the same keys.
 */
public class YhJetMapReaderP extends JetMapReaderP {

	private static final long serialVersionUID = 1L;

	public YhJetMapReaderP(Map<String, Object> configParams) {
		super(configParams);
	}
}
