/*
 * Runs the three BlazeMeter actions against an in-process HTTP server that is started once for the
 * whole class, serves harbors from a JSON file and accepts only the key k1. The rdk.baseUrl
 * property is set in startServer and cleared in stopServer, and it sends every REST call to that
 * server's port. All tests share one server and its ship lists, so a ship created in one test
 * stays there for the others. One test points the property at a port with no listener to make each
 * action fail, then puts it back.
 */
package com.mycompany.carablazemeter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import blazemeter.BlazeMeterServer;
import com.nolio.platform.shared.api.ActionDescriptor;
import com.nolio.platform.shared.api.ActionResult;
import com.nolio.platform.shared.api.Password;
import com.nolio.platform.shared.datamodel.Action;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the actions through the REST kit of stubs/ against the BlazeMeter stand-in.
 */
public class BlazeMeterActionsTest {
	/**
	 * Static fields shared by every test. baseUrl is kept so that a test that redirects
	 * rdk.baseUrl can restore it.
	 */
	private static HttpServer server;
	private static String baseUrl;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and the bound port is then read back from the
		// server address.
		server = BlazeMeterServer.start(0, "k1", "stubs/blazemeter/harbors.json");
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("rdk.baseUrl", baseUrl);
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty("rdk.baseUrl");
		server.stop(0);
	}

	/**
	 * Fails the test unless execute reports success, which it does even when the server answers
	 * with an HTTP error status.
	 */
	private static BlazeMeterListShips listShips(final String apiKey, final String harborId) {
		BlazeMeterListShips action = new BlazeMeterListShips();
		action.setapikey1(new Password(apiKey));
		action.setharborid2(harborId);
		assertTrue(action.execute().isSucceeded());
		return action;
	}

	@Test
	public void listHarborsGivesTheHarborsOfThatWorkspaceAndAccount() {
		BlazeMeterListHarbors action = new BlazeMeterListHarbors();
		action.setapikey1(new Password("k1"));
		action.setworkspaceid2("2002");
		action.setaccountid3("1001");
		ActionResult result = action.execute();
		assertTrue(result.isSucceeded());
		assertEquals("Execution succeeded", result.getDescription());
		assertTrue(action.getexecutionoutput1().contains("\"Harbor One\""));
		assertTrue(action.getexecutionoutput1().contains("\"Harbor Two\""));
		// The server keeps only harbors whose workspacesId holds 2002 and whose accountId is 1001,
		// so this checks the filter and not just the listing.
		assertFalse(action.getexecutionoutput1().contains("\"Harbor Three\""));
	}

	@Test
	public void listShipsGivesThatHarborsShipsInOrder() {
		BlazeMeterListShips action = listShips("k1", "h3");
		// The four output arrays run in parallel: index i of each describes the same ship.
		assertArrayEquals(new String[] {"s3"}, action.getshipids4());
		assertArrayEquals(new String[] {"ship-three"}, action.getshipnames5());
		assertArrayEquals(new String[] {"10.0.1.13"}, action.getshipaddresses6());
		assertArrayEquals(new String[] {"active"}, action.getstatus7());
	}

	@Test
	public void createShipGivesItsIdAndListShipsListsIt() {
		BlazeMeterCreateShip action = new BlazeMeterCreateShip();
		action.setapikey1(new Password("k1"));
		action.setshipname2("ship-7");
		action.setharborid3("h2");
		assertTrue(action.execute().isSucceeded());
		BlazeMeterListShips ships = listShips("k1", "h2");
		// h2 must hold only the ship created here, so no other test may add ships to h2.
		assertEquals(Arrays.asList(action.getshipid4()), Arrays.asList(ships.getshipids4()));
		assertArrayEquals(new String[] {"ship-7"}, ships.getshipnames5());
	}

	@Test
	public void callWithNoAnswerFailsWithTheActionsMessage() throws Exception {
		int port;
		// Binding port 0 and then closing the socket gives a port with no listener, so every call
		// is refused and no answer comes.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty("rdk.baseUrl", "http://127.0.0.1:" + port);
		try {
			BlazeMeterListHarbors harbors = new BlazeMeterListHarbors();
			BlazeMeterListShips ships = new BlazeMeterListShips();
			BlazeMeterCreateShip create = new BlazeMeterCreateShip();
			for (Action action : new Action[] {harbors, ships, create}) {
				ActionResult result = action.execute();
				assertFalse(result.isSucceeded());
				// The expected text carries each action's own ActionDescriptor name, read by
				// reflection.
				String name = action.getClass().getAnnotation(ActionDescriptor.class).name();
				assertTrue(result.getDescription().startsWith(
						"There was an error trying to execute a REST Call Action: '" + name + "' for Action Pack: "));
			}
			// After a failed call the outputs stay null rather than empty.
			assertNull(harbors.getexecutionoutput1());
			assertNull(ships.getshipids4());
			assertNull(create.getshipid4());
		} finally {
			// Restoring in finally lets later tests reach the server even when an assertion above
			// fails.
			System.setProperty("rdk.baseUrl", baseUrl);
		}
	}

	@Test
	public void wrongApiKeyPutsThe401BodyInErrorOutput() {
		// A 401 is still an answer, so the action succeeds: the error body goes to erroroutput2,
		// and the ship ids come back as an empty array, not null.
		BlazeMeterListShips action = listShips("wrong", "h1");
		assertTrue(action.geterroroutput2().contains("\"code\":401"));
		assertEquals(0, action.getshipids4().length);
	}
}
