package eu.caldator.de.dariahsp.config.saml;

import eu.caldator.de.dariahsp.Constants;

import java.util.List;

/**
 * A group of required SAML attributes and the rule (AND, OR, OPTIONAL) by which it is checked.
 */
public class ConditionalAttributeGroup {
	private Constants.REQUIRED_ATTRIBUTE_CHECKLOGIC check;
	/**
	 * A null list makes an OR group fail and an AND group pass, as the authenticator tests show.
	 */
	private List<Attribute> attributes;

	public Constants.REQUIRED_ATTRIBUTE_CHECKLOGIC getCheck() {
		return check;
	}

	public List<Attribute> getAttributes() {
		return attributes;
	}

	public void setCheck(Constants.REQUIRED_ATTRIBUTE_CHECKLOGIC check) {
		this.check = check;
	}

	public void setAttributes(List<Attribute> attributes) {
		this.attributes = attributes;
	}
}
