/*
 * pac4j authenticator that checks a username and password against a configured list of local
 * users, whose password hashes are verified by the injected PasswordEncoder. On success it
 * attaches a CommonProfile carrying the username as id and as an attribute, plus the configured
 * roles. Every failure is a CredentialsException that is logged and rethrown. Both the user list
 * and the encoder must be set before validate is called.
 */
package eu.caldator.de.dariahsp.authentication;

import eu.caldator.de.dariahsp.config.local.LocalUsers;

import java.util.HashSet;

import org.pac4j.core.context.WebContext;
import org.pac4j.core.credentials.UsernamePasswordCredentials;
import org.pac4j.core.credentials.authenticator.Authenticator;
import org.pac4j.core.exception.CredentialsException;
import org.pac4j.core.profile.CommonProfile;
import org.pac4j.core.util.CommonHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.crypto.password.PasswordEncoder;

public class LocalUsernamePasswordAuthenticator implements Authenticator<UsernamePasswordCredentials> {

	private static final Logger log = LoggerFactory.getLogger(LocalUsernamePasswordAuthenticator.class);
	private LocalUsers[] localUserConfigurations;
	private PasswordEncoder encoder;

	@Override
	public void validate(UsernamePasswordCredentials credentials, WebContext context) {
		
		try {
			if (credentials == null) {
				throw new CredentialsException("No credential");
			}

			final String username = credentials.getUsername();
			final String password = credentials.getPassword();
			
			if (CommonHelper.isBlank(username)) {
				throw new CredentialsException("Username cannot be blank");
			}
			if (CommonHelper.isBlank(password)) {
				throw new CredentialsException("Password cannot be blank");
			}
			
			// Only the first entry with a matching username is checked: a wrong password for it
			// fails at once, so later entries with the same username are never tried. An unknown
			// username falls through to the exception after the loop.
			for(LocalUsers cnf : localUserConfigurations) {
				if(!cnf.getUsername().equals(username)) {
					continue;
				}
				
				if(encoder.matches(password, cnf.getPasshash())) {
					CommonProfile profile = new CommonProfile();
					profile.setId(username);
					profile.addAttribute("username", username);
					// Missing roles become an empty set, so the profile never carries null roles.
					if(cnf.getRoles() == null) {
						profile.setRoles(new HashSet<String>(0));
					} else {
						profile.setRoles(cnf.getRoles());
					}
					credentials.setUserProfile(profile);
					log.info("Local authentication succeeded [{}]", profile.toString());
					return;
				} else {
					throw new CredentialsException("Invalid username/password combination");
				}
			}
			throw new CredentialsException("Invalid username/password combination");
		} catch (CredentialsException e) {
			// The catch only logs and rethrows, adding the username when credentials exist; other
			// exception types pass through unlogged.
			log.info("Local authentication failed{}: {}", credentials != null ? " for user " + credentials.getUsername() : "", e.getMessage());
			throw e;
		}
	}
	
	public LocalUsers[] getLocalUserConfigurations() {
		return localUserConfigurations;
	}

	public PasswordEncoder getEncoder() {
		return encoder;
	}

	public void setLocalUserConfigurations(LocalUsers[] localUserConfigurations) {
		this.localUserConfigurations = localUserConfigurations;
	}

	public void setEncoder(PasswordEncoder encoder) {
		this.encoder = encoder;
	}
	
}
