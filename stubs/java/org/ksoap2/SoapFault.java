/*
 * Stand-in for ksoap2's SoapFault: a fault the server answered, thrown by HttpTransportSE.call.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	public SoapFault(String faultcode, String faultstring) {
		// The message joins code and string; ksoap2 keeps them as public fields, and its
		// getMessage gives only the faultstring.
		super(faultcode + ": " + faultstring);
	}
}
