/*
 * Contract for a string-keyed settings store. It declares the key names as constants, generic
 * lookup and save by key, and typed helpers for the password and for the minimum client and server
 * versions that are excluded from notification. Plain values come back as Optional from findValue
 * and findPassword, while the version getters return String and Long directly.
 */
package ru.garmebex.client.settings;

import java.util.List;
import java.util.Optional;

public interface SettingService {
    /**
     * Interface fields are implicitly public static final, so these modifiers are redundant; the
     * strings are the key values compared on lookup, so renaming one changes which stored entry a
     * key reaches.
     */
    public final static String KEY_LOGIN = "login";
    public final static String KEY_PASSWORD = "password";
    public final static String KEY_MIN_SERVER_VERSION_FOR_NOTIFY_EXCLUDE_LIST = "minServerVersionForNotifyExcludeList";
    public final static String KEY_MIN_CLIENT_VERSION_FOR_NOTIFY_EXCLUDE = "minClientVersionForNotifyExclude";
    public final static String KEY_APPLICATIONS = "applications";
    public final static String KEY_MODULES = "modules";

    /**
     * Key names from here on use snake_case, unlike the camelCase keys above, so each key must be
     * copied exactly rather than inferred.
     */
    public final static String KEY_TIMER_PERIOD_MAIN = "timer_period_main";

    public final static String KEY_GUI_PREVENT_OS_SLEEP = "gui_prevent_os_sleep";
    public final static String KEY_GUI_PREVENT_IMPORT_EXPORT = "gui_prevent_import_export";
    public final static String KEY_GUI_TREE_ROOT = "gui_tree_root";

    public final static String KEY_PROXY_ADDRESS = "proxy_address";
    public final static String KEY_PROXY_PORT = "proxy_port";
    public final static String KEY_PROXY_PROTOCOL = "proxy_protocol";

    public final static String KEY_PROXY_AUTH_LOGIN = "proxy_auth_login";
    public final static String KEY_PROXY_AUTH_PASSWORD = "proxy_auth_password";

    public final static String KEY_LANG = "lang";

    public final static String KEY_AUTO_LOGIN = "auto_login";

    void stop();

    Optional<Setting> findOne(String key);

    Setting save(Setting setting);

    List<Setting> getAll();

    Optional<String> findValue(String key);

    void setValue(String key, String value);

    Optional<String> findPassword();

    void setPassword(String password);

    String getMinClientVersionForNotifyExclude();

    void setMinClientVersionForNotifyExclude(String minClientVersionForNotifyExclude);

    String getMinServerVersionForNotifyExclude();

    /**
     * Returns a boxed Long, so callers must handle null before unboxing.
     */
    Long getServerVersionLastTimeUpdate();

    void setMinServerVersionForNotifyExclude(String minServerVersionForNotifyExclude);
}
