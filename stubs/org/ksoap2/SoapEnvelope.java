// Stand-in for kSOAP2's SoapEnvelope (kSOAP2 is served by no registry): holds the request and response bodies.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	public Object bodyIn;
	public Object bodyOut;

	public SoapEnvelope(int version) {
	}
}
