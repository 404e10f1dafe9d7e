/*
 * Reads unit records from the classpath resource /unit_of_measurement.csv through Jetty's
 * Resource, checks its 11-column header and parses each later row into a UnitOfMeasurement. Rows
 * with the wrong field count, an empty id or symbol, or a parse error are logged and skipped.
 * Failing to open the file or a bad header aborts with a RuntimeException. The returned list holds
 * one record per symbol, with a later row replacing an earlier one.
 */
package com.garmenex.pr.utils;

import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.UnitOfMeasurement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.util.resource.Resource;

public class UnitOfMeasurementReader implements  Serializable
{
	private static final long serialVersionUID = 1L;
	private static final Logger _log = Logger.getLogger(UnitOfMeasurementReader.class);

	public static List<UnitOfMeasurement> loadChannels(){
		List<UnitOfMeasurement> uoms=new ArrayList<UnitOfMeasurement>();
		String line = null;
		BufferedReader br = null;
		try {
			br=new BufferedReader(new InputStreamReader(Resource.newResource(
					UnitOfMeasurementReader.class.getResource("/unit_of_measurement.csv"))
					.getInputStream()));
			// An empty file makes header null, so the split below throws; the outer catch rethrows
			// that as a RuntimeException.
			String header = br.readLine();
			UnitOfMeasurement curUoM = null;
			// A limit of -1 keeps trailing empty fields, so "a,b,,,,,,,,," still counts as 11
			// columns.
			String[] headerArray = header.split(",",-1);
			if(headerArray.length!=11) {
				_log.error("Read invalid channels csv header. Line["+header+"]");
				throw new Exception("Read invalid channels csv header. Line["+header+"]");
			}
			String id = headerArray[0].trim();
			String symbol = headerArray[1].trim();
			String name = headerArray[2].trim();
			String dimension = headerArray[3].trim();
			String is_si = headerArray[4].trim();
			String category = headerArray[5].trim();
			String base_unit = headerArray[6].trim();
			String a = headerArray[7].trim();
			String b = headerArray[8].trim();
			String c = headerArray[9].trim();
			String d = headerArray[10].trim();

			// Column names are trimmed and compared case-insensitively, but they must appear in
			// exactly this order.
			if (!"id".equalsIgnoreCase(id) || !"symbol".equalsIgnoreCase(symbol) || !"name".equalsIgnoreCase(name)
					|| !"dimension".equalsIgnoreCase(dimension) || !"is_si".equalsIgnoreCase(is_si) || !"category".equalsIgnoreCase(category)
					|| !"base_unit".equalsIgnoreCase(base_unit) || !"A".equalsIgnoreCase(a) || !"B".equalsIgnoreCase(b)  || !"C".equalsIgnoreCase(c)
					 || !"D".equalsIgnoreCase(d)) {
				_log.error("Invalid channels csv header sequence. Required channels csv header is 'id,symbol,name,dimension,is_si,category,base_unit,A,B,C,D'.");
				throw new Exception("Invalid channels csv header sequence. Required channels csv header is 'id,symbol,name,dimension,is_si,category,base_unit,A,B,C,D'.");
			}

			while((line = br.readLine()) != null){
				try {
					// A plain comma split has no quoting, so a value that contains a comma changes
					// the field count and the row is rejected.
					String[] lineArray = line.split(",",-1);
					if(lineArray.length==11){
						if (lineArray[0].trim().isEmpty() || lineArray[1].trim().isEmpty()){
							_log.error("No 'id' or 'symbol' found for uom read from given CSV file. Line[" + line + "]");
							continue;
						}else{
							curUoM = new UnitOfMeasurement();
							// The id is parsed as a double and truncated, so "12.0" and "12.9"
							// both become 12; non-numeric text throws and only this row is
							// skipped.
							curUoM.setId(Double.valueOf(lineArray[0].trim()).intValue());
							curUoM.setSymbol(lineArray[1].trim());
							curUoM.setName(lineArray[2].trim());
							curUoM.setDimension(lineArray[3].trim());
							curUoM.setIs_si(lineArray[4].trim());
							curUoM.setCategory(lineArray[5].trim());
							curUoM.setBase_unit(lineArray[6].trim());
							curUoM.setA(lineArray[7].trim());
							curUoM.setB(lineArray[8].trim());
							curUoM.setC(lineArray[9].trim());
							curUoM.setD(lineArray[10].trim());
							// A later record with the same symbol replaces the earlier one
							UnitOfMeasurement oldUom = uoms.stream().filter(uom -> uom.getSymbol().equals(lineArray[1].trim())).findFirst().orElse(null);
							if (oldUom != null) {
								_log.error("Override input uom record due to multiple times symbol found in CSV file. Line[" + line + "]");
								// The old record is removed and the new one appended, so the
								// replacement moves to the end of the list; the linear search
								// makes loading quadratic in row count.
								uoms.remove(oldUom);
							}
							uoms.add(curUoM);
						}
					} else {
						_log.error("Invalid uom record read from given CSV file. Line[" + line + "]");
					}
				}catch (Exception e) {
					// Per-row failures are logged with the raw line and the loop continues with
					// the next row.
					_log.error("Exception occurred while parse uom record read from given CSV file. Line["+line+"]", e);
				}
			}

		} catch (Exception e) {
			// Only open and header failures reach here, and they are logged and then rethrown
			// unchecked, so callers get no partial list.
			_log.error(e.getMessage(), e);
			throw new RuntimeException(e);
		} finally {
			// The reader is closed whether parsing succeeded or failed.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return uoms;
	}
}
