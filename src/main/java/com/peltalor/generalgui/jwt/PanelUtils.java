/*
 * Declares an empty utility class with no members.
 */
package com.peltalor.generalgui.jwt;

public class PanelUtils {
}
