/*
 * Carries the outcome of one webservice call: the parsed SOAP body, the cookie from the Set-cookie
 * header, a status and an optional error text. Each field stays null until the client sets it, so
 * a failed call normally has no response object or cookie. The nested status enum also records
 * whether a status calls for a reconnect.
 */
package com.norvirel.auriga.booking.ws;

import org.ksoap2.serialization.SoapObject;

public class WebserviceResponse
{
    private SoapObject responseObject;
    private String cookie;
    private WebserviceResponseStatus status;
    private String additionalErrorInfo;

    public SoapObject getResponseObject()
    {
        return responseObject;
    }

    public String getCookie()
    {
        return cookie;
    }

    public WebserviceResponseStatus getStatus()
    {
        return status;
    }

    public void setResponseObject(final SoapObject responseObject)
    {
        this.responseObject = responseObject;
    }

    public void setCookie(final String cookie)
    {
        this.cookie = cookie;
    }

    public void setStatus(final WebserviceResponseStatus status)
    {
        this.status = status;
    }

    /**
     * Used for optional additional information for {@link WebserviceResponse#status} in case when e.g.
     * {@link WebserviceResponseStatus#NETWORK_ERROR} occurs.
     */
    public String getAdditionalErrorInfo()
    {
        return additionalErrorInfo;
    }

    public void setAdditionalErrorInfo(final String additionalErrorInfo)
    {
        this.additionalErrorInfo = additionalErrorInfo;
    }

    public enum WebserviceResponseStatus
    {
        OK(false),
        NETWORK_ERROR(true),
        XML_ERROR(false),
        SESSION_INVALID(false);

        /**
         * True only for NETWORK_ERROR. XML_ERROR and SESSION_INVALID are false, so callers that
         * check isReconnectNeeded retry only after transport failures.
         */
        private boolean reconnectNeeded;

        private WebserviceResponseStatus(final boolean reconnectNeeded)
        {
            this.reconnectNeeded = reconnectNeeded;
        }

        public boolean isReconnectNeeded()
        {
            return reconnectNeeded;
        }
    }
}
