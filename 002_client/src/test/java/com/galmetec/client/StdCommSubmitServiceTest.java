/*
 * Asserts how StdCommSubmitService.convertSubmit turns a Standard_Comm_Submit into a
 * Standard_Submit or a Standard_Submit_MMS, depending on the message format, the session's
 * security flag and the ecType argument. Every case goes through convert, which first stores a
 * login and that flag on one shared MINA DummySession. On a secure session the content comes back
 * encrypted with the login password. Without security, formats 41 and 42 are rewritten. A
 * Standard_Submit or a Standard_Content_MMS that is passed in comes back as the same object.
 */
package com.galmetec.client;

import static org.junit.Assert.*;

import com.galmetec.client.util.StdCommSubmitService;
import com.galmetec.protocol.standard12.*;
import com.galmetec.util.Security;

import org.apache.mina.core.session.DummySession;
import org.junit.Test;

public class StdCommSubmitServiceTest {

	private final DummySession session = new DummySession();

	private Standard_Head convert(Standard_Head submit, boolean secure, boolean ecType) {
		Standard_Login login = new Standard_Login(1L);
		// The password is exactly eight characters, so the stub's getDesKey returns "password"
		// unchanged; this is the key the assertions decrypt with.
		login.setPassWord("password");
		session.setAttribute(MsgConstant.LOGIN, login);
		session.setAttribute(MsgConstant.IS_SECURITY, secure);
		return StdCommSubmitService.convertSubmit(submit, session, ecType);
	}

	@Test
	public void smsBecomesSubmitWithProductIdFromServiceCode() {
		Standard_Comm_Submit comm = ClientFlowTest.submit("13800000001", 15, "hi");
		Standard_Submit sms = (Standard_Submit) convert(comm, false, false);
		assertEquals(comm.getSequenceId(), sms.getSequenceId());
		assertEquals(7, sms.getProductID());
		assertEquals("13800000001", sms.getDestMobile());
		// A service code that yields no product id gives 0 instead of failing.
		comm.setServiceCode("abc");
		assertEquals(0, ((Standard_Submit) convert(comm, false, false)).getProductID());
	}

	@Test
	public void desContentIsEncryptedOnSecureSessionAndFormatMadePlainOtherwise() {
		Standard_Submit secure = (Standard_Submit) convert(ClientFlowTest.submit("1", 41, "secret"), true, false);
		assertEquals(41, secure.getMessageFormat());
		assertNotEquals("secret", secure.getContentString());
		assertEquals("secret", Security.decrypt(secure.getContentString(), "password"));

		// Without security, format 41 becomes 15 and format 42 becomes 32.
		assertEquals(15, ((Standard_Submit) convert(ClientFlowTest.submit("1", 41, "x"), false, false)).getMessageFormat());
		assertEquals(32, ((Standard_Submit) convert(ClientFlowTest.submit("1", 42, "x"), false, false)).getMessageFormat());

		Standard_Submit submit = new Standard_Submit();
		submit.setMessageFormat((short) 42);
		submit.setContentString("secret");
		// An existing Standard_Submit is changed in place and returned, not copied.
		assertSame(submit, convert(submit, false, false));
		assertEquals(32, submit.getMessageFormat());
		// Reset to 42 because the call above changed it to 32.
		submit.setMessageFormat((short) 42);
		convert(submit, true, false);
		assertEquals("secret", Security.decrypt(submit.getContentString(), "password"));
	}

	@Test
	public void mmsFollowsEcTypeAndWapPushBecomesSubmit() {
		Standard_Comm_Submit mms = ClientFlowTest.submit("1", 64, "mms");
		// Format 64 gives a Standard_Submit_MMS only with EC_NEW.
		assertEquals(Standard_Submit.class, convert(mms, false, MsgConstant.EC_OLD).getClass());
		Standard_Submit_MMS submitMms = (Standard_Submit_MMS) convert(mms, false, MsgConstant.EC_NEW);
		assertEquals(7, submitMms.getProductID());
		assertEquals("mms", submitMms.getContentString());

		Standard_Submit wap = (Standard_Submit) convert(ClientFlowTest.submit("1", 65, "wap"), false, false);
		assertEquals(7, wap.getProductID());

		Standard_Content_MMS content = new Standard_Content_MMS(1L);
		assertSame(content, convert(content, false, false));
	}
}
