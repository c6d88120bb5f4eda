/*
 * Stand-in for the ksoap2 SOAP client (org.ksoap2), which no registry here serves: only the
 * members this app calls. A SOAP 1.1 envelope whose body is the request object.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object encodingStyle;
	public Object bodyOut;

	/** Only SOAP 1.1 (VER11) is written. */
	public SoapEnvelope(int version) {
	}
}
