package eu.caldator.de.dariahsp.model;

import org.pac4j.core.profile.CommonProfile;

/**
 * Profile type that a ProfileActionHandler receives; built from any other profile by copying it.
 */
public class ExtendedUserProfile extends CommonProfile {

	/**
	 * Copies field by field so a handler gets this type whatever profile class the client
	 * produced.
	 */
	public ExtendedUserProfile(CommonProfile p) {
		this.setId(p.getId());
		this.addAttributes(p.getAttributes());
		this.addAuthenticationAttributes(p.getAuthenticationAttributes());
		this.addRoles(p.getRoles());
		this.addPermissions(p.getPermissions());
		this.setClientName(p.getClientName());
		this.setLinkedId(p.getLinkedId());
		this.setRemembered(p.isRemembered());
	}
}
