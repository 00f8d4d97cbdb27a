/*
 * Runs a Jetty server on the loopback address where every request passes SecurityFilter's basic
 * authentication. A servlet then greets the user by profile id, or logs them out at /logout.
 * config() builds the pac4j Config with one local user and registers a profile manager factory
 * that passes profiles to the given handler.
 */
package eu.caldator.de.dariahsp.example;

import eu.caldator.de.dariahsp.CustomizableProfileManager;
import eu.caldator.de.dariahsp.ProfileActionHandler;
import eu.caldator.de.dariahsp.SecurityFilter;
import eu.caldator.de.dariahsp.authentication.LocalUsernamePasswordAuthenticator;
import eu.caldator.de.dariahsp.config.local.LocalUsers;
import eu.caldator.de.dariahsp.model.ExtendedUserProfile;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.pac4j.core.config.Config;
import org.pac4j.core.context.JEEContext;
import org.pac4j.core.engine.DefaultLogoutLogic;
import org.pac4j.core.http.adapter.JEEHttpActionAdapter;
import org.pac4j.core.profile.CommonProfile;
import org.pac4j.core.profile.ProfileManager;
import org.pac4j.http.client.direct.DirectBasicAuthClient;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * Example application: one local user behind SecurityFilter with HTTP basic authentication, in Jetty on
 * 127.0.0.1. Arguments: username, BCrypt hash (from BCryptPasswordCreator), optional port (default 8080).
 */
public class ExampleServer {

	public static void main(String[] args) throws Exception {
		// The first two arguments are required; a third, if present, must parse as a port number.
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 8080;
		// Prints each login, logout and activity callback to standard output.
		ProfileActionHandler handler = new ProfileActionHandler() {
			@Override
			public void handleLogin(ExtendedUserProfile profile) {
				System.out.println("login: " + profile.getId() + " " + profile.getRoles());
			}

			@Override
			public void handleLogout(ExtendedUserProfile profile) {
				System.out.println("logout: " + profile.getId());
			}

			@Override
			public void handleActivity(ExtendedUserProfile profile) {
				System.out.println("activity: " + profile.getId());
			}
		};
		Config config = config(args[0], args[1], handler);

		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addFilter(new FilterHolder(new SecurityFilter(config, "DirectBasicAuthClient")), "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
				JEEContext webContext = new JEEContext(request, response);
				if ("/logout".equals(request.getPathInfo())) {
					// The arguments after the adapter mean no default URL, no logout URL pattern,
					// local logout on, the session kept, and no central logout.
					DefaultLogoutLogic.INSTANCE.perform(webContext, config, JEEHttpActionAdapter.INSTANCE, null, null, true, false, false);
					return;
				}
				// get(false) reads the profile from the request, not the session; Optional.get()
				// relies on the filter having authenticated every request that reaches this
				// servlet.
				CommonProfile profile = new ProfileManager<CommonProfile>(webContext).get(false).get();
				response.getWriter().println("Hello, " + profile.getId() + "!");
			}
		}), "/*");

		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		server.setHandler(context);
		server.start();
		System.out.println("Listening on http://127.0.0.1:" + port + "/");
		// Blocks the main thread until the server stops.
		server.join();
	}

	/**
	 * The example's pac4j configuration; the tests use it too.
	 */
	public static Config config(String username, String passhash, ProfileActionHandler handler) {
		LocalUsers user = new LocalUsers();
		user.setUsername(username);
		user.setPasshash(passhash);
		Set<String> roles = new HashSet<String>();
		roles.add("user");
		// The single role "user", which SecurityFilterTest expects in the login report.
		user.setRoles(roles);

		LocalUsernamePasswordAuthenticator authenticator = new LocalUsernamePasswordAuthenticator();
		authenticator.setLocalUserConfigurations(new LocalUsers[] { user });
		// Default-strength encoder; it checks hashes of any cost, since BCrypt stores the cost in
		// the hash.
		authenticator.setEncoder(new BCryptPasswordEncoder());

		Config config = new Config(new DirectBasicAuthClient(authenticator));
		// setProfileManagerFactory is static in pac4j's Config, so each call replaces the factory
		// for all configs and uses the latest handler.
		Config.setProfileManagerFactory("CustomizableProfileManager", ctx -> new CustomizableProfileManager(ctx, handler));
		return config;
	}
}
