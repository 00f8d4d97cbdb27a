/*
 * Shared constants: attribute-group check modes and the transient SAML NameID format URN.
 */
package eu.caldator.de.dariahsp;

public class Constants {
	public enum REQUIRED_ATTRIBUTE_CHECKLOGIC {AND, OR, OPTIONAL};
	public static final String URN_SAML2_NAMEID_TRANSIENT = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
}
