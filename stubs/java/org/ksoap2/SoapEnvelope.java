// Stand-in for the ksoap2 SOAP client: the envelope base class AlarmTargetManager uses (SOAP 1.1 only).
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The request body, a SoapObject. */
	public Object bodyOut;
	/** The response body, set by the transport. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
	}
}
