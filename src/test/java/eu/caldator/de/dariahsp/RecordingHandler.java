/*
 * Test handler that records each callback in order as a string such as "login:bob:[editor]", with
 * the roles printed by the set's toString.
 */
package eu.caldator.de.dariahsp;

import eu.caldator.de.dariahsp.model.ExtendedUserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Test handler that records each call as "action:id:roles".
 */
public class RecordingHandler implements ProfileActionHandler {
	/**
	 * Public so that tests can read it and clear it between steps.
	 */
	public final List<String> calls = new ArrayList<String>();

	@Override
	public void handleLogin(ExtendedUserProfile profile) {
		calls.add("login:" + profile.getId() + ":" + profile.getRoles());
	}

	@Override
	public void handleLogout(ExtendedUserProfile profile) {
		calls.add("logout:" + profile.getId() + ":" + profile.getRoles());
	}

	@Override
	public void handleActivity(ExtendedUserProfile profile) {
		calls.add("activity:" + profile.getId() + ":" + profile.getRoles());
	}
}
