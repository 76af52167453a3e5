/*
 * Implements the application market contract over HTTP with Apache HttpClient and Gson. Each
 * direct request builds a client from the shared builder, sends one GET or POST to the configured
 * base URL plus a relative path, reads the whole body as a string and decodes it.
 * Try-with-resources closes both the response and the client before the method returns.
 * Single-item lookups take the first element of a returned JSON array. An entry with ID -1 gets an
 * empty or null result without any request, and description and file downloads are delegated to
 * MarketUtils with the same builder.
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
import ru.garmebex.client.market.dto.JSON_ApplicationInfo;
import ru.garmebex.client.market.dto.JSON_ApplicationVersionInfo;
import ru.garmebex.client.market.dto.JSON_Count;
import ru.garmebex.client.market.utils.MarketUtils;
import ru.garmebex.remote.api.facade.RmiFacade;

@Service
public class MarketApplicationServiceImpl implements MarketApplicationService {

	/**
	 * Base URL to which the relative path constants are appended directly; those constants have no
	 * leading slash, so this value must end with one for the joined URL to be valid.
	 */
	private final String urlMarket;
	private final RmiFacade rmiFacade;
	private final String clientVersion;
	/**
	 * Shared builder; each method calls build() and closes the resulting client when it is done.
	 */
	private final HttpClientBuilder httpClientBuilder;
	private final Gson gson;
	private final JsonParser jsonParser;
	private final Type typeApplicationInfoList;
	private final Type typeApplicationVersionInfoList;
	private final Type typeCount;

	@Autowired
	public MarketApplicationServiceImpl(final RmiFacade rmiFacade,
										final HttpClientBuilder httpClientBuilder,
										@Qualifier(InternalConfiguration.URL_MARKET) final String urlMarket,
										@Qualifier(InternalConfiguration.CLIENT_VERSION) final String clientVersion) {
		this.urlMarket = urlMarket;
		this.httpClientBuilder = httpClientBuilder;
		this.rmiFacade = rmiFacade;
		this.clientVersion = clientVersion;
		// DTO dates are parsed with this pattern: abbreviated month, day, year, then 12-hour time
		// with an AM/PM marker. A date in any other format makes decoding throw.
		this.gson = new GsonBuilder().setDateFormat("MMM dd, yyyy, h:mm:ss a").create();
		// Used by upload only, to read the raw result object without binding it to a DTO.
		this.jsonParser = new JsonParser();
		// Anonymous TypeToken subclasses keep the generic element type that erasure would drop, so
		// Gson builds lists of the DTO class rather than lists of generic maps.
		this.typeApplicationInfoList = new TypeToken<List<JSON_ApplicationInfo>>() {
		}.getType();
		this.typeApplicationVersionInfoList = new TypeToken<List<JSON_ApplicationVersionInfo>>() {
		}.getType();
		// The count body is read as an array whose first element carries the number.
		this.typeCount = new TypeToken<List<JSON_Count>>() {
		}.getType();
	}

	@Override
	public int getCount(final String filter, final Long category) throws IOException, URISyntaxException {
		try (CloseableHttpClient client = httpClientBuilder.build()) {
			// Null becomes "%", and "chat" becomes "%chat%", with percent signs on both sides.
			String filterTmp = filter != null ? "%" + filter + "%" : "%";
			final HttpGet request = new HttpGet(urlMarket + URL_MARKET_APPLICATION_INFO_COUNT);
			URIBuilder uriBuilder = new URIBuilder(request.getURI()).addParameter("filter", filterTmp);
			// A null category omits the parentid parameter entirely.
			if (category != null) {
				uriBuilder = uriBuilder.addParameter("parentid", category.toString());
			}
			final URI uri = uriBuilder.build();
			request.setURI(uri);
			// The header value is the literal text "User-Agent", the same on every request in this
			// class.
			request.addHeader("User-Agent", "User-Agent");
			try (CloseableHttpResponse response = client.execute(request)) {
				final HttpEntity entity = response.getEntity();
				final List<JSON_Count> json_count = gson
						.fromJson(EntityUtils.toString(entity), typeCount);
				// An empty body decodes to null, which falls through to return 0. Otherwise the
				// first element's COUNT is returned.
				if (json_count != null) {
					return json_count.get(0).getCOUNT();
				}
			}
		}
		return 0;
	}

	/**
	 * Requests one page and repeats the same request once if the decode yields null. A second null
	 * becomes an empty list, so callers never get null, but thrown exceptions are not retried and
	 * simply propagate.
	 */
	@Override
	public List<JSON_ApplicationInfo> getInfoList(final String filter, final Long category, final int pageSkip, final int pageSize) throws IOException {
		String filterTmp = filter != null ? "%" + filter + "%" : "%";
		// The page arguments pass through unchanged; pageSkip 20 and pageSize 10 are sent as
		// offset 20 and limit 10.
		List<JSON_ApplicationInfo> result = getInfoAllPrivate(filterTmp, category, pageSkip, pageSize);
		if (result == null) {
			result = getInfoAllPrivate(filterTmp, category, pageSkip, pageSize);
			if (result == null) {
				result = new ArrayList<>();
			}
		}
		return result;
	}

	/**
	 * POSTs filter, an optional parentid, offset and limit as a URL-encoded form body. It returns
	 * the decoded list, or null when the body decodes to null.
	 */
	private List<JSON_ApplicationInfo> getInfoAllPrivate(final String filter, final Long category, final int pageSkip, final int pageSize)
			throws IOException {
		try (CloseableHttpClient client = httpClientBuilder.build()) {
			final HttpPost request = new HttpPost(urlMarket + URL_MARKET_APPLICATION_INFO_LIST);
			request.addHeader("User-Agent", "User-Agent");
			final List<NameValuePair> nameValuePairs = new ArrayList<>(1);
			nameValuePairs.add(new BasicNameValuePair("filter", filter));
			if (category != null) {
				nameValuePairs.add(new BasicNameValuePair("parentid", category.toString()));
			}
			nameValuePairs.add(new BasicNameValuePair("offset", String.valueOf(pageSkip)));
			nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(pageSize)));
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			try (CloseableHttpResponse response = client.execute(request)) {
				final HttpEntity entity = response.getEntity();
				final String content = EntityUtils.toString(entity);
				List<JSON_ApplicationInfo> applicationInfos = gson.fromJson(content, typeApplicationInfoList);
				if (applicationInfos != null) {
					// Entries without a NAME take their UUID as their name first, so the name
					// comparator below has a key for them; the list is changed in place.
					applicationInfos.stream().filter(info -> info.getNAME() == null && info.getUUID() != null).forEach(info -> info.setNAME(info.getUUID()));
					// Natural String order is case-sensitive, so "Zeta" sorts before "alpha".
					applicationInfos.sort(Comparator.comparing(JSON_ApplicationInfo::getNAME));
				}
				return applicationInfos;
			}
		}
	}

	/**
	 * Appends the id directly to the path and returns the first element of the reply. A null
	 * decode or an empty array gives null.
	 */
	@Override
	public JSON_ApplicationInfo getInfo(final long id) throws IOException {
		try (CloseableHttpClient client = httpClientBuilder.build()) {
			final HttpGet request = new HttpGet(urlMarket + URL_MARKET_APPLICATION_INFO + id);
			request.addHeader("User-Agent", "User-Agent");
			try (CloseableHttpResponse response = client.execute(request)) {
				final HttpEntity entity = response.getEntity();
				final List<JSON_ApplicationInfo> json_applicationInfoList = gson.fromJson(EntityUtils.toString(entity), typeApplicationInfoList);
				if (CollectionUtils.isNotEmpty(json_applicationInfoList)) {
					return json_applicationInfoList.get(0);
				}
			}
		}
		return null;
	}

	@Override
	public String getInfoDescription(final JSON_ApplicationInfo applicationInfo) throws IOException {
		Objects.requireNonNull(applicationInfo);
		// IDs of 0 and above fetch the description through MarketUtils; -1 and below yield an
		// empty string without any request.
		return applicationInfo.getID() > -1 ? MarketUtils.getDescription(httpClientBuilder, urlMarket + URL_MARKET_APPLICATION_INFO_DESCRIPTION +
				applicationInfo.getID()) : "";
	}

	@Override
	public List<JSON_ApplicationVersionInfo> getVersionAll(final JSON_ApplicationInfo applicationInfo) throws IOException {
		Objects.requireNonNull(applicationInfo);
		// Only exactly -1 skips the request here, whereas the description and file methods test
		// for > -1. Other IDs return the decoded list as is: unsorted, and null for an empty body.
		if (applicationInfo.getID() == -1) {
			return Collections.emptyList();
		} else {
			try (CloseableHttpClient client = httpClientBuilder.build()) {
				final HttpGet request = new HttpGet(urlMarket + URL_MARKET_APPLICATION_VERSION_ALL + applicationInfo.getID());
				request.addHeader("User-Agent", "User-Agent");
				try (CloseableHttpResponse response = client.execute(request)) {
					final HttpEntity entity = response.getEntity();
					final String content = EntityUtils.toString(entity);
					return gson.fromJson(content, typeApplicationVersionInfoList);
				}
			}
		}
	}

	/**
	 * Same flow as getInfo but for one version: null for a null or empty decode, else the first
	 * element.
	 */
	@Override
	public JSON_ApplicationVersionInfo getVersion(final long id) throws IOException {
		try (CloseableHttpClient client = httpClientBuilder.build()) {
			final HttpGet request = new HttpGet(urlMarket + URL_MARKET_APPLICATION_VERSION + id);
			request.addHeader("User-Agent", "User-Agent");
			try (CloseableHttpResponse response = client.execute(request)) {
				final HttpEntity entity = response.getEntity();
				final List<JSON_ApplicationVersionInfo> json = gson
						.fromJson(EntityUtils.toString(entity), typeApplicationVersionInfoList);
				if (CollectionUtils.isNotEmpty(json)) {
					return json.get(0);
				}
			}
		}
		return null;
	}

	@Override
	public String getVersionDescription(final JSON_ApplicationVersionInfo applicationVersionInfo) throws IOException {
		Objects.requireNonNull(applicationVersionInfo);
		return applicationVersionInfo.getID() > -1 ? MarketUtils.getDescription(httpClientBuilder, urlMarket + URL_MARKET_APPLICATION_VERSION_DESCRIPTION +
				applicationVersionInfo.getID()) : "";
	}

	@Override
	public byte[] getFile(final JSON_ApplicationVersionInfo applicationVersionInfo) throws Exception {
		Objects.requireNonNull(applicationVersionInfo);
		// The download path is the version's own URL field appended to the base URL, not an
		// id-based path. IDs below 0 return null instead of bytes.
		return applicationVersionInfo.getID() > -1 ? MarketUtils.getFile(httpClientBuilder, urlMarket
				+ applicationVersionInfo.getURL()) : null;
	}

	/**
	 * Posts the payload as multipart form data and returns the result code from the first object
	 * of the JSON array reply. A positive code has its error text printed to standard output and
	 * is still returned to the caller.
	 */
	@Override
	public int upload(final Long categoryId, final String locale, final String comment, final byte[] data) throws IOException {
		try (CloseableHttpClient client = httpClientBuilder.build()) {
			final HttpPost request = new HttpPost(urlMarket + URL_MARKET_UPLOAD);
			request.addHeader("User-Agent", "User-Agent");
			final ContentType contentType = ContentType.create("text/plain", "UTF-8");
			// parentid is sent as the text NULL when categoryId is null or not positive: 7 sends
			// "7", while 0 and -3 both send "NULL". Text parts use UTF-8 plain text, and the bytes
			// go in a binary part named data.
			final HttpEntity requestEntity = MultipartEntityBuilder
					.create()
					.setContentType(ContentType.MULTIPART_FORM_DATA)
					.setCharset(Charset.forName("UTF-8"))
					.addTextBody("parentid", categoryId != null && categoryId > 0 ? categoryId.toString() : "NULL", contentType)
					.addTextBody("locale", locale, contentType)
					.addTextBody("comment", comment, contentType)
					.addBinaryBody("data", data)
					.build();
			request.setEntity(requestEntity);
			try (CloseableHttpResponse response = client.execute(request)) {
				final HttpEntity entity = response.getEntity();
				final String content = EntityUtils.toString(entity);
				final JsonElement jelement = jsonParser.parse(content);
				// The reply must be a non-empty JSON array with an object first; any other shape
				// makes Gson throw, and a missing result field throws NullPointerException on the
				// next line.
				final JsonObject jobject = jelement.getAsJsonArray().get(0).getAsJsonObject();
				final int result = jobject.get("result").getAsInt();
				if (result > 0) {
					System.out.println(jobject.get("error").getAsString());
				}
				return result;
			}
		}
	}
}
