/*
 * Keeps the client's named string settings in memory and persists them in a local file database
 * through the lineardb DB class. The constructor loads every stored Setting into a copy-on-write
 * list, fills in defaults for missing keys, writes the queued changes and reloads the list from
 * the database. setValue and save change entries in memory and queue them in settingsForSave, and
 * saveAll writes that queue at startup and again when stop runs. The password, the notify-exclude
 * versions and the per-server notify records are cached in fields and derived from stored values,
 * while the server version is fetched from the RMI facade.
 */
package ru.garmebex.client.settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.i18n.LocaleContextHolder;

import ru.seits.projects.lineardb.DB;
import ru.garmebex.client.configuration.InternalConfiguration;
import ru.garmebex.client.store.service.StoreService;
import ru.garmebex.client.utils.EncryptStringUtils;
import ru.garmebex.remote.api.facade.RmiFacade;
import ru.garmebex.remote.api.tool.VersionUtils;
import ru.garmebex.smc.utils.ModuleUtils;

public class SettingServiceImpl implements SettingService {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Format version handed to DB and passed back into the serializers: above 1 the value is
     * written as a length-prefixed UTF-8 byte array, and above 0 a name index slot is used.
     */
    private final static int DB_VER = 2;
    /**
     * Thirty spaces whose char count sets the name truncation limit and whose default-charset byte
     * count sets the index slot size, for example 30 bytes where a space encodes as one byte.
     */
    private final static String DB_INDEX_NAME_FIELD = String.join("", Collections.nCopies(30, " "));
    private final static int DB_INDEX_NAME_LENGTH = DB_INDEX_NAME_FIELD.length();
    private final static int DB_INDEX_NAME_BYTES_LENGTH = DB_INDEX_NAME_FIELD.getBytes().length;
    private static final String PASSWORD_ENC_KEY = "PASSWORD_ENC_KEY_PLACEHOLDER";
    private final String directoryDBClient;
    private final String clientVersion;
    private final String serverAddress;
    @Lazy
    @Inject
    private StoreService storeService;

    @Lazy
    @Inject
    private RmiFacade rmiFacade;

    private final Gson gson;


    private String serverVersion;
    private String password;
    private String minClientVersionForNotifyExclude;
    private String minServerVersionForNotifyExclude;
    /**
     * Live view read by findOne, findValue and getAll; copy-on-write lets readers stream over it
     * while setValue appends.
     */
    private final List<Setting> settings;
    /**
     * Entities passed to save, written by saveAll; entries are never removed, so every later
     * saveAll writes them again.
     */
    private final List<Setting> settingsForSave;
    /**
     * Stays null until getServerVersionForNotifySetting first parses the stored JSON.
     */
    private List<MinServerVersionForNotifySetting> minServerVersionForNotifySettingList;

    @Inject
    public SettingServiceImpl(
            @Named(InternalConfiguration.DIRECTORY_DATA_CLIENT) String directoryDBClient,
            @Qualifier(value = InternalConfiguration.CLIENT_VERSION) String clientVersion,
            @Qualifier(value = InternalConfiguration.SERVER_ADDRESS) String serverAddress
    ) throws IOException {
        this.directoryDBClient = directoryDBClient;
        this.clientVersion = clientVersion;
        this.gson = new GsonBuilder().setDateFormat("MMM dd, yyyy, h:mm:ss a").create();
        this.serverVersion = null;
        this.password = null;
        this.minClientVersionForNotifyExclude = null;
        this.minServerVersionForNotifyExclude = null;
        this.minServerVersionForNotifySettingList = null;
        this.settings = new CopyOnWriteArrayList<>();
        this.settingsForSave = new CopyOnWriteArrayList<>();

        try {
            DB<Setting> db;
            db = this.getDb();
            // Each getDb call opens a fresh DB that must be closed, so it is closed as soon as the
            // rows are read.
            this.settings.addAll(db.getAll());
            db.close();
            // Defaults are written only for absent keys; each setValue both updates settings and
            // queues the entry for saving.
            if (this.findValue(SettingService.KEY_TIMER_PERIOD_MAIN).isEmpty()) {
                this.setValue(SettingService.KEY_TIMER_PERIOD_MAIN, "5000");
            }
            if (this.findValue(SettingService.KEY_GUI_PREVENT_OS_SLEEP).isEmpty()) {
                this.setValue(SettingService.KEY_GUI_PREVENT_OS_SLEEP, "false");
            }
            if (this.findValue(SettingService.KEY_GUI_PREVENT_IMPORT_EXPORT).isEmpty()) {
                this.setValue(SettingService.KEY_GUI_PREVENT_IMPORT_EXPORT, "false");
            }
            if (this.findValue(SettingService.KEY_GUI_TREE_ROOT).isEmpty()) {
                this.setValue(SettingService.KEY_GUI_TREE_ROOT, "");
            }
            if (this.findValue(SettingService.KEY_PROXY_ADDRESS).isEmpty()) {
                this.setValue(SettingService.KEY_PROXY_ADDRESS, "");
            }
            if (this.findValue(SettingService.KEY_PROXY_PORT).isEmpty()) {
                this.setValue(SettingService.KEY_PROXY_PORT, "8080");
            }
            if (this.findValue(SettingService.KEY_PROXY_PROTOCOL).isEmpty()) {
                this.setValue(SettingService.KEY_PROXY_PROTOCOL, "http");
            }
            if (this.findValue(SettingService.KEY_PROXY_AUTH_LOGIN).isEmpty()) {
                this.setValue(SettingService.KEY_PROXY_AUTH_LOGIN, "");
            }
            if (this.findValue(SettingService.KEY_PROXY_AUTH_PASSWORD).isEmpty()) {
                this.setValue(SettingService.KEY_PROXY_AUTH_PASSWORD, "http");
            }
            if (this.findValue(SettingService.KEY_LANG).isEmpty()) {
                this.setValue(SettingService.KEY_LANG, LocaleContextHolder.getLocale().getLanguage());
            } else {
                // A stored language is applied at startup; a new one goes through setValue, which
                // calls setLocale itself.
                this.setLocale(this.findValue(SettingService.KEY_LANG).orElse(null));
            }
            if (this.findValue(SettingService.KEY_AUTO_LOGIN).isEmpty()) {
                this.setValue(SettingService.KEY_AUTO_LOGIN, "true");
            }
            // saveAll is true only when the queue was non-empty and the write succeeded; the
            // reload then replaces the in-memory objects with what the database returns.
            if (this.saveAll()) {
                db = this.getDb();
                this.settings.clear();
                this.settings.addAll(db.getAll());
                db.close();
            }
        } catch (Exception e) {
            // Any failure is logged and construction continues, leaving settings with whatever was
            // loaded or set so far.
            this.logger.warn("error db", e);
        }
        this.serverAddress = serverAddress;
    }

    private void setLocale(String s) {
        // Null or "default" in any case leaves the JVM and Spring locales unchanged.
        if (s == null || s.equalsIgnoreCase("default")) {
            return;
        }
        // 1. Установить локаль по умолчанию
        Locale.setDefault(Locale.forLanguageTag(s));

        // 2. Установить локаль в Spring-контекст
        LocaleContextHolder.setLocale(Locale.getDefault());
        // 3. Установить дефолтную локаль Spring-контекста
        LocaleContextHolder.setDefaultLocale(Locale.getDefault());
    }

    private DB<Setting> getDb() throws IOException {
        // Wires the serializers, id and version accessors (version stored as epoch millis) and a
        // name index; the key extractor truncates names to 30 chars, so names sharing a 30-char
        // prefix get the same index key.
        DB<Setting> db = new DB<>(
                new File(this.directoryDBClient), "client", DB_VER,
                this::fromByte, this::toByte,
                Setting::getId, Setting::setId,
                o -> o.getVersion() != null ? o.getVersion().getTime() : null,
                (o, time) -> o.setVersion(new Date(time)),
                ver -> ver > 0 ? DB_INDEX_NAME_BYTES_LENGTH : 0, (ver, data) -> {
            // Decodes an index slot by dropping trailing zero padding; for "lang" stored as 4
            // bytes plus 26 zeros, endIndex stops at 3 and 4 bytes are copied back.
            if (ver <= 0) return null;
            int endIndex = data.length - 1;
            while (endIndex > 0 && data[endIndex] == 0) {
                endIndex--;
            }
            final byte[] bytes = new byte[endIndex + 1];
            System.arraycopy(data, 0, bytes, 0, bytes.length);
            return List.of(new String(bytes));
        }, (ver, index) -> {
            if (ver <= 0) return null;
            // Encodes the name into a zero-filled fixed-size slot, name bytes first, which is the
            // padding the decoder strips.
            final byte[] data = new byte[DB_INDEX_NAME_BYTES_LENGTH];
            final byte[] d = index.get(0).toString().getBytes();
            System.arraycopy(d, 0, data, 0, d.length);
            return data;
        }, (ver, o) -> (ver > 0 && o.getName() != null) ? List.of(o.getName().length() > DB_INDEX_NAME_LENGTH ? o.getName().substring(0, DB_INDEX_NAME_LENGTH) : o.getName()) : null
        );
        db.open();
        return db;
    }

    /**
     * Layout: long id, writeUTF name, the value, long version millis; a null value is written as
     * "", so it reads back as an empty string.
     */
    private byte[] toByte(Integer ver, final Setting o) {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             DataOutputStream dos = new DataOutputStream(baos)
        ) {
            dos.writeLong(o.getId());
            dos.writeUTF(o.getName());
            final String value = o.getValue() != null ? o.getValue() : "";
            // writeUTF limits the encoded value to 65535 bytes, so format 2 writes an int length
            // followed by raw UTF-8 bytes instead.
            if (ver > 1) {
                final byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
                dos.writeInt(bytes.length);
                dos.write(bytes);
            } else {
                dos.writeUTF(value);
            }
            dos.writeLong(o.getVersion().getTime());
            dos.flush();
            baos.flush();
            return baos.toByteArray();
        } catch (Exception e) {
            // A null id, name or version, or any stream error, ends up here and the method returns
            // null.
            this.logger.error("error", e);
        }
        return null;
    }

    /**
     * Must read the fields in exactly the order toByte writes them, using the same ver to choose
     * the value encoding.
     */
    private Setting fromByte(Integer ver, byte[] b) {
        try (ByteArrayInputStream bais = new ByteArrayInputStream(b);
             DataInputStream dis = new DataInputStream(bais)
        ) {
            Setting obj = new Setting();
            obj.setId(dis.readLong());
            obj.setName(dis.readUTF());
            if (ver > 1) {
                final int size = dis.readInt();
                obj.setValue(new String(dis.readNBytes(size), StandardCharsets.UTF_8));

            } else {
                obj.setValue(dis.readUTF());
            }
            obj.setVersion(new Date(dis.readLong()));
            return obj;
        } catch (Exception e) {
            this.logger.error("error", e);
        }
        return null;
    }

    @Override
    @PreDestroy
    public void stop() {
        // @PreDestroy makes the container flush the save queue at shutdown.
        this.saveAll();
    }


    /**
     * Returns false for an empty queue and for any failure, which is logged instead of thrown.
     */
    private boolean saveAll() {
        try {
            if (this.settingsForSave.isEmpty()) {
                return false;
            }
            this.logger.debug("saveAll start");
            DB<Setting> db = this.getDb();
            try {
                db.save(this.settingsForSave);
            } finally {
                db.close();
            }
            this.logger.debug("saveAll stop");
            return true;
        } catch (Exception e) {
            this.logger.error(ModuleUtils.getStackTraceAsString(e));
            return false;
        }
    }


    @Override
    public Optional<Setting> findOne(String name) {
        // Exact, case-sensitive name match; save refuses a new entity whose name is already
        // present, so normally at most one entry matches.
        return this.settings.stream().filter(s -> s.getName().equals(name)).findAny();
    }

    @Override
    public Setting save(Setting entity) {
        Objects.requireNonNull(entity);
        if (entity.getName() == null || entity.getName().isEmpty()) {
            throw new IllegalArgumentException();
        }
        // Only new entities (null id) are checked for a name clash with another entity; entities
        // with an id are updates.
        if (entity.getId() == null && this.findOne(entity.getName()).filter(s -> s != entity).isPresent()) {
            throw new IllegalArgumentException("name already exist");
        }
        // Each save stamps a new version time, which getDb maps to the stored version millis.
        entity.setVersion(new Date());
        // The queue holds each entity once, as judged by Setting.equals; save does not add the
        // entity to settings, which setValue does.
        if (!this.settingsForSave.contains(entity)) {
            this.settingsForSave.add(entity);
        }
        return entity;
    }

    @Override
    public List<Setting> getAll() {
        // Returns the live list, so callers see later changes and can modify it directly.
        return this.settings;
    }


    @Override
    public Optional<String> findValue(String key) {
        Objects.requireNonNull(key);
        // A setting whose value is null maps to an empty Optional, just as a missing key does.
        return this.settings.stream().filter(s -> s.getName().equals(key)).findAny().map(Setting::getValue);
    }

    @Override
    public void setValue(String key, String value) {
        Objects.requireNonNull(key);
        Objects.requireNonNull(value);
        // peek runs only on the first match and changes that entry in place, so findValue sees the
        // new value at once. A missing key gives a new Setting with a null id, queued for saving
        // and then added to settings.
        final Setting setting = this.settings.stream().filter(s -> s.getName().equals(key)).peek(s -> s.setValue(value)).findFirst().orElseGet(
                () -> new Setting(null, key, value, null)
        );
        // Queueing happens before the list insert, so an empty key throws before the list is
        // touched.
        this.save(setting);
        if (!this.settings.contains(setting)) {
            this.settings.add(setting);
        }
        // A language change takes effect immediately for the JVM default and Spring locales.
        if (SettingService.KEY_LANG.equals(key)) {
            this.setLocale(value);
        }
    }

    @Override
    public Optional<String> findPassword() {
        // The cached plaintext is returned first; otherwise the stored value is decrypted and
        // cached, and a decryption failure is rethrown unchecked.
        return Optional.ofNullable(
                this.password
        ).or(
                () -> {
                    return this.findValue(SettingService.KEY_PASSWORD).map(v -> {
                        try {
                            this.password = EncryptStringUtils.decrypt(v, PASSWORD_ENC_KEY);
                            return this.password;
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    });
                }
        );
    }

    @Override
    public void setPassword(String password) {
        Objects.requireNonNull(password);
        try {
            // Only the encrypted form is stored; the plaintext is cached only after setValue
            // succeeds.
            this.setValue(SettingService.KEY_PASSWORD, EncryptStringUtils.encrypt(password, PASSWORD_ENC_KEY));
            this.password = password;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getMinClientVersionForNotifyExclude() {
        // The candidate is the cached value, else the stored one, else clientVersion; it is kept
        // only when versionCompare(clientVersion, candidate) is at most 0, otherwise the cache and
        // the result become clientVersion without being stored.
        return Optional.ofNullable(
                this.minClientVersionForNotifyExclude
        ).or(
                () -> {
                    this.minClientVersionForNotifyExclude = this.findValue(SettingService.KEY_MIN_CLIENT_VERSION_FOR_NOTIFY_EXCLUDE).orElse(null);
                    if (this.minClientVersionForNotifyExclude == null) {
                        this.minClientVersionForNotifyExclude = this.clientVersion;
                    }
                    return Optional.ofNullable(this.minClientVersionForNotifyExclude);
                }
        ).filter(
                v -> VersionUtils.versionCompare(this.clientVersion, v) <= 0
        ).orElseGet(
                () -> {
                    this.minClientVersionForNotifyExclude = this.clientVersion;
                    return this.minClientVersionForNotifyExclude;
                }
        );
    }

    @Override
    public void setMinClientVersionForNotifyExclude(String ver) {
        // A null ver throws in setValue before the cache is touched.
        this.setValue(SettingService.KEY_MIN_CLIENT_VERSION_FOR_NOTIFY_EXCLUDE, ver);
        this.minClientVersionForNotifyExclude = ver;
    }

    public Optional<MinServerVersionForNotifySetting> getServerVersionForNotifySetting() {
        if (this.minServerVersionForNotifySettingList == null) {
            // A missing key gives an empty list through Optional.stream; bad JSON is rethrown
            // unchecked and leaves the field null, so the next call parses again.
            this.minServerVersionForNotifySettingList = this.findValue(SettingService.KEY_MIN_SERVER_VERSION_FOR_NOTIFY_EXCLUDE_LIST).map(
                    v -> {
                        try {
                            return Arrays.asList(this.gson.fromJson(v, MinServerVersionForNotifySetting[].class));
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
            ).stream().flatMap(Collection::stream).collect(Collectors.toList());
        }
        // Only the first record whose address equals this client's server address is used.
        return this.minServerVersionForNotifySettingList.stream().filter(
                o -> Objects.equals(o.getAddress(), this.serverAddress)
        ).findFirst();
    }

    @Override
    public String getMinServerVersionForNotifyExclude() {
        if (this.serverVersion == null) {
            // Fetched once over RMI and cached, so the first call needs the facade reachable.
            this.serverVersion = this.rmiFacade.systemFacadeGetSystemVersion();
        }
        return Optional.ofNullable(
                this.minServerVersionForNotifyExclude
        ).or(() -> {
            // Falls back to the server version when this server has no record; the same compare
            // rule as the client version then applies against serverVersion.
            this.minServerVersionForNotifyExclude = this.getServerVersionForNotifySetting().map(MinServerVersionForNotifySetting::getVer).orElse(this.serverVersion);
            return Optional.ofNullable(this.minServerVersionForNotifyExclude);
        }).filter(
                v -> VersionUtils.versionCompare(this.serverVersion, v) <= 0
        ).orElseGet(() -> {
            this.minServerVersionForNotifyExclude = this.serverVersion;
            return this.minServerVersionForNotifyExclude;
        });
    }

    @Override
    public Long getServerVersionLastTimeUpdate() {
        // Returns the matching record's last check time, or 0 when there is no record for this
        // server.
        return this.getServerVersionForNotifySetting().stream().filter(
                o -> Objects.equals(o.getAddress(), this.serverAddress)
        ).findFirst().map(MinServerVersionForNotifySetting::getTimeLastCheck).orElse(0L);
    }

    @Override
    public void setMinServerVersionForNotifyExclude(String ver) {
        Objects.requireNonNull(ver);
        // An existing record is changed in place, so it is already in the list; a new one has to
        // be appended.
        MinServerVersionForNotifySetting minServerVersionForNotifySetting = this.getServerVersionForNotifySetting().orElse(null);
        if (minServerVersionForNotifySetting != null) {
            minServerVersionForNotifySetting.setVer(ver);
            minServerVersionForNotifySetting.setTimeLastCheck(System.currentTimeMillis());
        } else {
            minServerVersionForNotifySetting = new MinServerVersionForNotifySetting(this.serverAddress, ver, System.currentTimeMillis());
            // Copied because Collectors.toList gives no guarantee that the list can be modified.
            this.minServerVersionForNotifySettingList = new ArrayList<>(this.minServerVersionForNotifySettingList);
            this.minServerVersionForNotifySettingList.add(minServerVersionForNotifySetting);
        }
        try {
            // The whole list is stored as one JSON array under a single key, and the cache is
            // updated only after setValue succeeds.
            this.setValue(SettingService.KEY_MIN_SERVER_VERSION_FOR_NOTIFY_EXCLUDE_LIST, this.gson.toJson(this.minServerVersionForNotifySettingList.toArray(new MinServerVersionForNotifySetting[0])));
            this.minServerVersionForNotifyExclude = ver;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
