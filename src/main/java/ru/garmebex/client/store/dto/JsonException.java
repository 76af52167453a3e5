package ru.garmebex.client.store.dto;

/**
 * A store reply that carries a non-zero errorCode, or no reply at all (code 0, "no response").
 */
public class JsonException extends Exception {

	private final long code;

	public JsonException(long code, String message) {
		super(message);
		this.code = code;
	}

	public long getCode() {
		return code;
	}

}
