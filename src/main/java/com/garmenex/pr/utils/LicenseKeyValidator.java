/*
 * Checks a comma-separated license-key setting against the hardware addresses of this host's
 * non-virtual network interfaces. When no key matches, it writes a machine key file instead.
 * validateLicense splits each key on dashes, Base64-decodes the fifth part and reverses a
 * character substitution. It then accepts the key if the result contains any local address written
 * as 12 hex digits without dashes. validate reads the key from AppProperties and, on failure,
 * passes the Base64 form of generateKey's output to licenseFileUpdater. getAvailableNInterfaces
 * and generateKey walk the interfaces with the same filtering, while the two substitution methods
 * share the from and to alphabets.
 */
package com.garmenex.pr.utils;

import com.garmenex.logger.log4j.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LicenseKeyValidator
{
	/**
	 * from and to are both 62 characters and pair up position by position: encodeLicenseKey maps
	 * from onto to, and decodeLicenseKey maps to back onto from.
	 */
	private static final String from="poiuytrewqlkQWERTYUIOPASDjhgfdsazxcvbnm74185FGHJKLZXCVBNM29630";
	private static final String to="Q$ERTYUIOPasdfghjkl741Z-CVBNM8520963=SDFGHJKLqwe#tyuiopzxcvbnm";
	/**
	 * Shared by generateKey and licenseFileUpdater, which log failures here instead of throwing.
	 */
	private static Logger _log=Logger.getLogger(LicenseKeyValidator.class);
	public static void main(String[] args) {
		System.out.println(validateLicense("null-null-null-20181010-RmliRlpjZ0twYkx2RmliRlpjZ0twYkxx"));
	}

	/**
	 * Returns true at the first comma-separated key whose decoded fifth part contains any local
	 * address. For "a-b-c-d-XYZ", XYZ is Base64-decoded and then substituted. The result is false
	 * when the host has no qualifying interface or no key matches.
	 */
	public static boolean validateLicense(String licenceKeys){
		// With no 6-byte address on the host, every key fails without being parsed.
		if(getAvailableNInterfaces().size()>0){
			for (String licenceKey : licenceKeys.split(",")) {
				String[] keyComponents=licenceKey.split("-");
				// Keys with fewer than five dash-separated parts are skipped, and parts after the
				// fifth are ignored.
				if(keyComponents != null && keyComponents.length>4) {
					String publicKey=keyComponents[4];
					// An invalid Base64 part makes the decoder throw IllegalArgumentException,
					// which leaves this method without trying the remaining keys.
					String decodedKey=new String(Base64.getDecoder().decode(publicKey));
					String dlkey=decodeLicenseKey(decodedKey);
					// The interfaces are enumerated again for each key. The match is a substring
					// test, so the decoded key must hold the uppercase, dash-free address, such as
					// 001A2B3C4D5E.
					for (Map.Entry<String, String> entry : getAvailableNInterfaces().entrySet())
					{
						if(dlkey.contains(entry.getKey())){
							return true;
						}
					}
				}
			}

		}
		return false;
	}

	/**
	 * Maps each non-virtual interface's dash-free address to its dashed form, for example
	 * "001A2B3C4D5E" to "00-1A-2B-3C-4D-5E". Equal addresses collapse into one entry, and the
	 * TreeMap keeps keys in sorted order. A SocketException returns whatever was collected before
	 * it.
	 */
	public static TreeMap<String,String> getAvailableNInterfaces(){
		String macNoDash=null;
		String macAddr="";
		TreeMap<String, String> macTreeMap = new TreeMap<String,String>();
		String macAddrTokens[]=null;
		try {
			Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();
			while (networks.hasMoreElements()) {
				NetworkInterface network = networks.nextElement();
				if(network != null && network.isVirtual() == false){
					byte[] mac = network.getHardwareAddress();
					if(mac != null){
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < mac.length; i++) {
							// %02X prints a byte as two uppercase hex digits, adding 256 to
							// negative values so -1 becomes FF; the dash goes between bytes but
							// not after the last one.
							sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
						}
						macAddr= sb.toString();
						macAddrTokens=macAddr.split("-");
						// Only 48-bit addresses that split into six groups are kept; longer or
						// shorter hardware addresses are ignored.
						if(macAddrTokens!= null && macAddrTokens.length == 6){
							macNoDash=macAddr.replaceAll("-","");
							macTreeMap.put(macNoDash,macAddr);
						}
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return macTreeMap;
	}



	/**
	 * The default "no-key" has only three dash parts, so a missing setting always fails. On
	 * failure, the machine key file is rewritten before false is returned.
	 */
	public static boolean validate(){
		String licenceKeys=(String)AppProperties.getInstance().getConfig().getProperty("iot.application.licensekey", "no-key");
		if(validateLicense(licenceKeys)){
			return true;
		}else {
			licenseFileUpdater(Base64.getEncoder().encodeToString(LicenseKeyValidator.generateKey().getBytes()));
			return false;
		}
	}

	// Character substitution: maps characters of the "to" alphabet back onto the "from" alphabet
	public static String decodeLicenseKey(String licenseKey){
		// The output keeps the input length, with each character converted in place.
		char[] decodedStrArray=new char[licenseKey.length()];
		int cnt=0;
		for(char ch : licenseKey.toCharArray()){
			// A character found in to is replaced by the from character at the same index, and
			// anything not in to passes through unchanged.
			int chIndx=to.indexOf(ch);
			if(chIndx>=0){ch = from.charAt(chIndx);}
			decodedStrArray[cnt]=ch;
			cnt++;
		}
		return new String(decodedStrArray);
	}
	/**
	 * The mirror of decodeLicenseKey: characters are looked up in from and replaced by the to
	 * character at the same index.
	 */
	public static String encodeLicenseKey(String licenseKey){
		char[] encodedStrArray=new char[licenseKey.length()];
		int cnt=0;
		for(char ch : licenseKey.toCharArray()){
			int chIndx=from.indexOf(ch);
			if(chIndx>=0){ch = to.charAt(chIndx);}
			encodedStrArray[cnt]=ch;
			cnt++;
		}
		return new String(encodedStrArray);
	}

	/**
	 * Builds one "address-name#" segment per qualifying interface, in ascending address order, for
	 * example "001A2B3C4D5E-eth0#". It returns an empty string when no interface qualifies and
	 * null when enumeration throws SocketException.
	 */
	public static String generateKey(){
		String retStr=null;
		try {
			String macNoDash=null;
			String macAddr="";
			String macAddrTokens[]=null;
			TreeMap<String, String> macTreeMap = new TreeMap<String,String>();
			Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();
			List<String> devices = new ArrayList<String>();
			while (networks.hasMoreElements()) {
				NetworkInterface network = networks.nextElement();
				if(network != null && network.isVirtual() == false ){
					if((devices.size() > 0 && devices.contains(network.getName())))
						continue;
					byte[] mac = network.getHardwareAddress();
					if(mac != null){
						StringBuilder sb = new StringBuilder();
						for (int j = 0; j < mac.length; j++) {
							sb.append(String.format("%02X%s", mac[j], (j < mac.length - 1) ? "-" : ""));
						}
						macAddr= sb.toString();
						macAddrTokens=macAddr.split("-");
						if(macAddrTokens!= null && macAddrTokens.length == 6){
							macNoDash=macAddr.replaceAll("-","");
							// Unlike getAvailableNInterfaces, the value stored here is the
							// interface name; if two interfaces report the same address, the later
							// one's name wins.
							macTreeMap.put(macNoDash,network.getName());
						}
					}
				}
			}
			// Sorted keys make the output independent of the order in which the OS lists its
			// interfaces.
			String[] sortedMacs=macTreeMap.keySet().toArray(new String[macTreeMap.size()]);
			StringBuffer sortedMacSB=new StringBuffer();
			for(String mac : sortedMacs){
				sortedMacSB.append(mac).append("-").append(macTreeMap.get(mac)).append("#");
			}
			retStr=(sortedMacSB.toString());
		} catch (SocketException e) {
			_log.error("LicenseKeyValidator -generateKey() -Message"+e.getMessage());
		}
		return retStr;
	}

	/**
	 * Replaces config/licenseKey.txt under the application.base.path setting with key. Failures
	 * are logged, not thrown, and a missing or empty base path only produces an info log.
	 */
	public static void licenseFileUpdater(String key)
	{
			String basePath = (String) AppProperties.getInstance().getConfig().get("application.base.path");

			if (basePath != null && !basePath.isEmpty()) {
					FileWriter writer = null;
					try {
							// The child path is resolved under basePath. createNewFile throws
							// IOException if the config directory does not exist, and that is
							// logged by the catch below.
							File licenseFile = new File(basePath, "/config/licenseKey.txt");

							if (licenseFile.exists()) {
									licenseFile.delete();
							}

							licenseFile.createNewFile();

							writer = new FileWriter(licenseFile);
							writer.write(key);
					
					} catch (Exception e) {
							_log.error("LicenseKeyValidator -licenseFileUpdater() -Message"+e.getMessage());
					} finally {
							// Closing in finally releases the writer even if write fails, and
							// close flushes the written key to disk.
							try {
									if (writer != null) {
											writer.close();
									}
							}
							catch (IOException e) {
									_log.error("LicenseKeyValidator -licenseFileUpdater() -Message"+e.getMessage());
							}
					}
			} else {
					_log.info("LicenseKeyValidator -licenseFileUpdater() -Message : BasePath is not found");
			}
	}
}
