/*
 * SAML2 authenticator that first runs the standard pac4j validation and then rejects the login
 * with RequiredAttributesException unless the returned attributes satisfy every required attribute
 * group configured for the service provider. Each group is checked with AND, OR or OPTIONAL logic.
 * A group attribute matches when name and name format are equal and, if the requirement has a
 * value, that value is among the returned values.
 */
package eu.caldator.de.dariahsp.authentication;

import eu.caldator.de.dariahsp.Constants;
import eu.caldator.de.dariahsp.config.saml.Attribute;
import eu.caldator.de.dariahsp.config.saml.ConditionalAttributeGroup;
import eu.caldator.de.dariahsp.config.saml.ServiceProvider;
import eu.caldator.de.dariahsp.error.RequiredAttributesException;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.pac4j.core.context.WebContext;
import org.pac4j.saml.credentials.SAML2Credentials;
import org.pac4j.saml.credentials.SAML2Credentials.SAMLAttribute;
import org.pac4j.saml.credentials.authenticator.SAML2Authenticator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SAMLRequiredAttributeAuthenticator extends SAML2Authenticator {

	private static final Logger log = LoggerFactory.getLogger(SAMLRequiredAttributeAuthenticator.class);
	private final ServiceProvider spConfigProperties;
	
	public SAMLRequiredAttributeAuthenticator(final String attributeAsId, final ServiceProvider spConfigProperties) {
		super(attributeAsId);
		this.spConfigProperties = spConfigProperties;
	}

	public SAMLRequiredAttributeAuthenticator(final String attributeAsId, final Map<String, String> mappedAttributes, final ServiceProvider spConfigProperties) {
		super(attributeAsId, mappedAttributes);
		this.spConfigProperties = spConfigProperties;
	}

	@Override
	public void validate(final SAML2Credentials credentials, final WebContext context) {
		super.validate(credentials, context);
		boolean hasAllAttributes = this.hasAllRequiredAttributes(credentials.getAttributes());
		if(hasAllAttributes) {
			log.debug("Profile validated: {}", credentials.getUserProfile());
		} else {
			log.warn("Profile misses required attributes: {}", credentials.getUserProfile());
			throw new RequiredAttributesException("Profile missing required attributes");
		}
	}
	
	public boolean hasAllRequiredAttributes(List<SAMLAttribute> providedAttributes) {
		List<ConditionalAttributeGroup> reqAttrGroups = spConfigProperties.getRequiredAttributeGroups();
		// No configured groups means any response is accepted, even one with no attributes; this
		// check must come before the empty-attributes test.
		if(reqAttrGroups.isEmpty()) {
			return true;
		}
		if(providedAttributes == null || providedAttributes.isEmpty()) {
			return false;
		}
		for(ConditionalAttributeGroup attrGroup : reqAttrGroups) {
			boolean orMatch = false;
			if(attrGroup.getAttributes() != null) {
				for(Attribute reqAttr : attrGroup.getAttributes()) {
					boolean match = false;
					for(SAMLAttribute attr : providedAttributes) {
						if(Objects.equals(attr.getNameFormat(), reqAttr.getNameFormat())  && attr.getName().equals(reqAttr.getName())) {
							if((reqAttr.getValue() != null && attr.getAttributeValues().contains(reqAttr.getValue())) || reqAttr.getValue() == null) {
								// Name, Format and Value match!
								match = true;
								orMatch = true;
								break;
							}
						}
					}
					// Example: an AND group requiring A and B, with only A returned, fails here on
					// B, while an OPTIONAL group never fails at any point.
					if(!match && attrGroup.getCheck().equals(Constants.REQUIRED_ATTRIBUTE_CHECKLOGIC.AND)) {
						// Missed a AND Required Attribute -> Fail
						return false;
					}
					// Example: an OR group listing A then B, with only B returned, misses A, keeps
					// looping, matches B and stops there.
					if(orMatch && attrGroup.getCheck().equals(Constants.REQUIRED_ATTRIBUTE_CHECKLOGIC.OR)) {
						// Found at least one matching OR-Attribute -> Group is satisfied
						break;
					}
				}
			}
			// An OR group with no attribute list can never match and so always fails, while AND
			// and OPTIONAL groups without a list pass.
			if(!orMatch && attrGroup.getCheck().equals(Constants.REQUIRED_ATTRIBUTE_CHECKLOGIC.OR)) {
				// Necessary OR-Attribute not found => Fail
				return false;
			}	
		}
		return true;
	}
	
}
