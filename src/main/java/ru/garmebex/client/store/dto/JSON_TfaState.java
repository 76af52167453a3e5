package ru.garmebex.client.store.dto;

/**
 * Whether a two-factor check is pending for the session.
 */
public class JSON_TfaState {

	private Boolean status;

	public Boolean getStatus() {
		return status;
	}

}
