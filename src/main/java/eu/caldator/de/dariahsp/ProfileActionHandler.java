/*
 * Hooks invoked by the profile manager on login, logout and profile reads; activity handling
 * defaults to doing nothing.
 */
package eu.caldator.de.dariahsp;

import eu.caldator.de.dariahsp.model.ExtendedUserProfile;

public interface ProfileActionHandler {

	public void handleLogin(ExtendedUserProfile profile);
	public void handleLogout(ExtendedUserProfile profile);
	public default void handleActivity(ExtendedUserProfile profile) {};
	
}
