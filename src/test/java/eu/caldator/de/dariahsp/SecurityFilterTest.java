/*
 * Sends requests through SecurityFilter with only the DirectBasicAuthClient active. It checks
 * whether the mock chain was reached, the status code, and what the handler recorded.
 */
package eu.caldator.de.dariahsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.caldator.de.dariahsp.example.ExampleServer;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * SecurityFilter with the example's configuration: basic authentication against one local user.
 */
public class SecurityFilterTest {

	/**
	 * JUnit builds a fresh instance for each test, so each test also gets a fresh handler. Cost 4
	 * keeps hashing fast, and the example's default-strength encoder still verifies the hash
	 * because BCrypt reads the cost from the hash.
	 */
	private final RecordingHandler handler = new RecordingHandler();
	private final SecurityFilter filter = new SecurityFilter(
			ExampleServer.config("alice", new BCryptPasswordEncoder(4).encode("wonderland"), handler), "DirectBasicAuthClient");

	/**
	 * Adds a Basic header holding the Base64 of "user:password" when credentials are given. The
	 * returned chain's getRequest() is null unless the filter passed the request on.
	 */
	private MockFilterChain request(String credentials, MockHttpServletResponse response) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/");
		if (credentials != null) {
			request.addHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, response, chain);
		return chain;
	}

	@Test
	public void deniesWithoutOrWithWrongCredentials() throws Exception {
		for (String credentials : new String[] { null, "alice:wrong" }) {
			MockHttpServletResponse response = new MockHttpServletResponse();
			assertNull(request(credentials, response).getRequest(), credentials);
			assertEquals(401, response.getStatus(), credentials);
		}
		// Failed attempts, including one with no header at all, report no login.
		assertTrue(handler.calls.isEmpty(), handler.calls.toString());
	}

	@Test
	public void runsChainAndReportsLoginWithGoodCredentials() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertNotNull(request("alice:wonderland", response).getRequest());
		assertEquals(200, response.getStatus());
		// The profile carries the role "user" that the example configuration gives its only user.
		assertTrue(handler.calls.contains("login:alice:[user]"), handler.calls.toString());
	}
}
