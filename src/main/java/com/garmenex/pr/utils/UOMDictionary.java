/*
 * Holds unit-of-measurement records in a CQEngine indexed collection, hash-indexed on category,
 * symbol, is-SI flag and name, and answers symbol lookups and value conversions. init must load
 * records before queries return anything. getUOMConvertedValue scales a string value by the ratio
 * of the two units' B/C factors from getBoverC, which evaluates each factor expression through
 * converToCountableValue. Symbol lookups use uniqueResult, which throws when more than one record
 * shares a symbol.
 */
package com.garmenex.pr.utils;

import com.googlecode.cqengine.CQEngine;
import com.googlecode.cqengine.IndexedCollection;
import com.googlecode.cqengine.index.hash.HashIndex;
import com.googlecode.cqengine.query.Query;
import com.googlecode.cqengine.query.QueryFactory;
import com.googlecode.cqengine.query.logical.And;
import com.googlecode.cqengine.query.logical.Not;
import com.googlecode.cqengine.resultset.ResultSet;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.UnitOfMeasurement;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class  UOMDictionary implements Serializable{

	private static final Logger _log = Logger.getLogger(UOMDictionary.class);
	private static final long serialVersionUID = 1L;

	/**
	 * Created empty in the constructor; it stays empty until init adds records.
	 */
	private  IndexedCollection<UnitOfMeasurement> uomDictionary =null;
	/**
	 * A name value marking dimensionless records: these are excluded from category lists, and
	 * either unit being this value skips conversion.
	 */
	static final public String UNITLESS="UNITLESS";

	/**
	 * Indexes are registered before any data, and CQEngine keeps them updated as init adds
	 * records.
	 */
	public UOMDictionary(){
		uomDictionary =CQEngine.newInstance();
		uomDictionary.addIndex(HashIndex.onAttribute(UnitOfMeasurement.CATEGORY));
		uomDictionary.addIndex(HashIndex.onAttribute(UnitOfMeasurement.SYMBOL));
		uomDictionary.addIndex(HashIndex.onAttribute(UnitOfMeasurement.ISSI));
		uomDictionary.addIndex(HashIndex.onAttribute(UnitOfMeasurement.NAME));
	}

	/**
	 * Adds every record as given, with no check for repeated symbols.
	 */
	public void init(List<UnitOfMeasurement> uomDirectory){
		uomDictionary.addAll(uomDirectory);
	}

	/**
	 * Returns B divided by C for the record with this symbol, for example B "0.3048" and C "1"
	 * giving 0.3048. An unknown symbol, an unparsable factor or a non-unique symbol gives 0.
	 */
	public double getBoverC(String unit) {
		double retDouble=0;
		try {
			Query<UnitOfMeasurement> query = QueryFactory.equal(UnitOfMeasurement.SYMBOL, unit);
			ResultSet<UnitOfMeasurement> rs = uomDictionary.retrieve(query);
			if (rs != null && rs.size() > 0) {
				UnitOfMeasurement uomVO = rs.uniqueResult();
				double B=converToCountableValue(uomVO.getB());
				double C=converToCountableValue(uomVO.getC());
				// This is double division, so a C of zero gives Infinity or NaN rather than an
				// exception.
				retDouble=(B/C);
			}
		}catch (Exception e) {
			if(_log.isDebugEnabled())
			_log.error("UOMDictionary -getBoverC() -Message: Failed to retrieve Boverc by symbol. -ERROR: "+e.getMessage(),e);
			else
			_log.error("UOMDictionary -getBoverC() -Message: Failed to retrieve Boverc by symbol. -ERROR: "+e.getMessage());
		}
		return retDouble;
	}

	// Evaluates factor expressions such as "2*PI*0.001"
	private double converToCountableValue(String value){
		double finalVal=1;
		// PI becomes the decimal text of Math.PI before splitting, so "2*PI*0.001" evaluates as 2
		// × 3.14159… × 0.001, about 0.00628. A null value throws here, and getBoverC catches it.
		if(value.contains("PI")){
			value=value.replace("PI",String.valueOf(Math.PI));
		}
		if(value.contains("*")) {
			// The split is on a literal asterisk; an empty factor, as in "2**3", makes
			// Double.valueOf throw NumberFormatException.
			String[] factors=value.split("\\*");
			for(String factor: factors){
				finalVal=finalVal*(Double.valueOf(factor));
			}
		}else {
			finalVal=Double.valueOf(value);
		}
		return finalVal;
	}

	/**
	 * A null or unknown symbol gives false.
	 */
	public boolean checkIsUOMBySymbol(String symbol) {
		if(symbol!=null) {
			Query<UnitOfMeasurement> query = QueryFactory.equal(UnitOfMeasurement.SYMBOL, symbol);
			ResultSet<UnitOfMeasurement> rs = uomDictionary.retrieve(query);
			if (rs != null && rs.size() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the matching record's is_si text as stored. A null or unknown symbol gives "N", and
	 * a repeated symbol makes uniqueResult throw out of this method.
	 */
	public String checkIsSiUOMBySymbol(String symbol) {
		if(symbol!=null) {
			Query<UnitOfMeasurement> query = QueryFactory.equal(UnitOfMeasurement.SYMBOL, symbol);
			ResultSet<UnitOfMeasurement> rs = uomDictionary.retrieve(query);
			if (rs != null && rs.size() > 0) {
				return rs.uniqueResult().getIs_si();
			}
		}
		return "N";

	}

	/**
	 * A null or unknown symbol gives null.
	 */
	public UnitOfMeasurement getUnitOfMeasurementBySymbol(String symbol){
		if(symbol!=null){
			Query<UnitOfMeasurement> query = QueryFactory.equal(UnitOfMeasurement.SYMBOL, symbol);
			ResultSet<UnitOfMeasurement> rs = uomDictionary.retrieve(query);
			if (rs != null && rs.size() > 0) {
				UnitOfMeasurement uomVO = rs.uniqueResult();
				return uomVO;
			}
		}
		return null;
	}

	/**
	 * Returns records matching both isSI and category, excluding those named UNITLESS. With main's
	 * data, ("Y", "derived") yields ft and ft/s: N is excluded by its name and rpm by its flag.
	 * Null arguments or a failed query give an empty list.
	 */
	public List<UnitOfMeasurement> getUnitOfMeasurementByIsSIAndCategory(String isSI, String category){
		List<UnitOfMeasurement> uomList=new ArrayList<UnitOfMeasurement>();
		try {
			if(isSI!=null && category!=null) {
				List<Query<UnitOfMeasurement>> queries=new ArrayList<>();
				queries.add(QueryFactory.equal(UnitOfMeasurement.ISSI, isSI));
				queries.add(QueryFactory.equal(UnitOfMeasurement.CATEGORY, category));
				queries.add(new Not<UnitOfMeasurement>(QueryFactory.equal(UnitOfMeasurement.NAME, UNITLESS)));
				Query<UnitOfMeasurement> query = new And<UnitOfMeasurement>(queries);
				ResultSet<UnitOfMeasurement> rs = uomDictionary.retrieve(query);
				if (rs != null && rs.size() > 0) {
					// Results are copied into a plain list so the caller does not keep the
					// CQEngine ResultSet.
					rs.forEach(uom -> uomList.add(uom));
				}
			}
		}
		catch (Exception e) {
			if(_log.isDebugEnabled())
			_log.error("UOMDictionary -getUnitOfMeasurementByIsSIAndCategory() -Message: Failed to retrieve UoM using isSI and category. -ERROR: "+e.getMessage(),e);
			else
			_log.error("UOMDictionary -getUnitOfMeasurementByIsSIAndCategory() -Message: Failed to retrieve UoM using isSI and category. -ERROR: "+e.getMessage());
		}
		return uomList;
	}

	/**
	 * Multiplies the value by fromFactor/toFactor, so "10" from ft (0.3048) to a unit with factor
	 * 1 gives "3.048". actualVal is returned unchanged in several cases: either unit is UNITLESS,
	 * the units are equal, the value is "-999.25" or "0.0", or the from unit's factor is 0. It is
	 * also returned unchanged on any exception, such as a non-String value or a null fromUOM.
	 */
	public Object getUOMConvertedValue(String fromUOM, String toUOM, Object actualVal) {
		try {
			// The two special values are compared as strings, so they only match when actualVal is
			// exactly that text.
			if(!UOMDictionary.UNITLESS.equals(fromUOM) && !UOMDictionary.UNITLESS.equals(toUOM)  && !fromUOM.equals(toUOM) && (!"-999.25".equals(actualVal) && !"0.0".equals(actualVal))) {
				double fromFactor = this.getBoverC(fromUOM);
				double toFactor = this.getBoverC(toUOM);
				double value = Double.valueOf((String) actualVal);
				if (fromFactor != 0) {
					value = value * (fromFactor / toFactor);
					// toPlainString avoids exponent notation, so 1.0E-5 becomes "0.000010". An
					// infinite value from a zero toFactor makes BigDecimal.valueOf throw, and the
					// original value is returned.
					actualVal=BigDecimal.valueOf(value).toPlainString();
				}
			}
		}catch(Exception e){
			if(_log.isDebugEnabled())
			_log.error("UOMDictionary -getUOMConvertedValue() -Message: Exception occurred while converting value of From UoM to To UoM. -Error: "+e.getMessage(), e);
			else
			_log.error("UOMDictionary -getUOMConvertedValue() -Message: Exception occurred while converting value of From UoM to To UoM. -Error: "+e.getMessage());
		}
		return actualVal;
	}

	/**
	 * Loads four sample records and runs the category query; the result is discarded.
	 */
	public static void main(String... args){
		UnitOfMeasurement uom=new UnitOfMeasurement();
		uom.setSymbol("ft");
		uom.setName("feet");
		uom.setIs_si("Y");
		uom.setCategory("derived");

		UnitOfMeasurement uom1=new UnitOfMeasurement();
		uom1.setIs_si("Y");
		uom1.setName("feet per second");
		uom1.setCategory("derived");
		uom1.setSymbol("ft/s");

		UnitOfMeasurement uom2=new UnitOfMeasurement();
		uom2.setSymbol("rpm");
		uom2.setName(UNITLESS);
		uom2.setCategory("derived");
		uom2.setIs_si("N");

		UnitOfMeasurement uom3=new UnitOfMeasurement();
		uom3.setSymbol("N");
		uom3.setName(UNITLESS);
		uom3.setCategory("derived");
		uom3.setIs_si("Y");

		List<UnitOfMeasurement> uoms = new ArrayList<UnitOfMeasurement>();
		uoms.add(uom);
		uoms.add(uom1);
		uoms.add(uom2);
		uoms.add(uom3);

		UOMDictionary uomdisctionary=new UOMDictionary();
		uomdisctionary.init(uoms);
		uomdisctionary.getUnitOfMeasurementByIsSIAndCategory("Y","derived");
	}

}
