/*
 * Talks to an HTTP update server whose base address comes from configuration. getLastVersions
 * fetches the client or server index file and adds two query parameters: the running server
 * version, which it asks of RmiFacade on every call, and the client version. It parses the JSON
 * list with Gson, orders it by version and keeps the last ten. getData downloads a file by name
 * and fails on any status other than 200. Both methods reuse one HTTP client built in the
 * constructor.
 */
package ru.garmebex.client.update;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.garmebex.client.configuration.InternalConfiguration;
import ru.garmebex.remote.api.facade.RmiFacade;
import ru.garmebex.remote.api.tool.VersionUtils;

@Service
public class UpdateServiceImpl implements UpdateService {
    private final RmiFacade rmiFacade;
    private final String urlUpdate;
    private final String clientVersion;
    private final CloseableHttpClient client;
    private final Gson gson;
    private final Type typeVersionInfoList;

    public UpdateServiceImpl(RmiFacade rmiFacade, HttpClientBuilder httpClientBuilder,
                             @Qualifier(InternalConfiguration.URL_UPDATE) String urlUpdate, @Qualifier(InternalConfiguration.CLIENT_VERSION) String clientVersion) {
        this.rmiFacade = rmiFacade;
        this.urlUpdate = urlUpdate;
        this.clientVersion = clientVersion;
        this.client = httpClientBuilder.build();
        this.gson = new GsonBuilder().setDateFormat("MMM dd, yyyy, h:mm:ss a").create();
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds JSON_VersionInfo
        // objects rather than untyped maps.
        this.typeVersionInfoList = new TypeToken<List<JSON_VersionInfo>>() {
        }.getType();
    }


    @Override
    public List<JSON_VersionInfo> getLastVersions(boolean forClient) throws IOException, URISyntaxException {
        // The base URL is joined by plain concatenation, so it must end with the path separator,
        // e.g. a base ending in "/" followed by "versions.json".
        HttpGet request = new HttpGet(urlUpdate + (forClient ? UpdateService.URL_UPDATE_CLIENT_VERSIONS : UpdateService.URL_UPDATE_VERSIONS));
        request.addHeader(HttpHeaders.USER_AGENT, "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder
                .addParameter("serverVersion", rmiFacade.systemFacadeGetSystemVersion())
                .addParameter("clientVersion", clientVersion)
                .build();
        request.setURI(uri);
        // Closing the response releases its connection, while the shared client stays open for
        // later calls.
        try (CloseableHttpResponse response = client.execute(request)) {
            HttpEntity entity = response.getEntity();
            String content = EntityUtils.toString(entity);
            List<JSON_VersionInfo> lst = gson.fromJson(content, typeVersionInfoList);
            // Gson returns null for an empty body, so null is passed through unchanged; a list
            // with one entry needs no sorting.
            if (lst != null && lst.size() > 1) {
                lst.sort((v1, v2) -> VersionUtils.versionCompare(v1.getVersion(), v2.getVersion()));
            }
            // Keeps the last ten entries of the sorted list, e.g. 14 entries give indices 4 to 13,
            // returned as a subList view of that list.
            return lst != null && lst.size() > 10 ? lst.subList(lst.size() - 10, lst.size()) : lst;
        }
    }


    @Override
    public byte[] getData(String fileName) throws IOException, URISyntaxException {
        HttpGet request = new HttpGet(urlUpdate + fileName);
        request.addHeader(HttpHeaders.USER_AGENT, "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder
                .build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            // Error responses raise an IOException naming the URI and the status line, instead of
            // the error body being returned as file data.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new IOException(String.format("%s answered %s", uri, response.getStatusLine()));
            }
            HttpEntity entity = response.getEntity();
            return IOUtils.toByteArray(entity.getContent());
        }
    }
}
