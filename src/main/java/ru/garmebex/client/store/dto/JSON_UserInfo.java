package ru.garmebex.client.store.dto;

/**
 * The user a store login answers with; a null userId means the login failed.
 */
public class JSON_UserInfo {

	private Long userId;

	public Long getUserId() {
		return userId;
	}

}
