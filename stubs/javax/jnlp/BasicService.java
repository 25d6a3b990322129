// Stand-in for the Java Web Start API (javax.jnlp), which no registry serves.
package javax.jnlp;

import java.net.URL;

public interface BasicService {

	public URL getCodeBase();

	public boolean showDocument(URL url);
}
