/*
 * Profile manager that reports profile lifecycle events to an optional ProfileActionHandler.
 * Saving profiles fires handleLogin for each one, every read through retrieveAll fires
 * handleActivity, and removal fires handleLogout for each profile still present before it is
 * cleared. A null handler turns all three hooks off and leaves plain superclass behaviour.
 */
package eu.caldator.de.dariahsp;

import eu.caldator.de.dariahsp.model.ExtendedUserProfile;

import java.util.LinkedHashMap;

import org.pac4j.core.context.JEEContext;
import org.pac4j.core.context.WebContext;
import org.pac4j.core.context.session.SessionStore;
import org.pac4j.core.profile.CommonProfile;
import org.pac4j.springframework.security.profile.SpringSecurityProfileManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomizableProfileManager extends SpringSecurityProfileManager {
	private static final Logger log = LoggerFactory.getLogger(CustomizableProfileManager.class);
	private final ProfileActionHandler postprocessor;
	
	public CustomizableProfileManager(WebContext context, ProfileActionHandler postprocessor) {
		super(context);
		this.postprocessor = postprocessor;
	}
	
	public CustomizableProfileManager(WebContext context, SessionStore<JEEContext> sessionStore, ProfileActionHandler postprocessor) {
		super(context, sessionStore);
		this.postprocessor = postprocessor;
	}
	
    @Override
    public void remove (boolean removeFromSession) {
        if(postprocessor != null) {
           // Calls super.retrieveAll directly so that collecting profiles for logout does not also
           // fire handleActivity, and does so before super.remove clears them.
           LinkedHashMap<String, CommonProfile> profiles = super.retrieveAll(removeFromSession);
           for(CommonProfile p : profiles.values()) {
                   postprocessor.handleLogout(castOrConvert(p));
           }
        }
        super.remove(removeFromSession);
    }
    
	@Override
	protected LinkedHashMap<String, CommonProfile> retrieveAll(boolean readFromSession) {
		LinkedHashMap<String, CommonProfile> profiles = super.retrieveAll(readFromSession);
		if(postprocessor == null) {
			return profiles;
		}
		for(CommonProfile p : profiles.values()) {
			postprocessor.handleActivity(castOrConvert(p));
		}
		
		return profiles;
	}
	
	@Override
	protected void saveAll(LinkedHashMap<String, CommonProfile> profiles, boolean saveInSession) {
		// Profiles are stored first; every profile in the map, including ones saved earlier, is
		// then passed to handleLogin.
		super.saveAll(profiles, saveInSession);
		if(postprocessor == null) {
			return;
		}
		for(CommonProfile p : profiles.values()) {
			postprocessor.handleLogin(castOrConvert(p));
		}
	}
		
	/**
	 * A profile of another type is wrapped in a new ExtendedUserProfile with a warning, so the
	 * handler then gets a different object from the one held by the manager.
	 */
	private ExtendedUserProfile castOrConvert(CommonProfile p) {
		if(ExtendedUserProfile.class.isAssignableFrom(p.getClass())) {
			return ExtendedUserProfile.class.cast(p);
		}
		
		log.warn("Expected ExtendedUserProfile for processing, but received {}", p.getClass().getSimpleName());
		return new ExtendedUserProfile(p);
	}
	
}
