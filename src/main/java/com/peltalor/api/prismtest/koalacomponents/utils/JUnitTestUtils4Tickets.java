/*
 * Round-trip test: each path listed by Utils4Tickets.listVsPaths(false) is parsed into four parts,
 * then formatted back and must equal the original string.
 */
package com.peltalor.api.prismtest.koalacomponents.utils;

import junit.framework.TestCase;

public class JUnitTestUtils4Tickets extends TestCase {
	
	public void testOrderLevelConversions() {

		String[] tsts = Utils4Tickets.listVsPaths(false);
        
        for (String string : tsts) {
			String[] test = Utils4Tickets.parseVsPath( string );
			
			// Needs parseVsPath to return at least four elements; formatOrderLevel must rebuild
			// the exact input.
			assertEquals(string,
                         Utils4Tickets.formatOrderLevel( test[0], test[1], test[2], test[3]));
		}
    }
    
}
