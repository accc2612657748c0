/*
 * Checks that ConnectorFactory.init copies one gateway element's attributes into the factory and
 * its ClientIoHandler. It also checks how the node id and gateway id pick the element, and that an
 * id with no element leaves the earlier values. Host is preset to "earlier" so a missed lookup
 * shows.
 */
package com.galmetec.client;

import static org.junit.Assert.*;

import com.galmetec.client.engine.ConnectorFactory;
import com.galmetec.client.handler.ClientIoHandler;
import com.lxt2.gateway.parse.GatewayXmlParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ConnectorFactory.init and ClientIoHandler.init read one gateway's settings from the config file.
 */
public class SettingsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ConnectorFactory factory(GatewayXmlParser parser, int node, int gatewayId) {
		ClientIoHandler handler = new ClientIoHandler();
		handler.setGatewayXmlParser(parser);
		handler.setGatewayId(gatewayId);
		// The node id goes to both the handler and the factory, since each resolves the element
		// itself.
		handler.setNodeGatewayID(node);
		ConnectorFactory factory = new ConnectorFactory();
		factory.setGatewayXmlParser(parser);
		factory.setGatewayId(gatewayId);
		factory.setNodeGatewayID(node);
		factory.setHandler(handler);
		factory.setHost("earlier");
		factory.init();
		return factory;
	}

	@Test
	public void everySettingOfTheGatewayIdIsRead() throws Exception {
		GatewayXmlParser parser = CbipFlowTest.config(folder,
				"<gateway id='5' serverIP='127.0.0.1' serverPort='9400' spUserName='name' spPassWord='secret'"
						+ " countProcessor='3' controlSize='8' connectIdleTime='7' sizeInBuffer='4096'"
						+ " sizeOutBuffer='2048' messageRepeatCount='6' clientId='1234' security='true'/>", 0);
		ConnectorFactory factory = factory(parser, 0, 5);
		assertEquals("127.0.0.1", factory.getHost());
		assertEquals(9400, factory.getPort());
		assertEquals(3, factory.getCount());
		ClientIoHandler handler = (ClientIoHandler) factory.getHandler();
		assertEquals("name", handler.getLoginName());
		assertEquals("secret", handler.getPassword());
		assertEquals(8, handler.getControlWindowsSize());
		assertEquals(7, handler.getIdleTime());
		assertEquals(4096, handler.getInBufferSize());
		assertEquals(2048, handler.getOutBufferSize());
		assertEquals(6, handler.getReSendCount());
		assertEquals(1234, handler.getClientId());
		assertTrue(handler.isSecurity());
	}

	@Test
	public void nodeIdAndTwoDigitGatewayIdMakeTheKeyAndAnUnknownIdKeepsTheEarlierValues() throws Exception {
		// PORT is replaced before config, giving each element its own port. Node 3 with gateway 7
		// selects id 307, and with 12 selects 312, so the key is the node followed by a two-digit
		// gateway id.
		GatewayXmlParser parser = CbipFlowTest.config(folder, CbipFlowTest.gateway(307, "a", 5, false).replace("PORT", "9307")
				+ CbipFlowTest.gateway(312, "b", 5, false).replace("PORT", "9312"), 0);
		assertEquals(9307, factory(parser, 3, 7).getPort());
		ConnectorFactory twoDigits = factory(parser, 3, 12);
		assertEquals(9312, twoDigits.getPort());
		assertEquals("b", ((ClientIoHandler) twoDigits.getHandler()).getPassword());

		// Node 0 uses the bare id, and no element has id 8. Host stays "earlier", while count 1, a
		// null login name and resend count 3 are what the objects held before init.
		ConnectorFactory unknown = factory(parser, 0, 8);
		assertEquals("earlier", unknown.getHost());
		assertEquals(1, unknown.getCount());
		assertNull(((ClientIoHandler) unknown.getHandler()).getLoginName());
		assertEquals(3, ((ClientIoHandler) unknown.getHandler()).getReSendCount());
	}
}
