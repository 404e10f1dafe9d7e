/*
 * Collects channel maps into a set and writes that set into a shared IMap, keyed by current epoch
 * milliseconds, each time getIMap runs.
 */
package com.garmenex.bc.operator;

import com.hazelcast.map.IMap;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IMapStorage implements Serializable{

	/**
	 * Static: set by the IMap constructor, then used by every instance.
	 */
	static IMap<String, Set<Map<String, Set<String>>>> iMap;

	Set<Map<String, Set<String>>> map = new HashSet<Map<String, Set<String>>>();

	public IMapStorage(Map<String, Set<String>> map){
		this.map.add(map);
	}


	public IMapStorage(IMap<String, Set<Map<String, Set<String>>>> imap){
		this.iMap = imap;
	}

	public Set<Map<String, Set<String>>> getIMap() {

		if(iMap != null){
			iMap.put(String.valueOf(new Date().getTime()), map);
		}

		return map;
	}

	

}
