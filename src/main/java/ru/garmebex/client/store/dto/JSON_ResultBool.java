/*
 * Wraps one nullable Boolean result, which the no-arg constructor leaves null rather than false.
 */
package ru.garmebex.client.store.dto;

public class JSON_ResultBool {

	private Boolean result;

	public JSON_ResultBool(Boolean result) {
		this.result = result;
	}

	public JSON_ResultBool() {
		this(null);
	}

	public Boolean getResult() {
		return result;
	}

	public void setResult(Boolean result) {
		this.result = result;
	}

}
