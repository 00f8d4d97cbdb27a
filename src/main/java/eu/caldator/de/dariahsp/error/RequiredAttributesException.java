package eu.caldator.de.dariahsp.error;

import org.pac4j.core.exception.CredentialsException;

/**
 * Thrown when a SAML profile misses attributes that the service provider requires.
 */
public class RequiredAttributesException extends CredentialsException {

	private static final long serialVersionUID = 1L;

	public RequiredAttributesException(String message) {
		super(message);
	}
}
