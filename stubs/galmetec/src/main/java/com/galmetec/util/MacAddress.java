package com.galmetec.util;

import java.net.InetAddress;
import java.net.NetworkInterface;

/**
 * Replacement of the maker's MAC address helper: the hardware address of the local interface that
 * holds the given IP, as hex pairs joined by '-', or an empty string.
 */
public class MacAddress {

	public static String getMac(String ip) {
		try {
			NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getByName(ip));
			byte[] mac = ni == null ? null : ni.getHardwareAddress();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; mac != null && i < mac.length; i++) {
				sb.append(i > 0 ? "-" : "").append(String.format("%02X", mac[i]));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
