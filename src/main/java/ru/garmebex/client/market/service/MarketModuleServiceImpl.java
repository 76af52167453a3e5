/*
 * Implements the module market contract over HTTP with Apache HttpClient and Gson, using the same
 * request flow as the application service. Each direct request builds a client from the shared
 * builder, sends one GET or POST to the base URL plus a relative path, reads the full body and
 * decodes it, closing the response and the client on exit. Single-item lookups take the first
 * element of a returned array. An entry with ID -1 gets an empty or null result without a request,
 * and description and file downloads go through MarketUtils.
 */
package ru.garmebex.client.market.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.garmebex.client.configuration.InternalConfiguration;
import ru.garmebex.client.market.dto.JSON_Count;
import ru.garmebex.client.market.dto.JSON_ModuleInfo;
import ru.garmebex.client.market.dto.JSON_ModuleVersionInfo;
import ru.garmebex.client.market.utils.MarketUtils;
import ru.garmebex.remote.api.facade.RmiFacade;

@Service
public class MarketModuleServiceImpl implements MarketModuleService {
	/**
	 * Base URL to which the slash-less relative path constants are appended directly.
	 */
	private final String urlMarket;
	private final RmiFacade rmiFacade;
	private final String clientVersion;
	private final HttpClientBuilder httpClientBuilder;
	private final Gson gson;
	private final JsonParser jsonParser;
	private final Type typeModuleInfoList;
	private final Type typeModuleVersionInfoList;
	private final Type typeCount;

	@Autowired
	public MarketModuleServiceImpl(final RmiFacade rmiFacade,
								   final HttpClientBuilder httpClientBuilder,
								   @Qualifier(InternalConfiguration.URL_MARKET) final String urlMarket,
								   @Qualifier(InternalConfiguration.CLIENT_VERSION) final String clientVersion) {
		this.urlMarket = urlMarket;
		this.httpClientBuilder = httpClientBuilder;
		this.rmiFacade = rmiFacade;
		this.clientVersion = clientVersion;
		// Same date pattern as the application service, so DTO dates from both endpoints decode
		// alike.
		this.gson = new GsonBuilder().setDateFormat("MMM dd, yyyy, h:mm:ss a").create();
		this.jsonParser = new JsonParser();
		// TypeTokens keep the generic list types so that Gson builds typed DTO lists.
		this.typeModuleInfoList = new TypeToken<List<JSON_ModuleInfo>>() {
		}.getType();
		this.typeModuleVersionInfoList = new TypeToken<List<JSON_ModuleVersionInfo>>() {
		}.getType();
		this.typeCount = new TypeToken<List<JSON_Count>>() {
		}.getType();
	}

	@Override
	public int getCount(final String filter) throws IOException, URISyntaxException {
		try (CloseableHttpClient client = httpClientBuilder.build()) {
			// Null becomes "%", and "net" becomes "%net%". Modules have no category parameter, so
			// filter is the only query parameter.
			String filterTmp = filter != null ? "%" + filter + "%" : "%";
			final HttpGet request = new HttpGet(urlMarket + URL_MARKET_MODULE_INFO_COUNT);
			final URI uri = new URIBuilder(request.getURI()).addParameter("filter", filterTmp).build();
			request.setURI(uri);
			request.addHeader("User-Agent", "User-Agent");
			try (CloseableHttpResponse response = client.execute(request)) {
				final HttpEntity entity = response.getEntity();
				final List<JSON_Count> json_count = gson
						.fromJson(EntityUtils.toString(entity), typeCount);
				// A null decode from an empty body returns 0 inside the response block; otherwise
				// the first element's COUNT is returned.
				if (json_count != null) {
					return json_count.get(0).getCOUNT();
				}
				return 0;
			}
		}
	}

	/**
	 * Sends the page request a second time if the first decode yields null, then falls back to an
	 * empty list. Thrown exceptions are not retried.
	 */
	@Override
	public List<JSON_ModuleInfo> getInfoList(final String filter, final int pageSkip, final int pageSize) throws IOException {
		String filterTmp = filter != null ? "%" + filter + "%" : "%";
		List<JSON_ModuleInfo> result = getInfoPrivate(filterTmp, pageSkip, pageSize);
		if (result == null) {
			result = getInfoPrivate(filterTmp, pageSkip, pageSize);
			if (result == null) {
				result = new ArrayList<>();
			}
		}
		return result;
	}

	/**
	 * POSTs filter, offset and limit as a URL-encoded form and returns null when the body decodes
	 * to null.
	 */
	private List<JSON_ModuleInfo> getInfoPrivate(final String filter, final int pageSkip, final int pageSize)
			throws IOException {
		try (CloseableHttpClient client = httpClientBuilder.build()) {
			final HttpPost request = new HttpPost(urlMarket + URL_MARKET_MODULE_INFO_LIST);
			request.addHeader("User-Agent", "User-Agent");
			final List<NameValuePair> nameValuePairs = new ArrayList<>(1);
			nameValuePairs.add(new BasicNameValuePair("filter", filter));
			nameValuePairs.add(new BasicNameValuePair("offset", String.valueOf(pageSkip)));
			nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(pageSize)));
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			try (CloseableHttpResponse response = client.execute(request)) {
				final HttpEntity entity = response.getEntity();
				final String content = EntityUtils.toString(entity);
				List<JSON_ModuleInfo> moduleInfos = gson.fromJson(content, typeModuleInfoList);
				if (moduleInfos != null) {
					// Modules sort by UUID rather than by name, and no name is filled in. The
					// comparator throws NullPointerException on a null UUID.
					moduleInfos.sort(Comparator.comparing(JSON_ModuleInfo::getUUID));
				}
				return moduleInfos;
			}
		}
	}

	@Override
	public JSON_ModuleInfo getInfo(final long id) throws IOException {
		try (CloseableHttpClient client = httpClientBuilder.build()) {
			// The id is appended directly to the path, so id 42 requests rest/module/info/one/42
			// under the base URL.
			final HttpGet request = new HttpGet(urlMarket + URL_MARKET_MODULE_INFO + id);
			request.addHeader("User-Agent", "User-Agent");
			try (CloseableHttpResponse response = client.execute(request)) {
				final HttpEntity entity = response.getEntity();
				final List<JSON_ModuleInfo> json_moduleInfoList = gson.fromJson(EntityUtils.toString(entity), typeModuleInfoList);
				// A null body or an empty array returns null here. Otherwise the first array element
				// is returned.
				if (CollectionUtils.isNotEmpty(json_moduleInfoList)) {
					return json_moduleInfoList.get(0);
				}
			}
			return null;
		}
	}

	@Override
	public String getInfoDescription(final JSON_ModuleInfo moduleInfo) throws IOException {
		Objects.requireNonNull(moduleInfo);
		// IDs of 0 and above fetch the description through MarketUtils; -1 and below return an
		// empty string.
		return moduleInfo.getID() > -1 ? MarketUtils.getDescription(httpClientBuilder, urlMarket + URL_MARKET_MODULE_INFO_DESCRIPTION +
				moduleInfo.getID()) : "";
	}

	@Override
	public List<JSON_ModuleVersionInfo> getVersionAll(final JSON_ModuleInfo moduleInfo) throws IOException {
		Objects.requireNonNull(moduleInfo);
		// Only exactly -1 skips the request. Any other ID gets the decoded list unsorted, and null
		// for an empty body.
		if (moduleInfo.getID() == -1) {
			return Collections.emptyList();
		} else {
			try (CloseableHttpClient client = httpClientBuilder.build()) {
				final HttpGet request = new HttpGet(urlMarket + URL_MARKET_MODULE_VERSION_ALL + moduleInfo.getID());
				request.addHeader("User-Agent", "User-Agent");
				try (CloseableHttpResponse response = client.execute(request)) {
					final HttpEntity entity = response.getEntity();
					final String content = EntityUtils.toString(entity);
					return gson.fromJson(content, typeModuleVersionInfoList);
				}
			}
		}
	}

	/**
	 * Looks up one version by id: null for a null or empty decode, else the first array element.
	 */
	@Override
	public JSON_ModuleVersionInfo getVersion(final long id) throws IOException {
		try (CloseableHttpClient client = httpClientBuilder.build()) {
			final HttpGet request = new HttpGet(urlMarket + URL_MARKET_MODULE_VERSION + id);
			request.addHeader("User-Agent", "User-Agent");
			try (CloseableHttpResponse response = client.execute(request)) {
				final HttpEntity entity = response.getEntity();
				final List<JSON_ModuleVersionInfo> json = gson
						.fromJson(EntityUtils.toString(entity), typeModuleVersionInfoList);
				if (CollectionUtils.isNotEmpty(json)) {
					return json.get(0);
				}
			}
			return null;
		}
	}

	@Override
	public String getVersionDescription(final JSON_ModuleVersionInfo moduleVersionInfo) throws IOException {
		Objects.requireNonNull(moduleVersionInfo);
		return moduleVersionInfo.getID() > -1 ? MarketUtils.getDescription(httpClientBuilder, urlMarket + URL_MARKET_MODULE_VERSION_DESCRIPTION +
				moduleVersionInfo.getID()) : "";
	}

	@Override
	public byte[] getFile(final JSON_ModuleVersionInfo moduleVersionInfo) throws Exception {
		Objects.requireNonNull(moduleVersionInfo);
		// The download path is the version's URL field appended to the base URL; negative IDs
		// return null.
		return moduleVersionInfo.getID() > -1 ? MarketUtils.getFile(httpClientBuilder, urlMarket
				+ moduleVersionInfo.getURL()) : null;
	}

	/**
	 * Sends locale, comment and the binary data part as multipart form data, with no parentid
	 * part. The first object of the JSON array reply supplies the result code.
	 */
	@Override
	public int upload(final String locale, final String comment, final byte[] data) throws IOException {
		try (CloseableHttpClient client = httpClientBuilder.build()) {
			final HttpPost request = new HttpPost(urlMarket + URL_MARKET_UPLOAD);
			request.addHeader("User-Agent", "User-Agent");
			final ContentType contentType = ContentType.create("text/plain", "UTF-8");
			final HttpEntity requestEntity = MultipartEntityBuilder
					.create()
					.setContentType(ContentType.MULTIPART_FORM_DATA)
					.setCharset(Charset.forName("UTF-8"))
					.addTextBody("locale", locale, contentType)
					.addTextBody("comment", comment, contentType)
					.addBinaryBody("data", data)
					.build();
			request.setEntity(requestEntity);
			try (CloseableHttpResponse response = client.execute(request)) {
				final HttpEntity entity = response.getEntity();
				final String content = EntityUtils.toString(entity);
				final JsonElement jelement = jsonParser.parse(content);
				final JsonObject jobject = jelement.getAsJsonArray().get(0).getAsJsonObject();
				final int result = jobject.get("result").getAsInt();
				// A positive result has the server's error text printed to standard output and is
				// still returned.
				if (result > 0) {
					System.out.println(jobject.get("error").getAsString());
				}
				return result;
			}
		}
	}
}
