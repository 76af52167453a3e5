/*
 * Contract for reading the update index, in a client or a server flavour, and for fetching a named
 * update file as bytes.
 */
package ru.garmebex.client.update;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

public interface UpdateService {

    String URL_UPDATE_VERSIONS = "versions.json";

    String URL_UPDATE_CLIENT_VERSIONS = "versionsClient.json";

    List<JSON_VersionInfo> getLastVersions(boolean forClient) throws IOException, URISyntaxException;

    byte[] getData(String fileName) throws IOException, URISyntaxException;

}
