/*
 * Checks that CustomizableProfileManager keeps a profile in a mock request's session and reports
 * save, read and logout to its handler. Each report is an ExtendedUserProfile with the same id and
 * roles, and a null handler is allowed.
 */
package eu.caldator.de.dariahsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.pac4j.core.context.JEEContext;
import org.pac4j.core.profile.CommonProfile;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class CustomizableProfileManagerTest {

	private final JEEContext context = new JEEContext(new MockHttpServletRequest(), new MockHttpServletResponse());

	private static CommonProfile profile() {
		CommonProfile profile = new CommonProfile();
		profile.setId("bob");
		profile.addRole("editor");
		return profile;
	}

	@Test
	public void reportsLoginActivityAndLogoutAsExtendedProfiles() {
		RecordingHandler handler = new RecordingHandler();
		CustomizableProfileManager manager = new CustomizableProfileManager(context, handler);

		// The test uses contains, not equals, so only the login report is required from save.
		manager.save(true, profile(), false);
		assertTrue(handler.calls.contains("login:bob:[editor]"), handler.calls.toString());

		// Cleared so that the next assertion sees only what get reports, which is exactly one
		// activity call.
		handler.calls.clear();
		assertEquals("bob", manager.get(true).get().getId());
		assertEquals(Arrays.asList("activity:bob:[editor]"), handler.calls);

		handler.calls.clear();
		manager.logout();
		assertEquals(Arrays.asList("logout:bob:[editor]"), handler.calls);
		// After logout, the session no longer yields a profile.
		assertFalse(manager.get(true).isPresent());
	}

	@Test
	public void worksWithoutHandler() {
		CustomizableProfileManager manager = new CustomizableProfileManager(context, null);
		manager.save(true, profile(), false);
		assertEquals("bob", manager.get(true).get().getId());
		manager.logout();
		assertFalse(manager.get(true).isPresent());
	}
}
