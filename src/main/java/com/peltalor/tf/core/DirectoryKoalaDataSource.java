package com.peltalor.tf.core;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

/**
 * Test cases kept as files in the "testcases" folder of a directory. A file "Name.case.koala" holds, as XML, the
 * state of the component class TicketName (or Name) of the koala component packages.
 */
public class DirectoryKoalaDataSource implements KoalaDataSource {

	private static final String SUFFIX = ".koala";

	private static final String[] COMPONENT_PACKAGES = { "com.peltalor.api.prismtest.koalacomponents.compound",
			"com.peltalor.api.prismtest.koalacomponents.single", "com.peltalor.api.prismtest.koalacomponents.bep",
			"com.peltalor.api.prismtest.koalacomponents.scenario" };

	private final File testCaseDir;

	public DirectoryKoalaDataSource(File dir) {
		testCaseDir = new File(dir, "testcases");
	}

	public String[] availableKoalaFullNames() {
		String[] names = testCaseDir.list((dir, name) -> name.endsWith(SUFFIX));
		if (names == null) {
			return new String[0];
		}
		Arrays.sort(names);
		return names;
	}

	public KoalaComponent<?> load(String fullName) throws Exception {
		KoalaComponent<?> component = (KoalaComponent<?>) componentClass(fullName.split("\\.")[0]).newInstance();
		Reader reader = new FileReader(new File(testCaseDir, fullName));
		try {
			component.set(xstream().fromXML(reader));
		} finally {
			reader.close();
		}
		return component;
	}

	private static Class<?> componentClass(String prefix) throws IOException {
		for (String pkg : COMPONENT_PACKAGES) {
			for (String name : new String[] { pkg + ".Ticket" + prefix, pkg + "." + prefix }) {
				try {
					Class<?> cls = Class.forName(name);
					if (KoalaComponent.class.isAssignableFrom(cls)) {
						return cls;
					}
				} catch (ClassNotFoundException e) {
					// try the next name
				}
			}
		}
		throw new IOException("No koala component named " + prefix);
	}

	private static XStream xstream() {
		XStream xstream = new XStream(new DomDriver());
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypes(new Class[] { String.class });
		xstream.allowTypeHierarchy(Number.class);
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypeHierarchy(Map.class);
		xstream.allowTypeHierarchy(Map.Entry.class);
		xstream.allowTypesByWildcard(new String[] { "com.peltalor.**" });
		return xstream;
	}
}
