/*
 * Plain bean for one required SAML attribute; the tests show a provided attribute passes only when
 * its name, name format and value all match.
 */
package eu.caldator.de.dariahsp.config.saml;

/**
 * One required SAML attribute; a null value accepts any value.
 */
public class Attribute {
	private String name;
	private String nameFormat;
	private String value;

	public String getName() {
		return name;
	}

	public String getNameFormat() {
		return nameFormat;
	}

	public String getValue() {
		return value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNameFormat(String nameFormat) {
		this.nameFormat = nameFormat;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
