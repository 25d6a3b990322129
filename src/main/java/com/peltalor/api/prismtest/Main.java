/*
 * Runs a case-insensitive prefix check, then prints a start message.
 */
package com.peltalor.api.prismtest;

public class Main {
	public static void main(String[] args) {
        matchesPrefix("AUD","aud");
		System.out.println("test of prism starting");

	}
	public static boolean matchesPrefix(String s, String prefix) {
        // A null prefix matches anything; "AUD" with "aud" is true.
        return (prefix == null || s.toLowerCase().startsWith(prefix.toLowerCase()));
    }


}
