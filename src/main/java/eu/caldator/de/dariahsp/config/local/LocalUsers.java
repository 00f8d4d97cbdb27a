package eu.caldator.de.dariahsp.config.local;

import java.util.Set;

/**
 * One locally configured user: its name, the BCrypt hash of its password and its roles (may be null).
 */
public class LocalUsers {
	private String username;
	private String passhash;
	/**
	 * Null roles are allowed; the authenticator tests show that a null set yields a profile with
	 * an empty role set.
	 */
	private Set<String> roles;

	public String getUsername() {
		return username;
	}

	public String getPasshash() {
		return passhash;
	}

	public Set<String> getRoles() {
		return roles;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPasshash(String passhash) {
		this.passhash = passhash;
	}

	public void setRoles(Set<String> roles) {
		this.roles = roles;
	}
}
