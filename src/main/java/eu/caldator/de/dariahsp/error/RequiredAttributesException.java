package eu.caldator.de.dariahsp.error;

import org.pac4j.core.exception.CredentialsException;

/**
 * Thrown when a SAML profile misses attributes that the service provider requires.
 */
public class RequiredAttributesException extends CredentialsException {

	/**
	 * Being a CredentialsException, it is caught wherever that type is caught.
	 */
	public RequiredAttributesException(String message) {
		super(message);
	}
}
