package com.peltalor.generalgui.ui;

import com.peltalor.api.ConnectionSettings;
import com.peltalor.api.ConnectionStateEvent;
import com.peltalor.api.LoginParams;
import com.peltalor.api.PriceFeed;
import com.peltalor.api.PriceFeedSource;
import com.peltalor.api.Session;
import com.peltalor.api.SessionFactory;
import com.peltalor.api.SessionListener;
import com.peltalor.api.demo.DemoSessionFactory;
import com.peltalor.api.pdd.PDDFactory;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.context.UserContext;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.util.ProductType;
import com.peltalor.util.config.Config;
import com.peltalor.util.demo.DemoContext;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import org.junit.rules.ExternalResource;

/**
 * Logs in once on the demo session, as the program does in demo mode, and makes it the session
 * of the shared session context that the windows read.
 */
public final class DemoSessionSupport {

	/**
	 * Cached for the whole JVM run, so every test gets the same logged-in session.
	 */
	private static Session session;

	private DemoSessionSupport() {
	}

	public static synchronized Session loggedInSession() throws Exception {
		return loggedInSession(new DemoSessionFactory());
	}

	/** As loggedInSession(), on a session of the given factory (e.g. a test's own demo session). */
	public static synchronized Session loggedInSession(SessionFactory factory) throws Exception {
		// Once a session exists it is returned even for another factory. The factory is used only
		// on the first login.
		if (session != null) {
			return session;
		}
		// getSession throws IllegalStateException until a session is set, and that exception is
		// what leads to the login below.
		try {
			// Another test of this run already set up the shared context.
			session = SessionContext.getSessionContext().getSession();
			return session;
		} catch (IllegalStateException notSetYet) {
			// set up below
		}
		// A new settings directory, so the demo files copied below land outside the user's own
		// settings.
		File settings = Files.createTempDirectory("demo-settings").toFile();
		System.setProperty("peltalor.api.demo", "true");
		System.setProperty("settings-dir", settings.getAbsolutePath());
		Config.initTest(null, null, null, null);
		Branding.load(); // as Main.initialize, before the windows read the branding
		DemoContext.INSTANCE.copyDemoFiles();

		final Session demo = factory.createSession();
		// Released once the session's state reaches 3. The wait below blocks on it.
		final CountDownLatch connected = new CountDownLatch(1);
		// The listener is added before the login request, so the state change cannot pass unseen.
		demo.addOrderListener(new SessionListener() {
			@Override
			public void stateChanged(ConnectionStateEvent event) {
				// The check reads the session's state rather than the event, so any change event
				// ends the wait once the state is 3.
				if (demo.getState() == 3) {
					connected.countDown();
				}
			}

			@Override
			public void forcedLogout(String reason) {
			}
		});
		// The price feed LoginHandler attaches before logging in: the chosen factory's feed,
		// connected to the demo entry of the price feed panel's server list.
		PriceFeed feed = new PDDFactory().getPriceFeed();
		((PriceFeedSource) feed).connect(new ConnectionSettings[] { new ConnectionSettings("DEMO", "DEMO") });
		demo.setPriceFeed(feed);
		LoginParams params = new LoginParams();
		params.username = "demo";
		params.password = DemoContext.INSTANCE.getDemoPassword();
		params.productType = ProductType.PTA;
		params.addresses = new java.util.ArrayList<String>(); // the demo connects to no server, as LoginHandler's empty server list
		demo.sendOrderRequest(params, null); // the Session member LoginHandler logs in with
		// Fails after 30 s instead of hanging. The session is left unset, so a later call logs in
		// again.
		if (!connected.await(30, TimeUnit.SECONDS)) {
			throw new IllegalStateException("demo session did not connect");
		}
		// The session is set on the shared context before it is cached, so tests that only read
		// the context find it too.
		SessionContext.setSession(demo);
		session = demo;
		return session;
	}

	/** The test's own settings node under peltalorTest, made the GUI settings unless these are sealed already. */
	public static Preferences settingsNode(String name) {
		Preferences root = Preferences.userRoot().node("peltalorTest/" + name);
		// Once GUISettings is sealed the node is not applied, but the test still gets its own
		// node.
		if (!GUISettings.isSealed()) {
			GUISettings.setNode(root.node("user"), root.node("defaults"));
		}
		return root;
	}

	/** A class rule: the test class's own settings node (settingsNode), removed after the class. */
	public static ExternalResource settings(final String name) {
		return new ExternalResource() {
			private Preferences root;

			@Override
			protected void before() {
				root = settingsNode(name);
			}

			@Override
			protected void after() {
				try {
					// Removes the node with its user and defaults children. A failure here fails
					// the class.
					root.removeNode();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		};
	}

	/** An empty user node, unless one is set: the tools read their general settings from it. */
	public static void userNode() throws Exception {
		// Config is only set up when no user node exists, so settings another test loaded stay in
		// place.
		if (Config.getUserNode() == null) {
			String empty = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<!DOCTYPE preferences SYSTEM \"http://java.sun.com/dtd/preferences.dtd\">"
					+ "<preferences EXTERNAL_XML_VERSION=\"1.0\"><root type=\"user\"><map/></root></preferences>";
			Config.initTest(new ByteArrayInputStream(empty.getBytes(StandardCharsets.UTF_8)), null, null, null);
		}
	}

	/** The user context the login sets, as Main does, unless one is set: the windows read the user from it. */
	public static void userContext() {
		if (SessionContext.getSessionContext().getUserContext() == null) {
			SessionContext.getSessionContext().setUserContext(new UserContext("demo", 0));
		}
	}

	/** The first component of the type inside the container, at any depth, that the test accepts. */
	public static <T> T find(Container c, Class<T> type, Predicate<T> p) {
		for (Component k : c.getComponents()) {
			// Depth-first: a component is tested before its children are searched, and the first
			// match in component order wins.
			if (type.isInstance(k) && p.test(type.cast(k))) return type.cast(k);
			if (k instanceof Container) {
				T t = find((Container) k, type, p);
				if (t != null) return t;
			}
		}
		return null;
	}

	public interface Answer {
		Object answer(String name, Object[] args);
	}

	/** A stand-in for an api interface: the answer, else a neutral value. */
	public static <T> T stub(Class<T> type, Answer answer) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			// equals, hashCode and toString never reach the answer, so each proxy acts as a
			// distinct object in lists and sorts.
			if (method.getName().equals("equals")) return proxy == args[0];
			if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
			if (method.getName().equals("toString")) return type.getSimpleName();
			// args is null for methods without arguments, so the answer always gets an array
			// instead.
			Object value = answer.answer(method.getName(), args == null ? new Object[0] : args);
			// A null answer falls through to a zero value for the primitive types below. An
			// unanswered int method returns 0.
			if (value != null) return value;
			Class<?> r = method.getReturnType();
			if (r == boolean.class) return false;
			if (r == int.class) return 0;
			if (r == long.class) return 0L;
			if (r == double.class) return 0d;
			if (r == char.class) return (char) 0;
			return null;
		}));
	}
}
