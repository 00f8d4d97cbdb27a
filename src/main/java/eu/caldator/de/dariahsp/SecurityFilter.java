/*
 * Servlet filter that runs pac4j security logic on each request and passes the request down the
 * filter chain only when access is granted. The session store, HTTP action adapter and security
 * logic are taken from the Config when set there; otherwise the JEE defaults are used. The client
 * names given to the constructor choose which clients may authenticate.
 */
package eu.caldator.de.dariahsp;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.pac4j.core.config.Config;
import org.pac4j.core.context.JEEContext;
import org.pac4j.core.context.session.JEESessionStore;
import org.pac4j.core.context.session.SessionStore;
import org.pac4j.core.engine.DefaultSecurityLogic;
import org.pac4j.core.engine.SecurityLogic;
import org.pac4j.core.http.adapter.HttpActionAdapter;
import org.pac4j.core.http.adapter.JEEHttpActionAdapter;
import org.pac4j.core.util.FindBest;

public class SecurityFilter implements Filter {
	
    private final Config config;
    private final String clients;

    public SecurityFilter(Config config, String clients) {
        this.config = config;
        this.clients = clients;
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain filterChain)
            throws IOException, ServletException {
        final SessionStore<JEEContext> bestSessionStore = FindBest.sessionStore(null, config, JEESessionStore.INSTANCE);
        final HttpActionAdapter<Object, JEEContext> bestAdapter =
            FindBest.httpActionAdapter(null, config, JEEHttpActionAdapter.INSTANCE);
        final SecurityLogic<Object, JEEContext> bestLogic = FindBest.securityLogic(null, config, DefaultSecurityLogic.INSTANCE);

        final HttpServletRequest request = (HttpServletRequest) req;
        final HttpServletResponse response = (HttpServletResponse) resp;
        final JEEContext context = new JEEContext(request, response, bestSessionStore);

        // The granted-access callback continues the chain and returns null; when access is
        // refused, the logic answers through the adapter instead and the chain is not called.
        bestLogic.perform(context, config, (ctx, profiles, parameters) -> {
            filterChain.doFilter(request, response);
            return null;
        }, bestAdapter, clients, null, null, false, new Object[0]);
    }
}
