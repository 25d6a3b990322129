// Stand-in for the Java Web Start API (javax.jnlp), which no registry serves: the program runs
// outside Web Start here, so, as the real ServiceManager does when there is no Web Start runtime,
// no service is available.
package javax.jnlp;

public final class ServiceManager {

	private ServiceManager() {
	}

	public static Object lookup(String name) throws UnavailableServiceException {
		throw new UnavailableServiceException("uninitialized");
	}
}
