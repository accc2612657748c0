package com.lxt2.gateway.parse;

import com.lxt2.gateway.xmlentity.CbipEntity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Replacement of the lxt2 platform's gateway config reader: each {@code <gateway id="...">}
 * element of the file, its settings as attributes, is one CbipEntity.
 */
public class GatewayXmlParser {

	private final Map<Integer, CbipEntity> entities = new HashMap<Integer, CbipEntity>();

	public GatewayXmlParser(String file) throws Exception {
		NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file))
				.getElementsByTagName("gateway");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			entities.put(Integer.parseInt(e.getAttribute("id")), new CbipEntity(e));
		}
	}

	/**
	 * The gateway of that id, or null.
	 */
	public CbipEntity getEntity(int id) {
		return entities.get(id);
	}
}
