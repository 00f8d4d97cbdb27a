/*
 * Validates credentials against three local users, two of them named alice. It checks either the
 * profile left on the credentials or the CredentialsException thrown.
 */
package eu.caldator.de.dariahsp.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.caldator.de.dariahsp.config.local.LocalUsers;

import java.util.Collections;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.pac4j.core.credentials.UsernamePasswordCredentials;
import org.pac4j.core.exception.CredentialsException;
import org.pac4j.core.profile.UserProfile;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

public class LocalUsernamePasswordAuthenticatorTest {

	/**
	 * Cost 4 keeps the many hashes in these tests fast.
	 */
	private final BCryptPasswordEncoder encoder = new BCryptPasswordEncoder(4);

	private LocalUsers user(String username, String password, Set<String> roles) {
		LocalUsers user = new LocalUsers();
		user.setUsername(username);
		user.setPasshash(encoder.encode(password));
		user.setRoles(roles);
		return user;
	}

	/**
	 * Builds a fresh authenticator on each call; validate gets a null context and, on success,
	 * leaves the profile on the credentials.
	 */
	private UserProfile login(String username, String password) {
		LocalUsernamePasswordAuthenticator authenticator = new LocalUsernamePasswordAuthenticator();
		authenticator.setEncoder(encoder);
		authenticator.setLocalUserConfigurations(new LocalUsers[] {
				user("alice", "wonderland", Collections.singleton("admin")),
				user("bob", "builder", null),
				user("alice", "second-entry", null) });
		UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, password);
		authenticator.validate(credentials, null);
		return credentials.getUserProfile();
	}

	@Test
	public void goodPasswordGivesProfileWithRoles() {
		UserProfile alice = login("alice", "wonderland");
		// Both the id and the "username" attribute hold the name, and the configured roles are
		// copied onto the profile.
		assertEquals("alice", alice.getId());
		assertEquals("alice", alice.getAttribute("username"));
		assertEquals(Collections.singleton("admin"), alice.getRoles());
		// A user configured with null roles gets an empty role set.
		assertTrue(login("bob", "builder").getRoles().isEmpty());
	}

	@Test
	public void badCredentialsAreRefused() {
		// a wrong password, an unknown user, blank fields, and a password of a later entry with the same name
		String[][] cases = { { "alice", "wrong" }, { "carol", "wonderland" }, { " ", "wonderland" }, { "alice", "" },
				{ "alice", "second-entry" } };
		// The last case is refused although its password matches the second alice entry, so only
		// the first entry with a given name is checked.
		for (String[] c : cases) {
			assertThrows(CredentialsException.class, () -> login(c[0], c[1]), c[0] + "/" + c[1]);
		}
	}
}
