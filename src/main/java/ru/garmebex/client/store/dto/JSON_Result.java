package ru.garmebex.client.store.dto;

/**
 * Numeric result of a store call.
 */
public class JSON_Result {

	private Long result;

	public Long getResult() {
		return result;
	}

}
