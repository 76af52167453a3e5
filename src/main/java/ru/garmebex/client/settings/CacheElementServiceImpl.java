/*
 * Keeps the client's cached lists of applications and of modules, loaded lazily from JSON held by
 * SettingService and merged from two sources: local configurations read through CfgCache and store
 * records fetched through StoreService. Each update method copies the current list, edits the
 * shared element objects in place, adds or drops elements in the copy, then replaces the field
 * with the copy. Edits only raise a dirty flag, and stop() writes the lists back at shutdown.
 * updateOwnApplications and updateOwnModules run the local merge first, then the store merge, then
 * free-license requests for newly seen foreign items.
 */
package ru.garmebex.client.settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.URISyntaxException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;

import ru.garmebex.client.store.dto.ContentType;
import ru.garmebex.client.store.dto.ImageType;
import ru.garmebex.client.store.dto.JSON_Application;
import ru.garmebex.client.store.dto.JSON_ApplicationVersion;
import ru.garmebex.client.store.dto.JSON_ApplicationVersionDependency;
import ru.garmebex.client.store.dto.JSON_Category;
import ru.garmebex.client.store.dto.JSON_Image;
import ru.garmebex.client.store.dto.JSON_Module;
import ru.garmebex.client.store.dto.JSON_ModuleVersion;
import ru.garmebex.client.store.dto.JSON_UserProfile;
import ru.garmebex.client.store.dto.JsonException;
import ru.garmebex.client.store.dto.LicenseType;
import ru.garmebex.client.store.service.StoreService;
import ru.garmebex.client.utils.CfgCache;
import ru.garmebex.remote.api.dto.app.ApplicationDTO;
import ru.garmebex.remote.api.dto.module.ModuleDefinitionDTO;
import ru.garmebex.remote.api.facade.RmiFacade;
import ru.garmebex.remote.api.tool.VersionUtils;

/**
 * Applications are tied to configs by systemId plus matching name and to the store by marketId
 * plus matching name, with uuid as the fallback key; modules are tied by uuid in both directions.
 * Every update method is synchronized on this instance, so the copy-edit-replace cycles on the
 * list fields do not interleave; the plain getters are not synchronized and read whatever list is
 * current.
 */
public class CacheElementServiceImpl implements CacheElementService {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * пауза в секундах перед следующим обновлением списков
     */
    private static final int UPDATE_SETTINGS_S = 300;

    /**
     * Persistence for both lists: each list is read from it at most once, on first access, and
     * written only by setApplications and setModules.
     */
    private final SettingService settingService;

    /**
     * Lazy injection places a resolving proxy in these fields, so the target beans are looked up
     * on first use rather than when this bean is built.
     */
    @Lazy
    @Inject
    private StoreService storeService;

    @Lazy
    @Inject
    private RmiFacade rmiFacade;

    /**
     * Source of the local application and module configurations; the local update methods ask it
     * to refresh before reading its lists.
     */
    @Lazy
    @Inject
    private CfgCache cache;

    /**
     * Any date fields of the elements are written and read with this pattern, so the same Gson
     * instance must do both the saving and the loading.
     */
    private final Gson gson;

    /**
     * Null until getApplications first runs; after that the live list, handed out by
     * getApplications without copying and replaced as a whole by the update methods.
     */
    private List<ApplicationCacheElement> applicationCacheElementList;

    /**
     * Dirty flag: set by every change to an application element, cleared only after a successful
     * setApplications, and checked by stop().
     */
    private volatile boolean needSaveApplications;

    /**
     * Same lifecycle as the application list, for modules, filled by getModules.
     */
    private List<ModuleCacheElement> moduleCacheElementList;

    private volatile boolean needSaveModules;

    /**
     * Written by updateLocalApplications and also by updateApplications, so a store merge also
     * postpones the next non-forced local merge for the whole window.
     */
    private Instant lastUpdateLocalApplicationSettingList;

    private Instant lastUpdateLocalModuleSettingList;

    /**
     * Written only by updateOwnApplications, even when its store part fails, so a failed store run
     * is not retried without force inside the window.
     */
    private Instant lastUpdateOwnApplicationSettingList;

    private Instant lastUpdateOwnModuleSettingList;

    /**
     * SettingService comes through the constructor while the other collaborators are
     * field-injected; both lists start null so the first getter call loads them from settings.
     */
    public CacheElementServiceImpl(SettingService settingService) {
        this.settingService = settingService;
        gson = new GsonBuilder().setDateFormat("MMM dd, yyyy, h:mm:ss a").create();
        applicationCacheElementList = null;
        moduleCacheElementList = null;
        needSaveApplications = false;
        needSaveModules = false;
        lastUpdateLocalApplicationSettingList = null;
        lastUpdateLocalModuleSettingList = null;
        lastUpdateOwnApplicationSettingList = null;
        lastUpdateOwnModuleSettingList = null;
    }

    @Override
    @PreDestroy
    public void stop() {
        // Only elements whose content type is set and is not OTHER are written; setApplications
        // also makes this filtered copy the in-memory list, so elements of type OTHER or with no
        // type are gone after a save.
        if (needSaveApplications) {
            setApplications(applicationCacheElementList.stream()
                .filter(s -> s.getContentType() != null && s.getContentType() != ContentType.OTHER)
                .collect(Collectors.toList()));
        }
        // Same filtering for modules before they are written.
        if (needSaveModules) {
            setModules(moduleCacheElementList.stream()
                .filter(s -> s.getContentType() != null && s.getContentType() != ContentType.OTHER)
                .collect(Collectors.toList()));
        }
    }

    @Override
    public List<ApplicationCacheElement> getLocalApplications() {
        // An element counts as local while it carries a systemId, which updateLocalApplications
        // sets from a config id and clears when that config disappears.
        return getApplications().stream()
            .filter(s -> s.getSystemId() != null)
            .collect(Collectors.toList());
    }

    /**
     * Fallback chain: the loaded field, else the JSON under KEY_APPLICATIONS, else a fresh empty
     * list; both fallbacks also assign the field, so settings are read at most once per run of the
     * program. On load, entries lacking a name or a last version are discarded, and a parse
     * failure surfaces as a RuntimeException rather than an empty list.
     */
    private List<ApplicationCacheElement> getApplications() {
        return Optional.ofNullable(applicationCacheElementList)
            .or(() -> settingService.findValue(SettingService.KEY_APPLICATIONS)
                .map(s -> {
                    try {
                        applicationCacheElementList = Arrays.stream(gson.fromJson(s, ApplicationCacheElement[].class))
                            .filter(a -> a.getName() != null && a.getLastVer() != null)
                            .collect(Collectors.toList());
                        return applicationCacheElementList;
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }))
            .orElseGet(() -> {
                // No stored value yet: start empty; nothing reaches settings until a change raises
                // the dirty flag and a save happens.
                applicationCacheElementList = new ArrayList<>();
                return applicationCacheElementList;
            });
    }

    private Optional<ApplicationCacheElement> findApplicationOne(String uuid) {
        // First match wins; application uuids are not de-duplicated by the cleanup in
        // updateLocalApplications, which only looks at marketId and systemId.
        return getApplications().stream().filter(o -> Objects.equals(o.getUuid(), uuid)).findFirst();
    }

    @Override
    public Optional<ApplicationCacheElement> findApplicationOneBySystemId(long systemId) {
        // The primitive argument is boxed for Objects.equals, so elements whose systemId is null
        // never match.
        return getApplications().stream().filter(o -> Objects.equals(o.getSystemId(), systemId)).findFirst();
    }

    private Optional<ApplicationCacheElement> findApplicationOneByMarketId(long marketId) {
        return getApplications().stream().filter(o -> Objects.equals(o.getMarketId(), marketId)).findFirst();
    }

    @Override
    public List<ApplicationCacheElement> getOwnApplications() {
        // Operator precedence reads this as systemId present OR (type set AND type not OTHER), so
        // an element known only from the store still qualifies while its type is something other
        // than OTHER.
        return getApplications().stream()
            .filter(s -> s.getSystemId() != null || s.getContentType() != null && s.getContentType() != ContentType.OTHER)
            .collect(Collectors.toList());
    }

    @Override
    public List<ApplicationCacheElement> getOwnCreatedApplications() {
        // With no own profile the answer is an empty list; otherwise the elements whose userId
        // equals the profile's USER_ID.
        var profileOwn = storeService.getProfileOwn();
        if (profileOwn == null)
            return List.of();

        return getApplications().stream()
            .filter(s -> Objects.equals(s.getUserId(), profileOwn.getUSER_ID()))
            .collect(Collectors.toList());
    }

    private void setApplications(List<ApplicationCacheElement> list) {
        // The value is written first and the field changed only after the write returns; on
        // failure the exception is rethrown unchecked and both the field and the dirty flag keep
        // their old state.
        Objects.requireNonNull(list);
        try {
            settingService.setValue(
                SettingService.KEY_APPLICATIONS,
                gson.toJson(list.toArray(new ApplicationCacheElement[0])));
            // Copying means the field never aliases the caller's list, which may be immutable, as
            // the empty lists passed by clean() are.
            applicationCacheElementList = new ArrayList<>(list);
            needSaveApplications = false;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<ModuleCacheElement> getLocalModules() {
        // Modules use a boolean hasSystemId instead of a config id, set and cleared by
        // updateLocalModules.
        return getModules().stream()
            .filter(ModuleCacheElement::getHasSystemId)
            .collect(Collectors.toList());
    }

    /**
     * Same fallback chain as getApplications; on load only entries without a last version are
     * dropped, with no check on the name.
     */
    private List<ModuleCacheElement> getModules() {
        return Optional.ofNullable(moduleCacheElementList)
            .or(() -> settingService.findValue(SettingService.KEY_MODULES)
                .map(s -> {
                    try {
                        moduleCacheElementList = Arrays.stream(gson.fromJson(s, ModuleCacheElement[].class))
                            .filter(m -> m.getLastVer() != null)
                            .collect(Collectors.toList());
                        return moduleCacheElementList;
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }))
            .orElseGet(() -> {
                moduleCacheElementList = new ArrayList<>();
                return moduleCacheElementList;
            });
    }

    private Optional<ModuleCacheElement> findModuleOne(String uuid) {
        return getModules().stream().filter(o -> Objects.equals(o.getUuid(), uuid)).findFirst();
    }

    /**
     * Boxed comparison as in findApplicationOneBySystemId: elements without a marketId never
     * match.
     */
    private Optional<ModuleCacheElement> findModuleOneByMarketId(long marketId) {
        return getModules().stream().filter(o -> Objects.equals(o.getMarketId(), marketId)).findFirst();
    }

    @Override
    public List<ModuleCacheElement> getOwnModules() {
        // Same precedence as getOwnApplications: present locally, or having a set type other than
        // OTHER.
        return getModules().stream()
            .filter(s -> s.getHasSystemId() || s.getContentType() != null && s.getContentType() != ContentType.OTHER)
            .collect(Collectors.toList());
    }

    @Override
    public List<ModuleCacheElement> getOwnCreatedModules() {
        // Empty when no own profile is available, as for applications.
        var profileOwn = storeService.getProfileOwn();
        if (profileOwn == null)
            return List.of();

        return getModules().stream()
            .filter(s -> Objects.equals(s.getUserId(), profileOwn.getUSER_ID()))
            .collect(Collectors.toList());
    }

    private void setModules(List<ModuleCacheElement> list) {
        Objects.requireNonNull(list);
        try {
            settingService.setValue(SettingService.KEY_MODULES, gson.toJson(list.toArray(new ModuleCacheElement[0])));
            moduleCacheElementList = new ArrayList<>(list);
            needSaveModules = false;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only raises the flag; the write happens in stop() or on the next setApplications call.
     */
    private void needSaveApplications() {
        needSaveApplications = true;
    }

    private void needSaveModules() {
        needSaveModules = true;
    }

    @Override
    public void clean() {
        // Each list is emptied and saved before its forced refresh, so the refresh rebuilds it
        // from the configs and, when signed in, from the store; force bypasses both throttles.
        setApplications(List.of());
        updateOwnApplications(true);
        setModules(List.of());
        updateOwnModules(true);
    }

    @Override
    public synchronized List<ApplicationCacheElement> updateLocalApplications(boolean force) {
        // A skipped run yields an empty list, not the cached one. Example: a last run 100 s ago
        // lies after now minus 300 s, so isAfter is true and nothing is done; after 301 s it lies
        // before and the merge runs.
        if (!force && lastUpdateLocalApplicationSettingList != null
            && lastUpdateLocalApplicationSettingList.isAfter(Instant.now().minusSeconds(UPDATE_SETTINGS_S)))
            return List.of();

        logger.debug("updateLocalApplications: update from cfgs");
        // The refresh comes first so that dtos reflects the current configurations.
        cache.updateApplications();
        var dtos = cache.getApplications();
        // Working copy of references: setters below change the same objects that the field holds,
        // while additions and removals touch only this copy until it replaces the field.
        var settings = new LinkedList<>(getApplications());
        // Per config: reuse the element with the same systemId when the names agree; else take the
        // element whose uuid equals the config's application path and give it this systemId; else
        // build a new element.
        dtos.forEach(d -> settings.stream()
            .filter(s -> Objects.equals(s.getSystemId(), d.getId()))
            .map(s -> {
                // A same-id element with another name loses its systemId; returning null and
                // filtering it out lets findFirst go on to any later element with that systemId.
                if (!Objects.equals(s.getName(), d.getName())) {
                    //в кэше обнаружен другой элемент с таким же systemId как у d
                    s.setSystemId(null);
                    needSaveApplications();
                    return null;
                }
                return s;
            })
            .filter(Objects::nonNull)
            .findFirst()
            .or(() -> Optional.of(cache.getApplicationPath(d))
                .flatMap(p -> settings.stream().filter(s -> Objects.equals(s.getUuid(), p)).findFirst())
                .map(s -> {
                    // Fallback match on uuid equal to the config's application path; the element
                    // found adopts the config id.
                    logger.info("update systemId for cache element {} from json", s.getUuid());
                    s.setSystemId(d.getId());
                    needSaveApplications();
                    return s;
                }))
            .map(s -> {
                // Version fields only move forward: each is replaced when versionCompare ranks the
                // cached value below the config's ver, so a config with a lower version leaves
                // them unchanged. The icon is compared by content with Arrays.equals.
                var needUpdate = false;
                if (s.getMinVerForNotifyExclude() == null ||
                    VersionUtils.versionCompare(s.getMinVerForNotifyExclude(), d.getVer()) < 0) {
                    s.setMinVerForNotifyExclude(d.getVer());
                    needUpdate = true;
                }
                if (s.getLastVer() == null ||
                    VersionUtils.versionCompare(s.getLastVer(), d.getVer()) < 0) {
                    s.setLastVer(d.getVer());
                    needUpdate = true;
                }
                if (!Arrays.equals(s.getIcon(), d.getIcon())) {
                    s.setIcon(d.getIcon());
                    needUpdate = true;
                }
                // Only elements not yet linked to the store are relabelled LOCAL; elements with a
                // marketId keep the type the store merge gave them.
                if (s.getMarketId() == null && s.getContentType() != ContentType.LOCAL) {
                    s.setContentType(ContentType.LOCAL);
                    needUpdate = true;
                }
                final var categories = d.getCategoriesAsSet();
                if (!Objects.equals(categories, s.getCategories())) {
                    s.setCategories(categories);
                    needUpdate = true;
                }
                // os and arch are stored as enum ordinals, so reordering those enum constants
                // changes the meaning of values already saved.
                if (s.getOs() == null || !Objects.equals(d.getOs().ordinal(), s.getOs())) {
                    s.setOs(d.getOs().ordinal());
                    needUpdate = true;
                }
                if (s.getArch() == null || !Objects.equals(d.getArch().ordinal(), s.getArch())) {
                    s.setArch(d.getArch().ordinal());
                    needUpdate = true;
                }
                if (!Objects.equals(d.getAuthor(), s.getAuthor())) {
                    s.setAuthor(d.getAuthor());
                    needUpdate = true;
                }
                if (!Objects.equals(d.getContacts(), s.getContacts())) {
                    s.setContacts(d.getContacts());
                    needUpdate = true;
                }
                if (!Objects.equals(d.getHomePage(), s.getHomePage())) {
                    s.setHomePage(d.getHomePage());
                    needUpdate = true;
                }
                // A config without a parent clears parentSystemId.
                final var parentId = d.getParent() != null ? d.getParent().getId() : null;
                if (!Objects.equals(parentId, s.getParentSystemId())) {
                    s.setParentSystemId(parentId);
                    needUpdate = true;
                }
                if (!Objects.equals(d.getVer(), s.getVer())) {
                    s.setVer(d.getVer());
                    needUpdate = true;
                }
                if (!Objects.equals(d.getVersion(), s.getVersionElement())) {
                    s.setVersionElement(d.getVersion());
                    needUpdate = true;
                }
                if (!Objects.equals(d.getCreated(), s.getCreatedElement())) {
                    s.setCreatedElement(d.getCreated());
                    needUpdate = true;
                }
                // needUpdate gathers all field changes, so one trace line and one dirty mark cover
                // them.
                if (needUpdate) {
                    logger.trace("update cache element {} from dto", s.getUuid());
                    needSaveApplications();
                }
                return s;
            })
            .orElseGet(() -> {
                //нет с таким systemId, создаем новый
                var s = new ApplicationCacheElement(
                    cache.getApplicationPath(d),
                    null,
                    d.getId(),
                    d.getName(),
                    d.getVer(),
                    d.getIcon(),
                    d.getVer(),
                    ContentType.LOCAL,
                    d.getCategoriesAsSet(),
                    null,
                    null,
                    d.getOs().ordinal(),
                    d.getArch().ordinal(),
                    null,
                    null,
                    null,
                    d.getAuthor(),
                    d.getContacts(),
                    d.getHomePage(),
                    null,
                    null,
                    null,
                    d.getParent() != null ? d.getParent().getId() : null,
                    d.getVer(),
                    d.getVersion(),
                    d.getCreated(),
                    null,
                    null
                );
                // The icon came from the config, so iconChecked is set; updateApplications only
                // queues an icon download while the icon is null and iconChecked is null or false.
                s.setIconChecked(true);
                // Added to the working copy so later configs in this loop, and the cleanup below,
                // can find it.
                settings.add(s);
                needSaveApplications();
                logger.trace("create cache element {} from dto", s.getUuid());
                return s;
            }));

        logger.debug("updateLocalApplications: clean not exist in cfgs");
        // Elements whose systemId no longer has a config are detached from it; a LOCAL element
        // that is also in the store becomes OTHER, while one with no marketId becomes a deletion
        // candidate just below.
        settings.stream()
            .filter(s -> s.getSystemId() != null)
            .filter(s -> dtos.stream().noneMatch(d -> Objects.equals(d.getId(), s.getSystemId())))
            .forEach(s -> {
                s.setSystemId(null);
                if (s.getContentType() == ContentType.LOCAL && s.getMarketId() != null)
                    s.setContentType(ContentType.OTHER);
            });

        // Deletion candidates: elements linked to neither the store nor a config; duplicates found
        // by the next pass are appended to this same list.
        List<ApplicationCacheElement> settingsForDelete = settings.stream()
            .filter(s -> s.getMarketId() == null)
            .filter(s -> s.getSystemId() == null)
            .collect(Collectors.toList());

        // Duplicate pass in list order: the first element with a given marketId or systemId is
        // kept and each later one is deleted. Example: marketIds 7, 7, 9 keep the first 7 and the
        // 9 and delete the second 7.
        Set<Long> marketIds = new HashSet<>();
        Set<Long> systemIds = new HashSet<>();
        settings.forEach(s -> {
            if (s.getMarketId() != null) {
                if (!marketIds.add(s.getMarketId())) {
                    settingsForDelete.add(s);
                }
            }
            if (s.getSystemId() != null) {
                if (!systemIds.add(s.getSystemId())) {
                    settingsForDelete.add(s);
                }
            }
        });

        logger.debug("updateLocalApplications: delete settings");
        // The dirty flag is raised only when something is actually removed.
        if (!settingsForDelete.isEmpty()) {
            settingsForDelete.forEach(settings::remove);
            needSaveApplications();
        }

        // Publish the working copy; the timestamp opens the throttle window.
        applicationCacheElementList = new ArrayList<>(settings);
        lastUpdateLocalApplicationSettingList = Instant.now();
        logger.debug("updateLocalApplications: result settings={}", settings.size());

        // The result is limited to elements backed by a config seen in this run.
        final var ids = dtos.stream()
            .map(ApplicationDTO::getId)
            .collect(Collectors.toSet());
        return settings.stream()
            .filter(s -> s.getSystemId() != null && ids.contains(s.getSystemId()))
            .collect(Collectors.toList());
    }

    @Override
    public synchronized List<ApplicationCacheElement> updateOwnApplications(boolean force) {
        // Own throttle, independent of the local one; a skipped run returns an empty list.
        if (!force && lastUpdateOwnApplicationSettingList != null
            && lastUpdateOwnApplicationSettingList.isAfter(Instant.now().minusSeconds(UPDATE_SETTINGS_S)))
            return List.of();

        logger.debug("updateOwnApplications start");
        // Mark taken one millisecond before any work, so an element whose creation instant falls
        // in this same millisecond still counts as created in this run; the isAfter(now) filters
        // below rely on it.
        final Instant now = Instant.now().minusMillis(1);
        // The local merge gets the caller's force flag, but the store merge below always runs
        // unforced, so existing os, arch, author, contacts and home page are filled in, not
        // overwritten. The two results are concatenated without removing duplicates, so an element
        // that is both local and in the store can appear twice.
        var applicationCacheElements = updateLocalApplications(force);
        var result = new ArrayList<>(applicationCacheElements);
        // When nobody is signed in, the store part is skipped and only the local result is
        // returned.
        if (storeService.isAuth()) {
            try {
                final var list = storeService.getAppListAll();
                result.addAll(updateApplications(list, false));
                final var settings = new LinkedList<>(getApplications());
                // Elements created in this run but still unlinked are looked up in the store by
                // uuid and get their marketId; peek runs because the stream is collected, and a
                // failed lookup is logged without stopping the others.
                final var newElementsWithMarketId = settings.stream()
                    .filter(s -> s.getMarketId() == null)
                    .filter(s -> s.getCreatedAsObj().isAfter(now))
                    .peek(s -> {
                        try {
                            storeService.findApp(s.getUuid())
                                .ifPresent(a -> s.setMarketId(a.getID()));
                        } catch (Exception e) {
                            logger.warn("error", e);
                        }
                    })
                    .filter(s -> s.getMarketId() != null)
                    .collect(Collectors.toList());

                // Elements linked to the store but absent from the full list just fetched are
                // marked OTHER below.
                final var forSetOther = settings.stream()
                    .filter(s -> s.getMarketId() != null)
                    .filter(s -> list.stream().noneMatch(j -> Objects.equals(j.getID(), s.getMarketId())))
                    .filter(s -> s.getContentType() != ContentType.OTHER)
                    .collect(Collectors.toList());

                final var userId = storeService.getUserOwn().getID();

                // Free-license candidates: created in this run, linked to the store, explicitly
                // not private (a null isPrivate is excluded), LOCAL or OTHER, and owned by a
                // different user.
                final var forReqFreeLic = settings.stream()
                    .filter(s -> s.getCreatedAsObj().isAfter(now))
                    .filter(s -> s.getMarketId() != null)
                    .filter(s -> s.getIsPrivate() != null && !s.getIsPrivate())
                    .filter(s -> s.getContentType() == ContentType.LOCAL || s.getContentType() == ContentType.OTHER)
                    .filter(s -> s.getUserId() != null && !Objects.equals(s.getUserId(), userId))
                    .collect(Collectors.toList());

                // Candidates were collected before forSetOther is applied; becoming OTHER still
                // passes the LOCAL-or-OTHER check in checkOrAddAppFreeLic. The mark is passed on,
                // and every candidate was created after it, so the created-before shortcut there
                // does not apply.
                if (!newElementsWithMarketId.isEmpty() || !forSetOther.isEmpty() || !forReqFreeLic.isEmpty()) {
                    forSetOther.forEach(s -> s.setContentType(ContentType.OTHER));
                    if (!forReqFreeLic.isEmpty()) {
                        logger.debug("updateLocalApplications: checkOrAddAppFreeLic");
                        forReqFreeLic.forEach(s -> checkOrAddAppFreeLic(userId, s, now));
                    }
                    needSaveApplications();
                }
            } catch (Exception e) {
                logger.warn("error while update cache element from store", e);
            }
        }
        lastUpdateOwnApplicationSettingList = Instant.now();
        logger.debug("updateOwnApplications stop");
        return result;
    }

    @Override
    public synchronized List<ApplicationCacheElement> updateApplications(List<JSON_Application> list, boolean force) {
        // Does nothing unless there is something to merge and a user is signed in.
        if (list == null || list.isEmpty() || !storeService.isAuth())
            return List.of();

        logger.debug("updateApplications: update from cfgs");
        // The three queues collect elements whose icon, categories or last version must come from
        // the store, so icons and categories are each fetched in one batch after the loop.
        final var settings = new LinkedList<>(getApplications());
        final var settingsForUpdateVersion = new LinkedList<ApplicationCacheElement>();
        final var settingsForUpdateIcon = new LinkedList<ApplicationCacheElement>();
        final var settingsForUpdateCategories = new LinkedList<ApplicationCacheElement>();

        // Per record: reuse the element with the same marketId when the names agree, else unlink
        // that element and keep looking; else match by uuid and link it; else create a new element
        // if a uuid can be resolved.
        list.forEach(j -> settings.stream()
            .filter(s -> Objects.equals(s.getMarketId(), j.getID()))
            .map(s -> {
                if (!Objects.equals(s.getName(), j.getNAME())) {
                    //в кэше обнаружен другой элемент с таким же marketId как у j
                    s.setMarketId(null);
                    needSaveApplications();
                    return null;
                }
                return s;
            })
            .filter(Objects::nonNull)
            .findFirst()
            .or(() -> {
                // The uuid comes from the record or, failing that, from getAppPath, whose result
                // is also written into the record j; a lookup error is logged and treated as no
                // uuid.
                logger.trace("try get uuid for cache element from json {} {}", j.getID(), j.getNAME());
                return Optional.ofNullable(j.getUuid()).or(() -> {
                        try {
                            final var appPath = storeService.getAppPath(j.getID());
                            appPath.ifPresent(j::setUuid);
                            return appPath;
                        } catch (Exception e) {
                            logger.warn("error while get uuid for app {} {}", j.getID(), j.getNAME());
                            return Optional.empty();
                        }
                    })
                    .flatMap(p -> settings.stream().filter(s -> Objects.equals(s.getUuid(), p)).findFirst())
                    .map(s -> {
                        logger.info("update marketId for cache element {} from json", s.getUuid());
                        s.setMarketId(j.getID());
                        if (s.getUuid() == null) {
                            s.setUuid(j.getUuid());
                        }
                        needSaveApplications();
                        return s;
                    });
            })
            .map(s -> {
                var needUpdate = false;
                // Store fetches are only queued here; an element whose icon was checked once is
                // not queued again even when no icon was found.
                if (s.getLastVer() == null) {
                    settingsForUpdateVersion.add(s);
                }
                if (s.getIcon() == null && (s.getIconChecked() == null || !s.getIconChecked())) {
                    settingsForUpdateIcon.add(s);
                }
                if (s.getCategories() == null) {
                    settingsForUpdateCategories.add(s);
                }
                // A null alias is filled here, and the unconditional comparison further down keeps
                // the alias equal to the store's anyway.
                if (s.getAlias() == null) {
                    s.setAlias(j.getALIAS());
                    needUpdate = true;
                }
                // The store's content type wins whenever the record carries one; a record without
                // a type leaves the cached type alone.
                if (j.getContentType() != null && !Objects.equals(j.getContentType(), s.getContentType())) {
                    s.setContentType(j.getContentType());
                    needUpdate = true;
                }
                // Descriptive fields are filled when missing and overwritten only under force, so
                // the unforced run from updateOwnApplications keeps values written by the local
                // merge.
                if (s.getOs() == null || (force && !Objects.equals(j.getOS(), s.getOs()))) {
                    s.setOs(j.getOS());
                    needUpdate = true;
                }
                if (s.getArch() == null || (force && !Objects.equals(j.getARCH(), s.getArch()))) {
                    s.setArch(j.getARCH());
                    needUpdate = true;
                }
                if (s.getAuthor() == null || (force && !Objects.equals(j.getAUTHOR(), s.getAuthor()))) {
                    s.setAuthor(j.getAUTHOR());
                    needUpdate = true;
                }
                if (s.getContacts() == null || (force && !Objects.equals(j.getCONTACTS(), s.getContacts()))) {
                    s.setContacts(j.getCONTACTS());
                    needUpdate = true;
                }
                if (s.getHomePage() == null || (force && !Objects.equals(j.getHOME_PAGE(), s.getHomePage()))) {
                    s.setHomePage(j.getHOME_PAGE());
                    needUpdate = true;
                }
                if (!Objects.equals(j.getALIAS(), s.getAlias())) {
                    s.setAlias(j.getALIAS());
                    needUpdate = true;
                }
                if (!Objects.equals(j.getPARENT_ID(), s.getParentId())) {
                    s.setParentId(j.getPARENT_ID());
                    needUpdate = true;
                }
                if (!Objects.equals(j.getUSER_ID(), s.getUserId())) {
                    s.setUserId(j.getUSER_ID());
                    needUpdate = true;
                }
                // IS_PRIVATE arrives as text; Boolean.parseBoolean gives true only for "true" in
                // any letter case, so null or any other text means not private.
                final boolean isPrivate = Boolean.parseBoolean(j.getIS_PRIVATE());
                if (!Objects.equals(isPrivate, s.getIsPrivate())) {
                    s.setIsPrivate(isPrivate);
                    needUpdate = true;
                }
                if (!Objects.equals(j.getDEVELOPERS_LIST_ID(), s.getDevelopersListId())) {
                    s.setDevelopersListId(j.getDEVELOPERS_LIST_ID());
                    needUpdate = true;
                }
                if (!Objects.equals(j.getCREATED(), s.getCreatedJson())) {
                    s.setCreatedJson(j.getCREATED());
                    needUpdate = true;
                }
                if (!Objects.equals(j.getVERSION(), s.getVersionJson())) {
                    s.setVersionJson(j.getVERSION());
                    needUpdate = true;
                }
                // The owner's nickname is fetched once: a missing profile stores an empty string,
                // which stops further lookups, while a failed call or a signed-out session stores
                // null, so the next run tries again.
                if (s.getNickName() == null) {
                    String ownerNickName = null;
                    if (storeService.isAuth()) {
                        try {
                            final var profile = storeService.getProfile(j.getUSER_ID());
                            ownerNickName = profile != null ? profile.getNICK_NAME() : "";
                        } catch (Exception e) {
                            logger.warn("error", e);
                        }
                    }
                    s.setNickName(ownerNickName);
                    needUpdate = true;
                }
                if (!Objects.equals(j.getRATING_VALUE(), s.getRatingValue())) {
                    s.setRatingValue(j.getRATING_VALUE());
                    needUpdate = true;
                }
                if (!Objects.equals(j.getRATING_COUNT(), s.getRatingCount())) {
                    s.setRatingCount(j.getRATING_COUNT());
                    needUpdate = true;
                }
                if (needUpdate) {
                    logger.trace("update cache element {} from json", s.getUuid());
                    needSaveApplications();
                }
                return s;
            })
            .orElseGet(() -> {
                // Without a resolvable uuid no element is created and this record is skipped for
                // now.
                return Optional.ofNullable(j.getUuid()).or(() -> {
                    try {
                        final var appPath = storeService.getAppPath(j.getID());
                        appPath.ifPresent(j::setUuid);
                        return appPath;
                    } catch (Exception e) {
                        logger.warn("error while get uuid for app {} {}", j.getID(), j.getNAME());
                        return Optional.empty();
                    }
                })
                    .map(p -> {
                        //нет с таким marketId, создаем новый
                        String ownerNickName = null;
                        if (storeService.isAuth()) {
                            try {
                                final var profile = storeService.getProfile(j.getUSER_ID());
                                ownerNickName = profile != null ? profile.getNICK_NAME() : "";
                            } catch (Exception e) {
                                logger.warn("error", e);
                            }
                        }
                        var s = new ApplicationCacheElement(
                            p,
                            j.getID(),
                            null,
                            j.getNAME(),
                            null,
                            null,
                            null,
                            j.getContentType(),
                            null,
                            j.getALIAS(),
                            j.getPARENT_ID(),
                            j.getOS(),
                            j.getARCH(),
                            j.getUSER_ID(),
                            ownerNickName,
                            Boolean.parseBoolean(j.getIS_PRIVATE()),
                            j.getAUTHOR(),
                            j.getCONTACTS(),
                            j.getHOME_PAGE(),
                            j.getDEVELOPERS_LIST_ID(),
                            j.getCREATED(),
                            j.getVERSION(),
                            null,
                            null,
                            null,
                            null,
                            j.getRATING_VALUE(),
                            j.getRATING_COUNT()
                        );
                        // A new element knows nothing of its icon, categories or last version yet,
                        // so it joins all three queues.
                        settingsForUpdateVersion.add(s);
                        settingsForUpdateIcon.add(s);
                        settingsForUpdateCategories.add(s);
                        settings.add(s);
                        needSaveApplications();
                        logger.trace("create cache element {} from json", s.getUuid());
                        return s;
                    })
                    .orElse(null);
            })
        );
        try {
            // One request fetches the icons of all queued elements; every queued element is then
            // marked checked whether or not an image came back for it, so an empty result is not
            // requested again.
            final List<JSON_Image> images = !settingsForUpdateIcon.isEmpty() ? storeService
                .getAppImageList(settingsForUpdateIcon.stream().map(ApplicationCacheElement::getMarketId).collect(Collectors.toList()),
                    ImageType.ICON) : List.of();
            if (!settingsForUpdateIcon.isEmpty()) {
                logger.debug("update icons, count=" + images.size());
                settingsForUpdateIcon.stream()
                    .peek(s -> {
                        s.setIconChecked(true);
                        needSaveApplications();
                    })
                    .forEach(s -> images.stream()
                        .filter(i -> Objects.equals(i.getAPPLICATION_ID(), s.getMarketId()))
                        .findFirst()
                        .ifPresent(i -> {
                            s.setIcon(i.getDATAAsBytes());
                            needSaveApplications();
                            logger.trace("update icon for cache element {} from json", s.getUuid());
                        }));
            }
            // Each queued element gets the set of category names whose OBJECT_ID equals its
            // marketId; an empty set is stored as well, so the element leaves the queue for good.
            final var categories = !settingsForUpdateCategories.isEmpty() ? storeService
                .getCategoryListForApp(settingsForUpdateCategories.stream().map(ApplicationCacheElement::getMarketId)
                    .collect(Collectors.toList())) : List.<JSON_Category>of();
            if (!settingsForUpdateCategories.isEmpty()) {
                logger.debug("update categories, count=" + categories.size());
                settingsForUpdateCategories.forEach(s -> {
                    s.setCategories(categories.stream()
                        .filter(c -> Objects.equals(c.getOBJECT_ID(), s.getMarketId()))
                        .map(JSON_Category::getNAME)
                        .collect(Collectors.toSet()));
                    needSaveApplications();
                    logger.trace("update categories for cache element {} from json", s.getUuid());
                });
            }
            // For each queued element the highest version by versionCompare becomes lastVer. A
            // failing call is rethrown unchecked, leaves the forEach and reaches the outer catch,
            // so the remaining elements keep a null lastVer until a later run; likewise an icon or
            // category failure skips every step after it.
            if (!settingsForUpdateVersion.isEmpty()) {
                logger.debug("update versions, count=" + settingsForUpdateVersion.size());
                settingsForUpdateVersion.forEach(s -> {
                    try {
                        storeService.getAppVerList(s.getMarketId()).stream()
                            .max((o1, o2) -> VersionUtils.versionCompare(o1.getVERS(), o2.getVERS()))
                            .ifPresent(v -> {
                                s.setLastVer(v.getVERS());
                                needSaveApplications();
                                logger.trace("update last version for cache element {} from json", s.getUuid());
                            });
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
            }
        } catch (Exception e) {
            logger.warn("error while get info from store for update cache elements", e);
        }

        // Sets the local-merge timestamp, so a non-forced updateLocalApplications inside the
        // window is skipped after a store merge too.
        applicationCacheElementList = new ArrayList<>(settings);
        lastUpdateLocalApplicationSettingList = Instant.now();
        logger.debug("updateApplications: result settings={}", settings.size());

        // Only elements linked to one of the given records are returned, whether or not they
        // changed.
        final var ids = list.stream()
            .map(JSON_Application::getID)
            .collect(Collectors.toSet());
        return settings.stream()
            .filter(s -> s.getMarketId() != null && ids.contains(s.getMarketId()))
            .collect(Collectors.toList());
    }

    @Override
    public synchronized List<ApplicationCacheElement> updateApplicationVersions(List<JSON_ApplicationVersion> list) {
        // Only raises lastVer and minVerForNotifyExclude of elements already linked by marketId,
        // when versionCompare ranks the cached value lower; records for unknown applications are
        // ignored. Nothing is added or removed, so the field is not replaced and the edits land on
        // the shared objects directly.
        if (list == null || list.isEmpty())
            return List.of();

        logger.debug("updateApplicationVersions: update from list");
        final var settings = new LinkedList<>(getApplications());
        list.forEach(v -> settings.stream()
            .filter(s -> Objects.equals(s.getMarketId(), v.getAPPLICATION_ID()))
            .findFirst()
            .ifPresent(s -> {
                var needUpdate = false;
                if (s.getLastVer() == null ||
                    VersionUtils.versionCompare(s.getLastVer(), v.getVERS()) < 0) {
                    s.setLastVer(v.getVERS());
                    needUpdate = true;
                }
                if (s.getMinVerForNotifyExclude() == null ||
                    VersionUtils.versionCompare(s.getMinVerForNotifyExclude(), v.getVERS()) < 0) {
                    s.setMinVerForNotifyExclude(v.getVERS());
                    needUpdate = true;
                }
                if (needUpdate) {
                    logger.trace("update cache element {} from dto", s.getUuid());
                    needSaveApplications();
                }
            })
        );

        // Returns the linked elements named by the records, changed or not.
        final var ids = list.stream()
            .map(JSON_ApplicationVersion::getAPPLICATION_ID)
            .collect(Collectors.toSet());
        return settings.stream()
            .filter(s -> s.getMarketId() != null && ids.contains(s.getMarketId()))
            .collect(Collectors.toList());
    }

    @Override
    public synchronized List<ModuleCacheElement> updateLocalModules(boolean force) {
        // Same throttle rule as updateLocalApplications, with its own timestamp.
        if (!force && lastUpdateLocalModuleSettingList != null
            && lastUpdateLocalModuleSettingList.isAfter(Instant.now().minusSeconds(UPDATE_SETTINGS_S)))
            return List.of();

        logger.debug("updateLocalModules: update from cfgs");
        cache.updateModuleDefinitions();
        var dtos = cache.getModuleDefinitions();
        final var settings = new LinkedList<>(getModules());
        // Modules match on uuid equal to the definition name, with no name check. peek before
        // findFirst touches only the first match, which regains hasSystemId; any later element
        // with that uuid is removed by the duplicate pass below.
        dtos.forEach(d -> settings.stream()
            .filter(s -> Objects.equals(s.getUuid(), d.getName()))
            .peek(s -> {
                if (!s.getHasSystemId()) {
                    //в кэше обнаружен подходящий по uuid как и d
                    s.setHasSystemId(true);
                    needSaveModules();
                }
            })
            .findFirst()
            .map(s -> {
                var needUpdate = false;
                if (s.getMinVerForNotifyExclude() == null ||
                    VersionUtils.versionCompare(s.getMinVerForNotifyExclude(), d.getVer()) < 0) {
                    s.setMinVerForNotifyExclude(d.getVer());
                    needUpdate = true;
                }
                if (s.getLastVer() == null ||
                    VersionUtils.versionCompare(s.getLastVer(), d.getVer()) < 0) {
                    s.setLastVer(d.getVer());
                    needUpdate = true;
                }
                if (!Arrays.equals(s.getIcon(), d.getIcon())) {
                    s.setIcon(d.getIcon());
                    needUpdate = true;
                }
                if (s.getMarketId() == null && s.getContentType() != ContentType.LOCAL) {
                    s.setContentType(ContentType.LOCAL);
                    needUpdate = true;
                }
                final var categories = d.getCategoriesAsSet();
                if (!Objects.equals(categories, s.getCategories())) {
                    s.setCategories(categories);
                    needUpdate = true;
                }
                // The provider is stored by enum name, os and arch by ordinal, so renaming or
                // reordering those enum constants changes the meaning of saved values.
                if (s.getProvider() == null || !Objects.equals(d.getProvider().name(), s.getProvider())) {
                    s.setProvider(d.getProvider().name());
                    needUpdate = true;
                }
                if (s.getOs() == null || !Objects.equals(d.getOs().ordinal(), s.getOs())) {
                    s.setOs(d.getOs().ordinal());
                    needUpdate = true;
                }
                if (s.getArch() == null || !Objects.equals(d.getArch().ordinal(), s.getArch())) {
                    s.setArch(d.getArch().ordinal());
                    needUpdate = true;
                }
                if (!Objects.equals(d.getAuthor(), s.getAuthor())) {
                    s.setAuthor(d.getAuthor());
                    needUpdate = true;
                }
                if (!Objects.equals(d.getContacts(), s.getContacts())) {
                    s.setContacts(d.getContacts());
                    needUpdate = true;
                }
                if (!Objects.equals(d.getHomePage(), s.getHomePage())) {
                    s.setHomePage(d.getHomePage());
                    needUpdate = true;
                }
                if (!Objects.equals(d.getVer(), s.getVer())) {
                    s.setVer(d.getVer());
                    needUpdate = true;
                }
                if (!Objects.equals(d.getVersion(), s.getVersionElement())) {
                    s.setVersionElement(d.getVersion());
                    needUpdate = true;
                }
                if (!Objects.equals(d.getCreated(), s.getCreatedElement())) {
                    s.setCreatedElement(d.getCreated());
                    needUpdate = true;
                }
                if (needUpdate) {
                    logger.trace("update cache element {} from dto", s.getUuid());
                    needSaveModules();
                }
                return s;
            })
            .orElseGet(() -> {
                //нет с таким uuid, создаем новый
                var s = new ModuleCacheElement(
                    d.getName(),
                    null,
                    true,
                    d.getVer(),
                    d.getIcon(),
                    d.getVer(),
                    ContentType.LOCAL,
                    d.getCategoriesAsSet(),
                    null,
                    d.getProvider().name(),
                    d.getOs().ordinal(),
                    d.getArch().ordinal(),
                    null,
                    null,
                    null,
                    d.getAuthor(),
                    d.getContacts(),
                    d.getHomePage(),
                    null,
                    null,
                    null,
                    d.getVer(),
                    d.getVersion(),
                    d.getCreated(),
                    null,
                    null
                );
                s.setIconChecked(true);
                settings.add(s);
                needSaveModules();
                logger.trace("create cache element {} from dto", s.getUuid());
                return s;
            })
        );

        logger.debug("updateLocalModules: clean not exist in cfgs");
        // Same detachment as for applications, using the hasSystemId flag in place of a config id.
        settings.stream()
            .filter(ModuleCacheElement::getHasSystemId)
            .filter(s -> dtos.stream().noneMatch(d -> Objects.equals(d.getName(), s.getUuid())))
            .forEach(s -> {
                s.setHasSystemId(false);
                if (s.getContentType() == ContentType.LOCAL && s.getMarketId() != null)
                    s.setContentType(ContentType.OTHER);
            });

        List<ModuleCacheElement> settingsForDelete = settings.stream()
            .filter(s -> s.getMarketId() == null)
            .filter(s -> !s.getHasSystemId())
            .collect(Collectors.toList());

        // Duplicates are judged by marketId and by uuid; the set named systemIds holds uuids here.
        Set<Long> marketIds = new HashSet<>();
        Set<String> systemIds = new HashSet<>();
        settings.forEach(s -> {
            if (s.getMarketId() != null) {
                if (!marketIds.add(s.getMarketId())) {
                    settingsForDelete.add(s);
                }
            }
            if (s.getUuid() != null) {
                if (!systemIds.add(s.getUuid())) {
                    settingsForDelete.add(s);
                }
            }
        });

        logger.debug("updateLocalModules: delete settings");
        if (!settingsForDelete.isEmpty()) {
            settingsForDelete.forEach(settings::remove);
            needSaveModules();
        }

        moduleCacheElementList = new ArrayList<>(settings);
        lastUpdateLocalModuleSettingList = Instant.now();
        logger.debug("updateLocalModules: result settings={}", settings.size());

        // Result: elements whose uuid equals the name of a definition seen in this run.
        final var ids = dtos.stream()
            .map(ModuleDefinitionDTO::getName)
            .collect(Collectors.toSet());
        return settings.stream()
            .filter(s -> ids.contains(s.getUuid()))
            .collect(Collectors.toList());
    }

    @Override
    public synchronized List<ModuleCacheElement> updateOwnModules(boolean force) {
        if (!force && lastUpdateOwnModuleSettingList != null
            && lastUpdateOwnModuleSettingList.isAfter(Instant.now().minusSeconds(UPDATE_SETTINGS_S)))
            return List.of();

        logger.debug("updateOwnModules start");
        // Same sequence as updateOwnApplications with the module calls: local merge with the
        // caller's force, unforced store merge, linking of new elements by uuid, OTHER marking,
        // then free-license requests.
        final Instant now = Instant.now().minusMillis(1);
        var moduleCacheElements = updateLocalModules(force);
        var result = new ArrayList<>(moduleCacheElements);
        if (storeService.isAuth()) {
            try {
                final var list = storeService.getModuleListAll();
                result.addAll(updateModules(list, false));
                final var settings = new LinkedList<>(getModules());
                final var newElementsWithMarketId = settings.stream()
                    .filter(s -> s.getMarketId() == null)
                    .filter(s -> s.getCreatedAsObj().isAfter(now))
                    .peek(s -> {
                        try {
                            storeService.findModule(s.getUuid())
                                .ifPresent(a -> s.setMarketId(a.getID()));
                        } catch (Exception e) {
                            logger.warn("error", e);
                        }
                    })
                    .filter(s -> s.getMarketId() != null)
                    .collect(Collectors.toList());

                final var forSetOther = settings.stream()
                    .filter(s -> s.getMarketId() != null)
                    .filter(s -> list.stream().noneMatch(j -> Objects.equals(j.getID(), s.getMarketId())))
                    .filter(s -> s.getContentType() != ContentType.OTHER)
                    .collect(Collectors.toList());

                final var userId = storeService.getUserOwn().getID();

                final var forReqFreeLic = settings.stream()
                    .filter(s -> s.getCreatedAsObj().isAfter(now))
                    .filter(s -> s.getMarketId() != null)
                    .filter(s -> s.getIsPrivate() != null && !s.getIsPrivate())
                    .filter(s -> s.getContentType() == ContentType.LOCAL || s.getContentType() == ContentType.OTHER)
                    .filter(s -> s.getUserId() != null && !Objects.equals(s.getUserId(), userId))
                    .collect(Collectors.toList());

                if (!newElementsWithMarketId.isEmpty() || !forSetOther.isEmpty() || !forReqFreeLic.isEmpty()) {
                    forSetOther.forEach(s -> s.setContentType(ContentType.OTHER));
                    if (!forReqFreeLic.isEmpty()) {
                        logger.debug("updateLocalModules: checkOrAddModuleFreeLic");
                        forReqFreeLic.forEach(s -> checkOrAddModuleFreeLic(userId, s, now));
                    }
                    needSaveModules();
                }
            } catch (Exception e) {
                logger.warn("error while update cache element from store", e);
            }
        }
        lastUpdateOwnModuleSettingList = Instant.now();
        logger.debug("updateOwnModules stop");
        return result;
    }

    @Override
    public synchronized List<ModuleCacheElement> updateModules(List<JSON_Module> list, boolean force) {
        if (list == null || list.isEmpty() || !storeService.isAuth())
            return List.of();

        logger.debug("updateModules: update from cfgs");
        final var settings = new LinkedList<>(getModules());
        final var settingsForUpdateVersion = new LinkedList<ModuleCacheElement>();
        final var settingsForUpdateIcon = new LinkedList<ModuleCacheElement>();
        final var settingsForUpdateCategories = new LinkedList<ModuleCacheElement>();

        // Store modules match by uuid only; the first matching element takes the record's marketId
        // whenever it differs, instead of being unlinked as applications are. An unmatched record
        // always yields a new element, since the record itself carries the uuid.
        list.forEach(j -> settings.stream()
            .filter(s -> Objects.equals(s.getUuid(), j.getUUID()))
            .peek(s -> {
                if (!Objects.equals(s.getMarketId(), j.getID())) {
                    s.setMarketId(j.getID());
                    needSaveModules();
                }
            })
            .findFirst()
            .map(s -> {
                var needUpdate = false;
                if (s.getLastVer() == null) {
                    settingsForUpdateVersion.add(s);
                }
                if (s.getIcon() == null && (s.getIconChecked() == null || !s.getIconChecked())) {
                    settingsForUpdateIcon.add(s);
                }
                if (s.getCategories() == null) {
                    settingsForUpdateCategories.add(s);
                }
                if (s.getAlias() == null) {
                    s.setAlias(j.getALIAS());
                    needUpdate = true;
                }
                if (j.getContentType() != null && !Objects.equals(j.getContentType(), s.getContentType())) {
                    s.setContentType(j.getContentType());
                    needUpdate = true;
                }
                // Filled when missing, overwritten only under force, like the other descriptive
                // fields.
                if (s.getProvider() == null || (force && !Objects.equals(j.getPROVIDER(), s.getProvider()))) {
                    s.setProvider(j.getPROVIDER());
                    needUpdate = true;
                }
                if (s.getOs() == null || (force && !Objects.equals(j.getOS(), s.getOs()))) {
                    s.setOs(j.getOS());
                    needUpdate = true;
                }
                if (s.getArch() == null || (force && !Objects.equals(j.getARCH(), s.getArch()))) {
                    s.setArch(j.getARCH());
                    needUpdate = true;
                }
                if (s.getAuthor() == null || (force && !Objects.equals(j.getAUTHOR(), s.getAuthor()))) {
                    s.setAuthor(j.getAUTHOR());
                    needUpdate = true;
                }
                if (s.getContacts() == null || (force && !Objects.equals(j.getCONTACTS(), s.getContacts()))) {
                    s.setContacts(j.getCONTACTS());
                    needUpdate = true;
                }
                if (s.getHomePage() == null || (force && !Objects.equals(j.getHOME_PAGE(), s.getHomePage()))) {
                    s.setHomePage(j.getHOME_PAGE());
                    needUpdate = true;
                }
                if (!Objects.equals(j.getALIAS(), s.getAlias())) {
                    s.setAlias(j.getALIAS());
                    needUpdate = true;
                }
                if (!Objects.equals(j.getUSER_ID(), s.getUserId())) {
                    s.setUserId(j.getUSER_ID());
                    needUpdate = true;
                }
                final boolean isPrivate = Boolean.parseBoolean(j.getIS_PRIVATE());
                if (!Objects.equals(isPrivate, s.getIsPrivate())) {
                    s.setIsPrivate(isPrivate);
                    needUpdate = true;
                }
                if (!Objects.equals(j.getDEVELOPERS_LIST_ID(), s.getDevelopersListId())) {
                    s.setDevelopersListId(j.getDEVELOPERS_LIST_ID());
                    needUpdate = true;
                }
                if (!Objects.equals(j.getCREATED(), s.getCreatedJson())) {
                    s.setCreatedJson(j.getCREATED());
                    needUpdate = true;
                }
                if (!Objects.equals(j.getVERSION(), s.getVersionJson())) {
                    s.setVersionJson(j.getVERSION());
                    needUpdate = true;
                }
                if (s.getNickName() == null) {
                    String ownerNickName = null;
                    if (storeService.isAuth()) {
                        try {
                            final var profile = storeService.getProfile(j.getUSER_ID());
                            ownerNickName = profile != null ? profile.getNICK_NAME() : "";
                        } catch (Exception e) {
                            logger.warn("error", e);
                        }
                    }
                    s.setNickName(ownerNickName);
                    needUpdate = true;
                }
                if (!Objects.equals(j.getRATING_VALUE(), s.getRatingValue())) {
                    s.setRatingValue(j.getRATING_VALUE());
                    needUpdate = true;
                }
                if (!Objects.equals(j.getRATING_COUNT(), s.getRatingCount())) {
                    s.setRatingCount(j.getRATING_COUNT());
                    needUpdate = true;
                }
                if (needUpdate) {
                    logger.trace("update cache element {} from json", s.getUuid());
                    needSaveModules();
                }
                return s;
            })
            .orElseGet(() -> {
                //нет с таким uuid, создаем новый
                String ownerNickName = null;
                if (storeService.isAuth()) {
                    try {
                        final var profile = storeService.getProfile(j.getUSER_ID());
                        ownerNickName = profile != null ? profile.getNICK_NAME() : "";
                    } catch (Exception e) {
                        logger.warn("error", e);
                    }
                }
                var s = new ModuleCacheElement(
                    j.getUUID(),
                    j.getID(),
                    false,
                    null,
                    null,
                    null,
                    j.getContentType(),
                    null,
                    j.getALIAS(),
                    j.getPROVIDER(),
                    j.getOS(),
                    j.getARCH(),
                    j.getUSER_ID(),
                    ownerNickName,
                    Boolean.parseBoolean(j.getIS_PRIVATE()),
                    j.getAUTHOR(),
                    j.getCONTACTS(),
                    j.getHOME_PAGE(),
                    j.getDEVELOPERS_LIST_ID(),
                    j.getCREATED(),
                    j.getVERSION(),
                    null,
                    null,
                    null,
                    j.getRATING_VALUE(),
                    j.getRATING_COUNT()
                );
                settingsForUpdateVersion.add(s);
                settingsForUpdateIcon.add(s);
                settingsForUpdateCategories.add(s);
                settings.add(s);
                needSaveModules();
                logger.trace("create cache element {} from json", s.getUuid());
                return s;
            })
        );

        try {
            // Batch fetches as for applications; images are matched by MODULE_ID and all queued
            // elements are marked checked.
            final List<JSON_Image> images = !settingsForUpdateIcon.isEmpty() ?
                storeService.getModuleImageList(settingsForUpdateIcon.stream().map(ModuleCacheElement::getMarketId).collect(Collectors.toList()), ImageType.ICON) : List.of();
            if (!settingsForUpdateIcon.isEmpty()) {
                logger.debug("update icons, count=" + images.size());
                settingsForUpdateIcon.stream()
                    .peek(s -> {
                        s.setIconChecked(true);
                        needSaveModules();
                    })
                    .forEach(s -> images.stream()
                        .filter(i -> Objects.equals(i.getMODULE_ID(), s.getMarketId()))
                        .findFirst()
                        .ifPresent(i -> {
                            s.setIcon(i.getDATAAsBytes());
                            needSaveModules();
                            logger.trace("update icon for cache element {} from json", s.getUuid());
                        }));
            }
            final var categories = !settingsForUpdateCategories.isEmpty() ?
                storeService.getCategoryListForModule(settingsForUpdateCategories.stream().map(ModuleCacheElement::getMarketId).collect(Collectors.toList())) : List.<JSON_Category>of();
            if (!settingsForUpdateCategories.isEmpty()) {
                logger.debug("update categories, count=" + categories.size());
                settingsForUpdateCategories.forEach(s -> {
                    s.setCategories(categories.stream()
                        .filter(c -> Objects.equals(c.getOBJECT_ID(), s.getMarketId()))
                        .map(JSON_Category::getNAME)
                        .collect(Collectors.toSet()));
                    needSaveModules();
                    logger.trace("update categories for cache element {} from json", s.getUuid());
                });
            }
            // As with applications, one failing version request ends this loop through the outer
            // catch.
            if (!settingsForUpdateVersion.isEmpty()) {
                logger.debug("update versions, count=" + settingsForUpdateVersion.size());
                settingsForUpdateVersion.forEach(s -> {
                    try {
                        storeService.getModuleVerList(s.getMarketId()).stream()
                            .max((o1, o2) -> VersionUtils.versionCompare(o1.getVERS(), o2.getVERS()))
                            .ifPresent(v -> {
                                s.setLastVer(v.getVERS());
                                needSaveModules();
                                logger.trace("update last version for cache element {} from json", s.getUuid());
                            });
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
            }
        } catch (Exception e) {
            logger.warn("error while get info from store for update cache elements", e);
        }

        moduleCacheElementList = new ArrayList<>(settings);
        lastUpdateLocalModuleSettingList = Instant.now();
        logger.debug("updateModules: result settings={}", settings.size());

        final var ids = list.stream()
            .map(JSON_Module::getID)
            .collect(Collectors.toSet());
        return settings.stream()
            .filter(s -> s.getMarketId() != null && ids.contains(s.getMarketId()))
            .collect(Collectors.toList());
    }

    @Override
    public synchronized List<ModuleCacheElement> updateModuleVersions(List<JSON_ModuleVersion> list) {
        // Same forward-only version update as updateApplicationVersions, keyed by MODULE_ID.
        if (list == null || list.isEmpty())
            return List.of();

        logger.debug("updateModuleVersions: update from list");
        final var settings = new LinkedList<>(getModules());
        list.forEach(v -> settings.stream()
            .filter(s -> Objects.equals(s.getMarketId(), v.getMODULE_ID()))
            .findFirst()
            .ifPresent(s -> {
                var needUpdate = false;
                if (s.getLastVer() == null ||
                    VersionUtils.versionCompare(s.getLastVer(), v.getVERS()) < 0) {
                    s.setLastVer(v.getVERS());
                    needUpdate = true;
                }
                if (s.getMinVerForNotifyExclude() == null ||
                    VersionUtils.versionCompare(s.getMinVerForNotifyExclude(), v.getVERS()) < 0) {
                    s.setMinVerForNotifyExclude(v.getVERS());
                    needUpdate = true;
                }
                if (needUpdate) {
                    logger.trace("update cache element {} from dto", s.getUuid());
                    needSaveModules();
                }
            })
        );

        final var ids = list.stream()
            .map(JSON_ModuleVersion::getMODULE_ID)
            .collect(Collectors.toSet());
        return settings.stream()
            .filter(s -> s.getMarketId() != null && ids.contains(s.getMarketId()))
            .collect(Collectors.toList());
    }

    @Override
    public synchronized boolean checkOrAddAppFreeLic(long userId, JSON_Application j) throws JsonException, IOException, URISyntaxException {
        // False when j is null or nobody is signed in. The element comes from the cache by
        // marketId or from the store through a forced merge; if neither yields one the answer is
        // false.
        if (j != null && storeService.isAuth()) {
            logger.debug("checkOrAddAppFreeLic: update {} {}", j.getID(), j.getNAME());
            var s = findOrGetApplication(j.getID(), false).orElse(null);
            if (s == null) {
                logger.warn("checkOrAddAppFreeLic: not find element in cache {} {}", j.getID(), j.getNAME());
                return false;
            }
            if (s.getMarketId() == null) {
                s.setMarketId(j.getID());
                needSaveApplications();
            }

            // A type other than LOCAL or OTHER counts as already granted, so neither the parent
            // nor the dependencies are walked.
            if (s.getContentType() != ContentType.LOCAL && s.getContentType() != ContentType.OTHER) {
                return true;
            }

            boolean result = true;
            // The parent is handled first, recursively; a parent the store cannot return arrives
            // as null and yields false, which skips the dependencies and this element's own
            // request.
            if (j.getPARENT_ID() != null) {
                result = checkOrAddAppFreeLic(userId, storeService.getApp(j.getPARENT_ID()).orElse(null));
            }

            // Dependencies of the latest version: application versions first, then module
            // versions, each resolved to its owner and handled recursively; the first failure
            // stops the walk, and version ids the store cannot resolve are skipped.
            final JSON_ApplicationVersion applicationVersion = storeService.findAppVerLast(List.of(j.getID())).stream().findAny().orElse(null);
            if (result && applicationVersion != null) {
                final JSON_ApplicationVersionDependency jsonApplicationVersionDependency = storeService
                    .findAppVerDependency(applicationVersion.getID()).orElse(null);
                if (jsonApplicationVersionDependency != null) {
                    if (result && jsonApplicationVersionDependency.getAppVers() != null) {
                        for (long id : jsonApplicationVersionDependency.getAppVers()) {
                            final var v = storeService.getAppVer(id).orElse(null);
                            if (v != null) {
                                result = checkOrAddAppFreeLic(userId, storeService.getApp(v.getAPPLICATION_ID()).orElse(null));
                                if (!result) break;
                            }
                        }
                    }
                    if (result && jsonApplicationVersionDependency.getModuleVers() != null) {
                        for (long id : jsonApplicationVersionDependency.getModuleVers()) {
                            final var v = storeService.getModuleVer(id).orElse(null);
                            if (v != null) {
                                result = checkOrAddModuleFreeLic(userId, storeService.getModule(v.getMODULE_ID()).orElse(null));
                                if (!result) break;
                            }
                        }
                    }
                }
            }
            // This element's own license is requested only after every prerequisite passed; the
            // null mark turns off the created-before shortcut.
            return result && checkOrAddAppFreeLic(userId, s, null);
        }
        return false;
    }

    /**
     * Check order: no marketId gives false; own element, or a type other than LOCAL or OTHER,
     * gives true; private gives false; created before the given mark gives true without a request.
     * Otherwise a FREE license is requested and success turns the element PUBLIC; the dirty flag
     * is raised even when the store refuses, and an exception counts as false.
     */
    private synchronized boolean checkOrAddAppFreeLic(long userId, ApplicationCacheElement s, Instant instant) {
        if (s != null && s.getMarketId() != null) {
            if (Objects.equals(s.getUserId(), userId)) {
                return true;
            }
            if (s.getContentType() != ContentType.LOCAL && s.getContentType() != ContentType.OTHER) {
                return true;
            }
            if (s.getIsPrivate() != null && s.getIsPrivate()) {
                return false;
            }

            if (instant != null && s.getCreatedAsObj().isBefore(instant)) {
                return true;
            }

            try {
                final boolean result = storeService.addAppLic(userId, s.getMarketId(), LicenseType.FREE);
                if (result) {
                    s.setContentType(ContentType.PUBLIC);
                }
                needSaveApplications();
                return result;
            } catch (Exception e) {
                logger.warn("error while addAppLic", e);
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean checkOrAddModuleFreeLic(long userId, JSON_Module j) {
        if (j != null && storeService.isAuth()) {
            logger.debug("checkOrAddModuleFreeLic: update {} {}", j.getID(), j.getUUID());
            var s = findOrGetModule(j.getUUID(), false).orElse(null);
            if (s == null) {
                logger.warn("checkOrAddModuleFreeLic: not find element in cache {} {}", j.getID(), j.getUUID());
                return false;
            }
            if (s.getMarketId() == null) {
                s.setMarketId(j.getID());
                needSaveModules();
            }

            return checkOrAddModuleFreeLic(userId, s, null);
        }
        return false;
    }

    /**
     * Same check order and outcomes as the application helper, calling addModuleLic.
     */
    private boolean checkOrAddModuleFreeLic(long userId, ModuleCacheElement s, Instant instant) {
        if (s != null && s.getMarketId() != null) {
            if (Objects.equals(s.getUserId(), userId)) {
                return true;
            }
            if (s.getContentType() != ContentType.LOCAL && s.getContentType() != ContentType.OTHER) {
                return true;
            }
            if (s.getIsPrivate() != null && s.getIsPrivate()) {
                return false;
            }

            if (instant != null && s.getCreatedAsObj().isBefore(instant)) {
                return true;
            }

            try {
                final boolean result = storeService.addModuleLic(userId, s.getMarketId(), LicenseType.FREE);
                if (result) {
                    s.setContentType(ContentType.PUBLIC);
                }
                needSaveModules();
                return result;
            } catch (Exception e) {
                logger.warn("error while addModuleLic", e);
                return false;
            }
        }
        return false;
    }

    @Override
    public JSON_Application convert(ApplicationCacheElement element) {
        if (element != null && element.getMarketId() != null) {
            return new JSON_Application(
                element.getMarketId(),
                element.getName(),
                element.getAlias(),
                element.getParentId(),
                element.getOs(),
                element.getArch(),
                element.getUserId(),
                String.valueOf(Objects.requireNonNullElse(element.getIsPrivate(), false)),
                element.getAuthor(),
                element.getContacts(),
                element.getHomePage(),
                element.getDevelopersListId(),
                element.getCreatedJson(),
                element.getVersionJson(),
                null,
                element.getContentType(),
                element.getUuid(),
                element.getRatingValue(),
                element.getRatingCount()
            );
        }
        return null;
    }

    @Override
    public JSON_Module convert(ModuleCacheElement element) {
        if (element != null && element.getMarketId() != null) {
            return new JSON_Module(
                element.getMarketId(),
                element.getUuid(),
                element.getAlias(),
                element.getProvider(),
                element.getOs(),
                element.getArch(),
                element.getUserId(),
                String.valueOf(Objects.requireNonNullElse(element.getIsPrivate(), false)),
                element.getAuthor(),
                element.getContacts(),
                element.getHomePage(),
                element.getDevelopersListId(),
                element.getCreatedJson(),
                element.getVersionJson(),
                null,
                element.getContentType(),
                element.getRatingValue(),
                element.getRatingCount());
        }
        return null;
    }

    @Override
    public Optional<ApplicationCacheElement> findOrGetApplication(Long marketId, boolean force) {
        return Optional.ofNullable(marketId)
            .flatMap(id -> {
                return (!force ? findApplicationOneByMarketId(id) : Optional.<ApplicationCacheElement>empty())
                    .or(() -> {
                        try {
                            return storeService.getApp(id)
                                .map(j -> updateApplications(List.of(j), true))
                                .filter(l -> !l.isEmpty())
                                .map(l -> l.get(0));
                        } catch (Throwable ignore) {
                            return Optional.empty();
                        }
                    });
            });
    }

    @Override
    public Optional<ApplicationCacheElement> findOrGetApplication(String uuid, boolean force) {
        return Optional.ofNullable(uuid)
            .flatMap(id -> {
                return (!force ? findApplicationOne(id) : Optional.<ApplicationCacheElement>empty())
                    .or(() -> {
                        try {
                            return storeService.findApp(id)
                                .map(j -> updateApplications(List.of(j), true))
                                .filter(l -> !l.isEmpty())
                                .map(l -> l.get(0));
                        } catch (Throwable ignore) {
                            return Optional.empty();
                        }
                    });
            });
    }

    @Override
    public Optional<ModuleCacheElement> findOrGetModule(Long marketId, boolean force) {
        return Optional.ofNullable(marketId)
            .flatMap(id -> {
                return (!force ? findModuleOneByMarketId(id) : Optional.<ModuleCacheElement>empty())
                    .or(() -> {
                        try {
                            return storeService.getModule(id)
                                .map(j -> updateModules(List.of(j), true))
                                .filter(l -> !l.isEmpty())
                                .map(l -> l.get(0));
                        } catch (Throwable ignore) {
                            return Optional.empty();
                        }
                    });
            });
    }

    @Override
    public Optional<ModuleCacheElement> findOrGetModule(String uuid, boolean force) {
        return Optional.ofNullable(uuid)
            .flatMap(id -> {
                return (!force ? findModuleOne(id) : Optional.<ModuleCacheElement>empty())
                    .or(() -> {
                        try {
                            return storeService.findModule(id)
                                .map(j -> updateModules(List.of(j), true))
                                .filter(l -> !l.isEmpty())
                                .map(l -> l.get(0));
                        } catch (Throwable ignore) {
                            return Optional.empty();
                        }
                    });
            });
    }

    @Override
    public List<ApplicationCacheElement> findChilds(ApplicationCacheElement element) {
        return Optional.ofNullable(element)
            .flatMap(ce -> findApplicationOne(ce.getUuid()))
            .map(ce -> getApplications().stream()
                .filter(ce2 -> (ce2.getParentId() != null && Objects.equals(ce2.getParentId(), ce.getMarketId()))
                    || ((ce2.getParentSystemId() != null && Objects.equals(ce2.getParentSystemId(), ce.getSystemId()))))
                .collect(Collectors.toList())
            )
            .orElse(Collections.emptyList());
    }
}
