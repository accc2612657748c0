package com.lxt2.gateway.xmlentity;

import org.w3c.dom.Element;

/**
 * Replacement of the lxt2 platform's CBIP gateway settings, read from one gateway element.
 */
public class CbipEntity {

	private final String id;
	private final OperatorConfig operatorConfig;
	private final CbipExtendData extendData;

	public CbipEntity(Element e) {
		id = e.getAttribute("id");
		operatorConfig = new OperatorConfig(e);
		extendData = new CbipExtendData(e);
	}

	/**
	 * A number attribute; 0 where it is missing.
	 */
	static int number(Element e, String name) {
		String value = e.getAttribute(name);
		return value.length() == 0 ? 0 : Integer.parseInt(value);
	}

	public OperatorConfig getOperatorConfig() {
		return operatorConfig;
	}

	public CbipExtendData getExtendData() {
		return extendData;
	}

	public String toString() {
		return "CbipEntity[id=" + id + ", " + operatorConfig + ", " + extendData + "]";
	}

	/**
	 * The connection settings of a CBIP gateway.
	 */
	public static class CbipExtendData {

		private final int countProcessor;
		private final int controlSize;
		private final int connectIdleTime;
		private final int sizeInBuffer;
		private final int sizeOutBuffer;
		private final int messageRepeatCount;
		private final int clientId;
		private final boolean security;

		CbipExtendData(Element e) {
			countProcessor = number(e, "countProcessor");
			controlSize = number(e, "controlSize");
			connectIdleTime = number(e, "connectIdleTime");
			sizeInBuffer = number(e, "sizeInBuffer");
			sizeOutBuffer = number(e, "sizeOutBuffer");
			messageRepeatCount = number(e, "messageRepeatCount");
			clientId = number(e, "clientId");
			security = Boolean.parseBoolean(e.getAttribute("security"));
		}

		public int getCountProcessor() {
			return countProcessor;
		}

		public int getControlSize() {
			return controlSize;
		}

		public int getConnectIdleTime() {
			return connectIdleTime;
		}

		public int getSizeInBuffer() {
			return sizeInBuffer;
		}

		public int getSizeOutBuffer() {
			return sizeOutBuffer;
		}

		public int getMessageRepeatCount() {
			return messageRepeatCount;
		}

		public int getClientId() {
			return clientId;
		}

		public boolean isSecurity() {
			return security;
		}

		public String toString() {
			return "CbipExtendData[countProcessor=" + countProcessor + ", controlSize=" + controlSize
					+ ", connectIdleTime=" + connectIdleTime + ", clientId=" + clientId + ", security=" + security + "]";
		}
	}
}
