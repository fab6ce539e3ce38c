// Stand-in for kSOAP2's SoapFault (kSOAP2 is served by no registry): a SOAP 1.1 Fault found in a response body.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	public String faultcode;
	public String faultstring;

	@Override
	public String getMessage() {
		return faultstring;
	}
}
