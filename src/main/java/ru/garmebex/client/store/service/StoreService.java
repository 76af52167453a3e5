package ru.garmebex.client.store.service;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Optional;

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
import ru.garmebex.client.store.dto.JSON_Text;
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

/**
 * Client contract for the store's remote API: accounts and second-factor state, profiles, apps and
 * modules with their texts, images, versions, licences and ratings, developer lists, categories,
 * licence keys, messages and per-item files. The String fields are request paths. As interface
 * fields they are implicitly public static final, and each is initialised with a literal, so it is
 * a compile-time constant that gets inlined into every class that reads it. A changed value
 * reaches those callers only after they are recompiled. Going by the javadoc, a lookup reports
 * "not found or failed" with an empty Optional, a create call with a null id, and an update or
 * delete with false. Transport and decoding problems come out as IOException, JsonException or
 * URISyntaxException.
 */
public interface StoreService {

    /**
     * Every path here is relative, with no leading or trailing slash. Keep new entries in the same
     * form so they combine with a base the same way the existing ones do.
     */
    String URL_STORE_SEC_IS_AUTH = "sec/isauth";
    String URL_STORE_SEC_LOGIN = "sec/login";
    String URL_STORE_SEC_LOGOUT = "sec/logout";
    /**
     * The "own" suffix marks calls that act on the caller's own account and take no user id.
     * Compare profile/own and data/subscription/own, whose methods also take no id.
     */
    String URL_STORE_SEC_USER_OWN = "sec/user/own";
    String URL_STORE_SEC_USER_REG = "sec/user/reg";
    String URL_STORE_SEC_USER_CHANGE_PASSWORD = "sec/user/change/password";
    String URL_STORE_SEC_USER_CHANGE_EMAIL = "sec/user/change/email";
    /**
     * The constant says 2FA but the path segment is "tfa", matching the sec/tfa group below, so
     * search for "tfa" when tracing it. This path switches the setting for the account (login
     * check, type, parameter, duration). The sec/tfa paths handle the temporary check step.
     */
    String URL_STORE_SEC_USER_CHANGE_2FA = "sec/user/change/tfa";
    String URL_STORE_SEC_USER_RESET_PASSWORD = "sec/user/reset/password";
    /**
     * Despite the SEC prefix in these names, the profile paths do not start with "sec/", so the
     * name prefix is no guide to the path.
     */
    String URL_STORE_SEC_PROFILE_OWN = "profile/own";
    /**
     * The profile list uses "get" rather than "list", and its count sibling is "profile/count",
     * not "profile/get/count". Its method pages by int offset and limit, while app and module
     * lists page by long from and to.
     */
    String URL_STORE_SEC_PROFILE_LIST = "profile/get";
    String URL_STORE_SEC_PROFILE_LIST_COUNT = "profile/count";
    String URL_STORE_SEC_PROFILE_EDIT = "profile/edit";

    /**
     * State, check and cancel form the temporary second-factor step. Per the javadoc, check
     * returns true only for a correct code whose token can then be refreshed.
     */
    String URL_STORE_SEC_TFA_STATE = "sec/tfa/state";
    String URL_STORE_SEC_TFA_CHECK = "sec/tfa/check";
    String URL_STORE_SEC_TFA_CANCEL = "sec/tfa/cancel";

    /**
     * Subscription info exists only in the "own" form, since the call takes no user id.
     */
    String URL_STORE_DATA_SUBSCRIPTION_INFO = "data/subscription/own";

    /**
     * This bare resource path is also the prefix of every data/app/... path below, including
     * data/app/category. Any matching done on it by prefix also catches the sub-resources.
     */
    String URL_STORE_DATA_APP = "data/app";
    String URL_STORE_DATA_APP_FIND = "data/app/find";
    /**
     * Only the app group has a path lookup. Per getAppPath it yields a file path or a directory
     * path for an app id, wrapped in an Optional.
     */
    String URL_STORE_DATA_APP_GET_PATH = "data/app/path";
    /**
     * Each ".../count" path pairs with the same path minus the suffix: data/app with
     * data/app/count, lic with lic/count, rating with rating/count. Pass the count call the same
     * filter as the list call, or the total will not match the pages it describes.
     */
    String URL_STORE_DATA_APP_COUNT = "data/app/count";
    /**
     * "all" is unpaged and takes no filter, unlike data/app, whose list call is bounded by from
     * and to.
     */
    String URL_STORE_DATA_APP_ALL = "data/app/all";
    String URL_STORE_DATA_APP_TEXT = "data/app/text";
    String URL_STORE_DATA_APP_IMAGE = "data/app/image";
    String URL_STORE_DATA_APP_VERSION = "data/app/version";
    /**
     * "findlast" takes a batch of ids and answers with a list, not a single version. The module
     * variant is further narrowed by OsType and ArchType.
     */
    String URL_STORE_DATA_APP_VERSION_FIND_LAST = "data/app/version/findlast";
    /**
     * Download paths answer with the raw version bytes, not a JSON body.
     */
    String URL_STORE_DATA_APP_VERSION_DOWNLOAD = "data/app/version/download";
    /**
     * Version comments are looked up per id and language. On upload they travel as an array
     * alongside the data and its hash.
     */
    String URL_STORE_DATA_APP_VERSION_COMMENT = "data/app/version/comment";
    /**
     * In this list, dependency lookup exists only for app versions.
     */
    String URL_STORE_DATA_APP_VERSION_DEPENDENCY = "data/app/version/dependency";
    /**
     * Plain "lic" lists licences without a user id. "lic/id" lists those of a given user id. Both
     * are paged with from and to, and each has its own count path.
     */
    String URL_STORE_DATA_APP_LIC = "data/app/lic";
    String URL_STORE_DATA_APP_LIC_COUNT = "data/app/lic/count";
    String URL_STORE_DATA_APP_LIC_BY_ID = "data/app/lic/id";
    String URL_STORE_DATA_APP_LIC_BY_ID_COUNT = "data/app/lic/id/count";
    /**
     * "rating/user" fetches one user's rating for one item as an Optional. It is separate from the
     * paged rating list under "rating". Creating and editing a rating share one call, where a null
     * rating id means create.
     */
    String URL_STORE_DATA_APP_RATING_FOR_USER = "data/app/rating/user";
    String URL_STORE_DATA_APP_RATING = "data/app/rating";
    String URL_STORE_DATA_APP_RATING_COUNT = "data/app/rating/count";

    /**
     * The module group mirrors the app paths segment for segment, with "module" in place of "app".
     * Keep both groups in step when changing either.
     */
    String URL_STORE_DATA_MODULE = "data/module";
    String URL_STORE_DATA_MODULE_FIND = "data/module/find";
    String URL_STORE_DATA_MODULE_COUNT = "data/module/count";
    String URL_STORE_DATA_MODULE_ALL = "data/module/all";
    String URL_STORE_DATA_MODULE_TEXT = "data/module/text";
    String URL_STORE_DATA_MODULE_IMAGE = "data/module/image";
    String URL_STORE_DATA_MODULE_VERSION = "data/module/version";
    /**
     * Unlike the app variant, module "findlast" is also filtered by OsType and ArchType, so one
     * module can have a different latest version per platform.
     */
    String URL_STORE_DATA_MODULE_VERSION_FIND_LAST = "data/module/version/findlast";
    String URL_STORE_DATA_MODULE_VERSION_DOWNLOAD = "data/module/version/download";
    String URL_STORE_DATA_MODULE_VERSION_COMMENT = "data/module/version/comment";
    /**
     * The module licence paths follow the same split as the app ones: "lic" without a user id,
     * "lic/id" for a given user, each with its own count.
     */
    String URL_STORE_DATA_MODULE_LIC = "data/module/lic";
    String URL_STORE_DATA_MODULE_LIC_COUNT = "data/module/lic/count";
    String URL_STORE_DATA_MODULE_LIC_BY_ID = "data/module/lic/id";
    String URL_STORE_DATA_MODULE_LIC_BY_ID_COUNT = "data/module/lic/id/count";
    String URL_STORE_DATA_MODULE_RATING_FOR_USER = "data/module/rating/user";
    String URL_STORE_DATA_MODULE_RATING = "data/module/rating";
    String URL_STORE_DATA_MODULE_RATING_COUNT = "data/module/rating/count";

    String URL_STORE_DATA_DEVELOPER_LISTS = "data/developer/list";

    /**
     * These two and the pair below differ only in segment order. "data/category/app" is the
     * category catalogue for apps with no arguments. "data/app/category" resolves a given list of
     * app ids. Do not swap them.
     */
    String URL_STORE_DATA_CATEGORY_APP = "data/category/app";
    String URL_STORE_DATA_CATEGORY_MODULE = "data/category/module";
    /**
     * Resolves a list of app ids into their JSON_Category entries. The matching catalogue
     * path is data/category/app above.
     */
    String URL_STORE_DATA_APP_CATEGORY = "data/app/category";
    String URL_STORE_DATA_MODULE_CATEGORY = "data/module/category";

    /**
     * A key is generated for one LicenseType together with lists of app ids and module ids. The
     * key string is later redeemed through the execute path. Both calls answer with JSON_LicKey.
     */
    String URL_STORE_DATA_LIC_KEY_GEN = "data/lic/key/gen";
    String URL_STORE_DATA_LIC_KEY_EXECUTE = "data/lic/key/execute";

    /**
     * A single message is fetched, created, updated or deleted by id. A new message may name a
     * parent message id, or none.
     */
    String URL_STORE_DATA_MESSAGE = "data/message";
    /**
     * The message list is selected by parent id and paged by offset and limit, not by from and
     * to. Its count path sits one level deeper, at list/count.
     */
    String URL_STORE_DATA_MESSAGE_LIST = "data/message/list";
    String URL_STORE_DATA_MESSAGE_LIST_COUNT = "data/message/list/count";

    /**
     * Every file call names an item id, an isApp flag choosing an app or a module,
     * and a path. Per the javadoc, listing a directory gives its entries, while listing a file
     * gives a one-element list holding that file.
     */
    String URL_STORE_DATA_FILE_LIST = "data/file/list";
    /**
     * The bare file path serves upload, download and delete of a single file or directory.
     * Creation and renaming have their own paths below.
     */
    String URL_STORE_DATA_FILE = "data/file";
    /**
     * One call makes either a file or a directory, chosen by isFile.
     */
    String URL_STORE_DATA_FILE_CREATE = "data/file/create";
    /**
     * Renaming takes the old path plus a destination path, and answers true on success.
     */
    String URL_STORE_DATA_FILE_RENAME = "data/file/rename";

    /**
     * Check is auth
     *
     * @return is auth
     */
    boolean isAuth();

    /**
     * Login
     *
     * @param login    Login
     * @param password Password
     * @return JSON_UserInfo
     * @throws JsonException    Exception
     * @throws IOException      IO Exception
     */
    JSON_UserInfo login(String login, String password) throws JsonException, IOException;

    /**
     * Logout
     *
     * @return true on success
     * @throws IOException IO Exception
     * @throws URISyntaxException URI Syntax Exception
     * @throws JsonException Exception
     */
    boolean logout() throws IOException, URISyntaxException, JsonException;

    /**
     * Get an own user account
     *
     * @return JSON_User
     */
    JSON_User getUserOwn();

    /**
     * Register the user
     *
     * @param login         Login
     * @param password      Password
     * @param email         E-mail
     * @param nickName      Nickname
     * @param firstName     First Name
     * @param secondName    Second Name
     * @param lastName      Last Name
     * @param description   Description
     * @param tel           Phone Number
     * @param country       Country
     * @return user id on success or null on error
     * @throws JsonException    Exception
     * @throws IOException      IO Exception
     */
    Long reg(String login, String password, String email, String nickName, String firstName,
             String secondName, String lastName, String description, String tel, String country) throws JsonException, IOException;

    /**
     * Change password
     *
     * @param newPassword new password
     * @throws JsonException    Exception
     * @throws IOException      IO Exception
     */
    void changePassword(String newPassword) throws JsonException, IOException;

    /**
     * Change e-mail
     *
     * @param newMail new e-mail
     * @throws JsonException    Exception
     * @throws IOException      IO Exception
     */
    void changeEmail(String newMail) throws JsonException, IOException;

    /**
     * Reset password
     *
     * @param email    e-mail
     * @param password password
     * @throws JsonException    Exception
     * @throws IOException      IO Exception
     */
    void resetPassword(String email, String password) throws JsonException, IOException;

    /**
     * Change 2fa
     *
     * @param tfa_login_check login check
     * @param tfa_type        type
     * @param tfa_param       parameter
     * @param tfa_duration    duration
     * @throws JsonException    Exception
     * @throws IOException      IO Exception
     */
    void change2fa(Boolean tfa_login_check, Integer tfa_type, String tfa_param, Integer tfa_duration) throws JsonException, IOException;

    /**
     * Get profile own
     *
     * @return profile
     */
    JSON_UserProfile getProfileOwn();

    /**
     * Get list of users
     *
     * @param filter filter
     * @param offset offset
     * @param limit limit
     * @return List of JSON_UserProfile
     * @throws IOException IO Exception
     * @throws JsonException JSON Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    List<JSON_UserProfile> getProfileList(String filter, final int offset, final int limit) throws IOException, JsonException, URISyntaxException;

    /**
     * Get count of users
     *
     * @param filter filter
     * @return count of users
     * @throws IOException IO Exception
     * @throws JsonException JSON Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    Long getProfileListCount(String filter) throws IOException, JsonException, URISyntaxException;

    /**
     * Get profile by user id
     *
     * @param userId user id
     * @return JSON_UserProfile
     * @throws IOException IO Exception
     * @throws JsonException JSON Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    JSON_UserProfile getProfile(long userId) throws IOException, JsonException, URISyntaxException;

    /**
     * Change own profile
     *
     * @param nickName      Nickname
     * @param firstName     First Name
     * @param secondName    Second name
     * @param lastName      Last name
     * @param description   Description
     * @param tel           Phone
     * @param country       Country
     * @throws JsonException    Exception
     * @throws IOException      IO Exception
     */
    void changeOwnProfile(String nickName, String firstName, String secondName, String lastName, String description, String tel, String country) throws JsonException, IOException;

    /**
     * Get state 2-fa temp
     *
     * @return true if has state
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     */
    boolean secTFAState() throws IOException, JsonException;

    /**
     * Check code 2-fa temp
     *
     * @param code code
     * @return true if correct code and token can refresh
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    boolean secTFACheck(String code) throws IOException, JsonException, URISyntaxException;

    /**
     * Cancel 2-fa temp
     *
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     */
    void secTFACancel() throws IOException, JsonException;

    /**
     * Get own subscription info
     *
     * @return JSON_UserSubscription
     * @throws JsonException Exception
     * @throws IOException   IO Exception
     */
    JSON_UserSubscription getSubscriptionOwn() throws IOException, JsonException;

    /**
     * Find App
     *
     * @param search search string
     * @return Optional with JSON_Application in success or empty Optional on error
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    Optional<JSON_Application> findApp(String search) throws IOException, JsonException, URISyntaxException;

    /**
     * Get App
     *
     * @param appId App ID
     * @return Optional with JSON_Application in success or empty Optional on error
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     */
    Optional<JSON_Application> getApp(long appId) throws IOException, JsonException;

    /**
     * Return app file path or dir path
     *
     * @param appId appId
     * @return Optional with file path
     * @throws IOException IO Exception
     * @throws JsonException JSON Exception
     */
    Optional<String> getAppPath(long appId) throws IOException, JsonException;

    /**
     * Get App List
     *
     * @param text     text
     * @param category category ids
     * @param sort     sort
     * @param from     from
     * @param to       to
     * @return List of JSON_Application
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    List<JSON_Application> getAppList(final String text, final Long developer, final List<JSON_Category> category, final SortAppType sort, final long from, final long to) throws IOException, JsonException, URISyntaxException;

    /**
     * Get count of app
     *
     * @param text     text
     * @param category category ids
     * @return count
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    Long getAppListCount(final String text, final Long developer, final List<JSON_Category> category) throws IOException, JsonException, URISyntaxException;

    /**
     * Get all app list
     *
     * @return List of JSON_Application
     */
    List<JSON_Application> getAppListAll() throws IOException, JsonException, URISyntaxException;

    /**
     * Add App
     *
     * @param jsonApp    JSON_Application
     * @param categories categories
     * @return id of new app or null on error
     * @throws JsonException Exception
     * @throws IOException   IO Exception
     */
    Long createApp(JSON_Application jsonApp, String categories) throws IOException, JsonException;

    /**
     * Update App
     *
     * @param jsonApp JSON_Application
     * @param categories categories
     * @return true on success
     * @throws IOException   IO Exception
     * @throws JsonException Exception
     */
    boolean updateApp(JSON_Application jsonApp, String categories) throws IOException, JsonException;

    /**
     * Delete App
     *
     * @param appId App ID
     * @return true on success
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    boolean deleteApp(long appId) throws IOException, JsonException, URISyntaxException;

    /**
     * Find App Text
     *
     * @param appIds    App IDs
     * @param type      Text Type
     * @param language  language
     * @return Optional with JSON_Text
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    Optional<JSON_Text> findAppText(final List<Long> appIds, final TextType type, final String language) throws IOException, JsonException, URISyntaxException;

    /**
     * Get All App texts
     *
     * @param app_ids App Ids
     * @param type      Text Type
     * @return List of JSON_Text
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    List<JSON_Text> getAppTextList(final List<Long> app_ids, final TextType type) throws IOException, JsonException, URISyntaxException;

    /**
     * Set App Text
     *
     * @param appId App ID
     * @param text  Text
     * @return true or false
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     */
    boolean setAppText(long appId, JSON_Text text) throws IOException, JsonException;

    /**
     * Delete App text
     *
     * @param appId App ID
     * @param type Text Type
     * @param language Language
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    boolean deleteAppText(long appId, TextType type, String language) throws IOException, JsonException, URISyntaxException;

    /**
     * Find App Image List
     *
     * @param appIds    App ID
     * @param imageType Image Type
     * @return List of JSON_Image
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    List<JSON_Image> getAppImageList(final List<Long> appIds, final ImageType imageType) throws IOException, JsonException, URISyntaxException;

    /**
     * Add/edit App Image
     *
     * @param appId App ID
     * @param image JSON_Image
     * @return true or false
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     */
    boolean setAppImage(long appId, JSON_Image image) throws IOException, JsonException;

    /**
     * Delete App image
     *
     * @param appId App ID
     * @param position image position
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    boolean deleteAppImage(long appId, int position) throws IOException, JsonException, URISyntaxException;

    /**
     * Get App Version
     *
     * @param versionId Version id
     * @return Optional with JSON_ApplicationVersion
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     */
    Optional<JSON_ApplicationVersion> getAppVer(long versionId) throws IOException, JsonException;

    /**
     * Get App Version List
     *
     * @param appId App ID
     * @return List of JSON_ApplicationVersion
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    List<JSON_ApplicationVersion> getAppVerList(long appId) throws IOException, JsonException, URISyntaxException;

    /**
     * Find App Last Version
     *
     * @param appIds App IDs
     * @return List of JSON_ApplicationVersion
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    List<JSON_ApplicationVersion> findAppVerLast(final List<Long> appIds) throws IOException, JsonException, URISyntaxException;

    /**
     * Download App Version
     *
     * @param versionId version id
     * @return byte array
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    byte[] downloadAppVer(long versionId) throws IOException, JsonException, URISyntaxException;

    /**
     * Upload/edit App Version Array
     *
     * @param appId    App ID
     * @param hash     hash
     * @param data     file
     * @param comments Array of Comments
     * @return true or false
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     */
    boolean uploadAppVer(long appId, String hash, byte[] data, JSON_VersionComment[] comments) throws IOException, JsonException;

    /**
     * Delete App Version
     *
     * @param versionId Version id
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    boolean deleteAppVer(long versionId) throws IOException, JsonException, URISyntaxException;

    /**
     * Find App Version Comment
     *
     * @param appId    App ID
     * @param language language
     * @return Optional with JSON_VersionComment
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    Optional<JSON_VersionComment> findAppVerComment(long appId, String language) throws IOException, JsonException, URISyntaxException;

    /**
     * Find App Version Dependency
     *
     * @param appId App ID
     * @return Optional with JSON_ApplicationVersionDependency
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    Optional<JSON_ApplicationVersionDependency> findAppVerDependency(long appId) throws IOException, JsonException, URISyntaxException;

    /**
     * Find App Last Licence
     *
     * @param appId App ID
     * @return Optional with JSON_ApplicationLicense
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     */
    Optional<JSON_ApplicationLicense> getAppLicLast(long appId) throws IOException, JsonException;

    /**
     * Get App Licence List
     *
     * @param from from
     * @param to   to
     * @return List of JSON_ApplicationLicense
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    List<JSON_ApplicationLicense> getAppLicList(final long from, final long to) throws IOException, JsonException, URISyntaxException;

    /**
     * Get count App Licence List
     *
     * @return count
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    Long getAppLicListCount() throws IOException, JsonException, URISyntaxException;

    /**
     * Get App Licence List by user id
     *
     * @param user_id user id
     * @param from from
     * @param to to
     * @return List of JSON_ApplicationLicense
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    List<JSON_ApplicationLicense> getAppLicListById(final long user_id, final long from, final long to) throws IOException, JsonException, URISyntaxException;

    /**
     * Get count App Licence List by user id
     *
     * @param user_id user id
     * @return count
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    Long getAppLicListByIdCount(long user_id) throws IOException, JsonException, URISyntaxException;

    /**
     * Add App License
     *
     * @param appId       App ID
     * @param userId      User ID
     * @param licenseType Lisence type
     * @return true or false
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     */
    boolean addAppLic(long appId, long userId, LicenseType licenseType) throws IOException, JsonException;

    /**
     * Find App Rating by user id
     *
     * @param appId App ID
     * @param userId user id
     * @return Optional wit JSON_Rating
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    Optional<JSON_Rating> findAppRatingForUser(final long appId, final long userId) throws IOException, JsonException, URISyntaxException;

    /**
     * Get App Rating List
     *
     * @param appId App ID
     * @param from  from
     * @param to    to
     * @return List of JSON_Rating
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    List<JSON_Rating> getAppRatingList(final long appId, final long from, final long to) throws IOException, JsonException, URISyntaxException;

    /**
     * Get count App Rating List
     *
     * @param appId App ID
     * @return count
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    Long getAppRatingListCount(final long appId) throws IOException, JsonException, URISyntaxException;

    /**
     * Set App rating
     *
     * @param id     id rating (for edit)
     * @param appId  App ID
     * @param rating rating
     * @param text   text
     * @return true or false
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     */
    boolean createOrUpdateAppRating(Long id, long appId, int rating, String text) throws IOException, JsonException;

    /**
     * Find Module
     *
     * @param search search string
     * @return Optional with JSON_Module in success or empty Optional on error
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    Optional<JSON_Module> findModule(String search) throws IOException, JsonException, URISyntaxException;

    /**
     * Get Module
     *
     * @param moduleId Module ID
     * @return Optional with JSON_Module in success or empty Optional on error
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     */
    Optional<JSON_Module> getModule(long moduleId) throws IOException, JsonException;

    /**
     * Get Module List
     *
     * @param text     text
     * @param category category ids
     * @param sort     sort
     * @param from     from
     * @param to       to
     * @return List of JSON_Module
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    List<JSON_Module> getModuleList(final String text, final List<JSON_Category> category, final SortModuleType sort, final long from, final long to) throws IOException, JsonException, URISyntaxException;

    /**
     * Get count of Module
     *
     * @param text     text
     * @param category category ids
     * @return count
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    Long getModuleListCount(final String text, final List<JSON_Category> category) throws IOException, JsonException, URISyntaxException;

    /**
     * Get all modules
     *
     * @return List with JSON_Module
     */
    List<JSON_Module> getModuleListAll() throws IOException, JsonException, URISyntaxException;

    /**
     * Add Module
     *
     * @param jsonModule JSON_Module
     * @param categories categories
     * @return id of new module or null on error
     * @throws IOException   IO Exception
     * @throws JsonException Exception
     */
    Long createModule(JSON_Module jsonModule, String categories) throws IOException, JsonException;

    /**
     * Update Module
     *
     * @param jsonModule JSON_Module
     * @param categories categories
     * @return true on success
     * @throws IOException   IO Exception
     * @throws JsonException Exception
     */
    boolean updateModule(JSON_Module jsonModule, String categories) throws IOException, JsonException;

    /**
     * Delete Module
     *
     * @param moduleId Module ID
     * @return true on success
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    boolean deleteModule(long moduleId) throws IOException, JsonException, URISyntaxException;

    /**
     * Find Module Text
     *
     * @param moduleIds Module IDs
     * @param type     Text Type
     * @param language language
     * @return Optional with JSON_Text
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    Optional<JSON_Text> findModuleText(final List<Long> moduleIds, final TextType type, final String language) throws IOException, JsonException, URISyntaxException;

    /**
     * Get Module texts
     *
     * @param moduleIds Module Ids
     * @param type   Text Type
     * @return List of JSON_Text
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    List<JSON_Text> getModuleTextList(final List<Long> moduleIds, final TextType type) throws IOException, JsonException, URISyntaxException;

    /**
     * Set module Text
     *
     * @param moduleId Module ID
     * @param text     JSON_Text
     * @return true or false
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     */
    boolean setModuleText(long moduleId, JSON_Text text) throws IOException, JsonException;

    /**
     * Delete Module text
     *
     * @param moduleId Module ID
     * @param type     Text Type
     * @param language language
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    boolean deleteModuleText(long moduleId, TextType type, String language) throws IOException, JsonException, URISyntaxException;

    /**
     * Get Module Image List
     *
     * @param moduleIds Module IDs
     * @param imageType Image Type
     * @return List of JSON_Image
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    List<JSON_Image> getModuleImageList(final List<Long> moduleIds, final ImageType imageType) throws IOException, JsonException, URISyntaxException;

    /**
     * Add/edit Module Image
     *
     * @param moduleId Module ID
     * @param image    JSON_Image
     * @return true or false
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     */
    boolean setModuleImage(long moduleId, JSON_Image image) throws IOException, JsonException;

    /**
     * Delete Module image
     *
     * @param moduleId Module ID
     * @param position image position
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    boolean deleteModuleImage(long moduleId, int position) throws IOException, JsonException, URISyntaxException;

    /**
     * Get Module Version
     *
     * @param versionId Version id
     * @return Optional with JSON_ModuleVersion
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     */
    Optional<JSON_ModuleVersion> getModuleVer(long versionId) throws IOException, JsonException;

    /**
     * Get Module Version List
     *
     * @param moduleId Module ID
     * @return List of JSON_ModuleVersion
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    List<JSON_ModuleVersion> getModuleVerList(long moduleId) throws IOException, JsonException, URISyntaxException;

    /**
     * Find Module Last Version
     *
     * @param moduleIds Module IDs
     * @return List of JSON_ModuleVersion
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    List<JSON_ModuleVersion> findModuleVerLast(final List<Long> moduleIds, OsType osType, ArchType archType) throws IOException, JsonException, URISyntaxException;

    /**
     * Download Module Version
     *
     * @param versionId version id
     * @return byte array
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    byte[] downloadModuleVer(long versionId) throws IOException, JsonException, URISyntaxException;

    /**
     * Upload/edit Module Version
     *
     * @param moduleId Module ID
     * @param hash     hash
     * @param data     file
     * @param comments Array of Comments
     * @return true or false
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     */
    boolean uploadModuleVer(long moduleId, String hash, byte[] data, JSON_VersionComment[] comments) throws IOException, JsonException;

    /**
     * Delete Module Version
     *
     * @param versionId Version id
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    boolean deleteModuleVer(long versionId) throws IOException, JsonException, URISyntaxException;

    /**
     * Find module Version Comment
     *
     * @param moduleId Module ID
     * @param language language
     * @return Optional with JSON_VersionComment
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    Optional<JSON_VersionComment> findModuleVerComment(long moduleId, String language) throws IOException, JsonException, URISyntaxException;

    /**
     * Find Module Last Licence
     *
     * @param moduleId Module ID
     * @return Optional with JSON_ModuleLicense
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     */
    Optional<JSON_ModuleLicense> getModuleLicLast(long moduleId) throws IOException, JsonException;

    /**
     * Get Module Licence List
     *
     * @param from from
     * @param to   to
     * @return List of JSON_ModuleLicense
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    List<JSON_ModuleLicense> getModuleLicList(final long from, final long to) throws IOException, JsonException, URISyntaxException;

    /**
     * Get count of Module Licence List
     *
     * @return count
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    Long getModuleLicListCount() throws IOException, JsonException, URISyntaxException;

    /**
     * Get Module Licence List
     *
     * @param user_id User ID
     * @param from from
     * @param to to
     * @return List of JSON_ModuleLicense
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    List<JSON_ModuleLicense> getModuleLicListById(final long user_id, final long from, final long to) throws IOException, JsonException, URISyntaxException;

    /**
     * Get count of Module Licence List by user id
     *
     * @param user_id User ID
     * @return count
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    Long getModuleLicListByIdCount(long user_id) throws IOException, JsonException, URISyntaxException;

    /**
     * Add Module License
     *
     * @param moduleId    Module ID
     * @param userId      User ID
     * @param licenseType Lisence type
     * @return true or false
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     */
    boolean addModuleLic(long moduleId, long userId, LicenseType licenseType) throws IOException, JsonException;

    /**
     * Find Module Rating by user id
     *
     * @param moduleId Module ID
     * @param userId user id
     * @return Optional wit JSON_Rating
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    Optional<JSON_Rating> findModuleRatingForUser(final long moduleId, final long userId) throws IOException, JsonException, URISyntaxException;

    /**
     * Get Module Rating List
     *
     * @param moduleId Module ID
     * @param from  from
     * @param to    to
     * @return List of JSON_Rating
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    List<JSON_Rating> getModuleRatingList(final long moduleId, final long from, final long to) throws IOException, JsonException, URISyntaxException;

    /**
     * Get count Module Rating List
     *
     * @param moduleId Module ID
     * @return count
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    Long getModuleRatingListCount(final long moduleId) throws IOException, JsonException, URISyntaxException;

    /**
     * Set Module rating
     *
     * @param id        id
     * @param moduleId  Module ID
     * @param rating    rating
     * @param text      text
     * @return true or false
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     */
    boolean createOrUpdateModuleRating(Long id, long moduleId, int rating, String text) throws IOException, JsonException;

    /**
     * Get developers list list
     *
     * @return List of JSON_DEVELOPERS_LIST
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     */
    List<JSON_DEVELOPERS_LIST> getDeveloperLists() throws IOException, JsonException;

    /**
     * Get developers in list
     *
     * @param listId List ID
     * @return List of JSON_DEVELOPER
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     */
    List<JSON_DEVELOPER> getDevelopersInList(long listId) throws IOException, JsonException;

    /**
     * Create new developers list
     *
     * @param name        list name
     * @param description list description
     * @param userIds     Array of User ID
     * @return id of new list or null on error
     * @throws IOException   IO Exception
     * @throws JsonException Exception
     */
    Long createDevelopers(final String name, final String description, final List<Long> userIds) throws IOException, JsonException;

    /**
     * Update developers list
     *
     * @param id      list id
     * @param userIds Array of User ID
     * @return true on success
     * @throws IOException   IO Exception
     * @throws JsonException Exception
     */
    boolean updateDevelopers(long id, final List<Long> userIds) throws IOException, JsonException;

    /**
     * Delete developers list
     *
     * @param listId List ID
     * @return true on success
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    boolean deleteDevelopersList(long listId) throws IOException, JsonException, URISyntaxException;

    /**
     * Get Category List Application
     *
     * @return List of JSON_Category
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     */
    List<JSON_Category> getCategoryListApp() throws IOException, JsonException;

    /**
     * Get Category List Module
     *
     * @return List of JSON_Category
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     */
    List<JSON_Category> getCategoryListModule() throws IOException, JsonException;

    /**
     * Get Category List for App
     *
     * @param appIds App IDs
     * @return List of JSON_Category
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    List<JSON_Category> getCategoryListForApp(final List<Long> appIds) throws IOException, JsonException, URISyntaxException;

    /**
     * Get Category List for Module
     *
     * @param moduleIds Module IDs
     * @return List of JSON_Category
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    List<JSON_Category> getCategoryListForModule(final List<Long> moduleIds) throws IOException, JsonException, URISyntaxException;

    /**
     * Generate licence key
     *
     * @param licType  Lic Type
     * @param app_list Array of App ID
     * @param mod_list Array of Module ID
     * @return JSON_LicKey
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     */
    JSON_LicKey licKeyGen(LicenseType licType, List<Long> app_list, List<Long> mod_list) throws IOException, JsonException;

    /**
     * Execute license key
     *
     * @param key license key
     * @return JSON_LicKey
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     */
    JSON_LicKey licKeyExecute(String key) throws IOException, JsonException;

    /**
     * Get Message by id
     *
     * @param id id
     * @return JSON_Message
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    JSON_Message getMessage(long id) throws IOException, JsonException, URISyntaxException;

    /**
     * get Message List by parent
     *
     * @param parentId parent message id
     * @param offset  from
     * @param limit   limit
     * @return List of JSON_Message
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    List<JSON_Message> getMessageList(long parentId, long offset, long limit) throws IOException, JsonException, URISyntaxException;

    /**
     * Get count Message List by parent
     *
     * @param parentId parent message id
     * @return count
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    Long getMessageListCount(long parentId) throws IOException, JsonException, URISyntaxException;

    /**
     * Create message
     *
     * @param parentId parent message id
     * @param text message
     * @return id of new message or null on error
     * @throws IOException IO Exception
     * @throws JsonException JSON Exception
     */
    Long createMessage(Long parentId, String text) throws IOException, JsonException;

    /**
     * Update Message
     *
     * @param id message id
     * @param text new text
     * @return true on success or false on error
     * @throws IOException IO Exception
     * @throws JsonException JSON Exception
     */
    boolean updateMessage(long id, String text) throws IOException, JsonException;

    /**
     * Delete Message
     *
     * @param id id
     * @return true on success
     * @throws IOException      IO Exception
     * @throws JsonException    Exception
     * @throws URISyntaxException URI Syntax Exception
     */
    boolean deleteMessage(long id) throws IOException, JsonException, URISyntaxException;

    /**
     * Get file list
     *
     * @param id     app or module id
     * @param isApp  true for an app, false for a module
     * @param path path
     * @return Files list in directory or this file in list
     * @throws IOException IO Exception
     * @throws JsonException JSON exception
     * @throws URISyntaxException URI Syntax Exception
     */
    List<JSON_File> getFileList(long id, boolean isApp, String path) throws IOException, JsonException, URISyntaxException;

    /**
     * Upload file
     *
     * @param id     app or module id
     * @param isApp  true for an app, false for a module
     * @param path   path
     * @param file   file
     * @return uploading state
     * @throws IOException IO Exception
     * @throws JsonException JSON exception
     */
    boolean uploadFile(long id, boolean isApp, String path, byte[] file) throws IOException, JsonException;

    /**
     * Download file
     *
     * @param id     app or module id
     * @param isApp  true for an app, false for a module
     * @param path   path
     * @return file as byte array
     * @throws IOException IO Exception
     * @throws JsonException JSON exception
     * @throws URISyntaxException URI Syntax Exception
     */
    byte[] fileDownload(long id, boolean isApp, String path) throws IOException, JsonException, URISyntaxException;

    /**
     * Delete file or dir
     *
     * @param id     app or module id
     * @param isApp  true for an app, false for a module
     * @param path path
     * @return true on success
     * @throws IOException IO Exception
     * @throws JsonException JSON exception
     * @throws URISyntaxException URI Syntax Exception
     */
    boolean fileDelete(long id, boolean isApp, String path) throws IOException, JsonException, URISyntaxException;

    /**
     * Crete file or dir
     *
     * @param id          app or module id
     * @param isApp  true for an app, false for a module
     * @param path        path
     * @param isFile      true for a file, false for a directory
     * @return true on success
     * @throws IOException IO Exception
     * @throws JsonException JSON exception
     * @throws URISyntaxException URI Syntax Exception
     */
    boolean fileCreate(long id, boolean isApp, String path, boolean isFile) throws IOException, JsonException, URISyntaxException;

    /**
     * Rename file or dir
     *
     * @param id     app or module id
     * @param isApp  true for an app, false for a module
     * @param path old path
     * @param dstPath new path
     * @return true on success
     * @throws IOException IO Exception
     * @throws JsonException JSON exception
     * @throws URISyntaxException URI Syntax Exception
     */
    boolean rename(long id, boolean isApp, String path, String dstPath) throws IOException, JsonException, URISyntaxException;
}
