/*
 * Fetches a resource over HTTP with a client built from the caller's HttpClientBuilder. getFile
 * returns the raw response body as bytes. getDescription parses the body as a JSON array of
 * JSON_Description and returns VALUE1 of the entry whose LOCALE matches the current Spring
 * locale's language. Each call builds and closes its own client and response through
 * try-with-resources, so the builder can be reused but no connection is kept between calls, and
 * the class holds no state.
 */
package ru.garmebex.client.market.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.springframework.context.i18n.LocaleContextHolder;

import ru.garmebex.client.market.dto.JSON_Description;

public class MarketUtils {

    /**
     * The response status code is not inspected, so any body the server sends is returned as
     * bytes; only a response without an entity ends in the exception below.
     */
    public static byte[] getFile(HttpClientBuilder httpClientBuilder, String uri) throws Exception {
        Objects.requireNonNull(uri);

        try (CloseableHttpClient httpClient = httpClientBuilder.build()) {

            HttpGet httpGet = new HttpGet(uri);
            httpGet.addHeader("User-Agent",
                    "User-Agent");

            try (CloseableHttpResponse response = httpClient.execute(httpGet)) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    return IOUtils.toByteArray(entity.getContent());
                }
            }
        }
        // Reached only when the entity was null, after both the response and the client have been
        // closed by their try blocks.
        throw new Exception("something goes wrong");
    }

    public static String getDescription(HttpClientBuilder httpClientBuilder, String uri) throws IOException {
        Objects.requireNonNull(uri);

        try (CloseableHttpClient httpClient = httpClientBuilder.build()) {

            HttpGet httpGet = new HttpGet(uri);
            httpGet.addHeader("User-Agent",
                    "User-Agent");

            try (CloseableHttpResponse response = httpClient.execute(httpGet)) {

                HttpEntity entity = response.getEntity();
                // The date pattern only affects Date fields that Gson maps inside
                // JSON_Description; string fields are read as-is.
                Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy, h:mm:ss a").create();

                // The anonymous TypeToken subclass keeps the List<JSON_Description> element type,
                // which erasure would otherwise drop, so Gson builds typed elements.
                Type type = new TypeToken<List<JSON_Description>>() {
                }.getType();

                List<JSON_Description> json = gson.fromJson(EntityUtils.toString(entity, StandardCharsets.UTF_8), type);
                // A null result (Gson returns null for an empty body) or an empty array such as
                // "[]" skips selection and yields "".
                if (CollectionUtils.isNotEmpty(json)) {
                    Locale locale = LocaleContextHolder.getLocale();
                    // Example: locale ru_RU gives language "ru", which matches an entry whose
                    // LOCALE is "RU" because the comparison ignores case; if no entry matches, the
                    // first element is used; with several matches findAny does not promise which
                    // one.
                    JSON_Description description = json.stream()
                            .filter(d -> locale.getLanguage().equalsIgnoreCase(d.getLOCALE())).findAny().orElse(json.get(0));
                    return description.getVALUE1();
                }
            }
        }
        return "";
    }
}
