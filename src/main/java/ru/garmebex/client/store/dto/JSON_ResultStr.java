package ru.garmebex.client.store.dto;

/**
 * Text result of a store call.
 */
public class JSON_ResultStr {

	private String result;

	public String getResult() {
		return result;
	}

}
