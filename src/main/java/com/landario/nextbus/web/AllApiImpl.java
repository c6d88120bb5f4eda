/*
 * Builds SOAP 1.1 RPC calls for bus position, line queries, feedback, version, device, city and
 * weather operations, and sends each one through a single shared helper. Each public method puts
 * its arguments as named properties on a SoapObject in one of two namespaces. Calls in
 * REAL_NAMESPACE post to a URL the caller supplies, while calls in INFO_NAMESPACE post to
 * INFO_URL. The helper returns the response as text, maps empty replies to "" and turns any
 * failure into a WSError.
 */
package com.landario.nextbus.web;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AllApiImpl{

	private static final String REAL_NAMESPACE = "http://webService.dm.lty/";

	private static final String INFO_NAMESPACE = "http://webService.bus.lty/";

	/**
	 * Read once when the class loads, so setting nextbus.info.url afterwards does not change the
	 * endpoint.
	 */
	private static final String INFO_URL = System.getProperty("nextbus.info.url", "http://203.0.113.10:911/transit/CXFWebService/Bus");

	public String realBus(int gprsId, int orderNo, int direction, String url)
			throws WSError {
		SoapObject rpc = new SoapObject(REAL_NAMESPACE, "realBus");
		rpc.addProperty("gprsId", gprsId);
		rpc.addProperty("orderNo", orderNo);
		rpc.addProperty("direction", direction);
		return doWebServicesRequest(rpc, url);
	}

	public String realBusItude(int gprsId, int direction, String url)
			throws WSError {
		SoapObject rpc = new SoapObject(REAL_NAMESPACE, "realBusItude");
		rpc.addProperty("gprsId", gprsId);
		rpc.addProperty("direction", direction);
		return doWebServicesRequest(rpc, url);
	}

	public String InsertOpinion(String feedbackType, String feedbackContent,
			String contact) throws WSError {
		SoapObject rpc = new SoapObject(INFO_NAMESPACE, "insertOpinion");
		rpc.addProperty("feedbackType", feedbackType);
		rpc.addProperty("feedbackContent", feedbackContent);
		rpc.addProperty("contact", contact);
		return doWebServicesRequest(rpc, INFO_URL);
	}

	public String queryKeyword(String keyword, String url) throws WSError {
		SoapObject rpc = new SoapObject(REAL_NAMESPACE, "queryKeyword");
		rpc.addProperty("keyword", keyword);
		return doWebServicesRequest(rpc, url);
	}

	public String queryRealLine(String url) throws WSError {
		SoapObject rpc = new SoapObject(REAL_NAMESPACE, "queryRealLine");
		return doWebServicesRequest(rpc, url);
	}

	public String QueryLine(long lineId, int direction, String url)
			throws WSError {
		SoapObject rpc = new SoapObject(REAL_NAMESPACE, "queryLine");
		// lineId is sent as a long property, unlike the int identifiers used by the other calls.
		rpc.addProperty("lineId", lineId);
		rpc.addProperty("direction", direction);
		return doWebServicesRequest(rpc, url);
	}

	public String realBusStation(int gprsId, int orderNo, int direction,
			String url) throws WSError {
		SoapObject rpc = new SoapObject(REAL_NAMESPACE, "realBusStation");
		rpc.addProperty("gprsId", gprsId);
		rpc.addProperty("orderNo", orderNo);
		rpc.addProperty("direction", direction);
		return doWebServicesRequest(rpc, url);
	}

	public String queryVersion() throws WSError {
		SoapObject rpc = new SoapObject(INFO_NAMESPACE, "queryVersion");
		// The version request always sends versionType 0.
		rpc.addProperty("versionType", 0);
		return doWebServicesRequest(rpc, INFO_URL);
	}

	public String getEquipmentFlag(String uuId, String equipmentType,
			String cityId) throws WSError {
		SoapObject rpc = new SoapObject(INFO_NAMESPACE, "getEquipmentFlag");
		rpc.addProperty("uuId", uuId);
		rpc.addProperty("equipmentType", equipmentType);
		rpc.addProperty("cityId", cityId);
		return doWebServicesRequest(rpc, INFO_URL);
	}

	public String queryCity() throws WSError {
		SoapObject rpc = new SoapObject(INFO_NAMESPACE, "queryCity");
		return doWebServicesRequest(rpc, INFO_URL);
	}

	public String queryWeather(String cityId) throws WSError {
		SoapObject rpc = new SoapObject(INFO_NAMESPACE, "queryWeather");
		rpc.addProperty("cityId", cityId);
		return doWebServicesRequest(rpc, INFO_URL);
	}

	public String doWebServicesRequest(SoapObject rpc, String url)
			throws WSError {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);
		// A new transport is created for each call, so no connection or dump state is carried
		// between requests.
		HttpTransportSE ht = new HttpTransportSE(url);
		ht.debug = true;
		String str = "";
		try {
			// The SOAPAction header is passed as null.
			ht.call(null, envelope);

			// If the body holds no response element, str keeps its initial "" and that is
			// returned.
			if (envelope.getResponse() != null) {
				str = envelope.getResponse().toString();
				// an empty SOAP response is reported as an empty string
				if (str.equals("anyType{}") || str.equals("null")) {
					str = "";
				}
			}
		} catch (Exception e) {
			// Every exception from the call or from reading the response ends up here, including
			// transport, parse and SOAP fault errors. Only its localized message is kept, and the
			// message may be null.
			WSError wsError = new WSError();
			wsError.setMessage(e.getLocalizedMessage());
			throw wsError;
		}
		// Callers receive either the response text or "", never null.
		return str;
	}

}
