// Stand-in for the Java Web Start API (javax.jnlp), which no registry serves.
package javax.jnlp;

public class UnavailableServiceException extends Exception {

	public UnavailableServiceException() {
		super();
	}

	public UnavailableServiceException(String message) {
		super(message);
	}
}
