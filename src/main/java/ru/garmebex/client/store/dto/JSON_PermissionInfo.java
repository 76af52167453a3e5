/*
 * Wraps a single PATTERN string, set through the constructor or setter; the no-arg constructor
 * leaves it null.
 */
package ru.garmebex.client.store.dto;

public class JSON_PermissionInfo {

	private String PATTERN;

	public JSON_PermissionInfo(String PATTERN) {
		this.PATTERN = PATTERN;
	}

	public JSON_PermissionInfo() {
		this(null);
	}

	public String getPATTERN() {
		return PATTERN;
	}

	public void setPATTERN(String PATTERN) {
		this.PATTERN = PATTERN;
	}

}
