/*
 * Runs BookingService under Robolectric against a BookingServer on the production URL's port that
 * accepts the production account. The tests check login, an authenticated call and logout, a
 * session the server has lost, a server that is down, fault or non-SOAP answers, and the switch to
 * the test URL for the special profile name. Each test gets a fresh server from the field
 * initialiser and stops it in stopServer.
 */
package com.norvirel.auriga.booking.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.widget.EditText;

import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceException;
import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceNetworkException;
import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceNotAuthenticatedException;
import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceXMLException;
import com.norvirel.auriga.booking.ws.operations.AuthenticatedOperation;
import com.norvirel.auriga.stubs.BookingServer;
import com.norvirel.auriga.taxi.BookingService;
import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.taxi.activity.Profile;
import com.norvirel.auriga.taxi.model.testing.FakeBooking;
import com.norvirel.auriga.util.customization.CustomizationSettings;
import com.norvirel.auriga.util.customization.Settings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import roboguice.RoboGuice;

/**
 * BookingService against the booking server stand-in, where the ws_*_url settings point.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Field initialisers run in order, so cs is read before account, port and server use it.
	 */
	private final CustomizationSettings cs = Settings.getInstance().getSettings();
	private final Credentials account = new Credentials(cs.getWSProdUser(), cs.getWSProdPassword(), cs.getWSProdPartner());
	private final BookingService service = RoboGuice.getBaseApplicationInjector(app).getInstance(BookingService.class);
	/**
	 * The last test expects requests for the test URL to reach this port too.
	 */
	private final int port = new URL(cs.getWSProdUrl()).getPort();
	/**
	 * Not final, because sessionLostOnTheServerDropsTheSession replaces it with a fresh server.
	 */
	private BookingServer server = startServer();

	/** A method that needs a session; the server carries its parameters back. */
	private final AuthenticatedOperation<String> echo = new AuthenticatedOperation<String>() {

		// echo sends bookingId and reads the same property back, so "42" shows the call went
		// through with its parameter.
		@Override
		public String getName() {
			return "GetBookingStatus";
		}

		@Override
		public String parseResult(SoapObject response) {
			return response.getPropertyAsString("bookingId");
		}
	};

	/**
	 * Declares the IOException that new URL in a field initialiser can throw.
	 */
	public BookingServiceTest() throws IOException {
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void loginOperationAndLogout() throws Exception {
		// A wrong password makes login return false, and afterwards an authenticated call fails
		// before any request is sent.
		assertFalse(service.login(new Credentials(account.getAuthUser(), "wrong", account.getAuthParter()), "device"));
		assertNotAuthenticatedWithoutRequest();

		assertTrue(service.login(account, "device"));
		assertEquals("42", echo());

		service.logout();
		assertNotAuthenticatedWithoutRequest();
	}

	@Test
	public void sessionLostOnTheServerDropsTheSession() throws Exception {
		assertTrue(service.login(account, "device"));
		// The restarted server knows no session, as the expected NotAuthenticated shows, while the
		// client still holds its old token.
		server.stop();
		server = startServer();
		try {
			echo();
			fail();
		} catch (AurigaWebserviceNotAuthenticatedException e) {
			// Exactly one request reached the new server, so a session error is not retried the
			// way a connection failure is.
			assertEquals(1, server.getRequestPaths().size());
		}
		// The client has dropped its token as well, so the next call fails without a request.
		assertNotAuthenticatedWithoutRequest();
	}

	@Test
	public void serverDownIsANetworkErrorAfterTheRetries() throws Exception {
		// With no server listening, every attempt fails to connect.
		server.stop();
		try {
			service.login(account, "device");
			fail();
		} catch (AurigaWebserviceNetworkException e) {
			assertEquals("There was a problem with connection to the server", e.getMessage());
		}
		// The test expects one log line per attempt under the WebserviceSimpleClient tag, so the
		// count equals MAX_ATTEMPTS.
		List<ShadowLog.LogItem> attempts = ShadowLog.getLogsForTag("WebserviceSimpleClient");
		assertEquals(WebserviceReconnectingClient.MAX_ATTEMPTS, attempts.size());
	}

	@Test
	public void anotherFaultOrAGarbledAnswerIsAnXmlError() throws Exception {
		server.stop();
		// A one-element array lets the anonymous handler read the answer that the test swaps
		// between checks.
		final String[] answer = { "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>bad request</faultstring></soapenv:Fault>"
				+ "</soapenv:Body></soapenv:Envelope>" };
		// A plain HttpServer takes the freed port and answers every request with status 500 and
		// the current body.
		HttpServer other = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		other.createContext("/", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = answer[0].getBytes("UTF-8");
				// The length sent is the byte count of the UTF-8 body, not the string length.
				exchange.sendResponseHeaders(500, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		other.start();
		try {
			assertXmlError();
			// An HTML answer that is not SOAP must also come out as an XML error, not a network
			// one.
			answer[0] = "<html>not <b>SOAP";
			assertXmlError();
		} finally {
			// Stopping in finally frees the port for the next test's server even when an assertion
			// fails.
			other.stop(0);
		}
	}

	@Test
	public void specialTestProfileNameTalksToTheTestUrl() throws Exception {
		// Saving the special name through the Profile screen is expected to move the singleton
		// service to the test URL, so its first request uses that path.
		Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
		((EditText) profile.findViewById(R.id.etName)).setText(FakeBooking.SPECIAL_TEST_PROFILE_NAME);
		((EditText) profile.findViewById(R.id.etPhone)).setText("07123456789");
		((EditText) profile.findViewById(R.id.etEmail)).setText("test@example.com");
		profile.findViewById(R.id.bSave).performClick();

		service.login(account, "device");
		// Only the path is compared, since both URLs reach the same server.
		assertEquals(new URL(cs.getWSTestUrl()).getPath(), server.getRequestPaths().get(0));
	}

	private BookingServer startServer() {
		BookingServer bookingServer = new BookingServer(port, account.getAuthUser(), account.getAuthPass(), account.getAuthParter());
		bookingServer.start();
		return bookingServer;
	}

	private String echo() throws AurigaWebserviceException {
		// Goes through executeAuthenticatedOperation, so it needs an open session.
		return service.executeAuthenticatedOperation(echo, WebserviceParamsBuilder.newWith("bookingId", "42"));
	}

	private void assertNotAuthenticatedWithoutRequest() throws AurigaWebserviceException {
		// The request count must be the same after the failed call: a logged-out call fails with
		// no request sent.
		int requests = server.getRequestPaths().size();
		try {
			echo();
			fail();
		} catch (AurigaWebserviceNotAuthenticatedException e) {
			assertEquals(requests, server.getRequestPaths().size());
		}
	}

	private void assertXmlError() throws AurigaWebserviceException {
		try {
			// login is the call sent here; both answers must raise AurigaWebserviceXMLException.
			service.login(account, "device");
			fail();
		} catch (AurigaWebserviceXMLException e) {
			// expected
		}
	}
}
