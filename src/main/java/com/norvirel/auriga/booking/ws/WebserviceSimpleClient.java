/*
 * Performs one SOAP call through a ksoap2 HttpTransportSE and records the result in a
 * WebserviceResponse instead of throwing. singleAttempt sends the session token as a Cookie header
 * and then classifies the result. A SoapObject body becomes OK, with the cookie taken from the
 * first Set-cookie response header. A fault with code soapenv:Server.userException whose text
 * contains SESSION INVALID becomes SESSION_INVALID, while other faults, null bodies and other
 * exceptions become XML_ERROR. I/O failures become NETWORK_ERROR with a short description. Each
 * call is a single attempt with no retry here.
 */
package com.norvirel.auriga.booking.ws;

import android.util.Log;

import com.norvirel.auriga.booking.ksoap.AurigaSoapEnvelope;
import com.norvirel.auriga.booking.ws.WebserviceResponse.WebserviceResponseStatus;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebserviceSimpleClient
{
    /**
     * An instance field built from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    private static final String SET_COOKIE_HTTP_HEADER = "Set-cookie";
    private static final String COOKIE_HTTP_HEADER = "Cookie";
    private static final String SESSION_INVALID = "SESSION INVALID";
    private static final String SOAPENV_SERVER_USER_EXCEPTION = "soapenv:Server.userException";

    private HttpTransportSE transport;

    public WebserviceSimpleClient(HttpTransportSE transport)
    {
        this.transport = transport;
    }

    public WebserviceResponse singleAttempt(final String authenticationToken, final AurigaSoapEnvelope envelope)
    {
        final WebserviceResponse result = new WebserviceResponse();

        try {
            final List<HeaderProperty> cookies = createHeaderPropertyList(authenticationToken);
            // The ksoap2 call fills envelope.bodyIn with the parsed body or fault and returns the
            // response headers, which are needed for the cookie.
            final List<HeaderProperty> headers = transport.call(envelope.getMethodName(), envelope, cookies);
            handleResponse(result, envelope.bodyIn, headers);
        } catch (final UnknownHostException e) {
            result.setStatus(WebserviceResponseStatus.NETWORK_ERROR);
            result.setAdditionalErrorInfo("A server with the specified hostname could not be found");
            Log.i(TAG, "Network error: reconnecting");
        } catch (final ConnectException e) {
            result.setStatus(WebserviceResponseStatus.NETWORK_ERROR);
            result.setAdditionalErrorInfo("There was a problem with connection to the server");
            Log.i(TAG, "Network error: reconnecting");
        } catch (final IOException e) {
            result.setStatus(WebserviceResponseStatus.NETWORK_ERROR);
            result.setAdditionalErrorInfo("Connection lost");
            Log.i(TAG, "Network error: reconnecting");
        } catch (XmlPullParserException e) {
            Log.i(TAG, e.getMessage());
            result.setStatus(WebserviceResponseStatus.XML_ERROR);
        } catch (final Exception e) {
            Log.i(TAG, e.getMessage());
            result.setStatus(WebserviceResponseStatus.XML_ERROR);
        }

        return result;
    }

    private void handleResponse(final WebserviceResponse result, final Object bodyIn,
            final List<HeaderProperty> headers)
    {
        if (bodyIn == null) {
            result.setStatus(WebserviceResponseStatus.XML_ERROR);
        } else if (bodyIn instanceof SoapObject) {
            // The cookie is read only on success and may be null when the server sends no
            // Set-cookie header. In that case login returns false through its isStringNotEmpty
            // check.
            result.setCookie(findCookieInHTTPHeaders(headers));
            result.setResponseObject((SoapObject) bodyIn);
            result.setStatus(WebserviceResponseStatus.OK);
        } else if (bodyIn instanceof SoapFault) {
            handleSoapFault(result, (SoapFault) bodyIn);
        }
        // TODO other body
    }

    private void handleSoapFault(final WebserviceResponse result, final SoapFault fault)
    {
        if (isSessionInvalidFault(fault)) {
            result.setStatus(WebserviceResponseStatus.SESSION_INVALID);
        } else {
            result.setStatus(WebserviceResponseStatus.XML_ERROR);
        }
    }

    private boolean isSessionInvalidFault(final SoapFault fault)
    {
        // Fault codes are compared case-insensitively, and the fault string is upper-cased, so
        // "Error: session invalid" matches too.
        return SOAPENV_SERVER_USER_EXCEPTION.equalsIgnoreCase(fault.faultcode) &&
                fault.faultstring.toUpperCase().contains(SESSION_INVALID);
    }

    /**
     * Header names are compared case-insensitively, and entries with no name are skipped. The
     * first match wins, so if several Set-cookie headers arrive, only the first value is kept.
     */
    private String findCookieInHTTPHeaders(final List<HeaderProperty> headers)
    {
        String cookie = null;

        for (final HeaderProperty header : headers) {
            if (header.getKey() == null) {
                continue;
            }
            if (SET_COOKIE_HTTP_HEADER.equalsIgnoreCase(header.getKey())) {
                cookie = header.getValue();
                break;
            }
        }

        return cookie;
    }

    /**
     * Creates List<HeaderProperty> so it can be used to be passed to HttpTransport.call(String, SoapEnvelope,List)
     */
    private List<HeaderProperty> createHeaderPropertyList(final String autenthicationToken)
    {
        final List<HeaderProperty> result = new ArrayList<HeaderProperty>();
        // A null token gives an empty list, so calls made before login, such as Login itself,
        // carry no Cookie header.
        if (autenthicationToken != null) {
            result.add(new HeaderProperty(COOKIE_HTTP_HEADER, autenthicationToken));
        }

        return result;
    }
}
