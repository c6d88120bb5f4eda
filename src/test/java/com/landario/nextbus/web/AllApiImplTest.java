/*
 * Tests AllApiImpl against a server started once for the class on a free port, with city as its
 * 410300 realtime address. Every call passes that address explicitly, so no app state is involved.
 */
package com.landario.nextbus.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ksoap2.serialization.SoapObject;

import soapserver.BusSoapServer;

/** AllApiImpl's own rules: an empty answer is "", every failure a WSError. */
public class AllApiImplTest {
	private static BusSoapServer server;
	private static String city;
	private final AllApiImpl api = new AllApiImpl();

	@BeforeClass
	public static void startServer() throws Exception {
		server = BusSoapServer.start(0);
		city = server.base() + "/city/410300/realtime";
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void anEmptyAnswerIsAnEmptyString() throws WSError {
		// These arguments get an empty answer, which AllApiImpl returns as "" rather than failing.
		assertEquals("", api.QueryLine(999, 0, city));
		assertEquals("", api.realBusStation(1003, 4, 0, city));
	}

	@Test
	public void aFaultOrNoServerIsAWSError() throws Exception {
		try {
			// An operation the server lacks gives a SOAP fault, and the WSError message must name
			// that operation.
			api.doWebServicesRequest(new SoapObject("http://webService.dm.lty/", "noSuchOperation"), city);
			fail("a fault gave an answer");
		} catch (WSError e) {
			assertTrue(e.getMessage(), e.getMessage().contains("noSuchOperation"));
		}
		// A port freed right after binding gives an address with no listener, and the call must
		// fail with WSError, not another exception.
		ServerSocket free = new ServerSocket(0);
		String nobody = "http://127.0.0.1:" + free.getLocalPort() + "/city/410300/realtime";
		free.close();
		try {
			api.realBus(1001, 3, 0, nobody);
			fail("no server gave an answer");
		} catch (WSError e) {
			assertTrue(e.getMessage() != null);
		}
	}
}
