package eu.caldator.de.dariahsp.config.saml;

import java.util.ArrayList;
import java.util.List;

/**
 * SAML service provider settings: the attribute groups that every login must satisfy.
 */
public class ServiceProvider {
	/**
	 * Starts empty, not null, so callers can add groups; with no groups every attribute list
	 * passes, even null.
	 */
	private List<ConditionalAttributeGroup> requiredAttributeGroups = new ArrayList<ConditionalAttributeGroup>();

	public List<ConditionalAttributeGroup> getRequiredAttributeGroups() {
		return requiredAttributeGroups;
	}

	public void setRequiredAttributeGroups(List<ConditionalAttributeGroup> requiredAttributeGroups) {
		this.requiredAttributeGroups = requiredAttributeGroups;
	}
}
