package ru.garmebex.client.store.dto;

/**
 * An entry of a store item's file folder: a file when file is true, else a folder. lastModified is
 * in epoch milliseconds and length in bytes.
 */
public class JSON_File {

	private String name;
	private Long lastModified;
	private Long length;
	private Boolean file;

	public String getName() {
		return name;
	}

	public Long getLastModified() {
		return lastModified;
	}

	public Long getLength() {
		return length;
	}

	public Boolean getFile() {
		return file;
	}

}
