package com.lxt2.gateway.xmlentity;

import org.w3c.dom.Element;

/**
 * Replacement of the lxt2 platform's gateway address and account settings.
 */
public class OperatorConfig {

	private final String serverIP;
	private final int serverPort;
	private final String spUserName;
	private final String spPassWord;

	OperatorConfig(Element e) {
		serverIP = e.getAttribute("serverIP");
		serverPort = CbipEntity.number(e, "serverPort");
		spUserName = e.getAttribute("spUserName");
		spPassWord = e.getAttribute("spPassWord");
	}

	public String getServerIP() {
		return serverIP;
	}

	public int getServerPort() {
		return serverPort;
	}

	public String getSpUserName() {
		return spUserName;
	}

	public String getSpPassWord() {
		return spPassWord;
	}

	public String toString() {
		return "OperatorConfig[serverIP=" + serverIP + ", serverPort=" + serverPort + ", spUserName=" + spUserName + "]";
	}
}
