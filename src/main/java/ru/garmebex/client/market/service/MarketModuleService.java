/*
 * Declares the client-side contract for modules on the market, mirroring the application contract
 * with module DTOs and module REST paths. Counting and paging take only a text filter with no
 * category, and upload sends no category id. The paths that end in a slash get a numeric id
 * appended by the implementation.
 */
package ru.garmebex.client.market.service;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import ru.garmebex.client.market.dto.JSON_ModuleInfo;
import ru.garmebex.client.market.dto.JSON_ModuleVersionInfo;

public interface MarketModuleService {
	String URL_MARKET_MODULE_INFO_LIST = "rest/module/info/list";
	String URL_MARKET_MODULE_INFO_COUNT = "rest/module/info/count";
	String URL_MARKET_MODULE_INFO = "rest/module/info/one/";
	String URL_MARKET_MODULE_INFO_DESCRIPTION = "rest/module/info/description/";
	String URL_MARKET_MODULE_VERSION_ALL = "rest/module/version/all/";
	String URL_MARKET_MODULE_VERSION = "rest/module/version/one/";
	String URL_MARKET_MODULE_VERSION_DESCRIPTION = "rest/module/version/description/";
	String URL_MARKET_UPLOAD = "rest/module/uploader";

	int getCount(final String filter) throws IOException, URISyntaxException;

	List<JSON_ModuleInfo> getInfoList(final String filter, final int pageSkip, final int pageSize) throws IOException;

	JSON_ModuleInfo getInfo(final long id) throws IOException;

	String getInfoDescription(final JSON_ModuleInfo moduleInfo) throws IOException;

	List<JSON_ModuleVersionInfo> getVersionAll(final JSON_ModuleInfo moduleInfo) throws IOException;

	JSON_ModuleVersionInfo getVersion(final long id) throws IOException;

	String getVersionDescription(final JSON_ModuleVersionInfo moduleVersionInfo) throws IOException;

	byte[] getFile(final JSON_ModuleVersionInfo moduleVersionInfo) throws Exception;

	/**
	 * Returns the server's result code; the implementation prints the error text when that code is
	 * positive.
	 */
	int upload(final String locale, final String comment, final byte[] data) throws IOException;
}
