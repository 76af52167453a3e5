/*
 * Client for a remote store's HTTP API. It covers login and session state, user profiles,
 * two-factor settings, and applications and modules with their texts, images, versions, licenses
 * and ratings. It also handles developer lists, categories, license keys, messages and stored
 * files. Each method builds a request from urlStore plus an endpoint path and sends it through one
 * shared CloseableHttpClient; most pass the body to parseObject, which unwraps the server's array
 * envelope, throws JsonException on a non-zero error code and converts the data field. Session
 * state (user info, own account, own profile, the auth check cache and a profile cache) is shared
 * by all callers: login fills it, logout and a negative isAuth answer clear it, and the own
 * profile's nickname is pushed to RmiFacade whenever it is loaded or cleared.
 */
package ru.garmebex.client.store.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.garmebex.client.configuration.InternalConfiguration;
import ru.garmebex.client.store.dto.ImageType;
import ru.garmebex.client.store.dto.JSON_Application;
import ru.garmebex.client.store.dto.JSON_ApplicationLicense;
import ru.garmebex.client.store.dto.JSON_ApplicationVersion;
import ru.garmebex.client.store.dto.JSON_ApplicationVersionDependency;
import ru.garmebex.client.store.dto.JSON_Category;
import ru.garmebex.client.store.dto.JSON_DEVELOPER;
import ru.garmebex.client.store.dto.JSON_DEVELOPERS_LIST;
import ru.garmebex.client.store.dto.JSON_File;
import ru.garmebex.client.store.dto.JSON_Image;
import ru.garmebex.client.store.dto.JSON_LicKey;
import ru.garmebex.client.store.dto.JSON_Message;
import ru.garmebex.client.store.dto.JSON_Module;
import ru.garmebex.client.store.dto.JSON_ModuleLicense;
import ru.garmebex.client.store.dto.JSON_ModuleVersion;
import ru.garmebex.client.store.dto.JSON_Rating;
import ru.garmebex.client.store.dto.JSON_Result;
import ru.garmebex.client.store.dto.JSON_ResultBool;
import ru.garmebex.client.store.dto.JSON_ResultStr;
import ru.garmebex.client.store.dto.JSON_Text;
import ru.garmebex.client.store.dto.JSON_TfaState;
import ru.garmebex.client.store.dto.JSON_User;
import ru.garmebex.client.store.dto.JSON_UserInfo;
import ru.garmebex.client.store.dto.JSON_UserProfile;
import ru.garmebex.client.store.dto.JSON_UserSubscription;
import ru.garmebex.client.store.dto.JSON_VersionComment;
import ru.garmebex.client.store.dto.JsonException;
import ru.garmebex.client.store.dto.LicenseType;
import ru.garmebex.client.store.dto.SortAppType;
import ru.garmebex.client.store.dto.SortModuleType;
import ru.garmebex.client.store.dto.TextType;
import ru.garmebex.remote.api.enumeration.ArchType;
import ru.garmebex.remote.api.enumeration.OsType;
import ru.garmebex.remote.api.facade.RmiFacade;
import ru.garmebex.remote.api.tool.VersionUtils;

/**
 * Registered as a Spring service with the default singleton scope, so one instance and its session
 * fields are shared by every caller and thread that injects it.
 */
@Service
public class StoreServiceImpl implements StoreService {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Receives the logged-in user's nickname, or null each time the session is reset or not yet
     * known; the constructor, isAuth, login, logout and getProfileOwn are the places that set it.
     */
    private final RmiFacade rmiFacade;
    private final HttpClientBuilder httpClientBuilder;
    /**
     * Base address that every endpoint path is appended to by plain string concatenation with no
     * separator added. Literal paths such as data/app/lic start without a slash, so the base
     * itself has to supply the trailing one.
     */
    private final String urlStore;
    /**
     * Built once and reused for every request. No credentials are sent after login, so whatever
     * session the server keeps for this client has to travel with this single client instance;
     * building a second client would not share it.
     */
    private final CloseableHttpClient client;
    /**
     * Shared Gson used both to read responses in parseObject and to serialize version comments for
     * upload, so its date pattern governs every Date field in both directions.
     */
    private final Gson gson;
    /**
     * Time of the last auth answer; together with lastAuth it forms the ten-second cache read in
     * isAuth. Both are read and written only inside the synchronized isAuth, login and logout, so
     * the instance lock guards them and they are not volatile.
     */
    private Instant lastCheckAuth;
    /**
     * Boxed so that null can mean no answer yet; logout puts it back to null, while login and
     * isAuth always leave it true or false.
     */
    private Boolean lastAuth;
    /**
     * Own account record, loaded lazily by getUserOwn and patched in place by changeEmail and
     * change2fa. Volatile because those methods read and write it without holding the instance
     * lock.
     */
    private volatile JSON_User currentUser;
    /**
     * Own profile cached by getProfileOwn; getProfile returns it directly when asked for the same
     * user id.
     */
    private volatile JSON_UserProfile currentProfile;
    /**
     * Set only by a successful login. While it is null isAuth answers false with no network call,
     * so no other method can mark the session as logged in.
     */
    private volatile JSON_UserInfo currentUserInfo;
    /**
     * Profiles keyed by user id, written by every profile lookup and cleared wherever the session
     * is reset. A concurrent map because getProfileList, getProfile and getProfileOwn write to it
     * without holding the instance lock.
     */
    private final Map<Long, JSON_UserProfile> profileCache;

    /**
     * Spring injects the facade, the client builder and the store base address. The constructor
     * builds the single HTTP client, starts with no session and no auth cache, and clears the
     * facade nickname so it matches that empty state.
     */
    @Autowired
    public StoreServiceImpl(RmiFacade rmiFacade, HttpClientBuilder httpClientBuilder, @Qualifier(InternalConfiguration.URL_STORE) String urlStore) {
        this.rmiFacade = rmiFacade;
        this.httpClientBuilder = httpClientBuilder;
        this.urlStore = urlStore;
        this.client = httpClientBuilder.build();
        // Dates in responses must follow this pattern: month abbreviation, day, year, then a
        // 12-hour time with an AM or PM marker. A date written any other way makes Gson throw
        // while converting, not JsonException.
        this.gson = new GsonBuilder().setDateFormat("MMM dd, yyyy, h:mm:ss a").create();
        lastCheckAuth = null;
        lastAuth = null;
        currentUser = null;
        currentProfile = null;
        currentUserInfo = null;
        profileCache = new ConcurrentHashMap<>();
        // Makes the facade agree with the empty session set just above before any call to this
        // service.
        rmiFacade.applicationFacadeSetNickName(null);
    }

    /**
     * Unwraps the server's reply format: a JSON array whose first object carries errorCode,
     * errorText and data. A missing or zero errorCode is success and data is converted to type;
     * anything else throws. For example [{"errorCode":3,"errorText":"denied"}] throws
     * JsonException(3, "denied"), while [{"errorCode":0,"data":[{...}]}] returns the data as a
     * one-element array of the requested element type. A successful reply with no data field
     * returns null, which every caller treats as an empty result.
     */
    private <T> T parseObject(String text, Class<T> type) throws JsonException {
        // Gson gives null for an empty body, which is then reported as no response. A body that is
        // not a JSON array makes Gson throw a runtime exception rather than JsonException, and
        // callers do not catch it except where noted.
        JsonArray jsonArray = gson.fromJson(text, JsonArray.class);
        // Only the first array element is inspected; later elements are ignored. An empty array is
        // treated the same as an empty body.
        JsonObject json = jsonArray != null && !jsonArray.isEmpty() ? (JsonObject) jsonArray.get(0) : null;
        // A code of 0 stands for success when the errorCode field is absent or JSON null.
        long code = 0L;
        String error = null;
        if (json != null) {
            JsonElement element = json.get("errorCode");
            if (element != null && !element.isJsonNull()) {
                code = element.getAsLong();
            }
            element = json.get("errorText");
            if (element != null && !element.isJsonNull()) {
                error = element.getAsString();
            }
        }
        // Worked cases: an empty array gives JsonException(0, "no response"); errorCode 7 with no
        // errorText gives JsonException(7, "null"), with the word null as the message text.
        if (json == null || code != 0L) {
            throw new JsonException(code, json == null ? "no response" : (error != null ? error : "null"));
        }
        // data is converted with the shared Gson, so dates follow the constructor's pattern.
        // Callers ask for array types because the server wraps results in an array;
        // getProfileListCount is the exception and reads a bare number.
        JsonElement jsonElement = json.get("data");
        if (jsonElement != null) {
            return gson.fromJson(jsonElement, type);
        }
        return null;
    }

    /**
     * Answers whether the server still treats this client as logged in, asking it at most once per
     * ten seconds. Without a prior login it returns false at once. A failed query is retried once
     * after a one-second pause, and if that fails too the answer is false. A false answer wipes
     * all session state and the facade nickname, so getUserOwn and getProfileOwn return null until
     * the next login. Synchronized so the cache fields and the clear-down are never seen
     * half-updated.
     */
    @Override
    public synchronized boolean isAuth() {
        if (currentUserInfo == null) {
            return false;
        }
        // Cache example: an answer stored at second 0 is reused by a call at second 7, while a
        // call at second 11 queries the server again. The cache holds both true and false answers.
        if (lastCheckAuth != null && lastAuth != null) {
            if (lastCheckAuth.isAfter(Instant.now().minusSeconds(10L))) {
                return lastAuth;
            }
        }
        HttpGet request = new HttpGet(urlStore + URL_STORE_SEC_IS_AUTH);
        request.addHeader("User-Agent", "User-Agent");
        // try-with-resources closes the response and returns its connection to the shared client
        // whether parsing succeeds or throws.
        try (CloseableHttpResponse response = client.execute(request)) {
            // A result of 0 or no result means not logged in; any other number counts as logged
            // in.
            JSON_Result[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Result[].class);
            JSON_Result json = arr != null && arr.length > 0 ? arr[0] : null;
            lastAuth = json != null && json.getResult() != null && json.getResult() != 0L;
            lastCheckAuth = Instant.now();
        } catch (Exception ex) {
            try {
                // One-second pause before the retry; an interrupt only ends the pause early and
                // the retry still runs.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                //ignore
            }
            try (CloseableHttpResponse response = client.execute(request)) {
                JSON_Result[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Result[].class);
                JSON_Result json = arr != null && arr.length > 0 ? arr[0] : null;
                lastAuth = json != null && json.getResult() != null && json.getResult() != 0L;
                lastCheckAuth = Instant.now();
            } catch (Exception ex2) {
                // After the second failure the error is only logged; the caller sees false and the
                // session is cleared below.
                logger.warn("error", ex2);
                lastAuth = false;
                // Stored even on failure, so lastAuth is never null when it is unboxed by the
                // check below.
                lastCheckAuth = Instant.now();
            }
        }
        // User, profile, user info, profile cache and nickname are dropped together so that none
        // of them outlives the server session.
        if (!lastAuth) {
            currentProfile = null;
            currentUser = null;
            currentUserInfo = null;
            profileCache.clear();
            rmiFacade.applicationFacadeSetNickName(null);
        }
        return lastAuth;
    }

    /**
     * Posts the credentials as a URL-encoded form. On success it stores the returned user info,
     * marks the session as checked just now and loads the own profile, which also sets the facade
     * nickname. Returns null when the reply has no user id. Runs under the instance lock, so it
     * cannot interleave with isAuth or logout.
     */
    @Override
    public synchronized JSON_UserInfo login(String login, String password) throws JsonException, IOException {
        HttpPost request = new HttpPost(urlStore + URL_STORE_SEC_LOGIN);
        request.addHeader("User-Agent", "User-Agent");
        List <NameValuePair> nameValuePairs = new ArrayList<>(3);
        nameValuePairs.add(new BasicNameValuePair("login", login));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        // rememberMe is always sent as false.
        nameValuePairs.add(new BasicNameValuePair("rememberMe", String.valueOf(false)));
        // The form is encoded as UTF-8, so non-ASCII logins and passwords are sent as UTF-8
        // percent-escapes.
        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        // The session is cleared before the request is sent, so if sending or parsing throws, the
        // client is left logged out rather than still holding the previous user.
        currentProfile = null;
        currentUser = null;
        currentUserInfo = null;
        lastAuth = false;
        rmiFacade.applicationFacadeSetNickName(null);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_UserInfo[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_UserInfo[].class);
            // Success requires a first element with a non-null user id; anything else leaves
            // currentUserInfo null and lastAuth false, and the method returns null without
            // throwing.
            currentUserInfo = arr != null && arr.length > 0 && arr[0].getUserId() != null ? arr[0] : null;
            lastAuth = currentUserInfo != null;
            // Stamping the check time lets the isAuth call inside getProfileOwn reuse this answer
            // instead of asking the server again. The instance lock is reentrant, so that nested
            // synchronized call does not block.
            lastCheckAuth = Instant.now();
            currentProfile = null;
            rmiFacade.applicationFacadeSetNickName(null);
            currentUser = null;
            // Profiles cached under a previous user are dropped.
            profileCache.clear();
            if (lastAuth) {
                getProfileOwn();
            }
            return currentUserInfo;
        }
    }

    /**
     * Asks the server to end the session, then forgets all local session state and resets the auth
     * cache to its initial unknown state. Returns true when the reply carried any result value,
     * zero included. If the request or parsing throws, local state is left as it was and the
     * exception reaches the caller.
     */
    @Override
    public synchronized boolean logout() throws IOException, URISyntaxException, JsonException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_SEC_LOGOUT);
        request.addHeader("User-Agent", "User-Agent");
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Result[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Result[].class);
            JSON_Result json = arr != null && arr.length > 0 ? arr[0] : null;
            lastAuth = null;
            lastCheckAuth = null;
            currentProfile = null;
            currentUser = null;
            currentUserInfo = null;
            profileCache.clear();
            rmiFacade.applicationFacadeSetNickName(null);
            return json != null && json.getResult() != null;
        }
    }

    /**
     * Returns the cached own account record, fetching it once per session after isAuth confirms
     * the login. Network and parse errors are logged and give null; because null is what gets
     * cached, the next call tries the server again.
     */
    @Override
    public JSON_User getUserOwn() {
        // isAuth can itself clear currentUser, so the login check has to come before the cache is
        // read.
        if (!isAuth()) {
            return null;
        }
        if (currentUser != null) {
            return currentUser;
        }
        HttpGet request = new HttpGet(urlStore + URL_STORE_SEC_USER_OWN);
        request.addHeader("User-Agent", "User-Agent");
        try (CloseableHttpResponse response = client.execute(request)) {
            // The reply is an array; only its first element becomes the cached user.
            JSON_User[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_User[].class);
            currentUser = json != null && json.length > 0 ? json[0] : null;
        } catch (Exception e) {
            logger.warn("error", e);
            currentUser = null;
        }
        return currentUser;
    }

    /**
     * Registers a new account from the given fields and returns the number the server puts in
     * result. Session state is not touched, so registering does not log this client in.
     */
    @Override
    public Long reg(String login, String password, String email, String nickName, String firstName, String secondName, String lastName, String description, String tel, String country) throws JsonException, IOException {
        HttpPost request = new HttpPost(urlStore + URL_STORE_SEC_USER_REG);
        request.addHeader("User-Agent", "User-Agent");
        List <NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("login", login));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("nickName", nickName));
        nameValuePairs.add(new BasicNameValuePair("firstName", firstName));
        nameValuePairs.add(new BasicNameValuePair("secondName", secondName));
        nameValuePairs.add(new BasicNameValuePair("lastName", lastName));
        nameValuePairs.add(new BasicNameValuePair("description", description));
        nameValuePairs.add(new BasicNameValuePair("tel", tel));
        nameValuePairs.add(new BasicNameValuePair("country", country));
        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Result[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Result[].class);
            JSON_Result json = arr != null && arr.length > 0 ? arr[0] : null;
            // A missing element or null result is reported as JsonException(-1, "no info"),
            // separate from a server error code, which parseObject has already turned into a
            // JsonException with that code.
            if (json == null || json.getResult() == null) {
                throw new JsonException(-1L, "no info");
            }
            return json.getResult();
        }
    }

    /**
     * Sends only the new password, which applies to the account of the current server session. Any
     * non-null result counts as success and its value is not checked; no cached state changes.
     */
    @Override
    public void changePassword(String password) throws JsonException, IOException {
        HttpPost request = new HttpPost(urlStore + URL_STORE_SEC_USER_CHANGE_PASSWORD);
        request.addHeader("User-Agent", "User-Agent");
        List <NameValuePair> nameValuePairs = new ArrayList<>(1);
        nameValuePairs.add(new BasicNameValuePair("password", password));
        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Result[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Result[].class);
            JSON_Result json = arr != null && arr.length > 0 ? arr[0] : null;
            if (json == null || json.getResult() == null) {
                throw new JsonException(-1L, "no info");
            }
        }
    }

    /**
     * Changes the account email. The server answer must carry a result, otherwise
     * JsonException(-1, "no info") is thrown.
     */
    @Override
    public void changeEmail(String email) throws JsonException, IOException {
        HttpPost request = new HttpPost(urlStore + URL_STORE_SEC_USER_CHANGE_EMAIL);
        request.addHeader("User-Agent", "User-Agent");
        List <NameValuePair> nameValuePairs = new ArrayList<>(1);
        nameValuePairs.add(new BasicNameValuePair("email", email));
        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Result[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Result[].class);
            JSON_Result json = arr != null && arr.length > 0 ? arr[0] : null;
            if (json == null || json.getResult() == null) {
                throw new JsonException(-1L, "no info");
            }
            // The cached account is patched only when it has been loaded and the result is
            // positive; a zero result returns normally but leaves the cached email unchanged.
            if (currentUser != null) {
                if (json.getResult() > 0L) {
                    currentUser.setEMAIL(email);
                }
            }
        }
    }

    /**
     * Sends the email together with the new password. As with changePassword, any non-null result
     * counts as success and no cached state changes.
     */
    @Override
    public void resetPassword(String email, String password) throws JsonException, IOException {
        HttpPost request = new HttpPost(urlStore + URL_STORE_SEC_USER_RESET_PASSWORD);
        request.addHeader("User-Agent", "User-Agent");
        List <NameValuePair> nameValuePairs = new ArrayList<>(1);
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Result[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Result[].class);
            JSON_Result json = arr != null && arr.length > 0 ? arr[0] : null;
            if (json == null || json.getResult() == null) {
                throw new JsonException(-1L, "no info");
            }
        }
    }

    /**
     * Updates two-factor settings, sending only the arguments that are not null, so a null
     * argument leaves that setting out of the request. For example passing only tfa_type = 2 sends
     * a single form field, and on a positive result only TFA_TYPE is updated in the cached
     * account.
     */
    @Override
    public void change2fa(Boolean tfa_login_check, Integer tfa_type, String tfa_param, Integer tfa_duration) throws JsonException, IOException {
        HttpPost request = new HttpPost(urlStore + URL_STORE_SEC_USER_CHANGE_2FA);
        request.addHeader("User-Agent", "User-Agent");
        List <NameValuePair> nameValuePairs = new ArrayList<>();
        if (tfa_login_check != null) {
            nameValuePairs.add(new BasicNameValuePair("tfa_login_check", String.valueOf(tfa_login_check)));
        }
        if (tfa_type != null) {
            nameValuePairs.add(new BasicNameValuePair("tfa_type", String.valueOf(tfa_type)));
        }
        if (tfa_param != null) {
            nameValuePairs.add(new BasicNameValuePair("tfa_param", tfa_param));
        }
        if (tfa_duration != null) {
            nameValuePairs.add(new BasicNameValuePair("tfa_duration", String.valueOf(tfa_duration)));
        }
        // If every argument is null the form body is empty, but the request is still sent and its
        // result still checked.
        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Result[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Result[].class);
            JSON_Result json = arr != null && arr.length > 0 ? arr[0] : null;
            if (json == null || json.getResult() == null) {
                throw new JsonException(-1L, "no info");
            }
            // Mirrors the sent values into the cached account only when it is loaded and the
            // server's result is positive, using the same null checks as the form above so cache
            // and server stay in step.
            if (currentUser != null) {
                if (json.getResult() > 0L) {
                    if (tfa_login_check != null) {
                        currentUser.setTFA_LOGIN_CHECK(tfa_login_check);
                    }
                    if (tfa_type != null) {
                        currentUser.setTFA_TYPE(tfa_type);
                    }
                    if (tfa_param != null) {
                        currentUser.setTFA_PARAM(tfa_param);
                    }
                    if (tfa_duration != null) {
                        currentUser.setTFA_DURATION(tfa_duration);
                    }
                }
            }
        }
    }

    /**
     * Returns the own profile, fetching it once per session after isAuth confirms the login. A
     * fetched profile is also stored in profileCache under its user id and its nickname is pushed
     * to the facade. Any error is logged, the nickname is cleared and null is returned; since null
     * is cached, the next call retries.
     */
    @Override
    public JSON_UserProfile getProfileOwn() {
        if (!isAuth()) {
            return null;
        }
        if (currentProfile != null) {
            return currentProfile;
        }
        HttpGet request = new HttpGet(urlStore + URL_STORE_SEC_PROFILE_OWN);
        request.addHeader("User-Agent", "User-Agent");
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_UserProfile[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_UserProfile[].class);
            currentProfile = json != null && json.length > 0 ? json[0] : null;
            if (currentProfile != null) {
                profileCache.put(currentProfile.getUSER_ID(), currentProfile);
                rmiFacade.applicationFacadeSetNickName(currentProfile.getNICK_NAME());
            }
            return currentProfile;
        } catch (Exception e) {
            logger.warn("error", e);
            currentProfile = null;
            rmiFacade.applicationFacadeSetNickName(null);
            return currentProfile;
        }
    }

    /**
     * Returns one page of profiles matching filter, sorted by nickname on the client, so the order
     * holds only within the page the server sent. Each profile is stored in profileCache,
     * replacing any earlier entry for the same user id.
     */
    @Override
    public List<JSON_UserProfile> getProfileList(String filter, int offset, int limit) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_SEC_PROFILE_LIST);
        request.addHeader("User-Agent", "User-Agent");
        // URIBuilder starts from the request's own address, that is urlStore plus the endpoint,
        // and appends the query parameters; setURI then swaps the built address into the request.
        // Most query-based methods below build their address this way.
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        uriBuilder = uriBuilder.addParameter("filter", filter).addParameter("offset", String.valueOf(offset)).addParameter("limit", String.valueOf(limit));
        URI uri = uriBuilder.build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_UserProfile[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_UserProfile[].class);
            // An empty reply gives an immutable List.of(), while a non-empty one comes from
            // Collectors.toList(), so callers should not rely on being able to modify the result.
            List<JSON_UserProfile> list = json != null && json.length > 0 ? Arrays.stream(json).sorted(Comparator.comparing(JSON_UserProfile::getNICK_NAME)).collect(Collectors.toList()) : List.of();
            list.forEach(p -> profileCache.put(p.getUSER_ID(), p));
            return list;
        }
    }

    /**
     * Counts profiles matching filter. Unlike the other count methods, the data field is read as a
     * bare number rather than an array of result objects; no data gives 0.
     */
    @Override
    public Long getProfileListCount(String filter) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_SEC_PROFILE_LIST_COUNT);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        uriBuilder = uriBuilder.addParameter("filter", filter);
        URI uri = uriBuilder.build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            Long value = parseObject(EntityUtils.toString(response.getEntity()), Long.class);
            return value != null ? value : 0L;
        }
    }

    /**
     * Looks up one profile by user id through the profile list endpoint with an id parameter. A
     * match with the cached own profile is returned without a request. A found profile is stored
     * in profileCache; no match gives null. profileCache itself is not consulted before the
     * request.
     */
    @Override
    public JSON_UserProfile getProfile(long userId) throws IOException, JsonException, URISyntaxException {
	    if (currentProfile != null) {
	        if (currentProfile.getUSER_ID() == userId) {
	            return currentProfile;
            }
        }
        HttpGet request = new HttpGet(urlStore + URL_STORE_SEC_PROFILE_LIST);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        uriBuilder = uriBuilder.addParameter("id", String.valueOf(userId));
        URI uri = uriBuilder.build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_UserProfile[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_UserProfile[].class);
            JSON_UserProfile result = json != null && json.length > 0 ? json[0] : null;
            if (result != null) {
                profileCache.put(result.getUSER_ID(), result);
            }
            return result;
        }
	}

    /**
     * Edits the own profile fields; any non-null result counts as success. This method does not
     * touch currentProfile or the facade nickname.
     */
    @Override
    public void changeOwnProfile(String nickName, String firstName, String secondName, String lastName, String description, String tel, String country) throws JsonException, IOException {
        HttpPost request = new HttpPost(urlStore + URL_STORE_SEC_PROFILE_EDIT);
        request.addHeader("User-Agent", "User-Agent");
        List <NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("nickName", nickName));
        nameValuePairs.add(new BasicNameValuePair("firstName", firstName));
        nameValuePairs.add(new BasicNameValuePair("secondName", secondName));
        nameValuePairs.add(new BasicNameValuePair("lastName", lastName));
        nameValuePairs.add(new BasicNameValuePair("description", description));
        nameValuePairs.add(new BasicNameValuePair("tel", tel));
        nameValuePairs.add(new BasicNameValuePair("country", country));
        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Result[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Result[].class);
            JSON_Result json = arr != null && arr.length > 0 ? arr[0] : null;
            if (json == null || json.getResult() == null) {
                throw new JsonException(-1L, "no info");
            }
        }
    }

    /**
     * Reads the two-factor status of the current session from the first element's status flag; an
     * empty reply counts as false.
     */
    @Override
    public boolean secTFAState() throws IOException, JsonException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_SEC_TFA_STATE);
        request.addHeader("User-Agent", "User-Agent");
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_TfaState[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_TfaState[].class);
            return arr != null && arr.length > 0 && arr[0].getStatus();
        }
    }

    /**
     * Submits the phrase as a query parameter on a POST without a body and returns the server's
     * boolean result, or false for an empty reply.
     */
    @Override
    public boolean secTFACheck(String phrase) throws IOException, JsonException, URISyntaxException {
        HttpPost request = new HttpPost(urlStore + URL_STORE_SEC_TFA_CHECK);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("phrase", String.valueOf(phrase)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ResultBool[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultBool[].class);
            return arr != null && arr.length > 0 && arr[0].getResult();
        }
    }

    /**
     * Sends the cancel request and closes the response without reading or parsing the body, so
     * nothing about the server's answer reaches the caller unless sending itself throws.
     */
    @Override
    public void secTFACancel() throws IOException, JsonException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_SEC_TFA_CANCEL);
        request.addHeader("User-Agent", "User-Agent");
        CloseableHttpResponse response = client.execute(request);
        if (response != null) {
            response.close();
        }
    }

    /**
     * Fetches the subscription of the current user from a literal path; returns null when the
     * reply has no element.
     */
    @Override
    public JSON_UserSubscription getSubscriptionOwn() throws IOException, JsonException {
        HttpGet request = new HttpGet(urlStore + "data/subscription/own");
        request.addHeader("User-Agent", "User-Agent");
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_UserSubscription[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_UserSubscription[].class);
            return arr != null && arr.length > 0 ? arr[0] : null;
        }
    }

    /**
     * Looks up an application by path; the first element of the reply, if any, is wrapped in an
     * Optional.
     */
    @Override
    public Optional<JSON_Application> findApp(String path) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_APP_FIND);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("path", String.valueOf(path)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Application[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Application[].class);
            return Optional.ofNullable(arr != null && arr.length > 0 ? arr[0] : null);
        }
    }

    /**
     * Fetches one application with its id placed in the URL path. Optional.map turns a null into
     * an empty Optional, so both a reply without data and an empty array give Optional.empty().
     */
    @Override
    public Optional<JSON_Application> getApp(long id) throws IOException, JsonException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_APP + "/" + id);
        request.addHeader("User-Agent", "User-Agent");
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Application[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Application[].class);
            return Optional.ofNullable(arr).map(arr1 -> arr1.length > 0 ? arr1[0] : null);
        }
    }

    /**
     * Returns the string result for an application id. The Optional is empty when the reply has no
     * element and also when the element's result is null, because map drops a null.
     */
    @Override
    public Optional<String> getAppPath(long id) throws IOException, JsonException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_APP_GET_PATH + "/" + id);
        request.addHeader("User-Agent", "User-Agent");
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ResultStr[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultStr[].class);
            JSON_ResultStr json = arr != null && arr.length > 0 ? arr[0] : null;
            return Optional.ofNullable(json).map(JSON_ResultStr::getResult);
        }
    }

    /**
     * Fetches one page of applications in the order the server sends it. sortType goes out as its
     * enum ordinal, so reordering SortAppType constants changes what the server receives. parentId
     * and categories are added only when given.
     */
    @Override
    public List<JSON_Application> getAppList(String filter, Long parentId, List<JSON_Category> categories, SortAppType sortType, long offset, long limit) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_APP);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        uriBuilder = uriBuilder.addParameter("filter", String.valueOf(filter))
                .addParameter("sort", String.valueOf(sortType.ordinal()))
                .addParameter("offset", String.valueOf(offset))
                .addParameter("limit", String.valueOf(limit));
        if (parentId != null) {
            uriBuilder = uriBuilder.addParameter("parentId", String.valueOf(parentId));
        }
        if (categories != null && !categories.isEmpty()) {
            // Category ids are joined with commas, so categories with ids 4 and 9 are sent as
            // categories=4,9; an empty or null list leaves the parameter out.
            uriBuilder = uriBuilder.addParameter("categories", categories.stream().map(c -> c.getID().toString()).collect(Collectors.joining(",")));
        }
        URI uri = uriBuilder.build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Application[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_Application[].class);
            return json != null && json.length > 0 ? Arrays.stream(json).collect(Collectors.toList()) : List.of();
        }
    }

    /**
     * Counts applications with the same filter, parent and category parameters as getAppList,
     * without paging or sort, so both methods must change together for page totals to match.
     * Returns 0 when no result element comes back.
     */
    @Override
    public Long getAppListCount(String filter, Long parentId, List<JSON_Category> categories) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_APP_COUNT);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        uriBuilder = uriBuilder.addParameter("filter", String.valueOf(filter));
        if (parentId != null) {
            uriBuilder = uriBuilder.addParameter("parentId", String.valueOf(parentId));
        }
        if (categories != null && !categories.isEmpty()) {
            uriBuilder = uriBuilder.addParameter("categories", categories.stream().map(c -> c.getID().toString()).collect(Collectors.joining(",")));
        }
        URI uri = uriBuilder.build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Result[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Result[].class);
            JSON_Result json = arr != null && arr.length > 0 ? arr[0] : null;
            return json != null ? json.getResult() : 0L;
        }
    }

    /**
     * Fetches every application without paging and sorts them by name on the client.
     */
    @Override
    public List<JSON_Application> getAppListAll() throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_APP_ALL);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Application[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_Application[].class);
            return json != null && json.length > 0 ? Arrays.stream(json).sorted(Comparator.comparing(JSON_Application::getNAME)).collect(Collectors.toList()) : List.of();
        }
    }

    /**
     * Creates an application from the given record. parentId and developersListId are sent only
     * when set and categories only when not blank; the other fields are always sent, os and arch
     * as their string forms. Returns the new id from result, or null for an empty reply.
     */
    @Override
    public Long createApp(JSON_Application application, String categories) throws IOException, JsonException {
        HttpPost request = new HttpPost(urlStore + URL_STORE_DATA_APP);
        request.addHeader("User-Agent", "User-Agent");
        List <NameValuePair> nameValuePairs = new ArrayList<>();
        if (application.getPARENT_ID() != null) {
            nameValuePairs.add(new BasicNameValuePair("parentId", String.valueOf(application.getPARENT_ID())));
        }
        nameValuePairs.add(new BasicNameValuePair("name", application.getNAME()));
        nameValuePairs.add(new BasicNameValuePair("os", String.valueOf(application.getOS())));
        nameValuePairs.add(new BasicNameValuePair("arch", String.valueOf(application.getARCH())));
        nameValuePairs.add(new BasicNameValuePair("isPrivate", application.getIS_PRIVATE()));
        nameValuePairs.add(new BasicNameValuePair("author", application.getAUTHOR()));
        nameValuePairs.add(new BasicNameValuePair("contacts", application.getCONTACTS()));
        nameValuePairs.add(new BasicNameValuePair("homePage", application.getHOME_PAGE()));
        if (application.getDEVELOPERS_LIST_ID() != null) {
            nameValuePairs.add(new BasicNameValuePair("developersListId", String.valueOf(application.getDEVELOPERS_LIST_ID())));
        }
        // categories is passed through as already formatted by the caller, unlike the list
        // methods, which join category ids themselves.
        if (categories != null && !categories.isBlank()) {
            nameValuePairs.add(new BasicNameValuePair("categories", categories));
        }
        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Result[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Result[].class);
            return arr != null && arr.length > 0 ? arr[0].getResult() : null;
        }
    }

    /**
     * Posts to the same endpoint with the same fields as createApp plus id; that extra field is
     * the only difference in the request. Returns the server's boolean, false for an empty reply.
     */
    @Override
    public boolean updateApp(JSON_Application application, String categories) throws IOException, JsonException {
        HttpPost request = new HttpPost(urlStore + URL_STORE_DATA_APP);
        request.addHeader("User-Agent", "User-Agent");
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(application.getID())));
        if (application.getPARENT_ID() != null) {
            nameValuePairs.add(new BasicNameValuePair("parentId", String.valueOf(application.getPARENT_ID())));
        }
        nameValuePairs.add(new BasicNameValuePair("name", application.getNAME()));
        nameValuePairs.add(new BasicNameValuePair("os", String.valueOf(application.getOS())));
        nameValuePairs.add(new BasicNameValuePair("arch", String.valueOf(application.getARCH())));
        nameValuePairs.add(new BasicNameValuePair("isPrivate", application.getIS_PRIVATE()));
        nameValuePairs.add(new BasicNameValuePair("author", application.getAUTHOR()));
        nameValuePairs.add(new BasicNameValuePair("contacts", application.getCONTACTS()));
        nameValuePairs.add(new BasicNameValuePair("homePage", application.getHOME_PAGE()));
        if (application.getDEVELOPERS_LIST_ID() != null) {
            nameValuePairs.add(new BasicNameValuePair("developersListId", String.valueOf(application.getDEVELOPERS_LIST_ID())));
        }
        if (categories != null && !categories.isBlank()) {
            nameValuePairs.add(new BasicNameValuePair("categories", categories));
        }
        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ResultBool[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultBool[].class);
            return arr != null && arr.length > 0 && arr[0].getResult();
        }
    }

    /**
     * Deletes an application by an id query parameter and returns the server's boolean, false for
     * an empty reply.
     */
    @Override
    public boolean deleteApp(long id) throws IOException, JsonException, URISyntaxException {
        HttpDelete request = new HttpDelete(urlStore + URL_STORE_DATA_APP);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(id)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ResultBool[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultBool[].class);
            return arr != null && arr.length > 0 && arr[0].getResult();
        }
    }

    /**
     * Finds one text of the given type and language across several application ids, sent
     * comma-joined, so ids 3 and 7 become ids=3,7. The type goes out as its TextType ordinal. Only
     * the first returned text is kept.
     */
    @Override
    public Optional<JSON_Text> findAppText(List<Long> appIds, TextType ttype, String lang) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_APP_TEXT);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("ids", appIds.stream().map(Object::toString).collect(Collectors.joining(",")))
                .addParameter("ttype", String.valueOf(ttype.ordinal()))
                .addParameter("lang", lang)
                .build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Text[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_Text[].class);
            return json != null && json.length > 0 ? Optional.of(json[0]) : Optional.empty();
        }
    }

    /**
     * Same request as findAppText without lang, returning every text the server sends.
     * Arrays.asList wraps the parsed array, so the list has a fixed size.
     */
    @Override
    public List<JSON_Text> getAppTextList(List<Long> appIds, TextType ttype) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_APP_TEXT);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("ids", appIds.stream().map(Object::toString).collect(Collectors.joining(",")))
                .addParameter("ttype", String.valueOf(ttype.ordinal()))
                .build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Text[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_Text[].class);
            return json != null && json.length > 0 ? Arrays.asList(json) : List.of();
        }
    }

    /**
     * Saves one text for an application, sending the message's type, locale and VALUE1. Success
     * means the server echoed back a text object.
     */
    @Override
    public boolean setAppText(long appId, JSON_Text message) throws IOException, JsonException {
        HttpPost request = new HttpPost(urlStore + URL_STORE_DATA_APP_TEXT);
        request.addHeader("User-Agent", "User-Agent");
        List <NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(appId)));
        // The type is sent as the message's TTYPE value as stored, while the delete and find
        // methods send a TextType ordinal; both forms reach the same endpoint.
        nameValuePairs.add(new BasicNameValuePair("ttype", String.valueOf(message.getTTYPE())));
        nameValuePairs.add(new BasicNameValuePair("lang", message.getLOCALE()));
        nameValuePairs.add(new BasicNameValuePair("value", message.getVALUE1()));
        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Text[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Text[].class);
            JSON_Text json = arr != null && arr.length > 0 ? arr[0] : null;
            return json != null;
        }
    }

    /**
     * Removes the application text of the given type and language; the type goes out as its
     * TextType ordinal.
     */
    @Override
    public boolean deleteAppText(long appId, TextType type, String lang) throws IOException, JsonException, URISyntaxException {
        HttpDelete request = new HttpDelete(urlStore + URL_STORE_DATA_APP_TEXT);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(appId)).addParameter("ttype", String.valueOf(type.ordinal())).addParameter("lang", lang).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ResultBool[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultBool[].class);
            return arr != null && arr.length > 0 && arr[0].getResult();
        }
    }

    /**
     * Lists images for the given application ids; when imageType is null the itype parameter is
     * left out of the query.
     */
    @Override
    public List<JSON_Image> getAppImageList(List<Long> appIds, ImageType imageType) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_APP_IMAGE);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        uriBuilder = uriBuilder.addParameter("ids", appIds.stream().map(Object::toString).collect(Collectors.joining(",")));
        if (imageType != null) {
            uriBuilder = uriBuilder.addParameter("itype", String.valueOf(imageType.ordinal()));
        }
        URI uri = uriBuilder.build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Image[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_Image[].class);
            return json != null && json.length > 0 ? Arrays.asList(json) : List.of();
        }
    }

    /**
     * Uploads an image as multipart form data: id, itype and position as UTF-8 text parts and the
     * bytes from getDATAAsBytes as the binary part named data. Returns the server's boolean.
     */
    @Override
    public boolean setAppImage(long appId, JSON_Image image) throws IOException, JsonException {
        HttpPost request = new HttpPost(urlStore + URL_STORE_DATA_APP_IMAGE);
        request.addHeader("User-Agent", "User-Agent");
        ContentType contentType = ContentType.create("text/plain", "UTF-8");
        request.setEntity(MultipartEntityBuilder.create()
                .setContentType(ContentType.MULTIPART_FORM_DATA)
                .setCharset(StandardCharsets.UTF_8)
                .addTextBody("id", String.valueOf(appId), contentType)
                .addTextBody("itype", String.valueOf(image.getITYPE()), contentType)
                .addTextBody("position", String.valueOf(image.getPOSITION()), contentType)
                .addBinaryBody("data", image.getDATAAsBytes())
                .build());
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ResultBool[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultBool[].class);
            return arr != null && arr.length > 0 && arr[0].getResult();
        }
    }

    /**
     * Deletes the image at the given position of an application and returns the server's boolean.
     */
    @Override
    public boolean deleteAppImage(long appId, int position) throws IOException, JsonException, URISyntaxException {
        HttpDelete request = new HttpDelete(urlStore + URL_STORE_DATA_APP_IMAGE);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(appId))
                .addParameter("position", String.valueOf(position))
                .build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ResultBool[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultBool[].class);
            return arr != null && arr.length > 0 && arr[0].getResult();
        }
    }

    /**
     * Fetches one application version by its own id, placed in the URL path.
     */
    @Override
    public Optional<JSON_ApplicationVersion> getAppVer(long id) throws IOException, JsonException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_APP_VERSION + "/" + id);
        request.addHeader("User-Agent", "User-Agent");
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ApplicationVersion[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ApplicationVersion[].class);
            return Optional.ofNullable(arr != null && arr.length > 0 ? arr[0] : null);
        }
    }

    /**
     * Lists all versions of an application. The comparator calls VersionUtils.versionCompare with
     * the arguments swapped (v2 before v1), which reverses its order, so the highest version by
     * that comparison comes first.
     */
    @Override
    public List<JSON_ApplicationVersion> getAppVerList(long appId) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_APP_VERSION);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(appId)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ApplicationVersion[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_ApplicationVersion[].class);
            return json != null && json.length > 0
                    ? Arrays.stream(json).sorted((v1, v2) -> VersionUtils.versionCompare(v2.getVERS(), v1.getVERS())).collect(Collectors.toList())
                    : List.of();
        }
    }

    /**
     * Requests the latest version for each of the given application ids and returns them in the
     * same highest-first version order as getAppVerList, not in the order of ids.
     */
    @Override
    public List<JSON_ApplicationVersion> findAppVerLast(List<Long> ids) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_APP_VERSION_FIND_LAST);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("ids", ids.stream()
                        .map(Object::toString).collect(Collectors.joining(",")))
                .build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ApplicationVersion[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_ApplicationVersion[].class);
            return json != null && json.length > 0
                    ? Arrays.stream(json).sorted((v1, v2) -> VersionUtils.versionCompare(v2.getVERS(), v1.getVERS())).collect(Collectors.toList())
                    : List.of();
        }
    }

    /**
     * Downloads a version archive. A response whose content type mentions zip or
     * application/octet-stream is read fully and returned. Any other response goes through
     * parseObject only so that a server error becomes a JsonException; if no error is reported the
     * method returns null.
     */
    @Override
    public byte[] downloadAppVer(long id) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_APP_VERSION_DOWNLOAD);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(id)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            HttpEntity entity = response.getEntity();
            if (entity != null && entity.getContentType() != null &&
                    (entity.getContentType().getValue().contains("zip")
                            || entity.getContentType().getValue().contains("application/octet-stream"))) {
                // The whole archive is held in one byte array, so its size is bounded by available
                // heap.
                return IOUtils.toByteArray(entity.getContent());
            }
            // The parsed value is discarded; this call exists for its exception on an error reply.
            parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultBool[].class);
        }
        return null;
    }

    /**
     * Uploads a new version as multipart data: id and version string as plain text parts, the
     * comments array serialized to JSON by the shared Gson, and the archive bytes as the part
     * named data. Success means the reply holds a version with a non-null id.
     */
    @Override
    public boolean uploadAppVer(long id, String ver, byte[] data, JSON_VersionComment[] comments) throws IOException, JsonException {
        HttpPost request = new HttpPost(urlStore + URL_STORE_DATA_APP_VERSION);
        request.addHeader("User-Agent", "User-Agent");
        ContentType contentType = ContentType.create("text/plain", "UTF-8");
        request.setEntity(MultipartEntityBuilder.create()
                .setContentType(ContentType.MULTIPART_FORM_DATA)
                .setCharset(StandardCharsets.UTF_8)
                .addTextBody("id", String.valueOf(id), ContentType.TEXT_PLAIN)
                .addTextBody("ver", ver, ContentType.TEXT_PLAIN)
                .addTextBody("comments", gson.toJson(comments), contentType)
                .addBinaryBody("data", data)
                .build());
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ApplicationVersion[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ApplicationVersion[].class);
            JSON_ApplicationVersion json = arr != null && arr.length > 0 ? arr[0] : null;
            return json != null && json.getID() != null;
        }
    }

    /**
     * Deletes an application version by id and returns the server's boolean.
     */
    @Override
    public boolean deleteAppVer(long id) throws IOException, JsonException, URISyntaxException {
        HttpDelete request = new HttpDelete(urlStore + URL_STORE_DATA_APP_VERSION);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(id)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ResultBool[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultBool[].class);
            return arr != null && arr.length > 0 && arr[0].getResult();
        }
    }

    /**
     * Returns the comment of one application version in the given language, if the server has one.
     */
    @Override
    public Optional<JSON_VersionComment> findAppVerComment(long appVerId, String lang) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_APP_VERSION_COMMENT);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(appVerId)).addParameter("lang", lang).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_VersionComment[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_VersionComment[].class);
            return json != null && json.length > 0 ? Optional.of(json[0]) : Optional.empty();
        }
    }

    /**
     * Returns the dependency record of one application version, taking only the first element of
     * the reply.
     */
    @Override
    public Optional<JSON_ApplicationVersionDependency> findAppVerDependency(long appVerId) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_APP_VERSION_DEPENDENCY);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(appVerId)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ApplicationVersionDependency[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_ApplicationVersionDependency[].class);
            return json != null && json.length > 0 ? Optional.of(json[0]) : Optional.empty();
        }
    }

    /**
     * Fetches the license record for an application id from a literal path with the id appended;
     * an empty array gives Optional.empty() because map returns null.
     */
    @Override
    public Optional<JSON_ApplicationLicense> getAppLicLast(long id) throws IOException, JsonException {
        HttpGet request = new HttpGet(urlStore + "data/app/lic/" + id);
        request.addHeader("User-Agent", "User-Agent");
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ApplicationLicense[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_ApplicationLicense[].class);
            return Optional.ofNullable(json).map(j -> j.length > 0 ? j[0] : null);
        }
    }

    /**
     * Fetches a page of application license records and orders it on the client by DATE_TO with
     * the latest first; reversed() flips the natural order of the dates.
     */
    @Override
    public List<JSON_ApplicationLicense> getAppLicList(long offset, long limit) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + "data/app/lic");
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("offset", String.valueOf(offset)).addParameter("limit", String.valueOf(limit)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ApplicationLicense[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_ApplicationLicense[].class);
            return json != null && json.length > 0 ? Arrays.stream(json).sorted(Comparator.comparing(JSON_ApplicationLicense::getDATE_TO).reversed()).collect(Collectors.toList()) : List.of();
        }
    }

    /**
     * Total number of application license records, 0 when no result element comes back; pairs with
     * getAppLicList for paging.
     */
    @Override
    public Long getAppLicListCount() throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + "data/app/lic/count");
        request.addHeader("User-Agent", "User-Agent");
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Result[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Result[].class);
            JSON_Result json = arr != null && arr.length > 0 ? arr[0] : null;
            return json != null ? json.getResult() : 0L;
        }
    }

    /**
     * Like getAppLicList but limited to one id, with the same latest-first ordering by DATE_TO.
     */
    @Override
    public List<JSON_ApplicationLicense> getAppLicListById(long id, long offset, long limit) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + "data/app/lic/id");
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(id)).addParameter("offset", String.valueOf(offset)).addParameter("limit", String.valueOf(limit)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ApplicationLicense[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_ApplicationLicense[].class);
            return json != null && json.length > 0 ? Arrays.stream(json).sorted(Comparator.comparing(JSON_ApplicationLicense::getDATE_TO).reversed()).collect(Collectors.toList()) : List.of();
        }
    }

    /**
     * Count matching getAppLicListById for the same id, 0 when no result element comes back.
     */
    @Override
    public Long getAppLicListByIdCount(long id) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + "data/app/lic/id/count");
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(id)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Result[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Result[].class);
            JSON_Result json = arr != null && arr.length > 0 ? arr[0] : null;
            return json != null ? json.getResult() : 0L;
        }
    }

    /**
     * Grants a license of type ltype for application id to userId. The type goes out by enum name,
     * not ordinal, so renaming LicenseType constants changes the request while reordering them
     * does not.
     */
    @Override
    public boolean addAppLic(long userId, long id, LicenseType ltype) throws IOException, JsonException {
        HttpPost request = new HttpPost(urlStore + "data/app/lic");
        request.addHeader("User-Agent", "User-Agent");
        List <NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(id)));
        nameValuePairs.add(new BasicNameValuePair("ltype", ltype.name()));
        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ResultBool[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultBool[].class);
            return arr != null && arr.length > 0 && arr[0].getResult();
        }
    }

    /**
     * Returns the rating a given user left on an application, if the server has one.
     */
    @Override
    public Optional<JSON_Rating> findAppRatingForUser(long id, long userId) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_APP_RATING_FOR_USER);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(id)).addParameter("userId", String.valueOf(userId)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Rating[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_Rating[].class);
            return Optional.ofNullable(json != null && json.length > 0 ? json[0] : null);
        }
    }

    /**
     * Page of ratings for an application, sorted on the client by rating ID in descending order,
     * so higher ids come first.
     */
    @Override
    public List<JSON_Rating> getAppRatingList(long id, long offset, long limit) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_APP_RATING);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(id)).addParameter("offset", String.valueOf(offset)).addParameter("limit", String.valueOf(limit)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Rating[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_Rating[].class);
            return json != null && json.length > 0 ? Arrays.stream(json).sorted(Comparator.comparing(JSON_Rating::getID).reversed()).collect(Collectors.toList()) : List.of();
        }
    }

    /**
     * Number of ratings for an application, 0 when no result element comes back.
     */
    @Override
    public Long getAppRatingListCount(long id) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_APP_RATING_COUNT);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(id)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Result[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Result[].class);
            JSON_Result json = arr != null && arr.length > 0 ? arr[0] : null;
            return json != null ? json.getResult() : 0L;
        }
    }

    /**
     * A null id creates a new rating and a non-null id updates that rating; only the update sends
     * the id field. The two replies differ in shape: creation returns a result value, counted as
     * success when non-null, and update returns a boolean.
     */
    @Override
    public boolean createOrUpdateAppRating(Long id, long appId, int rtype, String text) throws IOException, JsonException {
        HttpPost request = new HttpPost(urlStore + URL_STORE_DATA_APP_RATING);
        request.addHeader("User-Agent", "User-Agent");
        List <NameValuePair> nameValuePairs = new ArrayList<>();
        if (id != null) {
            nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(id)));
        }
        nameValuePairs.add(new BasicNameValuePair("applicationId", String.valueOf(appId)));
        nameValuePairs.add(new BasicNameValuePair("rtype", String.valueOf(rtype)));
        nameValuePairs.add(new BasicNameValuePair("text", text));
        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        try (CloseableHttpResponse response = client.execute(request)) {
            // The parse type must follow the same id check used to build the form, because the two
            // reply shapes are read as different classes.
            if (id == null) {
                JSON_Result[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Result[].class);
                return arr != null && arr.length > 0 && arr[0].getResult() != null;
            }
            JSON_ResultBool[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultBool[].class);
            return arr != null && arr.length > 0 && arr[0].getResult();
        }
    }

    /**
     * Looks up a module; the argument goes out as the name query parameter and the first match is
     * wrapped in an Optional.
     */
    @Override
    public Optional<JSON_Module> findModule(String path) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_MODULE_FIND);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("name", String.valueOf(path)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Module[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Module[].class);
            return Optional.ofNullable(arr != null && arr.length > 0 ? arr[0] : null);
        }
    }

    /**
     * Fetches one module with its id in the URL path.
     */
    @Override
    public Optional<JSON_Module> getModule(long id) throws IOException, JsonException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_MODULE + "/" + id);
        request.addHeader("User-Agent", "User-Agent");
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Module[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Module[].class);
            return Optional.ofNullable(arr != null && arr.length > 0 ? arr[0] : null);
        }
    }

    /**
     * Module counterpart of getAppList without a parent filter. sortType goes out as its
     * SortModuleType ordinal and category ids are comma-joined; the server's order is kept.
     */
    @Override
    public List<JSON_Module> getModuleList(String filter, List<JSON_Category> categories, SortModuleType sortType, long offset, long limit) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_MODULE);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        uriBuilder = uriBuilder.addParameter("filter", String.valueOf(filter))
                .addParameter("sort", String.valueOf(sortType.ordinal()))
                .addParameter("offset", String.valueOf(offset))
                .addParameter("limit", String.valueOf(limit));
        if (categories != null && !categories.isEmpty()) {
            uriBuilder = uriBuilder.addParameter("categories", categories.stream().map(c -> c.getID().toString()).collect(Collectors.joining(",")));
        }
        URI uri = uriBuilder.build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Module[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_Module[].class);
            return json != null && json.length > 0 ? Arrays.stream(json).collect(Collectors.toList()) : List.of();
        }
    }

    /**
     * Counts modules with the same filter and category parameters as getModuleList, 0 when no
     * result element comes back.
     */
    @Override
    public Long getModuleListCount(String filter, List<JSON_Category> categories) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_MODULE_COUNT);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        uriBuilder = uriBuilder.addParameter("filter", String.valueOf(filter));
        if (categories != null && !categories.isEmpty()) {
            uriBuilder = uriBuilder.addParameter("categories", categories.stream().map(c -> c.getID().toString()).collect(Collectors.joining(",")));
        }
        URI uri = uriBuilder.build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Result[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Result[].class);
            JSON_Result json = arr != null && arr.length > 0 ? arr[0] : null;
            return json != null ? json.getResult() : 0L;
        }
    }

    /**
     * Fetches every module without paging and sorts them on the client by UUID.
     */
    @Override
    public List<JSON_Module> getModuleListAll() throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_MODULE_ALL);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Module[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_Module[].class);
            return json != null && json.length > 0 ? Arrays.stream(json).sorted(Comparator.comparing(JSON_Module::getUUID)).collect(Collectors.toList()) : List.of();
        }
    }

    /**
     * Creates a module. The record's UUID is sent as the name field, and a provider field takes
     * the place of the parent field used for applications. Optional fields follow the same rules
     * as createApp; returns the new id or null.
     */
    @Override
    public Long createModule(JSON_Module module, String categories) throws IOException, JsonException {
        HttpPost request = new HttpPost(urlStore + URL_STORE_DATA_MODULE);
        request.addHeader("User-Agent", "User-Agent");
        List <NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("name", module.getUUID()));
        nameValuePairs.add(new BasicNameValuePair("provider", module.getPROVIDER()));
        nameValuePairs.add(new BasicNameValuePair("os", String.valueOf(module.getOS())));
        nameValuePairs.add(new BasicNameValuePair("arch", String.valueOf(module.getARCH())));
        nameValuePairs.add(new BasicNameValuePair("isPrivate", module.getIS_PRIVATE()));
        nameValuePairs.add(new BasicNameValuePair("author", module.getAUTHOR()));
        nameValuePairs.add(new BasicNameValuePair("contacts", module.getCONTACTS()));
        nameValuePairs.add(new BasicNameValuePair("homePage", module.getHOME_PAGE()));
        if (module.getDEVELOPERS_LIST_ID() != null) {
            nameValuePairs.add(new BasicNameValuePair("developersListId", String.valueOf(module.getDEVELOPERS_LIST_ID())));
        }
        if (categories != null && !categories.isBlank()) {
            nameValuePairs.add(new BasicNameValuePair("categories", categories));
        }
        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Result[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Result[].class);
            return arr != null && arr.length > 0 ? arr[0].getResult() : null;
        }
    }

    /**
     * Same form as createModule plus id, posted to the same endpoint; returns the server's
     * boolean.
     */
    @Override
    public boolean updateModule(JSON_Module module, String categories) throws IOException, JsonException {
        HttpPost request = new HttpPost(urlStore + URL_STORE_DATA_MODULE);
        request.addHeader("User-Agent", "User-Agent");
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(module.getID())));
        nameValuePairs.add(new BasicNameValuePair("name", module.getUUID()));
        nameValuePairs.add(new BasicNameValuePair("provider", module.getPROVIDER()));
        nameValuePairs.add(new BasicNameValuePair("os", String.valueOf(module.getOS())));
        nameValuePairs.add(new BasicNameValuePair("arch", String.valueOf(module.getARCH())));
        nameValuePairs.add(new BasicNameValuePair("isPrivate", module.getIS_PRIVATE()));
        nameValuePairs.add(new BasicNameValuePair("author", module.getAUTHOR()));
        nameValuePairs.add(new BasicNameValuePair("contacts", module.getCONTACTS()));
        nameValuePairs.add(new BasicNameValuePair("homePage", module.getHOME_PAGE()));
        if (module.getDEVELOPERS_LIST_ID() != null) {
            nameValuePairs.add(new BasicNameValuePair("developersListId", String.valueOf(module.getDEVELOPERS_LIST_ID())));
        }
        if (categories != null && !categories.isBlank()) {
            nameValuePairs.add(new BasicNameValuePair("categories", categories));
        }
        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ResultBool[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultBool[].class);
            return arr != null && arr.length > 0 && arr[0].getResult();
        }
    }

    /**
     * Deletes a module by an id query parameter and returns the server's boolean.
     */
    @Override
    public boolean deleteModule(long id) throws IOException, JsonException, URISyntaxException {
        HttpDelete request = new HttpDelete(urlStore + URL_STORE_DATA_MODULE);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(id)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ResultBool[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultBool[].class);
            return arr != null && arr.length > 0 && arr[0].getResult();
        }
    }

    /**
     * Module counterpart of findAppText: ids comma-joined, type by ordinal, lang added, first text
     * returned.
     */
    @Override
    public Optional<JSON_Text> findModuleText(List<Long> moduleIds, TextType ttype, String lang) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_MODULE_TEXT);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("ids", moduleIds.stream().map(Object::toString).collect(Collectors.joining(",")))
                .addParameter("ttype", String.valueOf(ttype.ordinal()))
                .addParameter("lang", lang)
                .build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Text[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_Text[].class);
            return Optional.ofNullable(json != null && json.length > 0 ? json[0] : null);
        }
    }

    /**
     * Every module text of the given type for the listed ids, as a fixed-size list over the parsed
     * array.
     */
    @Override
    public List<JSON_Text> getModuleTextList(List<Long> moduleIds, TextType ttype) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_MODULE_TEXT);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("ids", moduleIds.stream().map(Object::toString).collect(Collectors.joining(",")))
                .addParameter("ttype", String.valueOf(ttype.ordinal()))
                .build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Text[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_Text[].class);
            return json != null && json.length > 0 ? Arrays.asList(json) : List.of();
        }
    }

    /**
     * Saves one module text with the same fields as setAppText, but success here is the server's
     * boolean result rather than an echoed text object.
     */
    @Override
    public boolean setModuleText(long moduleId, JSON_Text message) throws IOException, JsonException {
        HttpPost request = new HttpPost(urlStore + URL_STORE_DATA_MODULE_TEXT);
        request.addHeader("User-Agent", "User-Agent");
        List <NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(moduleId)));
        nameValuePairs.add(new BasicNameValuePair("ttype", String.valueOf(message.getTTYPE())));
        nameValuePairs.add(new BasicNameValuePair("lang", message.getLOCALE()));
        nameValuePairs.add(new BasicNameValuePair("value", message.getVALUE1()));
        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ResultBool[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultBool[].class);
            return arr != null && arr.length > 0 && arr[0].getResult();
        }
    }

    /**
     * Removes the module text of the given type and language; the type goes out as its TextType
     * ordinal.
     */
    @Override
    public boolean deleteModuleText(long moduleId, TextType type, String lang) throws IOException, JsonException, URISyntaxException {
        HttpDelete request = new HttpDelete(urlStore + URL_STORE_DATA_MODULE_TEXT);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(moduleId)).addParameter("ttype", String.valueOf(type.ordinal())).addParameter("lang", lang).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ResultBool[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultBool[].class);
            return arr != null && arr.length > 0 && arr[0].getResult();
        }
    }

    /**
     * Lists images for the given module ids; a null imageType leaves the itype parameter out.
     */
    @Override
    public List<JSON_Image> getModuleImageList(List<Long> moduleIds, ImageType imageType) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_MODULE_IMAGE);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        uriBuilder = uriBuilder.addParameter("ids", moduleIds.stream().map(Object::toString).collect(Collectors.joining(",")));
        if (imageType != null) {
            uriBuilder = uriBuilder.addParameter("itype", String.valueOf(imageType.ordinal()));
        }
        URI uri = uriBuilder.build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Image[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_Image[].class);
            return json != null && json.length > 0 ? Arrays.asList(json) : List.of();
        }
    }

    /**
     * Uploads a module image as multipart data laid out the same way as setAppImage; returns the
     * server's boolean.
     */
    @Override
    public boolean setModuleImage(long moduleId, JSON_Image image) throws IOException, JsonException {
        HttpPost request = new HttpPost(urlStore + URL_STORE_DATA_MODULE_IMAGE);
        request.addHeader("User-Agent", "User-Agent");
        ContentType contentType = ContentType.create("text/plain", "UTF-8");
        request.setEntity(MultipartEntityBuilder.create()
                .setContentType(ContentType.MULTIPART_FORM_DATA)
                .setCharset(StandardCharsets.UTF_8)
                .addTextBody("id", String.valueOf(moduleId), contentType)
                .addTextBody("itype", String.valueOf(image.getITYPE()), contentType)
                .addTextBody("position", String.valueOf(image.getPOSITION()), contentType)
                .addBinaryBody("data", image.getDATAAsBytes())
                .build());
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ResultBool[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultBool[].class);
            return arr != null && arr.length > 0 && arr[0].getResult();
        }
    }

    /**
     * Deletes the image at the given position of a module.
     */
    @Override
    public boolean deleteModuleImage(long moduleId, int position) throws IOException, JsonException, URISyntaxException {
        HttpDelete request = new HttpDelete(urlStore + URL_STORE_DATA_MODULE_IMAGE);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(moduleId))
                .addParameter("position", String.valueOf(position))
                .build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ResultBool[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultBool[].class);
            return arr != null && arr.length > 0 && arr[0].getResult();
        }
    }

    /**
     * Fetches one module version by its own id in the URL path.
     */
    @Override
    public Optional<JSON_ModuleVersion> getModuleVer(long verId) throws IOException, JsonException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_MODULE_VERSION + "/" + verId);
        request.addHeader("User-Agent", "User-Agent");
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ModuleVersion[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ModuleVersion[].class);
            return Optional.ofNullable(arr != null && arr.length > 0 ? arr[0] : null);
        }
    }

    /**
     * Lists all versions of a module, highest first by VersionUtils.versionCompare with swapped
     * arguments.
     */
    @Override
    public List<JSON_ModuleVersion> getModuleVerList(long id) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_MODULE_VERSION);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(id)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ModuleVersion[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_ModuleVersion[].class);
            return json != null && json.length > 0
                    ? Arrays.stream(json).sorted((v1, v2) -> VersionUtils.versionCompare(v2.getVERS(), v1.getVERS())).collect(Collectors.toList())
                    : List.of();
        }
    }

    /**
     * Latest version for each module id, limited to one OS and architecture sent as enum ordinals,
     * so the order of OsType and ArchType constants is part of the request. Results are sorted
     * highest version first.
     */
    @Override
    public List<JSON_ModuleVersion> findModuleVerLast(List<Long> ids, OsType osType, ArchType archType) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_MODULE_VERSION_FIND_LAST);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("ids", ids.stream()
                        .map(Object::toString).collect(Collectors.joining(",")))
                        .addParameter("os", String.valueOf(osType.ordinal()))
                        .addParameter("arch", String.valueOf(archType.ordinal()))
                        .build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ModuleVersion[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_ModuleVersion[].class);
            return json != null && json.length > 0
                    ? Arrays.stream(json).sorted((v1, v2) -> VersionUtils.versionCompare(v2.getVERS(), v1.getVERS())).collect(Collectors.toList())
                    : List.of();
        }
    }

    /**
     * Downloads a module version archive with the same rules as downloadAppVer: zip or
     * octet-stream content is returned, any other reply is checked for a server error and then
     * gives null.
     */
    @Override
    public byte[] downloadModuleVer(long id) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_MODULE_VERSION_DOWNLOAD);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(id)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            HttpEntity entity = response.getEntity();
            if (entity != null && entity.getContentType() != null &&
                    (entity.getContentType().getValue().contains("zip")
                            || entity.getContentType().getValue().contains("application/octet-stream"))) {
                return IOUtils.toByteArray(entity.getContent());
            }
            parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultBool[].class);
        }
        return null;
    }

    /**
     * Uploads a module version as multipart data: id and version string, comments serialized by
     * the shared Gson, and the archive bytes. Success means a version with a non-null id came
     * back.
     */
    @Override
    public boolean uploadModuleVer(long id, String ver, byte[] data, JSON_VersionComment[] comments) throws IOException, JsonException {
        HttpPost request = new HttpPost(urlStore + URL_STORE_DATA_MODULE_VERSION);
        request.addHeader("User-Agent", "User-Agent");
        ContentType contentType = ContentType.create("text/plain", "UTF-8");
        request.setEntity(MultipartEntityBuilder.create()
                .setContentType(ContentType.MULTIPART_FORM_DATA)
                .setCharset(StandardCharsets.UTF_8)
                .addTextBody("id", String.valueOf(id), ContentType.TEXT_PLAIN)
                .addTextBody("ver", ver, ContentType.TEXT_PLAIN)
                .addTextBody("comments", gson.toJson(comments), contentType)
                .addBinaryBody("data", data)
                .build());
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ModuleVersion[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ModuleVersion[].class);
            JSON_ModuleVersion json = arr != null && arr.length > 0 ? arr[0] : null;
            return json != null && json.getID() != null;
        }
    }

    /**
     * Deletes a module version by id and returns the server's boolean.
     */
    @Override
    public boolean deleteModuleVer(long id) throws IOException, JsonException, URISyntaxException {
        HttpDelete request = new HttpDelete(urlStore + URL_STORE_DATA_MODULE_VERSION);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(id)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ResultBool[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultBool[].class);
            return arr != null && arr.length > 0 && arr[0].getResult();
        }
    }

    /**
     * Returns the comment of one module version in the given language, if present.
     */
    @Override
    public Optional<JSON_VersionComment> findModuleVerComment(long moduleVerId, String lang) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_MODULE_VERSION_COMMENT);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(moduleVerId)).addParameter("lang", lang).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_VersionComment[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_VersionComment[].class);
            return json != null && json.length > 0 ? Optional.of(json[0]) : Optional.empty();
        }
    }

    /**
     * Fetches the license record for a module id from a literal path; an empty array gives
     * Optional.empty().
     */
    @Override
    public Optional<JSON_ModuleLicense> getModuleLicLast(long id) throws IOException, JsonException {
        HttpGet request = new HttpGet(urlStore + "data/module/lic/" + id);
        request.addHeader("User-Agent", "User-Agent");
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ModuleLicense[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_ModuleLicense[].class);
            return Optional.ofNullable(json).map(j -> j.length > 0 ? j[0] : null);
        }
    }

    /**
     * Page of module license records, sorted on the client by DATE_TO with the latest first.
     */
    @Override
    public List<JSON_ModuleLicense> getModuleLicList(long offset, long limit) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + "data/module/lic");
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("offset", String.valueOf(offset)).addParameter("limit", String.valueOf(limit)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ModuleLicense[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_ModuleLicense[].class);
            return json != null && json.length > 0 ? Arrays.stream(json).sorted(Comparator.comparing(JSON_ModuleLicense::getDATE_TO).reversed()).collect(Collectors.toList()) : List.of();
        }
    }

    /**
     * Total number of module license records, 0 when no result element comes back.
     */
    @Override
    public Long getModuleLicListCount() throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + "data/module/lic/count");
        request.addHeader("User-Agent", "User-Agent");
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Result[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Result[].class);
            JSON_Result json = arr != null && arr.length > 0 ? arr[0] : null;
            return json != null ? json.getResult() : 0L;
        }
    }

    /**
     * Module licenses for one id, paged, latest DATE_TO first.
     */
    @Override
    public List<JSON_ModuleLicense> getModuleLicListById(long id, long offset, long limit) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + "data/module/lic/id");
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(id)).addParameter("offset", String.valueOf(offset)).addParameter("limit", String.valueOf(limit)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ModuleLicense[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_ModuleLicense[].class);
            return json != null && json.length > 0 ? Arrays.stream(json).sorted(Comparator.comparing(JSON_ModuleLicense::getDATE_TO).reversed()).collect(Collectors.toList()) : List.of();
        }
    }

    /**
     * Count matching getModuleLicListById for the same id.
     */
    @Override
    public Long getModuleLicListByIdCount(long id) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + "data/module/lic/id/count");
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(id)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Result[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Result[].class);
            JSON_Result json = arr != null && arr.length > 0 ? arr[0] : null;
            return json != null ? json.getResult() : 0L;
        }
    }

    /**
     * Grants a module license to userId; as with addAppLic the type goes out by enum name.
     */
    @Override
    public boolean addModuleLic(long userId, long id, LicenseType ltype) throws IOException, JsonException {
        HttpPost request = new HttpPost(urlStore + "data/module/lic");
        request.addHeader("User-Agent", "User-Agent");
        List <NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(id)));
        nameValuePairs.add(new BasicNameValuePair("ltype", ltype.name()));
        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ResultBool[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultBool[].class);
            return arr != null && arr.length > 0 && arr[0].getResult();
        }
    }

    /**
     * Returns the rating a given user left on a module, if any.
     */
    @Override
    public Optional<JSON_Rating> findModuleRatingForUser(long id, long userId) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_MODULE_RATING_FOR_USER);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(id)).addParameter("userId", String.valueOf(userId)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Rating[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_Rating[].class);
            return Optional.ofNullable(json != null && json.length > 0 ? json[0] : null);
        }
    }

    /**
     * Page of ratings for a module, higher rating ids first.
     */
    @Override
    public List<JSON_Rating> getModuleRatingList(long id, long offset, long limit) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_MODULE_RATING);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(id)).addParameter("offset", String.valueOf(offset)).addParameter("limit", String.valueOf(limit)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Rating[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_Rating[].class);
            return json != null && json.length > 0 ? Arrays.stream(json).sorted(Comparator.comparing(JSON_Rating::getID).reversed()).collect(Collectors.toList()) : List.of();
        }
    }

    /**
     * Number of ratings for a module, 0 when no result element comes back.
     */
    @Override
    public Long getModuleRatingListCount(long id) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_MODULE_RATING_COUNT);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(id)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Result[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Result[].class);
            JSON_Result json = arr != null && arr.length > 0 ? arr[0] : null;
            return json != null ? json.getResult() : 0L;
        }
    }

    /**
     * Module counterpart of createOrUpdateAppRating with the module sent as moduleId: a null id
     * creates and reads a result value, a non-null id updates and reads a boolean.
     */
    @Override
    public boolean createOrUpdateModuleRating(Long id, long moduleId, int rtype, String text) throws IOException, JsonException {
        HttpPost request = new HttpPost(urlStore + URL_STORE_DATA_MODULE_RATING);
        request.addHeader("User-Agent", "User-Agent");
        List <NameValuePair> nameValuePairs = new ArrayList<>();
        if (id != null) {
            nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(id)));
        }
        nameValuePairs.add(new BasicNameValuePair("moduleId", String.valueOf(moduleId)));
        nameValuePairs.add(new BasicNameValuePair("rtype", String.valueOf(rtype)));
        nameValuePairs.add(new BasicNameValuePair("text", text));
        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        try (CloseableHttpResponse response = client.execute(request)) {
            if (id == null) {
                JSON_Result[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Result[].class);
                return arr != null && arr.length > 0 && arr[0].getResult() != null;
            }
            JSON_ResultBool[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultBool[].class);
            return arr != null && arr.length > 0 && arr[0].getResult();
        }
    }

    /**
     * All developer lists the server returns, in its order, as a fixed-size list.
     */
    @Override
    public List<JSON_DEVELOPERS_LIST> getDeveloperLists() throws IOException, JsonException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_DEVELOPER_LISTS);
        request.addHeader("User-Agent", "User-Agent");
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_DEVELOPERS_LIST[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_DEVELOPERS_LIST[].class);
            return json != null && json.length > 0 ? Arrays.asList(json) : List.of();
        }
    }

    /**
     * Members of one developer list, with the list id placed in the URL path.
     */
    @Override
    public List<JSON_DEVELOPER> getDevelopersInList(long developersId) throws IOException, JsonException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_DEVELOPER_LISTS + "/" + developersId);
        request.addHeader("User-Agent", "User-Agent");
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_DEVELOPER[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_DEVELOPER[].class);
            return json != null && json.length > 0 ? Arrays.asList(json) : List.of();
        }
    }

    /**
     * Creates a developer list with name, description and member ids joined by commas; an empty
     * userIds sends an empty string. Returns the new list id or null.
     */
    @Override
    public Long createDevelopers(String name, String description, List<Long> userIds) throws IOException, JsonException {
        HttpPost request = new HttpPost(urlStore + URL_STORE_DATA_DEVELOPER_LISTS);
        request.addHeader("User-Agent", "User-Agent");
        List <NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("name", name));
        nameValuePairs.add(new BasicNameValuePair("description", description));
        nameValuePairs.add(new BasicNameValuePair("ids", userIds.stream().map(Object::toString).collect(Collectors.joining(","))));
        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Result[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Result[].class);
            return arr != null && arr.length > 0 ? arr[0].getResult() : null;
        }
    }

    /**
     * Sends the list id with the member ids to the same endpoint used for creation; name and
     * description are not part of this request. Returns the server's boolean.
     */
    @Override
    public boolean updateDevelopers(long developersId, List<Long> userIds) throws IOException, JsonException {
        HttpPost request = new HttpPost(urlStore + URL_STORE_DATA_DEVELOPER_LISTS);
        request.addHeader("User-Agent", "User-Agent");
        List <NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(developersId)));
        nameValuePairs.add(new BasicNameValuePair("ids", userIds.stream().map(Object::toString).collect(Collectors.joining(","))));
        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ResultBool[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultBool[].class);
            return arr != null && arr.length > 0 && arr[0].getResult();
        }
    }

    /**
     * Deletes a developer list by id and returns the server's boolean.
     */
    @Override
    public boolean deleteDevelopersList(long developersId) throws IOException, JsonException, URISyntaxException {
        HttpDelete request = new HttpDelete(urlStore + URL_STORE_DATA_DEVELOPER_LISTS);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(developersId)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ResultBool[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultBool[].class);
            return arr != null && arr.length > 0 && arr[0].getResult();
        }
    }

    /**
     * All categories the server defines for applications, in server order.
     */
    @Override
    public List<JSON_Category> getCategoryListApp() throws IOException, JsonException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_CATEGORY_APP);
        request.addHeader("User-Agent", "User-Agent");
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Category[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_Category[].class);
            return json != null && json.length > 0 ? Arrays.asList(json) : List.of();
        }
    }

    /**
     * All categories the server defines for modules, in server order.
     */
    @Override
    public List<JSON_Category> getCategoryListModule() throws IOException, JsonException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_CATEGORY_MODULE);
        request.addHeader("User-Agent", "User-Agent");
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Category[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_Category[].class);
            return json != null && json.length > 0 ? Arrays.asList(json) : List.of();
        }
    }

    /**
     * Categories attached to the given application ids, returned as one combined list rather than
     * grouped per id.
     */
    @Override
    public List<JSON_Category> getCategoryListForApp(List<Long> appIds) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_APP_CATEGORY);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("ids", appIds.stream().map(Object::toString).collect(Collectors.joining(","))).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Category[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_Category[].class);
            return json != null && json.length > 0 ? Arrays.asList(json) : List.of();
        }
    }

    /**
     * Categories attached to the given module ids, returned as one combined list.
     */
    @Override
    public List<JSON_Category> getCategoryListForModule(List<Long> moduleIds) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_MODULE_CATEGORY);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("ids", moduleIds.stream().map(Object::toString).collect(Collectors.joining(","))).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Category[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_Category[].class);
            return json != null && json.length > 0 ? Arrays.asList(json) : List.of();
        }
    }

    /**
     * Asks the server for a license key of type ltype, sent by name, covering the given
     * application and module ids. Each id list is comma-joined, so an empty list becomes an empty
     * string. Returns the first key record or null.
     */
    @Override
    public JSON_LicKey licKeyGen(LicenseType ltype, List<Long> appIds, List<Long> moduleIds) throws IOException, JsonException {
        HttpPost request = new HttpPost(urlStore + "data/lic/key/gen");
        request.addHeader("User-Agent", "User-Agent");
        List <NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("ltype", ltype.name()));
        nameValuePairs.add(new BasicNameValuePair("appIds", appIds.stream().map(Object::toString).collect(Collectors.joining(","))));
        nameValuePairs.add(new BasicNameValuePair("moduleIds", moduleIds.stream().map(Object::toString).collect(Collectors.joining(","))));
        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_LicKey[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_LicKey[].class);
            return arr != null && arr.length > 0 ? arr[0] : null;
        }
    }

    /**
     * Submits a key uuid and returns the key record the server sends back, or null for an empty
     * reply.
     */
    @Override
    public JSON_LicKey licKeyExecute(String uuid) throws IOException, JsonException {
        HttpPost request = new HttpPost(urlStore + "data/lic/key/execute");
        request.addHeader("User-Agent", "User-Agent");
        List <NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("uuid", uuid));
        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_LicKey[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_LicKey[].class);
            return arr != null && arr.length > 0 ? arr[0] : null;
        }
    }

    /**
     * Fetches one message by id, null when the reply has no element.
     */
    @Override
    public JSON_Message getMessage(long id) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_MESSAGE);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(id)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Message[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_Message[].class);
            return json != null && json.length > 0 ? json[0] : null;
        }
    }

    /**
     * Page of messages under parentId, in the order the server sends them.
     */
    @Override
    public List<JSON_Message> getMessageList(long parentId, long offset, long limit) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_MESSAGE_LIST);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("parentId", String.valueOf(parentId))
                .addParameter("offset", String.valueOf(offset))
                .addParameter("limit", String.valueOf(limit))
                .build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Message[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_Message[].class);
            return json != null && json.length > 0 ? Arrays.asList(json) : List.of();
        }
    }

    /**
     * Number of messages under parentId, 0 when no result element comes back.
     */
    @Override
    public Long getMessageListCount(long parentId) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_MESSAGE_LIST_COUNT);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("parentId", String.valueOf(parentId)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Result[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Result[].class);
            JSON_Result json = arr != null && arr.length > 0 ? arr[0] : null;
            return json != null ? json.getResult() : 0L;
        }
    }

    /**
     * Posts a new message; without a parentId no parentId field is sent. Returns the new message
     * id, or null for an empty reply.
     */
    @Override
    public Long createMessage(Long parentId, String text) throws IOException, JsonException {
        HttpPost request = new HttpPost(urlStore + URL_STORE_DATA_MESSAGE);
        request.addHeader("User-Agent", "User-Agent");
        List <NameValuePair> nameValuePairs = new ArrayList<>();
        if (parentId != null) {
            nameValuePairs.add(new BasicNameValuePair("parentId", String.valueOf(parentId)));
        }
        nameValuePairs.add(new BasicNameValuePair("text", text));
        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_Result[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_Result[].class);
            return arr != null && arr.length > 0 ? arr[0].getResult() : null;
        }
    }

    /**
     * Edits a message with PUT and a form body; the other update operations in this class use
     * POST.
     */
    @Override
    public boolean updateMessage(long id, String text) throws IOException, JsonException {
        HttpPut request = new HttpPut(urlStore + URL_STORE_DATA_MESSAGE);
        request.addHeader("User-Agent", "User-Agent");
        List <NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(id)));
        nameValuePairs.add(new BasicNameValuePair("text", text));
        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ResultBool[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultBool[].class);
            return arr != null && arr.length > 0 && arr[0].getResult();
        }
    }

    /**
     * Deletes a message by id and returns the server's boolean.
     */
    @Override
    public boolean deleteMessage(long id) throws IOException, JsonException, URISyntaxException {
        HttpDelete request = new HttpDelete(urlStore + URL_STORE_DATA_MESSAGE);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(id)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ResultBool[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultBool[].class);
            return arr != null && arr.length > 0 && arr[0].getResult();
        }
    }

    /**
     * Lists stored files at path; id, isApp and path go out as query parameters, isApp as the text
     * true or false.
     */
    @Override
    public List<JSON_File> getFileList(long id, boolean isApp, String path) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_FILE_LIST);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(id)).addParameter("isApp", String.valueOf(isApp)).addParameter("path", path).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_File[] json = parseObject(EntityUtils.toString(response.getEntity()), JSON_File[].class);
            return json != null && json.length > 0 ? Arrays.asList(json) : List.of();
        }
    }

    /**
     * Uploads bytes to path as multipart data with id, isApp and path as UTF-8 text parts. Success
     * means the reply holds a non-null string result.
     */
    @Override
    public boolean uploadFile(long id, boolean isApp, String path, byte[] data) throws IOException, JsonException {
        HttpPost request = new HttpPost(urlStore + URL_STORE_DATA_FILE);
        request.addHeader("User-Agent", "User-Agent");
        ContentType contentType = ContentType.create("text/plain", "UTF-8");
        request.setEntity(MultipartEntityBuilder.create()
                .setContentType(ContentType.MULTIPART_FORM_DATA)
                .setCharset(StandardCharsets.UTF_8)
                .addTextBody("id", String.valueOf(id), contentType)
                .addTextBody("isApp", String.valueOf(isApp), contentType)
                .addTextBody("path", path, contentType)
                .addBinaryBody("data", data)
                .build());
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ResultStr[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultStr[].class);
            JSON_ResultStr json = arr != null && arr.length > 0 ? arr[0] : null;
            return json != null && json.getResult() != null;
        }
    }

    /**
     * Downloads a stored file. Zip or octet-stream content comes back as raw bytes, and no entity
     * or no content type gives null. A type containing text is decoded as UTF-8 and turned back
     * into bytes with String.getBytes(); anything else, a JSON body included, is returned as raw
     * bytes. parseObject is never called here, so a server error reply is handed back as file
     * content rather than thrown.
     */
    @Override
    public byte[] fileDownload(long id, boolean isApp, String path) throws IOException, JsonException, URISyntaxException {
        HttpGet request = new HttpGet(urlStore + URL_STORE_DATA_FILE);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(id)).addParameter("isApp", String.valueOf(isApp)).addParameter("path", path).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            HttpEntity entity = response.getEntity();
            if (entity != null && entity.getContentType() != null &&
                    (entity.getContentType().getValue().contains("zip")
                            || entity.getContentType().getValue().contains("application/octet-stream"))) {
                return IOUtils.toByteArray(entity.getContent());
            }
            // Reached only after the binary test, which already required a non-null content type,
            // so this is the path for a missing entity or missing type.
            if (entity == null || entity.getContentType() == null ) {
                return null;
            }
            return entity.getContentType().getValue().contains("text")
                    ? EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8).getBytes()
                    : EntityUtils.toByteArray(response.getEntity());
        }
    }

    /**
     * Deletes the stored file at path for the given id and returns the server's boolean.
     */
    @Override
    public boolean fileDelete(long id, boolean isApp, String path) throws IOException, JsonException, URISyntaxException {
        HttpDelete request = new HttpDelete(urlStore + URL_STORE_DATA_FILE);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(id)).addParameter("isApp", String.valueOf(isApp)).addParameter("path", path).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ResultBool[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultBool[].class);
            return arr != null && arr.length > 0 && arr[0].getResult();
        }
    }

    /**
     * Sends id, isApp, path and isFile as query parameters to the file-create endpoint and returns
     * the server's boolean, false for an empty reply.
     */
    @Override
    public boolean fileCreate(long id, boolean isApp, String path, boolean isFile) throws IOException, JsonException, URISyntaxException {
        HttpDelete request = new HttpDelete(urlStore + URL_STORE_DATA_FILE_CREATE);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(id)).addParameter("isApp", String.valueOf(isApp)).addParameter("path", path).addParameter("isFile", String.valueOf(isFile)).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ResultBool[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultBool[].class);
            return arr != null && arr.length > 0 && arr[0].getResult();
        }
    }

    /**
     * Sends the current path and dstPath for the given id to the rename endpoint and returns the
     * server's boolean, false for an empty reply.
     */
    @Override
    public boolean rename(long id, boolean isApp, String path, String dstPath) throws IOException, JsonException, URISyntaxException {
        HttpDelete request = new HttpDelete(urlStore + URL_STORE_DATA_FILE_RENAME);
        request.addHeader("User-Agent", "User-Agent");
        URIBuilder uriBuilder = new URIBuilder(request.getURI());
        URI uri = uriBuilder.addParameter("id", String.valueOf(id)).addParameter("isApp", String.valueOf(isApp)).addParameter("path", path).addParameter("dstPath", dstPath).build();
        request.setURI(uri);
        try (CloseableHttpResponse response = client.execute(request)) {
            JSON_ResultBool[] arr = parseObject(EntityUtils.toString(response.getEntity()), JSON_ResultBool[].class);
            return arr != null && arr.length > 0 && arr[0].getResult();
        }
    }
}
