/*
 * Contract for a cache of application and module elements. Callers can read the local, own and
 * own-created lists, refresh them from market JSON DTOs with a force flag, convert cached elements
 * back to JSON_Application or JSON_Module, and look elements up by numeric id or uuid through the
 * findOrGet methods. The same operations exist in parallel for applications and modules, and two
 * methods check or add free licences for a user.
 */
package ru.garmebex.client.settings;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Optional;

import javax.annotation.PreDestroy;

import ru.garmebex.client.store.dto.JSON_Application;
import ru.garmebex.client.store.dto.JSON_ApplicationVersion;
import ru.garmebex.client.store.dto.JSON_Module;
import ru.garmebex.client.store.dto.JSON_ModuleVersion;
import ru.garmebex.client.store.dto.JsonException;

public interface CacheElementService {

    @PreDestroy
    void stop();

    List<ApplicationCacheElement> getLocalApplications();

    /**
     * This lookup takes a primitive long, so a null id cannot be passed, unlike the Long parameter
     * of findOrGetApplication.
     */
    Optional<ApplicationCacheElement> findApplicationOneBySystemId(long id);

    List<ApplicationCacheElement> getOwnApplications();

    List<ApplicationCacheElement> getOwnCreatedApplications();

    List<ModuleCacheElement> getLocalModules();

    List<ModuleCacheElement> getOwnModules();

    List<ModuleCacheElement> getOwnCreatedModules();

    void clean();

    List<ApplicationCacheElement> updateLocalApplications(boolean force);

    List<ApplicationCacheElement> updateOwnApplications(boolean force);

    List<ApplicationCacheElement> updateApplications(List<JSON_Application> jsonApps, boolean force);

    List<ApplicationCacheElement> updateApplicationVersions(List<JSON_ApplicationVersion> jsonVers);

    List<ModuleCacheElement> updateLocalModules(boolean force);

    List<ModuleCacheElement> updateOwnModules(boolean force);

    List<ModuleCacheElement> updateModules(List<JSON_Module> jsonModules, boolean force);

    List<ModuleCacheElement> updateModuleVersions(List<JSON_ModuleVersion> jsonVers);

    /**
     * Only the application variant declares checked exceptions, so callers must handle
     * JsonException, IOException and URISyntaxException here but not for the module variant.
     */
    boolean checkOrAddAppFreeLic(long userId, JSON_Application appJson) throws JsonException, IOException, URISyntaxException;

    boolean checkOrAddModuleFreeLic(long userId, JSON_Module modJson);

    JSON_Application convert(ApplicationCacheElement from);

    JSON_Module convert(ModuleCacheElement from);

    /**
     * The Long and String overloads make a call with a bare null literal ambiguous at compile
     * time; a null id needs a cast to pick an overload.
     */
    Optional<ApplicationCacheElement> findOrGetApplication(Long id, boolean force);

    Optional<ApplicationCacheElement> findOrGetApplication(String uuid, boolean force);

    Optional<ModuleCacheElement> findOrGetModule(Long id, boolean force);

    Optional<ModuleCacheElement> findOrGetModule(String uuid, boolean force);

    List<ApplicationCacheElement> findChilds(ApplicationCacheElement app);
}
