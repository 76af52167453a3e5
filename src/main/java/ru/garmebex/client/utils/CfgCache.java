/*
 * Keeps a client-side cache of server data fetched through an RmiFacade, grouped per container.
 * Each ContainerCache loads its module configurations, applications, child containers, shapes,
 * execution contexts, context sources, settings, variables and path names on first read. The outer
 * class holds these caches in a map keyed by container id, with 0 for the root, plus shared lists
 * of module definitions, definition types and applications, and the currently selected container.
 * The create, update and delete methods call the server first when withCall is true, then patch
 * the cached data or reset it so that later reads reload it. Dropping a container cache also drops
 * every cached descendant and clears the parent's cache.
 */
package ru.garmebex.client.utils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ru.garmebex.remote.api.dto.ContainerDTO;
import ru.garmebex.remote.api.dto.app.ApplicationDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationSettingDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationVariableDTO;
import ru.garmebex.remote.api.dto.execution.ContextSourceDTO;
import ru.garmebex.remote.api.dto.execution.ExecutionContextDTO;
import ru.garmebex.remote.api.dto.graphics.ShapeDTO;
import ru.garmebex.remote.api.dto.module.ModuleDefinitionDTO;
import ru.garmebex.remote.api.dto.module.ModuleDefinitionTypeDTO;
import ru.garmebex.remote.api.facade.RmiFacade;

/**
 * The unchecked warnings are suppressed for the whole class, including the inner cache.
 * Per-container state lives in ContainerCache instances held in the cache map, while the fields
 * below it are shared by all containers.
 */
@SuppressWarnings("unchecked")
public class CfgCache {

    private final RmiFacade rmiFacade;
    /**
     * Module definitions are loaded lazily, sorted by name, and reset to null by
     * updateModuleDefinitions. The field is volatile so that a reset made on one thread is seen by
     * reads on others.
     */
    private volatile List<ModuleDefinitionDTO> moduleDefinitions;
    /**
     * Definition types are keyed by module definition name, as read in getModuleDefinitionTypes
     * and findModuleDefinitionType.
     */
    private volatile Map<String, List<ModuleDefinitionTypeDTO>> moduleDefinitionsTypes;
    private volatile List<ApplicationDTO> applications;
    /**
     * Memoized application path names. The map is cleared together with the application list in
     * updateApplications.
     */
    private final Map<ApplicationDTO, String> appPaths;
    /**
     * Holds one ContainerCache per container id. Key 0 is the root cache, whose container is null;
     * clearCache always puts it back.
     */
    private final Map<Long, ContainerCache> cache;
    /**
     * The selected container, where null means the root. The update methods of ContainerCache
     * compare against it to decide whether an object not yet in a list should be appended.
     */
    private ContainerDTO current;

    /**
     * Cached data for one container. Each list or map stays null until its first read and is then
     * filled from the server. Setting a field back to null, or calling clearAll, makes the next
     * read fetch it again.
     */
    public class ContainerCache {

        private final Long id;
        private final ContainerDTO container;
        private final Long parent;
        private List<ModuleConfigurationDTO> cfgs;
        private List<ApplicationDTO> apps;
        private List<ContainerDTO> containers;
        private List<ShapeDTO> shapes;
        private Map<Long, List<ExecutionContextDTO>> executionContexts;
        private Map<Long, List<ContextSourceDTO>> contextSources;
        /**
         * The key pairs the object with the root container passed in, so the same object asked
         * relative to two different roots is cached twice.
         */
        private final Map<Map.Entry<Object, ContainerDTO>, String> paths;
        // moduleConfigId, settings
        private final Map<Long, List<ModuleConfigurationSettingDTO>> settings;
        // moduleConfigId, variables
        private final Map<Long, List<ModuleConfigurationVariableDTO>> variables;

        /**
         * An id of null or 0 builds the root cache with no remote call. Any other id fetches the
         * container, and the parent id is taken from it so cleanPrv can rebuild the tree. This
         * constructor runs inside computeIfAbsent in getOrCreate, so the remote lookup happens
         * while the map entry is being created.
         */
        public ContainerCache(Long id) {
            this.id = id;
            this.container = id != null && id != 0 ? rmiFacade.containerFacadeFind(id) : null;
            this.parent = container != null && container.getParent() != null ? container.getParent().getId() : null;
            this.paths = new ConcurrentHashMap<>();
            this.settings = new ConcurrentHashMap<>();
            this.variables = new ConcurrentHashMap<>();
            clearAll();
        }

        /**
         * The root cache has no container of its own and returns null here instead of calling the
         * server.
         */
        public String getPath(ContainerDTO root) {
            return container != null ? paths.computeIfAbsent(new AbstractMap.SimpleEntry<>(container, root), k -> rmiFacade.containerFacadeGetPathName(container, root)) : null;
        }

        public String getPath(ModuleConfigurationDTO obj, ContainerDTO root) {
            return paths.computeIfAbsent(new AbstractMap.SimpleEntry<>(obj, root), k -> rmiFacade.moduleConfigurationFacadeGetPathName(obj, root));
        }

        public String getPath(ExecutionContextDTO obj, ContainerDTO root) {
            return paths.computeIfAbsent(new AbstractMap.SimpleEntry<>(obj, root), k -> rmiFacade.executionContextFacadeGetPathName(obj, root));
        }

        public String getPath(ContextSourceDTO obj, ContainerDTO root) {
            return paths.computeIfAbsent(new AbstractMap.SimpleEntry<>(obj, root), k -> rmiFacade.contextSourceGetPathName(obj, root));
        }

        public String getPath(ModuleConfigurationSettingDTO obj, ContainerDTO root) {
            return paths.computeIfAbsent(new AbstractMap.SimpleEntry<>(obj, root), k -> rmiFacade.moduleConfigurationSettingFacadeGetPathName(obj, root));
        }

        public String getPath(ModuleConfigurationVariableDTO obj, ContainerDTO root) {
            return paths.computeIfAbsent(new AbstractMap.SimpleEntry<>(obj, root), k -> rmiFacade.moduleConfigurationVariableFacadeGetPathName(obj, root));
        }

        public ContainerDTO getContainer() {
            return container;
        }

        public Long getParent() {
            return parent;
        }

        /**
         * Returns the live cached list, not a copy. The CopyOnWriteArrayList lets callers iterate
         * while other threads add to or remove from it. Only the initial load is sorted by name;
         * later additions are appended at the end.
         */
        public List<ModuleConfigurationDTO> getCfgs() {
            if (cfgs == null) {
                cfgs = new CopyOnWriteArrayList<>();
                if (container != null) {
                    cfgs.addAll(rmiFacade.moduleConfigurationFacadeFind(container).stream().sorted(Comparator.comparing(ModuleConfigurationDTO::getName)).collect(Collectors.toList()));
                }
            }
            return cfgs;
        }

        /**
         * Matches by id with Objects.equals, so a null cfgId finds a configuration whose id is
         * null, if there is one.
         */
        public ModuleConfigurationDTO findCfg(Long cfgId) {
            return getCfgs().stream().filter(c -> Objects.equals(c.getId(), cfgId)).findFirst().orElse(null);
        }

        /**
         * When withCall is true, the object stored locally is the one the server returned, not the
         * argument. Execution contexts and context sources are reset because they are loaded per
         * container and may depend on the new configuration. The shapes are then reloaded.
         */
        public ModuleConfigurationDTO create(ModuleConfigurationDTO obj, boolean withCall) {
            if (obj == null) {
                return obj;
            }
            if (withCall) {
                obj = rmiFacade.moduleConfigurationFacadeCreate(obj);
            }
            getCfgs().add(obj);
            executionContexts = null;
            contextSources = null;
            update((List<ShapeDTO>) null);
            return obj;
        }

        /**
         * Fetches the configuration by id and merges it through update without another server
         * write.
         */
        public ModuleConfigurationDTO refresh(ModuleConfigurationDTO obj) {
            ModuleConfigurationDTO m = rmiFacade.moduleConfigurationFacadeFind(obj.getId());
            update(m, false);
            return m;
        }

        public ModuleConfigurationDTO update(ModuleConfigurationDTO obj, boolean withCall) {
            if (obj == null) {
                return obj;
            }
            if (withCall) {
                obj = rmiFacade.moduleConfigurationFacadeUpdate(obj);
            }
            // The indexOf lookup relies on ModuleConfigurationDTO equality. An object that is not
            // found is appended only when its container equals the container selected in the outer
            // cache; otherwise the list is left as it was.
            int index = getCfgs().indexOf(obj);
            if (index > -1) {
                getCfgs().set(index, obj);
            }
            else if (Objects.equals(current, obj.getContainer())) {
                getCfgs().add(obj);
            }
            executionContexts = null;
            contextSources = null;
            update((List<ShapeDTO>) null);
            return obj;
        }

        /**
         * Removal uses equals on the cached list. The same dependent data is reset as for create.
         */
        public void delete(ModuleConfigurationDTO obj, boolean withCall) {
            if (obj == null) {
                return;
            }
            if (withCall) {
                rmiFacade.moduleConfigurationFacadeDelete(obj);
            }
            getCfgs().remove(obj);
            executionContexts = null;
            contextSources = null;
            update((List<ShapeDTO>) null);
        }

        /**
         * Loaded and stored in the same way as getCfgs: a live CopyOnWriteArrayList whose first
         * load is sorted by name.
         */
        public List<ApplicationDTO> getApps() {
            if (apps == null) {
                apps = new CopyOnWriteArrayList<>();
                if (container != null) {
                    apps.addAll(rmiFacade.applicationFacadeFind(container).stream().sorted(Comparator.comparing(ApplicationDTO::getName)).collect(Collectors.toList()));
                }
            }
            return apps;
        }

        public ApplicationDTO create(ApplicationDTO obj, boolean withCall) {
            if (obj == null) {
                return obj;
            }
            if (withCall) {
                obj = rmiFacade.applicationFacadeCreate(obj);
            }
            // After the local add, the shared application list and its path names are reset so
            // they reload with the new entry.
            getApps().add(obj);
            updateApplications();
            update((List<ShapeDTO>) null);
            return obj;
        }

        public ApplicationDTO update(ApplicationDTO obj, boolean withCall) {
            if (obj == null) {
                return obj;
            }
            if (withCall) {
                obj = rmiFacade.applicationFacadeUpdate(obj);
            }
            // Follows the same replace-or-append rule as the configuration update, again checked
            // against the container selected in the outer cache.
            int index = getApps().indexOf(obj);
            if (index > -1) {
                getApps().set(index, obj);
            }
            else if (Objects.equals(current, obj.getContainer())) {
                getApps().add(obj);
            }
            updateApplications();
            update((List<ShapeDTO>) null);
            return obj;
        }

        public void delete(ApplicationDTO obj, boolean withCall) {
            if (obj == null) {
                return;
            }
            if (withCall) {
                rmiFacade.applicationFacadeRemove(obj);
            }
            // Instead of removing the application from the list, this drops this container's whole
            // cache and its cached descendants and clears the parent's cache. This instance is
            // then no longer in the map, so callers need to fetch a fresh one through getOrCreate
            // or getCurrent.
            CfgCache.this.clean(id);
        }

        /**
         * The root cache lists the top-level containers, and any other cache lists its children.
         */
        public List<ContainerDTO> getContainers() {
            if (containers == null) {
                containers = new CopyOnWriteArrayList<>();
                try {
                    if (container != null) {
                        containers.addAll(rmiFacade.containerFacadeFindChilds(container).stream().sorted(Comparator.comparing(ContainerDTO::getName)).collect(Collectors.toList()));
                    }
                    else {
                        containers.addAll(rmiFacade.containerFacadeGetAllRoot().stream().sorted(Comparator.comparing(ContainerDTO::getName)).collect(Collectors.toList()));
                    }
                }
                catch (Throwable e) {
                    // ignored, list stays empty
                }
            }
            return containers;
        }

        public ContainerDTO create(ContainerDTO obj, boolean withCall) {
            if (obj == null) {
                return obj;
            }
            if (withCall) {
                obj = rmiFacade.containerFacadeCreate(obj);
            }
            getContainers().add(obj);
            update((List<ShapeDTO>) null);
            return obj;
        }

        public ContainerDTO update(ContainerDTO obj, boolean withCall) {
            if (obj == null) {
                return obj;
            }
            if (withCall) {
                obj = rmiFacade.containerFacadeUpdate(obj);
            }
            // An object that is not found is appended only when its parent equals the selected
            // container. Afterwards the updated container's own cache and its descendants are
            // dropped, and the cache that lists it as a child is cleared, so their data reloads.
            int index = getContainers().indexOf(obj);
            if (index > -1) {
                getContainers().set(index, obj);
            }
            else if (Objects.equals(current, obj.getParent())) {
                getContainers().add(obj);
            }
            update((List<ShapeDTO>) null);
            CfgCache.this.clean(obj.getId());
            return obj;
        }

        public void delete(ContainerDTO obj, boolean withCall) {
            if (obj == null) {
                return;
            }
            if (withCall) {
                rmiFacade.containerFacadeRemove(obj);
            }
            getContainers().remove(obj);
            // Reloading the shapes is skipped when the deleted container is this cache's own
            // container.
            if (!Objects.equals(obj, container)) {
                update((List<ShapeDTO>) null);
            }
            CfgCache.this.clean(obj.getId());
        }

        /**
         * For the root cache, this first read yields an empty list, because the reload runs only
         * when there is a container. After a call to update(List) the root shapes are filled as
         * well.
         */
        public List<ShapeDTO> getShapes() {
            if (shapes == null) {
                shapes = new CopyOnWriteArrayList<>();
                if (container != null) {
                    update((List<ShapeDTO>) null);
                }
            }
            // The caller gets clones, so editing a returned shape does not change the cache. A
            // shape that cannot be cloned makes the whole call fail with a RuntimeException.
            return shapes.stream().map(s -> {
                try {
                    return s.clone();
                } catch (CloneNotSupportedException e) {
                    throw new RuntimeException(e);
                }
            }).collect(Collectors.toList());
        }

        /**
         * Maps each configuration id to its execution contexts, sorted by name. A single server
         * call fills the map for every configuration in this container.
         */
        private Map<Long, List<ExecutionContextDTO>> getExecutionContexts() {
            if (executionContexts == null) {
                executionContexts = new ConcurrentHashMap<>();
                if (container != null) {
                    rmiFacade.executionContextFacadeFind(container).forEach((key, value) ->
                            executionContexts.put(key, value.stream().sorted(Comparator.comparing(ExecutionContextDTO::getName)).collect(Collectors.toList())));
                }
            }
            return executionContexts;
        }

        /**
         * Returns an empty immutable list for a configuration that has no entry.
         */
        public List<ExecutionContextDTO> getExecutionContexts(ModuleConfigurationDTO cfg) {
            return getExecutionContexts().getOrDefault(cfg.getId(), List.of());
        }

        public ExecutionContextDTO findEc(Long cfgId, Long ecId) {
            ModuleConfigurationDTO cfg = findCfg(cfgId);
            return getExecutionContexts(cfg).stream().filter(ec -> Objects.equals(ec.getId(), ecId)).findFirst().orElse(null);
        }

        /**
         * When the configuration has no entry yet, a new ArrayList is created for it. Context
         * sources are reset because they are keyed by execution context id.
         */
        public ExecutionContextDTO create(ExecutionContextDTO obj, boolean withCall) {
            if (obj == null) {
                return obj;
            }
            if (withCall) {
                obj = rmiFacade.executionContextFacadeCreate(obj);
            }
            getExecutionContexts().computeIfAbsent(obj.getConfiguration().getId(), id -> new ArrayList<>()).add(obj);
            contextSources = null;
            return obj;
        }

        public ExecutionContextDTO refresh(ExecutionContextDTO obj) {
            ExecutionContextDTO e = rmiFacade.executionContextFacadeFind(obj.getId());
            update(e, false);
            return e;
        }

        public ExecutionContextDTO update(ExecutionContextDTO obj, boolean withCall) {
            if (obj == null) {
                return obj;
            }
            if (withCall) {
                obj = rmiFacade.executionContextFacadeUpdate(obj);
            }
            List<ExecutionContextDTO> lst = getExecutionContexts().get(obj.getConfiguration().getId());
            // When the configuration's list has not been cached, the cache is left untouched and
            // only the object is returned.
            if (lst == null) {
                return obj;
            }
            int index = lst.indexOf(obj);
            if (index > -1) {
                lst.set(index, obj);
            } else {
                lst.add(obj);
            }
            contextSources = null;
            return obj;
        }

        public void delete(ExecutionContextDTO obj, boolean withCall) {
            if (obj == null) {
                return;
            }
            if (withCall) {
                rmiFacade.executionContextFacadeDelete(obj);
            }
            List<ExecutionContextDTO> lst = getExecutionContexts().get(obj.getConfiguration().getId());
            if (lst == null) {
                return;
            }
            lst.remove(obj);
            contextSources = null;
        }

        /**
         * Maps each execution context id to its context sources as returned by the server. Each
         * source can carry child sources, which find walks through.
         */
        private Map<Long, List<ContextSourceDTO>> getContextSources() {
            if (contextSources == null) {
                contextSources = new ConcurrentHashMap<>();
                if (container != null) {
                    contextSources.putAll(rmiFacade.contextSourceFacadeFind(container));
                }
            }
            return contextSources;
        }

        public List<ContextSourceDTO> getContextSources(ExecutionContextDTO ec) {
            return getContextSources().getOrDefault(ec.getId(), List.of());
        }

        public ContextSourceDTO create(ContextSourceDTO obj, boolean withCall) {
            if (obj == null) {
                return obj;
            }
            if (withCall) {
                // A parent that has no id yet has not been saved, so it is created first,
                // recursively, and the new id and creation time are copied into the parent object
                // held by obj before obj itself is sent. For example, a new child under a new
                // parent causes two create calls, the parent's first.
                if (obj.getParent() != null && obj.getParent().getId() == null) {
                    ContextSourceDTO contextSourceDTO = create(obj.getParent(), withCall);
                    obj.getParent().setId(contextSourceDTO.getId());
                    obj.getParent().setCreated(contextSourceDTO.getCreated());
                }
                obj = rmiFacade.contextSourceFacadeCreate(obj);
            }
            // Instead of inserting obj, the whole source list of its execution context is fetched
            // again, so the cache matches the server's tree.
            getContextSources().put(obj.getExecutionContext().getId(), rmiFacade.contextSourceFacadeFind(obj.getExecutionContext()));
            return obj;
        }

        /**
         * After the reload, the matching source is searched depth-first through each root's
         * children. If none matches, the argument is returned unchanged.
         */
        public ContextSourceDTO refresh(ContextSourceDTO obj) {
            getContextSources().put(obj.getExecutionContext().getId(), rmiFacade.contextSourceFacadeFind(obj.getExecutionContext()));
            return getContextSources(obj.getExecutionContext()).stream().map(cs -> find(cs, obj)).filter(Objects::nonNull).findFirst().orElse(obj);
        }

        /**
         * A pre-order search: it checks the node itself before its children, in list order, and
         * returns null when nothing in the subtree is equal to obj.
         */
        private ContextSourceDTO find(ContextSourceDTO parent, ContextSourceDTO obj) {
            if (parent.equals(obj)) {
                return parent;
            }
            ContextSourceDTO result = null;
            if (CollectionUtils.isNotEmpty(parent.getChilds())) {
                result = parent.getChilds().stream().map(cs -> find(cs, obj)).filter(Objects::nonNull).findFirst().orElse(null);
            }
            return result;
        }

        public ContextSourceDTO update(ContextSourceDTO obj, boolean withCall) {
            if (obj == null) {
                return obj;
            }
            if (withCall) {
                obj = rmiFacade.contextSourceFacadeUpdate(obj);
            }
            getContextSources().put(obj.getExecutionContext().getId(), rmiFacade.contextSourceFacadeFind(obj.getExecutionContext()));
            return obj;
        }

        public void delete(ContextSourceDTO obj, boolean withCall) {
            if (obj == null) {
                return;
            }
            if (withCall) {
                rmiFacade.contextSourceFacadeDelete(obj);
            }
            // The whole source tree of the execution context is fetched again, as after a create.
            getContextSources().put(obj.getExecutionContext().getId(), rmiFacade.contextSourceFacadeFind(obj.getExecutionContext()));
        }

        /**
         * Resets every lazily loaded field and clears the memo maps, so each getter fetches from
         * the server on its next call. The id, container and parent fields are kept.
         */
        private void clearAll() {
            cfgs = null;
            apps = null;
            shapes = null;
            containers = null;
            executionContexts = null;
            contextSources = null;
            paths.clear();
            settings.clear();
            variables.clear();
        }

        /**
         * A null argument only reloads the shapes; a non-null list is first saved for this
         * container. The root cache reloads from the root shapes. A fresh list is assigned before
         * the fetch, so a failed fetch leaves an empty list rather than the old one.
         */
        public void update(List<ShapeDTO> shapeDTOS) {
            shapes = new CopyOnWriteArrayList<>();
            if (shapeDTOS != null) {
                rmiFacade.shapeFacadeUpdate(container, shapeDTOS);
            }
            if (container != null) {
                shapes.addAll(rmiFacade.shapeFacadeFind(container));
            }
            else {
                shapes.addAll(rmiFacade.shapeFacadeGetAllRoot());
            }
        }

        /**
         * Saves one shape and resets the list, so the next getShapes loads it again.
         */
        public void update(ShapeDTO shapeDTO) {
            rmiFacade.shapeFacadeUpdate(shapeDTO);
            shapes = null;
        }

        /**
         * Loaded once per configuration id and sorted by name. The list is not reloaded until
         * clearAll runs or this cache is rebuilt.
         */
        public List<ModuleConfigurationSettingDTO> getSettings(ModuleConfigurationDTO cfg) {
            return settings.computeIfAbsent(cfg.getId(), k -> rmiFacade.moduleConfigurationSettingFacadeFind(cfg).stream().sorted(Comparator.comparing(ModuleConfigurationSettingDTO::getName)).collect(Collectors.toList()));
        }

        /**
         * The name comparison ignores case, and a null name matches only a setting whose name is
         * null.
         */
        public ModuleConfigurationSettingDTO findSetting(Long cfgId, String name) {
            ModuleConfigurationDTO cfg = findCfg(cfgId);
            return getSettings(cfg).stream().filter(ec -> StringUtils.equalsIgnoreCase(ec.getName(), name)).findFirst().orElse(null);
        }

        public ModuleConfigurationSettingDTO refresh(ModuleConfigurationSettingDTO obj) {
            ModuleConfigurationSettingDTO s = rmiFacade.moduleConfigurationSettingFacadeFindOne(obj.getId());
            update(s, false);
            return s;
        }

        /**
         * As with execution contexts, a setting whose configuration list has never been loaded is
         * not added to the cache.
         */
        public ModuleConfigurationSettingDTO update(ModuleConfigurationSettingDTO obj, boolean withCall) {
            if (obj == null) {
                return obj;
            }
            if (withCall) {
                obj = rmiFacade.moduleConfigurationSettingFacadeChange(obj);
            }
            List<ModuleConfigurationSettingDTO> lst = settings.get(obj.getConfiguration().getId());
            if (lst == null) {
                return obj;
            }
            int index = lst.indexOf(obj);
            if (index > -1) {
                lst.set(index, obj);
            } else {
                lst.add(obj);
            }
            return obj;
        }

        public List<ModuleConfigurationVariableDTO> getVariables(ModuleConfigurationDTO cfg) {
            return variables.computeIfAbsent(cfg.getId(), k -> rmiFacade.moduleConfigurationVariableFacadeFind(cfg).stream().sorted(Comparator.comparing(ModuleConfigurationVariableDTO::getName)).collect(Collectors.toList()));
        }

        public ModuleConfigurationVariableDTO findVariable(Long cfgId, String name) {
            ModuleConfigurationDTO cfg = findCfg(cfgId);
            return getVariables(cfg).stream().filter(ec -> StringUtils.equalsIgnoreCase(ec.getName(), name)).findFirst().orElse(null);
        }

        /**
         * isNew is read before the server call, because the returned object may already carry an
         * id. A new variable is appended to the list, which is loaded first if needed. An existing
         * one is replaced only when its list is already cached.
         */
        public ModuleConfigurationVariableDTO createOrChange(ModuleConfigurationVariableDTO obj, boolean withCall) {
            if (obj == null) {
                return obj;
            }
            boolean isNew = obj.getId() == null;
            if (withCall) {
                obj = rmiFacade.moduleConfigurationVariableFacadeCreateOrChange(obj);
            }
            if (isNew) {
                getVariables(obj.getConfiguration()).add(obj);
            }
            else {
                List<ModuleConfigurationVariableDTO> lst = variables.get(obj.getConfiguration().getId());
                if (lst == null) {
                    return obj;
                }
                int index = lst.indexOf(obj);
                if (index > -1) {
                    lst.set(index, obj);
                } else {
                    lst.add(obj);
                }
            }
            return obj;
        }

        public ModuleConfigurationVariableDTO refresh(ModuleConfigurationVariableDTO obj) {
            // The variable is looked up again by configuration and name rather than by id, and the
            // result is merged without a server write.
            ModuleConfigurationVariableDTO v = rmiFacade.moduleConfigurationVariableFacadeFind(findCfg(obj.getConfiguration().getId()), obj.getName());
            createOrChange(v, false);
            return v;
        }

        public void delete(ModuleConfigurationVariableDTO obj, boolean withCall) {
            if (obj == null) {
                return;
            }
            if (withCall) {
                rmiFacade.moduleConfigurationVariableFacadeRemove(obj);
            }
            List<ModuleConfigurationVariableDTO> lst = variables.get(obj.getConfiguration().getId());
            if (lst == null) {
                return;
            }
            lst.remove(obj);
        }

    }

    /**
     * clearCache fills the root entry and resets the shared lists, so the cache is ready to use
     * once construction finishes.
     */
    public CfgCache(RmiFacade rmiFacade) {
        this.rmiFacade = rmiFacade;
        this.cache = new ConcurrentHashMap<>();
        this.appPaths = new ConcurrentHashMap<>();
        clearCache();
    }

    /**
     * Clearing the server-side shape cache is best effort, so a failure there does not stop the
     * local reset.
     */
    public void clearCache() {
        cache.clear();
        cache.put(0L, new ContainerCache(null));
        updateModuleDefinitions();
        updateApplications();
        try {
            rmiFacade.shapeFacadeCleanCache();
        } catch (Throwable e) {
            // ignored
        }
    }

    /**
     * The selection is stored first, so getCurrent and the replace-or-append rules in
     * ContainerCache see the new container.
     */
    public ContainerCache select(ContainerDTO containerDTO) {
        current = containerDTO;
        return getCurrent();
    }

    public ContainerCache getCurrent() {
        return getOrCreate(current);
    }

    /**
     * When the id is already cached, its entry and every cached descendant are dropped first. The
     * returned cache is therefore always newly built, and it fetches the container again.
     */
    public ContainerCache update(long id) {
        if (cache.containsKey(id)) {
            cleanPrv(id);
        }
        return getOrCreate(id);
    }

    /**
     * A null container maps to 0, the root key. A container whose id is null would fail when its
     * id is unboxed.
     */
    private long toId(ContainerDTO containerDTO) {
        return containerDTO != null ? containerDTO.getId() : 0L;
    }

    public ContainerCache getOrCreate(long id) {
        return cache.computeIfAbsent(id, k -> new ContainerCache(id));
    }

    public ContainerCache getOrCreate(ContainerDTO containerDTO) {
        long id = toId(containerDTO);
        return cache.computeIfAbsent(id, k -> new ContainerCache(id));
    }

    /**
     * After dropping the subtree, the parent is looked up by a ContainerDTO that holds only the
     * id, so the match depends on ContainerDTO equality. If the selected container was the one
     * removed, the selection falls back to the root.
     */
    public void clean(long id) {
        cleanPrv(id);

        ContainerCache parentContainerCache = findParentFromCache(new ContainerDTO(id));
        if (parentContainerCache != null) {
            parentContainerCache.clearAll();
        }

        if (this.current != null && this.current.getId() == id) {
            select(null);
        }
    }

    /**
     * The application list is reset even when the id is not cached. The child map is built only
     * from cached entries: entries without a parent are keyed 0, and the root entry itself is
     * skipped. For example, with entries 0, 5 (no parent), 7 (parent 5) and 9 (parent 7), the map
     * is {0:[5], 5:[7], 7:[9]}, and cleaning 5 removes 5, 7 and 9. Cleaning 0 removes the root and
     * every entry reachable through its parent links.
     */
    private void cleanPrv(long id) {
        ContainerCache containerCache = cache.get(id);
        updateApplications();
        if (containerCache == null) {
            return;
        }

        Map<Long, List<Long>> childsMap = new HashMap<>();
        cache.values().forEach(cc -> {
            if (cc.getContainer() == null) {
                return;
            }
            childsMap.compute(cc.getParent() != null ? cc.getParent() : 0L, (k, v) -> {
                if (v == null) {
                    v = new ArrayList<>();
                }
                v.add(cc.getContainer().getId());
                return v;
            });
        });
        deleteContainer(toId(containerCache.getContainer()), childsMap);
    }

    /**
     * Recurses depth-first through the child map, removing each id it reaches.
     */
    private void deleteContainer(long containerId, Map<Long, List<Long>> childsMap) {
        cache.remove(containerId);
        List<Long> childs = childsMap.get(containerId);
        if (childs != null) {
            childs.forEach(id -> deleteContainer(id, childsMap));
        }
    }

    public List<ModuleDefinitionDTO> getModuleDefinitions() {
        if (moduleDefinitions != null) {
            return moduleDefinitions;
        }
        moduleDefinitions = rmiFacade.moduleDefinitionFacadeFindAll().stream().sorted(Comparator.comparing(ModuleDefinitionDTO::getName)).collect(Collectors.toCollection(CopyOnWriteArrayList::new));
        return moduleDefinitions;
    }

    /**
     * Definition types are fetched on first use. A definition with no types gets an empty
     * immutable list.
     */
    public List<ModuleDefinitionTypeDTO> getModuleDefinitionTypes(ModuleDefinitionDTO moduleDefinitionDTO) {
        if (moduleDefinitionsTypes == null) {
            moduleDefinitionsTypes = rmiFacade.moduleDefinitionTypeFacadeFindAll();
        }
        return moduleDefinitionsTypes.getOrDefault(moduleDefinitionDTO.getName(), List.of());
    }

    /**
     * A null execution context gives an empty Optional, because the filter rejects every type.
     * Otherwise the first type equal to the context's type is returned.
     */
    public Optional<ModuleDefinitionTypeDTO> findModuleDefinitionType(ModuleDefinitionDTO moduleDefinitionDTO, ExecutionContextDTO executionContextDTO) {
        if (moduleDefinitionsTypes == null) {
            moduleDefinitionsTypes = rmiFacade.moduleDefinitionTypeFacadeFindAll();
        }
        return moduleDefinitionsTypes.getOrDefault(moduleDefinitionDTO.getName(), List.of()).stream().filter(t -> executionContextDTO != null && Objects.equals(t.getType(), executionContextDTO.getType())).findFirst();
    }

    public ModuleDefinitionDTO getModuleDefinition(String name) {
        // Also throws when the name is null or empty, since findModuleDefinition returns empty for
        // those.
        return findModuleDefinition(name).orElseThrow(() -> new RuntimeException("ModuleDefinition"));
    }

    public Optional<ModuleDefinitionDTO> findModuleDefinition(String name) {
        if (name == null || name.isEmpty()) {
            return Optional.empty();
        }
        return getModuleDefinitions().stream().filter(md -> Objects.equals(md.getName(), name)).findFirst();
    }

    /**
     * The result keeps the name-sorted order of the cached definitions, not the order of names.
     * Names that match no definition are skipped.
     */
    public List<ModuleDefinitionDTO> findModuleDefinitions(List<String> names) {
        List<ModuleDefinitionDTO> moduleDefinitions = getModuleDefinitions();
        return moduleDefinitions.stream().filter(md -> names.contains(md.getName())).collect(Collectors.toList());
    }

    public void updateModuleDefinitions() {
        this.moduleDefinitions = null;
        this.moduleDefinitionsTypes = null;
    }

    /**
     * Every cached container is checked, and each one whose execution contexts are not loaded yet
     * makes a server call. If none holds the configuration, the configuration is fetched and its
     * container's cache is returned, created if needed.
     */
    public ContainerCache find(ExecutionContextDTO obj) {
        return cache.entrySet().stream().filter(e -> {
            ContainerCache value = e.getValue();
            return value.getExecutionContexts().containsKey(obj.getConfiguration().getId());
        }).findFirst().map(Map.Entry::getValue).orElseGet(() -> {
            ModuleConfigurationDTO moduleConfigurationDTO = rmiFacade.moduleConfigurationFacadeFind(obj.getConfiguration().getId());
            return getOrCreate(moduleConfigurationDTO.getContainer());
        });
    }

    /**
     * Works the same way through getCfgs, so each cached container may load its configurations.
     */
    public ContainerCache find(ModuleConfigurationDTO obj) {
        return cache.entrySet().stream().filter(e -> {
            ContainerCache value = e.getValue();
            return value.getCfgs().contains(obj);
        }).findFirst().map(Map.Entry::getValue).orElseGet(() -> {
            ModuleConfigurationDTO moduleConfigurationDTO = rmiFacade.moduleConfigurationFacadeFind(obj.getId());
            return getOrCreate(moduleConfigurationDTO.getContainer());
        });
    }

    /**
     * Returns the cache whose child list contains obj, which is its parent's cache, and loads
     * child lists along the way. If none is found, it falls back to the cache keyed by obj's
     * parent.
     */
    public ContainerCache find(ContainerDTO obj) {
        return cache.entrySet().stream().filter(e -> {
            ContainerCache value = e.getValue();
            return value.getContainers().contains(obj);
        }).findFirst().map(Map.Entry::getValue).orElseGet(() -> getOrCreate(obj.getParent()));
    }

    /**
     * Unlike find, this reads the containers field directly, so it checks only child lists that
     * are already loaded and never triggers a server call.
     */
    private ContainerCache findParentFromCache(ContainerDTO obj) {
        return cache.entrySet().stream().filter(e -> {
            ContainerCache value = e.getValue();
            return value.containers != null && value.containers.contains(obj);
        }).findFirst().map(Map.Entry::getValue).orElseGet(() -> getOrCreate(obj.getParent()));
    }

    public List<ApplicationDTO> getApplications() {
        if (applications != null) {
            return applications;
        }
        applications = new CopyOnWriteArrayList<>(rmiFacade.applicationFacadeGetAll());
        return applications;
    }

    /**
     * Ids of 0 or below return empty without loading the applications.
     */
    public Optional<ApplicationDTO> findApplication(long id) {
        if (id <= 0L) {
            return Optional.empty();
        }
        return getApplications().stream().filter(a -> a.getId() == id).findFirst();
    }

    public String getApplicationPath(ApplicationDTO applicationDTO) {
        return appPaths.computeIfAbsent(applicationDTO, k -> rmiFacade.applicationFacadeGetPathName(applicationDTO));
    }

    /**
     * Both are reset together so path names are not kept for an application list that is about to
     * be reloaded.
     */
    public void updateApplications() {
        applications = null;
        appPaths.clear();
    }

}
