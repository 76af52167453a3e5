/*
 * Declares the client-side contract for browsing and publishing applications on a market server.
 * It covers counting and paging application entries by a text filter and an optional category,
 * fetching one entry or its description, and listing and fetching versions with their
 * descriptions. It also covers downloading a version's file and uploading new data. The string
 * constants are relative REST paths, and the paths that end in a slash get a numeric id appended
 * by the implementation.
 */
package ru.garmebex.client.market.service;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import ru.garmebex.client.market.dto.JSON_ApplicationInfo;
import ru.garmebex.client.market.dto.JSON_ApplicationVersionInfo;

public interface MarketApplicationService {
	String URL_MARKET_APPLICATION_INFO_LIST = "rest/app/info/list";
	String URL_MARKET_APPLICATION_INFO_COUNT = "rest/app/info/count";
	String URL_MARKET_APPLICATION_INFO = "rest/app/info/one/";
	String URL_MARKET_APPLICATION_INFO_DESCRIPTION = "rest/app/info/description/";
	String URL_MARKET_APPLICATION_VERSION_ALL = "rest/app/version/all/";
	String URL_MARKET_APPLICATION_VERSION = "rest/app/version/one/";
	String URL_MARKET_APPLICATION_VERSION_DESCRIPTION = "rest/app/version/description/";
	String URL_MARKET_UPLOAD = "rest/application/uploader";

	/**
	 * The filter may be null, and the implementation then sends a lone percent sign. A null
	 * category leaves the parentid parameter out of the request.
	 */
	int getCount(final String filter, final Long category) throws IOException, URISyntaxException;

	List<JSON_ApplicationInfo> getInfoList(final String filter, final Long category, final int pageSkip, final int pageSize)
			throws IOException;

	JSON_ApplicationInfo getInfo(final long id) throws IOException;

	String getInfoDescription(final JSON_ApplicationInfo applicationInfo) throws IOException;

	List<JSON_ApplicationVersionInfo> getVersionAll(final JSON_ApplicationInfo applicationInfo) throws IOException;

	JSON_ApplicationVersionInfo getVersion(final long id) throws IOException;

	String getVersionDescription(final JSON_ApplicationVersionInfo applicationVersionInfo) throws IOException;

	byte[] getFile(final JSON_ApplicationVersionInfo applicationVersionInfo) throws Exception;

	int upload(final Long categoryId, final String locale, final String comment, final byte[] data) throws IOException;
}
