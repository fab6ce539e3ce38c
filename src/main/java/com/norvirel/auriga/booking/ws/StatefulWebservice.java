/*
 * Wraps a webservice client with a login session. login sends the credentials and, when
 * LoginResult is true and a cookie came back, stores that cookie in the shared Authentication
 * object. Every call goes through executeMethodAndHandleErrors, which turns the NETWORK_ERROR,
 * XML_ERROR and SESSION_INVALID statuses into exceptions and clears the authentication on
 * SESSION_INVALID. executeAuthenticatedOperation checks the stored authentication first, then runs
 * the named operation and hands the SOAP body to the operation's parser. setClient and
 * setAuthentication must both be called before any other method, because both fields are used
 * without null checks.
 */
package com.norvirel.auriga.booking.ws;

import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceException;
import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceNetworkException;
import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceNotAuthenticatedException;
import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceXMLException;
import com.norvirel.auriga.booking.ws.operations.AuthenticatedOperation;
import com.norvirel.auriga.util.CommonUtil;

/**
 * Requires an {@link Authentication} for communication with the webservice. Has some
 * basic features like {@link StatefulWebservice#login(Credentials, String)} and
 * {@link StatefulWebservice#logout()}.
 */
public abstract class StatefulWebservice
{
    /**
     * Session state shared by all calls: cleared at the start of login and logout, set only by a
     * successful login, and cleared when the server reports an invalid session.
     */
    private Authentication authentication;

    private WebserviceReconnectingClient client;

    /**
     * OK matches no case, so the method returns normally and the caller gets the response.
     */
    private void handleErrorStatus(final WebserviceResponse response) throws AurigaWebserviceException
    {
        switch (response.getStatus()) {
        case NETWORK_ERROR:
            throw new AurigaWebserviceNetworkException(response.getAdditionalErrorInfo());
        case XML_ERROR:
            throw new AurigaWebserviceXMLException();
        case SESSION_INVALID:
            // Cleared before throwing, so any later executeAuthenticatedOperation fails in
            // checkLoggedIn until login succeeds again.
            authentication.lostAuthentication();
            throw new AurigaWebserviceNotAuthenticatedException();
        }
    }

    protected WebserviceResponse executeMethodAndHandleErrors(final String methodName, final WebserviceParamsBuilder params)
        throws AurigaWebserviceException
    {
        final WebserviceResponse response = client.executeWSMethod(methodName, params.build());
        handleErrorStatus(response);
        return response;
    }

    private void checkLoggedIn() throws AurigaWebserviceException
    {
        if (!authentication.isAuthenticated()) {
            throw new AurigaWebserviceNotAuthenticatedException();
        }
    }

    public boolean login(final Credentials credentials, final String deviceNumber) throws AurigaWebserviceException
    {
        // Cleared first, so a login that returns false or throws leaves the session
        // unauthenticated rather than keeping the previous cookie.
        authentication.lostAuthentication();
        final WebserviceParamsBuilder params = buildLoginParams(credentials, deviceNumber);

        final WebserviceResponse response = executeMethodAndHandleErrors("Login", params);
        // Both parts are required: a LoginResult of "true" with no Set-cookie header still yields
        // false. Boolean.valueOf accepts "true" in any case and treats null or any other text as
        // false.
        final boolean loginResult = Boolean.valueOf(response.getResponseObject().getPropertyAsString("LoginResult"))
                && CommonUtil.isStringNotEmpty(response.getCookie());
        if (loginResult) {
            authentication.authenticated(response.getCookie());
        }
        return loginResult;
    }

    private WebserviceParamsBuilder buildLoginParams(final Credentials credentials, final String deviceNumber)
    {
        return WebserviceParamsBuilder
                .newWith("userName", credentials.getAuthUser())
                .add("userPassword", credentials.getAuthPass())
                .add("userPartner", credentials.getAuthParter());
    }

    /**
     * The local session is dropped before the remote call, so it stays dropped even if Logout
     * throws.
     */
    public void logout() throws AurigaWebserviceException
    {
        authentication.lostAuthentication();
        executeMethodAndHandleErrors("Logout", new WebserviceParamsBuilder());
    }

    protected <T> T executeAuthenticatedOperation(final AuthenticatedOperation<T> operation,
            final WebserviceParamsBuilder params) throws AurigaWebserviceException
    {
        // Runs before any request, so no network traffic happens while unauthenticated.
        checkLoggedIn();
        final WebserviceResponse response = executeMethodAndHandleErrors(operation.getName(), params);
        return operation.parseResult(response.getResponseObject());
    }

    public void setClient(final WebserviceReconnectingClient client)
    {
        this.client = client;
    }

    public void setAuthentication(final Authentication autentication)
    {
        this.authentication = autentication;
    }
}
