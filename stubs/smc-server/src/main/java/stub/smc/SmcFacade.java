/*
 * Stand-in for the SMC server, which can't be had: RmiFacade served from memory. Module
 * configurations do not really run: an execution makes threads and processes that are listed as
 * working until they are stopped, and a command answers with the values it was sent. A
 * configuration keeps the records it is sent (the rows of an ObjectArray of elements); once it
 * keeps some, a command that sends none is a query, whose answer also holds the kept records that
 * match it (see answer).
 */
package stub.smc;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.IntConsumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ru.garmebex.api.dto.ObjectArray;
import ru.garmebex.api.dto.ObjectElement;
import ru.garmebex.api.enumeration.ActionType;
import ru.garmebex.api.enumeration.CommandType;
import ru.garmebex.api.enumeration.MessageType;
import ru.garmebex.api.enumeration.ObjectType;
import ru.garmebex.api.enumeration.SourceType;
import ru.garmebex.remote.api.dto.ContainerDTO;
import ru.garmebex.remote.api.dto.FileDTO;
import ru.garmebex.remote.api.dto.app.ApplicationDTO;
import ru.garmebex.remote.api.dto.app.ApplicationSettingDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationSettingDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationVariableDTO;
import ru.garmebex.remote.api.dto.execution.CommandDTO;
import ru.garmebex.remote.api.dto.execution.ContextSourceDTO;
import ru.garmebex.remote.api.dto.execution.ExecutionContextDTO;
import ru.garmebex.remote.api.dto.execution.ExecutionThreadDTO;
import ru.garmebex.remote.api.dto.execution.ProcessActionDTO;
import ru.garmebex.remote.api.dto.execution.ProcessActionMessageDTO;
import ru.garmebex.remote.api.dto.execution.ProcessDTO;
import ru.garmebex.remote.api.dto.graphics.ShapeDTO;
import ru.garmebex.remote.api.dto.module.ModuleDefinitionDTO;
import ru.garmebex.remote.api.dto.module.ModuleDefinitionTypeDTO;
import ru.garmebex.remote.api.dto.utils.MessageDTO;
import ru.garmebex.remote.api.enumeration.ArchType;
import ru.garmebex.remote.api.enumeration.OsType;
import ru.garmebex.remote.api.enumeration.TriggerType;
import ru.garmebex.remote.api.facade.RmiFacade;
import ru.garmebex.remote.api.tool.VersionUtils;
import ru.garmebex.smc.utils.ModuleUtils;

/**
 * Every call is synchronized: the state is one set of maps. The DTOs kept here are the server's
 * own copies; what a client sends is looked up by id and copied into them.
 */
public class SmcFacade implements RmiFacade {
    private static final String API_VERSION = "1.0";
    private static final String STATE_WORK = "WORK";

    private final String version;
    private final IntConsumer onStop;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final AtomicLong ids = new AtomicLong();
    private final AtomicLong tact = new AtomicLong();
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
        final Thread t = new Thread(r, "smc-tact");
        t.setDaemon(true);
        return t;
    });
    private final Path root;

    private final Map<Long, ContainerDTO> containers = new LinkedHashMap<>();
    private final Map<Long, ModuleConfigurationDTO> configurations = new LinkedHashMap<>();
    private final Map<Long, ModuleConfigurationSettingDTO> settings = new LinkedHashMap<>();
    private final Map<Long, ModuleConfigurationVariableDTO> variables = new LinkedHashMap<>();
    private final Map<Long, ExecutionContextDTO> contexts = new LinkedHashMap<>();
    private final Map<Long, ContextSourceDTO> sources = new LinkedHashMap<>();
    private final Map<Long, ApplicationDTO> applications = new LinkedHashMap<>();
    private final Map<Long, String> applicationLicenses = new HashMap<>();
    private final Map<String, ModuleDefinitionDTO> definitions = new LinkedHashMap<>();
    private final Map<String, ModuleFile> definitionFiles = new HashMap<>();
    private final Map<Long, List<ShapeDTO>> shapes = new HashMap<>();
    private final Map<Long, List<CommandDTO>> commands = new HashMap<>();
    private final Map<Long, List<ObjectElement>> records = new HashMap<>();
    private final Map<Long, Work> works = new LinkedHashMap<>();
    private final Map<Long, Path> processingFiles = new HashMap<>();
    private String nickName;

    /**
     * A thread that runs execution contexts, with a process for each configuration they run.
     */
    private static final class Work {
        private final long id;
        private final Date created = new Date();
        private final long started = System.nanoTime();
        private final Long applicationId;
        private final List<CommandDTO> commands = new ArrayList<>();
        private final List<ProcessDTO> processes = new ArrayList<>();

        private Work(long id, Long applicationId) {
            this.id = id;
            this.applicationId = applicationId;
        }

        private ExecutionThreadDTO toDTO() {
            return new ExecutionThreadDTO(id, created, (System.nanoTime() - started) / 1e9, new ArrayList<>(commands));
        }
    }

    public SmcFacade(String version, IntConsumer onStop) throws IOException {
        this.version = version;
        this.onStop = onStop;
        this.root = Files.createTempDirectory("smc-stand-in");
        ticker.scheduleAtFixedRate(tact::incrementAndGet, 0, 100, TimeUnit.MILLISECONDS);
    }

    void close() {
        ticker.shutdownNow();
        try (Stream<Path> files = Files.walk(root)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    private interface IoCall<T> {
        T call() throws IOException;
    }

    private static <T> T io(IoCall<T> call) {
        try {
            return call.call();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private long nextId() {
        return ids.incrementAndGet();
    }

    private static <T> T require(T value, String what) {
        if (value == null) {
            throw new IllegalArgumentException("no such " + what);
        }
        return value;
    }

    private ContainerDTO container(ContainerDTO c) {
        return c == null ? null : require(containers.get(c.getId()), "container");
    }

    private ModuleConfigurationDTO cfg(ModuleConfigurationDTO c) {
        return require(c == null ? null : configurations.get(c.getId()), "module configuration");
    }

    private ExecutionContextDTO ec(ExecutionContextDTO c) {
        return require(c == null ? null : contexts.get(c.getId()), "execution context");
    }

    private ApplicationDTO app(ApplicationDTO a) {
        return require(a == null ? null : applications.get(a.getId()), "application");
    }

    private ModuleDefinitionDTO definition(ModuleDefinitionDTO d) {
        return require(d == null ? null : definitions.get(d.getName()), "module definition");
    }

    /**
     * c and every container below it, parents first.
     */
    private List<ContainerDTO> subtree(ContainerDTO c) {
        final List<ContainerDTO> result = new ArrayList<>(List.of(c));
        containers.values().stream().filter(x -> c.equals(x.getParent())).forEach(x -> result.addAll(subtree(x)));
        return result;
    }

    private boolean isIn(ContainerDTO c, ContainerDTO ancestor) {
        for (ContainerDTO x = c; x != null; x = x.getParent()) {
            if (x.equals(ancestor)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ applications

    @Override
    public synchronized List<ApplicationDTO> applicationFacadeGetAll() {
        return new ArrayList<>(applications.values());
    }

    @Override
    public synchronized ApplicationDTO applicationFacadeFindByName(String name) {
        return applications.values().stream().filter(a -> a.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public synchronized ApplicationDTO applicationFacadeFindOne(Long id) {
        return applications.get(id);
    }

    @Override
    public synchronized List<ApplicationDTO> applicationFacadeFind(ContainerDTO container) {
        final ContainerDTO c = container(container);
        return applications.values().stream().filter(a -> Objects.equals(a.getContainer(), c)).collect(Collectors.toList());
    }

    @Override
    public synchronized Boolean applicationFacadeIsWork(ApplicationDTO app) {
        final long id = app(app).getId();
        return works.values().stream().anyMatch(w -> Objects.equals(w.applicationId, id));
    }

    @Override
    public synchronized Long applicationFacadeStart(ApplicationDTO app) {
        final ApplicationDTO a = app(app);
        return run(a.getId(), a.getExecutionContextsForStart()).id;
    }

    @Override
    public synchronized void applicationFacadeStopAll(ApplicationDTO app, boolean runPreStop) {
        final ApplicationDTO a = app(app);
        if (runPreStop && !a.getExecutionContextsForPreStop().isEmpty()) {
            run(null, a.getExecutionContextsForPreStop());
        }
        works.values().removeIf(w -> Objects.equals(w.applicationId, a.getId()));
    }

    @Override
    public synchronized void applicationFacadeRemove(ApplicationDTO app) {
        final ApplicationDTO a = app(app);
        applicationFacadeStopAll(a, false);
        applications.remove(a.getId());
        applicationLicenses.remove(a.getId());
        if (a.getContainer() != null && containers.containsKey(a.getContainer().getId())) {
            containerFacadeRemove(a.getContainer());
        }
    }

    @Override
    public synchronized ApplicationDTO applicationFacadeCreate(ApplicationDTO app) {
        final ApplicationDTO a = new ApplicationDTO(nextId(), app.getParent() != null ? app(app.getParent()) : null, container(app.getContainer()), app.getName());
        copyApplication(app, a);
        applications.put(a.getId(), a);
        return a;
    }

    @Override
    public synchronized ApplicationDTO applicationFacadeUpdate(ApplicationDTO app) {
        final ApplicationDTO a = app(app);
        a.setParent(app.getParent() != null ? app(app.getParent()) : null);
        a.setContainer(container(app.getContainer()));
        copyApplication(app, a);
        return a;
    }

    private void copyApplication(ApplicationDTO from, ApplicationDTO to) {
        to.setVer(from.getVer());
        to.setAuthor(from.getAuthor());
        to.setContacts(from.getContacts());
        to.setHomePage(from.getHomePage());
        to.setVersion(new Date());
        replace(to.getExecutionContextsForPostInstall(), from.getExecutionContextsForPostInstall());
        replace(to.getExecutionContextsForStart(), from.getExecutionContextsForStart());
        replace(to.getExecutionContextsForPreStop(), from.getExecutionContextsForPreStop());
        replace(to.getExecutionContextsForPreRemove(), from.getExecutionContextsForPreRemove());
        final List<ApplicationSettingDTO> s = from.getSettings().stream()
                .map(x -> new ApplicationSettingDTO(x.getSetting() != null ? require(settings.get(x.getSetting().getId()), "setting") : null,
                        x.getVariable() != null ? require(variables.get(x.getVariable().getId()), "variable") : null))
                .collect(Collectors.toList());
        to.getSettings().clear();
        to.getSettings().addAll(s);
    }

    private void replace(List<ExecutionContextDTO> to, List<ExecutionContextDTO> from) {
        final List<ExecutionContextDTO> l = from.stream().map(this::ec).collect(Collectors.toList());
        to.clear();
        to.addAll(l);
    }

    @Override
    public synchronized Long applicationFacadeExportApplication(ApplicationDTO app) {
        final ApplicationDTO a = app(app);
        final SmcPackage p = export(a.getContainer());
        p.applications.removeIf(x -> !x.name.equals(a.getName()));
        return newProcessingFile(gson.toJson(p).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public synchronized ApplicationDTO applicationFacadeImportApplication(long fileId, boolean replace, ContainerDTO parent) {
        final SmcPackage p = readPackage(fileId);
        final String check = checkApplication(p, replace);
        if (!check.isEmpty()) {
            throw new IllegalStateException("the application can not be installed: " + check);
        }
        final ApplicationDTO installed = applicationFacadeFindByName(p.applications.get(0).name);
        if (installed != null) {
            applicationFacadeRemove(installed);
        }
        final List<ApplicationDTO> created = importPackage(p, container(parent));
        processingFiles.remove(fileId).toFile().delete();
        return created.get(0);
    }

    @Override
    public synchronized String applicationFacadeCheckForImport(long fileId, boolean replace) {
        return checkApplication(readPackage(fileId), replace);
    }

    /**
     * Blank, "1" (installed already), "2:" and the parent needed, or "3" and the modules needed.
     */
    private String checkApplication(SmcPackage p, boolean replace) {
        if (p.applications.isEmpty()) {
            throw new IllegalArgumentException("not an application file");
        }
        final SmcPackage.Application a = p.applications.get(0);
        if (!replace && applicationFacadeFindByName(a.name) != null) {
            return "1";
        }
        if (a.parent != null && applicationFacadeFindByName(a.parent) == null) {
            return "2:" + a.parent;
        }
        final String missing = missingModules(p.modules);
        return missing.isEmpty() ? "" : "3" + missing;
    }

    private String missingModules(List<String> names) {
        return names.stream().filter(m -> !definitions.containsKey(m)).collect(Collectors.joining(","));
    }

    @Override
    public synchronized String applicationFacadeGetPathName(ApplicationDTO app) {
        final ApplicationDTO a = app(app);
        return (a.getContainer() != null ? containerFacadeGetPathName(a.getContainer(), null) : "") + "/" + a.getName();
    }

    @Override
    public synchronized void applicationFacadeSetNickName(String nickName) {
        this.nickName = nickName;
    }

    // ------------------------------------------------------------------ commands

    @Override
    public synchronized List<CommandDTO> commandFacadeFindLast(ModuleConfigurationDTO cfg, Integer count) {
        final List<CommandDTO> l = commands.getOrDefault(cfg(cfg).getId(), List.of());
        return new ArrayList<>(l.subList(Math.max(0, l.size() - count), l.size()));
    }

    @Override
    public synchronized CommandDTO commandFacadeGetFullById(ModuleConfigurationDTO cfg, Long position) {
        return commands.getOrDefault(cfg(cfg).getId(), List.of()).stream().filter(c -> c.getPosition().equals(position)).findFirst().orElse(null);
    }

    // ------------------------------------------------------------------ containers

    @Override
    public synchronized ContainerDTO containerFacadeFind(String name) {
        return containers.values().stream().filter(c -> c.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public synchronized ContainerDTO containerFacadeFind(Long id) {
        return containers.get(id);
    }

    @Override
    public synchronized ContainerDTO containerFacadeFindByPath(String path, ContainerDTO root) {
        ContainerDTO c = container(root);
        for (String name : path.split("/")) {
            if (!name.isEmpty()) {
                final ContainerDTO parent = c;
                c = containers.values().stream().filter(x -> Objects.equals(x.getParent(), parent) && x.getName().equals(name)).findFirst().orElse(null);
                if (c == null) {
                    return null;
                }
            }
        }
        return c;
    }

    @Override
    public synchronized List<ContainerDTO> containerFacadeGetAllRoot() {
        return containers.values().stream().filter(c -> c.getParent() == null).collect(Collectors.toList());
    }

    @Override
    public synchronized List<ContainerDTO> containerFacadeFindChilds(ContainerDTO parent) {
        final ContainerDTO p = container(parent);
        return containers.values().stream().filter(c -> Objects.equals(c.getParent(), p)).collect(Collectors.toList());
    }

    @Override
    public synchronized ContainerDTO containerFacadeCreate(ContainerDTO c) {
        final ContainerDTO created = new ContainerDTO(container(c.getParent()), c.getName());
        created.setEnable(c.getEnable());
        created.setId(nextId());
        containers.put(created.getId(), created);
        return created;
    }

    @Override
    public synchronized ContainerDTO containerFacadeUpdate(ContainerDTO c) {
        final ContainerDTO stored = container(c);
        final ContainerDTO parent = container(c.getParent());
        if (parent != null && isIn(parent, stored)) {
            throw new IllegalArgumentException("a container can not go into itself");
        }
        stored.setName(c.getName());
        stored.setEnable(c.getEnable());
        stored.setParent(parent);
        return stored;
    }

    /**
     * Removes the container with everything in it.
     */
    @Override
    public synchronized ContainerDTO containerFacadeRemove(ContainerDTO c) {
        final ContainerDTO stored = container(c);
        final List<ContainerDTO> removed = subtree(stored);
        applications.values().stream().filter(a -> removed.contains(a.getContainer())).collect(Collectors.toList())
                .forEach(a -> {
                    applicationFacadeStopAll(a, false);
                    applications.remove(a.getId());
                });
        configurations.values().stream().filter(x -> removed.contains(x.getContainer())).collect(Collectors.toList())
                .forEach(this::moduleConfigurationFacadeDelete);
        removed.forEach(x -> {
            containers.remove(x.getId());
            shapes.remove(x.getId());
        });
        return stored;
    }

    @Override
    public synchronized String containerFacadeGetPathName(ContainerDTO c, ContainerDTO root) {
        final ContainerDTO r = container(root);
        final StringBuilder path = new StringBuilder();
        for (ContainerDTO x = container(c); x != null && !x.equals(r); x = x.getParent()) {
            path.insert(0, "/" + x.getName());
        }
        return path.toString();
    }

    @Override
    public synchronized long containerFacadeExportContainer(ContainerDTO c) {
        return newProcessingFile(gson.toJson(export(container(c))).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public synchronized void containerFacadeImportContainer(ContainerDTO parent, long fileId) {
        final SmcPackage p = readPackage(fileId);
        final String missing = missingModules(p.modules);
        if (!missing.isEmpty()) {
            throw new IllegalStateException("modules needed: " + missing);
        }
        importPackage(p, container(parent));
        processingFiles.remove(fileId).toFile().delete();
    }

    // ------------------------------------------------------------------ context sources

    @Override
    public synchronized ContextSourceDTO contextSourceFacadeCreate(ContextSourceDTO cs) {
        final ContextSourceDTO created = cs.getSource() != null
                ? new ContextSourceDTO(ec(cs.getExecutionContext()), cfg(cs.getSource()))
                : cs.getExecutionContextSource() != null
                ? new ContextSourceDTO(ec(cs.getExecutionContext()), ec(cs.getExecutionContextSource()))
                : new ContextSourceDTO(ec(cs.getExecutionContext()), cs.getSourceType());
        created.setId(nextId());
        created.setCreated(new Date());
        sources.put(created.getId(), created);
        return created;
    }

    @Override
    public synchronized ContextSourceDTO contextSourceFacadeUpdate(ContextSourceDTO cs) {
        return require(sources.get(cs.getId()), "context source");
    }

    @Override
    public synchronized void contextSourceFacadeDelete(ContextSourceDTO cs) {
        require(sources.remove(cs.getId()), "context source");
    }

    @Override
    public synchronized Map<Long, List<ContextSourceDTO>> contextSourceFacadeFind(ContainerDTO container) {
        final ContainerDTO c = container(container);
        return sources.values().stream()
                .filter(s -> s.getParent() == null && Objects.equals(s.getExecutionContext().getConfiguration().getContainer(), c))
                .collect(Collectors.groupingBy(s -> s.getExecutionContext().getId()));
    }

    @Override
    public synchronized List<ContextSourceDTO> contextSourceFacadeFind(ExecutionContextDTO executionContext) {
        final ExecutionContextDTO e = ec(executionContext);
        return sources.values().stream().filter(s -> s.getParent() == null && s.getExecutionContext().equals(e)).collect(Collectors.toList());
    }

    @Override
    public synchronized String contextSourceGetPathName(ContextSourceDTO cs, ContainerDTO root) {
        final ContextSourceDTO s = require(sources.get(cs.getId()), "context source");
        return executionContextFacadeGetPathName(s.getExecutionContext(), root) + "/" + s.getId();
    }

    // ------------------------------------------------------------------ execution contexts

    @Override
    public synchronized ExecutionContextDTO executionContextFacadeCreate(ExecutionContextDTO executionContext) {
        final ExecutionContextDTO created = new ExecutionContextDTO(cfg(executionContext.getConfiguration()), executionContext.getName(), executionContext.getType());
        created.setId(nextId());
        contexts.put(created.getId(), created);
        copyContext(executionContext, created);
        return created;
    }

    @Override
    public synchronized ExecutionContextDTO executionContextFacadeUpdate(ExecutionContextDTO executionContext) {
        final ExecutionContextDTO stored = ec(executionContext);
        stored.setName(executionContext.getName());
        copyContext(executionContext, stored);
        return stored;
    }

    private void copyContext(ExecutionContextDTO from, ExecutionContextDTO to) {
        to.setEnable(from.getEnable());
        to.setTriggerType(from.getTriggerType());
        to.setExecutionContextList(from.getExecutionContextList().stream().map(this::ec).collect(Collectors.toList()));
        to.setManagedConfigurationList(from.getManagedConfigurationList().stream().map(this::cfg).collect(Collectors.toList()));
        final List<ExecutionContextDTO> next = from.getNextExecutionContextList().stream().map(this::ec).collect(Collectors.toList());
        to.getNextExecutionContextList().clear();
        to.getNextExecutionContextList().addAll(next);
    }

    @Override
    public synchronized void executionContextFacadeDelete(ExecutionContextDTO executionContext) {
        final ExecutionContextDTO e = ec(executionContext);
        contexts.remove(e.getId());
        sources.values().removeIf(s -> s.getExecutionContext().equals(e) || e.equals(s.getExecutionContextSource()));
        contexts.values().forEach(x -> {
            x.getExecutionContextList().remove(e);
            x.getNextExecutionContextList().remove(e);
        });
        applications.values().forEach(a -> Stream.of(a.getExecutionContextsForPostInstall(), a.getExecutionContextsForStart(),
                a.getExecutionContextsForPreStop(), a.getExecutionContextsForPreRemove()).forEach(l -> l.remove(e)));
    }

    @Override
    public synchronized List<ExecutionContextDTO> executionContextFacadeFind(ModuleConfigurationDTO cfg) {
        final ModuleConfigurationDTO c = cfg(cfg);
        return contexts.values().stream().filter(e -> e.getConfiguration().equals(c)).collect(Collectors.toList());
    }

    @Override
    public synchronized ExecutionContextDTO executionContextFacadeFind(ModuleConfigurationDTO cfg, String name) {
        return executionContextFacadeFind(cfg).stream().filter(e -> e.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public synchronized ExecutionContextDTO executionContextFacadeFind(Long id) {
        return contexts.get(id);
    }

    @Override
    public synchronized Map<Long, List<ExecutionContextDTO>> executionContextFacadeFind(ContainerDTO container) {
        final ContainerDTO c = container(container);
        return contexts.values().stream().filter(e -> Objects.equals(e.getConfiguration().getContainer(), c))
                .collect(Collectors.groupingBy(e -> e.getConfiguration().getId()));
    }

    /**
     * A path is the configuration's path and the context's name: /container/.../cfg/ctx.
     */
    @Override
    public synchronized ExecutionContextDTO executionContextFacadeFindByPath(ContainerDTO root, String path) {
        final int i = path.lastIndexOf('/');
        final ModuleConfigurationDTO c = i > 0 ? moduleConfigurationFacadeFindByPath(root, path.substring(0, i)) : null;
        return c != null ? executionContextFacadeFind(c, path.substring(i + 1)) : null;
    }

    @Override
    public synchronized String executionContextFacadeGetPathName(ExecutionContextDTO executionContext, ContainerDTO root) {
        final ExecutionContextDTO e = ec(executionContext);
        return moduleConfigurationFacadeGetPathName(e.getConfiguration(), root) + "/" + e.getName();
    }

    /**
     * The contexts that run this one: as a child, or as the next one.
     */
    @Override
    public synchronized List<ExecutionContextDTO> executionContextGetCallers(ExecutionContextDTO executionContext) {
        final ExecutionContextDTO e = ec(executionContext);
        return contexts.values().stream().filter(x -> x.getExecutionContextList().contains(e) || x.getNextExecutionContextList().contains(e))
                .collect(Collectors.toList());
    }

    // ------------------------------------------------------------------ execution

    /**
     * A new thread running the contexts, with a process for each configuration that they, their
     * children and the contexts they hand on to run.
     */
    private Work run(Long applicationId, List<ExecutionContextDTO> toRun) {
        final Work work = new Work(nextId(), applicationId);
        final List<ExecutionContextDTO> seen = new ArrayList<>();
        final List<ExecutionContextDTO> queue = new ArrayList<>(toRun);
        while (!queue.isEmpty()) {
            final ExecutionContextDTO e = queue.remove(0);
            if (seen.contains(e)) {
                continue;
            }
            seen.add(e);
            queue.addAll(e.getExecutionContextList());
            queue.addAll(e.getNextExecutionContextList());
            final CommandDTO command = record(e.getConfiguration(), List.of());
            work.commands.add(command);
            if (work.processes.stream().noneMatch(p -> p.getConfiguration().equals(e.getConfiguration()))) {
                work.processes.add(new ProcessDTO(nextId(), UUID.randomUUID().toString(), e.getConfiguration(), new Date(), STATE_WORK));
            }
        }
        works.put(work.id, work);
        return work;
    }

    /**
     * A done command of the configuration: one action whose messages are the values sent.
     */
    private CommandDTO record(ModuleConfigurationDTO cfg, List<Object> values) {
        final List<CommandDTO> list = commands.computeIfAbsent(cfg.getId(), k -> new ArrayList<>());
        final List<ProcessActionMessageDTO> messages = values.stream()
                .map(v -> new ProcessActionMessageDTO(MessageType.DATA, ModuleUtils.getValueTypeObject(v), v))
                .collect(Collectors.toList());
        final CommandDTO command = new CommandDTO(cfg, (long) list.size() + 1, List.of(new ProcessActionDTO(ActionType.EXECUTE, messages)));
        list.add(command);
        return command;
    }

    @Override
    public synchronized ExecutionThreadDTO executionFacadeExecute(ModuleConfigurationDTO cfg, CommandType type, String executionContextName) {
        final ExecutionContextDTO e = require(executionContextFacadeFind(cfg(cfg), executionContextName), "execution context");
        return run(null, List.of(e)).toDTO();
    }

    @Override
    public synchronized List<ExecutionThreadDTO> executionFacadeGetAllExecutionThreadWorks() {
        return works.values().stream().map(Work::toDTO).collect(Collectors.toList());
    }

    @Override
    public synchronized List<ProcessDTO> executionFacadeGetAllProcessWorks() {
        return works.values().stream().flatMap(w -> w.processes.stream()).collect(Collectors.toList());
    }

    /**
     * The stopped process, or null when it is not working. A thread ends with its last process.
     */
    @Override
    public synchronized ProcessDTO executionFacadeStop(ProcessDTO process) {
        if (process == null) {
            return null;
        }
        for (Work w : works.values()) {
            final Optional<ProcessDTO> p = w.processes.stream().filter(x -> x.getId().equals(process.getId())).findFirst();
            if (p.isPresent()) {
                w.processes.remove(p.get());
                if (w.processes.isEmpty()) {
                    works.remove(w.id);
                }
                return p.get();
            }
        }
        return null;
    }

    @Override
    public synchronized ExecutionThreadDTO executionFacadeStop(ExecutionThreadDTO thread) {
        final Work w = works.remove(thread.getId());
        return w != null ? w.toDTO() : null;
    }

    @Override
    public synchronized List<ProcessDTO> executionFacadeStopAll(ContainerDTO container) {
        final ContainerDTO c = container(container);
        final List<ProcessDTO> stopped = executionFacadeGetAllProcessWorks().stream()
                .filter(p -> isIn(p.getConfiguration().getContainer(), c)).collect(Collectors.toList());
        stopped.forEach(this::executionFacadeStop);
        return stopped;
    }

    // ------------------------------------------------------------------ texts

    @Override
    public synchronized MessageDTO messageFacadeGetApplicationCopyrightAndLicense(ApplicationDTO app, String lang) {
        return Optional.ofNullable(applicationLicenses.get(app(app).getId())).map(MessageDTO::new).orElse(null);
    }

    @Override
    public synchronized MessageDTO messageFacadeGetModuleCopyrightAndLicense(ModuleDefinitionDTO moduleDefinition, String lang) {
        return Optional.ofNullable(definitionFiles.get(definition(moduleDefinition).getName()).text("license", lang)).map(MessageDTO::new).orElse(null);
    }

    @Override
    public synchronized MessageDTO messageFacadeGetModuleDescription(ModuleDefinitionDTO moduleDefinition, String lang) {
        final String name = definition(moduleDefinition).getName();
        return Optional.ofNullable(definitionFiles.get(name).text(name + ".description", lang)).map(MessageDTO::new).orElse(null);
    }

    // ------------------------------------------------------------------ module configurations

    /**
     * Gets the settings of its module definition, with their defaults.
     */
    @Override
    public synchronized ModuleConfigurationDTO moduleConfigurationFacadeCreate(ModuleConfigurationDTO cfg) {
        final ModuleDefinitionDTO d = definition(cfg.getModuleDefinition());
        final ModuleConfigurationDTO created = new ModuleConfigurationDTO(require(container(cfg.getContainer()), "container"), d, cfg.getName(), cfg.getDescription());
        created.setEnable(cfg.getEnable());
        created.setId(nextId());
        configurations.put(created.getId(), created);
        final ModuleFile file = definitionFiles.get(d.getName());
        file.settings(d.getName()).forEach(s -> {
            final ModuleConfigurationSettingDTO setting = new ModuleConfigurationSettingDTO(created, s, file.defaultValue(d.getName(), s));
            setting.setId(nextId());
            settings.put(setting.getId(), setting);
        });
        return created;
    }

    @Override
    public synchronized ModuleConfigurationDTO moduleConfigurationFacadeUpdate(ModuleConfigurationDTO cfg) {
        final ModuleConfigurationDTO stored = cfg(cfg);
        stored.setName(cfg.getName());
        stored.setDescription(cfg.getDescription());
        stored.setEnable(cfg.getEnable());
        stored.setContainer(require(container(cfg.getContainer()), "container"));
        return stored;
    }

    /**
     * Removes it with its settings, variables, contexts, commands and work folder.
     */
    @Override
    public synchronized void moduleConfigurationFacadeDelete(ModuleConfigurationDTO cfg) {
        final ModuleConfigurationDTO c = cfg(cfg);
        executionContextFacadeFind(c).forEach(this::executionContextFacadeDelete);
        sources.values().removeIf(s -> c.equals(s.getSource()));
        contexts.values().forEach(x -> x.getManagedConfigurationList().remove(c));
        settings.values().removeIf(s -> s.getConfiguration().equals(c));
        variables.values().removeIf(v -> v.getConfiguration().equals(c));
        works.values().forEach(w -> w.processes.removeIf(p -> p.getConfiguration().equals(c)));
        works.values().removeIf(w -> w.processes.isEmpty());
        commands.remove(c.getId());
        configurations.remove(c.getId());
        applications.values().forEach(a -> a.getSettings().removeIf(s ->
                (s.getSetting() != null && s.getSetting().getConfiguration().equals(c)) || (s.getVariable() != null && s.getVariable().getConfiguration().equals(c))));
        delete(root.resolve("work").resolve(String.valueOf(c.getId())));
    }

    @Override
    public synchronized ModuleConfigurationDTO moduleConfigurationFacadeFind(ContainerDTO container, String name) {
        return moduleConfigurationFacadeFind(container).stream().filter(c -> c.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public synchronized List<ModuleConfigurationDTO> moduleConfigurationFacadeFind(ContainerDTO container) {
        final ContainerDTO c = container(container);
        return configurations.values().stream().filter(x -> Objects.equals(x.getContainer(), c)).collect(Collectors.toList());
    }

    @Override
    public synchronized ModuleConfigurationDTO moduleConfigurationFacadeFind(Long id) {
        return configurations.get(id);
    }

    /**
     * A path is the container's path and the configuration's name: /container/.../cfg.
     */
    @Override
    public synchronized ModuleConfigurationDTO moduleConfigurationFacadeFindByPath(ContainerDTO root, String path) {
        final int i = path.lastIndexOf('/');
        final ContainerDTO c = i > 0 ? containerFacadeFindByPath(path.substring(0, i), root) : container(root);
        return c != null ? moduleConfigurationFacadeFind(c, path.substring(i + 1)) : null;
    }

    @Override
    public synchronized String moduleConfigurationFacadeGetPathName(ModuleConfigurationDTO cfg, ContainerDTO root) {
        final ModuleConfigurationDTO c = cfg(cfg);
        return containerFacadeGetPathName(c.getContainer(), root) + "/" + c.getName();
    }

    // ------------------------------------------------------------------ work folders

    /**
     * The file of a "/"-separated path in the configuration's work folder; none may lead out of it.
     */
    private Path workPath(ModuleConfigurationDTO cfg, String path) {
        final Path dir = root.resolve("work").resolve(String.valueOf(cfg(cfg).getId()));
        final Path p = dir.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!p.startsWith(dir)) {
            throw new IllegalArgumentException("the path leads out of the work folder: " + path);
        }
        io(() -> Files.createDirectories(dir));
        return p;
    }

    @Override
    public synchronized List<FileDTO> moduleConfigurationFacadeDirFolder(ModuleConfigurationDTO cfg, String path) {
        try (Stream<Path> files = Files.list(workPath(cfg, path))) {
            return files.sorted().map(f -> new FileDTO(f.getFileName().toString(), Instant.ofEpochMilli(f.toFile().lastModified()),
                    f.toFile().length(), f.toFile().isDirectory())).collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public synchronized String moduleConfigurationGetWorkDirectory(ModuleConfigurationDTO cfg, String path) {
        return workPath(cfg, path).toString();
    }

    @Override
    public synchronized long moduleConfigurationFacadeDownloadFileInWorkDirectory(ModuleConfigurationDTO cfg, String path) {
        return io(() -> newProcessingFile(Files.readAllBytes(workPath(cfg, path))));
    }

    @Override
    public synchronized void moduleConfigurationFacadeUploadFileInWorkDirectory(ModuleConfigurationDTO cfg, String pathToFolder, String fileName, long fileId) {
        final Path target = workPath(cfg, pathToFolder + "/" + fileName);
        io(() -> Files.createDirectories(target.getParent()));
        io(() -> Files.move(processingFile(fileId), target, StandardCopyOption.REPLACE_EXISTING));
        processingFiles.remove(fileId);
    }

    @Override
    public synchronized void moduleConfigurationFacadeRemoveFileInWorkDirectory(ModuleConfigurationDTO cfg, String path) {
        delete(workPath(cfg, path));
    }

    @Override
    public synchronized void moduleConfigurationFacadeCreateFileInWorkDirectory(ModuleConfigurationDTO cfg, String path) {
        io(() -> Files.createFile(workPath(cfg, path)));
    }

    @Override
    public synchronized void moduleConfigurationFacadeCreateFolderInWorkDirectory(ModuleConfigurationDTO cfg, String path) {
        io(() -> Files.createDirectories(workPath(cfg, path)));
    }

    @Override
    public synchronized void moduleConfigurationFacadeRenameFileInWorkDirectory(ModuleConfigurationDTO cfg, String path, String dstPath) {
        io(() -> Files.move(workPath(cfg, path), workPath(cfg, dstPath)));
    }

    private static void delete(Path path) {
        if (!Files.exists(path)) {
            return;
        }
        try (Stream<Path> files = Files.walk(path)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ------------------------------------------------------------------ settings and variables

    @Override
    public synchronized ModuleConfigurationSettingDTO moduleConfigurationSettingFacadeFind(ModuleConfigurationDTO cfg, String name) {
        return moduleConfigurationSettingFacadeFind(cfg).stream().filter(s -> s.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public synchronized List<ModuleConfigurationSettingDTO> moduleConfigurationSettingFacadeFind(ModuleConfigurationDTO cfg) {
        final ModuleConfigurationDTO c = cfg(cfg);
        return settings.values().stream().filter(s -> s.getConfiguration().equals(c)).collect(Collectors.toList());
    }

    @Override
    public synchronized ModuleConfigurationSettingDTO moduleConfigurationSettingFacadeFindOne(Long id) {
        return settings.get(id);
    }

    @Override
    public synchronized ModuleConfigurationSettingDTO moduleConfigurationSettingFacadeChange(ModuleConfigurationSettingDTO setting) {
        final ModuleConfigurationSettingDTO stored = require(settings.get(setting.getId()), "setting");
        stored.setValue(setting.getValue());
        return stored;
    }

    @Override
    public synchronized String moduleConfigurationSettingFacadeGetPathName(ModuleConfigurationSettingDTO setting, ContainerDTO root) {
        final ModuleConfigurationSettingDTO s = require(settings.get(setting.getId()), "setting");
        return moduleConfigurationFacadeGetPathName(s.getConfiguration(), root) + "/" + s.getName();
    }

    @Override
    public synchronized List<ModuleConfigurationVariableDTO> moduleConfigurationVariableFacadeFind(ModuleConfigurationDTO cfg) {
        final ModuleConfigurationDTO c = cfg(cfg);
        return variables.values().stream().filter(v -> v.getConfiguration().equals(c)).collect(Collectors.toList());
    }

    @Override
    public synchronized ModuleConfigurationVariableDTO moduleConfigurationVariableFacadeFind(ModuleConfigurationDTO cfg, String name) {
        return moduleConfigurationVariableFacadeFind(cfg).stream().filter(v -> v.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public synchronized ModuleConfigurationVariableDTO moduleConfigurationVariableFacadeFindOne(Long id) {
        return variables.get(id);
    }

    @Override
    public synchronized ModuleConfigurationVariableDTO moduleConfigurationVariableFacadeCreateOrChange(ModuleConfigurationVariableDTO variable) {
        if (variable.getId() == null) {
            final ModuleConfigurationVariableDTO created = new ModuleConfigurationVariableDTO(cfg(variable.getConfiguration()), variable.getName(), variable.getValue());
            created.setId(nextId());
            variables.put(created.getId(), created);
            return created;
        }
        final ModuleConfigurationVariableDTO stored = require(variables.get(variable.getId()), "variable");
        stored.setValue(variable.getValue());
        return stored;
    }

    @Override
    public synchronized void moduleConfigurationVariableFacadeRemove(ModuleConfigurationVariableDTO variable) {
        final ModuleConfigurationVariableDTO v = require(variables.remove(variable.getId()), "variable");
        applications.values().forEach(a -> a.getSettings().removeIf(s -> v.equals(s.getVariable())));
    }

    @Override
    public synchronized String moduleConfigurationVariableFacadeGetPathName(ModuleConfigurationVariableDTO variable, ContainerDTO root) {
        final ModuleConfigurationVariableDTO v = require(variables.get(variable.getId()), "variable");
        return moduleConfigurationFacadeGetPathName(v.getConfiguration(), root) + "/" + v.getName();
    }

    // ------------------------------------------------------------------ module definitions

    @Override
    public synchronized ModuleDefinitionDTO moduleDefinitionFacadeFind(String name) {
        return definitions.get(name);
    }

    @Override
    public synchronized List<ModuleDefinitionDTO> moduleDefinitionFacadeFindAll() {
        return new ArrayList<>(definitions.values());
    }

    /**
     * Installs every definition of the module file; answers the first. A file whose descriptor
     * names no definitions holds one, named as given.
     */
    @Override
    public synchronized ModuleDefinitionDTO moduleDefinitionFacadeLoad(String name, long fileId, boolean replace) {
        final ModuleFile file = readModuleFile(fileId, name);
        final String check = checkModule(file);
        if (!check.isEmpty() && !(replace && check.equals("1"))) {
            throw new IllegalStateException("the module can not be installed: " + check);
        }
        file.definitions.forEach(d -> {
            definitions.put(d, file.definition(d));
            definitionFiles.put(d, file);
        });
        processingFiles.remove(fileId).toFile().delete();
        return definitions.get(file.definitions.get(0));
    }

    @Override
    public synchronized String moduleDefinitionFacadeCheckForImport(long fileId) {
        return checkModule(readModuleFile(fileId, "module"));
    }

    /**
     * Blank, "1" (a definition is installed already) or "2" and the definitions needed.
     */
    private String checkModule(ModuleFile file) {
        if (file.definitions.stream().anyMatch(definitions::containsKey)) {
            return "1";
        }
        final String missing = missingModules(file.requires);
        return missing.isEmpty() ? "" : "2" + missing;
    }

    @Override
    public synchronized void moduleDefinitionFacadeRemove(ModuleDefinitionDTO moduleDefinition) {
        final ModuleDefinitionDTO d = definition(moduleDefinition);
        definitions.remove(d.getName());
        definitionFiles.remove(d.getName());
    }

    @Override
    public synchronized long moduleDefinitionGetData(ModuleDefinitionDTO moduleDefinition) {
        return newProcessingFile(definitionFiles.get(definition(moduleDefinition).getName()).bytes);
    }

    @Override
    public synchronized Map<String, List<ModuleDefinitionTypeDTO>> moduleDefinitionTypeFacadeFindAll() {
        final Map<String, List<ModuleDefinitionTypeDTO>> result = new HashMap<>();
        definitions.keySet().forEach(d -> result.put(d, definitionFiles.get(d).types(d)));
        return result;
    }

    private ModuleFile readModuleFile(long fileId, String name) {
        return io(() -> new ModuleFile(Files.readAllBytes(processingFile(fileId)), name));
    }

    // ------------------------------------------------------------------ designer shapes

    @Override
    public synchronized List<ShapeDTO> shapeFacadeFind(ContainerDTO container) {
        return new ArrayList<>(shapes.getOrDefault(container(container).getId(), List.of()));
    }

    @Override
    public synchronized List<ShapeDTO> shapeFacadeGetAllRoot() {
        return new ArrayList<>(shapes.getOrDefault(0L, List.of()));
    }

    /**
     * The container's diagram (the root's, for null) becomes the shapes given; a new shape gets
     * an id.
     */
    @Override
    public synchronized void shapeFacadeUpdate(ContainerDTO container, List<ShapeDTO> list) {
        list.stream().filter(s -> s.getId() == null).forEach(s -> s.setId(nextId()));
        shapes.put(container != null ? container(container).getId() : 0L, new ArrayList<>(list));
    }

    @Override
    public synchronized void shapeFacadeUpdate(ShapeDTO shape) {
        shapes.values().forEach(l -> l.replaceAll(s -> s.equals(shape) ? shape : s));
    }

    /**
     * This stand-in keeps no cache of shapes.
     */
    @Override
    public synchronized void shapeFacadeCleanCache() {
    }

    // ------------------------------------------------------------------ system

    @Override
    public String systemFacadeGetSystemVersion() {
        return version;
    }

    @Override
    public String systemFacadeGetApiVersion() {
        return API_VERSION;
    }

    @Override
    public Long systemFacadeCurrentTactCounter() {
        return tact.get();
    }

    @Override
    public synchronized Integer systemFacadeCountActiveThreads() {
        return works.size();
    }

    @Override
    public Integer systemFacadeCountOtherActiveThreads() {
        return Thread.activeCount();
    }

    @Override
    public OsType systemFacadeGetOs() {
        final String os = System.getProperty("os.name").toLowerCase();
        return os.contains("win") ? OsType.WINDOWS : os.contains("mac") ? OsType.MAC_OS : OsType.LINUX;
    }

    @Override
    public ArchType systemFacadeGetArch() {
        final String arch = System.getProperty("os.arch");
        return arch.equals("aarch64") || arch.equals("arm64") ? ArchType.AARCH64 : ArchType.X86_64;
    }

    @Override
    public void systemFacadeStop(Integer exitCode) {
        onStop.accept(exitCode);
    }

    @Override
    public synchronized CommandDTO systemFacadeExecute(ModuleConfigurationDTO cfg, ExecutionContextDTO executionContext, CommandType type, List<Object> values) {
        final ExecutionContextDTO e = ec(executionContext);
        if (!e.getConfiguration().equals(cfg(cfg))) {
            throw new IllegalArgumentException("the execution context is not of the configuration");
        }
        final CommandDTO command = record(e.getConfiguration(), answer(e.getConfiguration(), values));
        return new CommandDTO(command.getConfiguration(), command.getPosition(), null);
    }

    /**
     * The values a configuration answers to a command: the values sent. The records sent are kept,
     * each in place of the kept one whose first field has the same name and value text. A command
     * that sends no record to a configuration that keeps some is a query: its answer ends with the
     * kept records that hold each of its strings in the text of some field.
     */
    private List<Object> answer(ModuleConfigurationDTO cfg, List<Object> values) {
        final List<ObjectElement> sent = values.stream()
                .filter(v -> v instanceof ObjectArray && ModuleUtils.isArrayContainObjectElements((ObjectArray) v))
                .flatMap(v -> IntStream.range(0, ((ObjectArray) v).size()).mapToObj(i -> (ObjectElement) ((ObjectArray) v).get(i)))
                .collect(Collectors.toList());
        final List<ObjectElement> kept = records.computeIfAbsent(cfg.getId(), k -> new ArrayList<>());
        for (ObjectElement r : sent) {
            final OptionalInt i = IntStream.range(0, kept.size()).filter(n -> key(kept.get(n)).equals(key(r))).findFirst();
            if (i.isPresent()) {
                kept.set(i.getAsInt(), r);
            } else {
                kept.add(r);
            }
        }
        if (!sent.isEmpty() || kept.isEmpty()) {
            return values;
        }
        final List<Object> answer = new ArrayList<>(values);
        answer.add(new ObjectArray(kept.stream()
                .filter(r -> values.stream().filter(v -> v instanceof String)
                        .allMatch(s -> r.getFields().stream().anyMatch(f -> String.valueOf(f.getValue()).contains((String) s))))
                .collect(Collectors.toList()), ObjectType.OBJECT_ELEMENT));
        return answer;
    }

    private static Optional<String> key(ObjectElement record) {
        return record.getFields().stream().findFirst().map(f -> f.getName() + "=" + f.getValue());
    }

    /**
     * Takes a server update package: a zip whose entry "version" names the version it brings.
     * This stand-in does not replace itself: it answers whether the package brings a newer version.
     */
    @Override
    public synchronized boolean systemFacadeUpdate(long fileId) {
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(processingFile(fileId)))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                if (e.getName().equals("version")) {
                    final String newVersion = new String(zip.readAllBytes(), StandardCharsets.UTF_8).trim();
                    System.out.println("Update to " + newVersion + " received; the server would take it at its next start.");
                    return VersionUtils.versionCompare(newVersion, version) > 0;
                }
            }
            return false;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            systemFacadeProcessingFileDelete(fileId);
        }
    }

    // ------------------------------------------------------------------ processing files

    private Path processingFile(long fileId) {
        return require(processingFiles.get(fileId), "processing file " + fileId);
    }

    private long newProcessingFile(byte[] data) {
        final long id = systemFacadeProcessingFileCreate("tmp", null);
        systemFacadeProcessingFileAppend(id, data);
        return id;
    }

    @Override
    public synchronized long systemFacadeProcessingFileCreate(String prefix, String suffix) {
        final long id = nextId();
        processingFiles.put(id, io(() -> Files.createTempFile(Files.createDirectories(root.resolve("processing")), prefix, suffix)));
        return id;
    }

    @Override
    public synchronized void systemFacadeProcessingFileAppend(long fileId, byte[] data) {
        io(() -> Files.write(processingFile(fileId), data, java.nio.file.StandardOpenOption.APPEND));
    }

    @Override
    public synchronized byte[] systemFacadeProcessingFileRead(long fileId, long offset, int length) {
        try (RandomAccessFile file = new RandomAccessFile(processingFile(fileId).toFile(), "r")) {
            final byte[] data = new byte[(int) Math.max(0, Math.min(length, file.length() - offset))];
            file.seek(offset);
            file.readFully(data);
            return data;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public synchronized long systemFacadeProcessingFileSize(long fileId) {
        return processingFile(fileId).toFile().length();
    }

    @Override
    public synchronized void systemFacadeProcessingFileDelete(long fileId) {
        final Path p = processingFiles.remove(fileId);
        if (p != null) {
            p.toFile().delete();
        }
    }

    // ------------------------------------------------------------------ export and import

    private SmcPackage readPackage(long fileId) {
        try {
            return gson.fromJson(Files.readString(processingFile(fileId)), SmcPackage.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("not an export file", e);
        }
    }

    private SmcPackage export(ContainerDTO c) {
        final SmcPackage p = new SmcPackage();
        final List<ContainerDTO> tree = subtree(c);
        for (ContainerDTO x : tree) {
            final SmcPackage.Container pc = new SmcPackage.Container();
            pc.id = x.getId();
            pc.parent = x.equals(c) ? null : x.getParent().getId();
            pc.name = x.getName();
            pc.enable = x.getEnable();
            p.containers.add(pc);
        }
        configurations.values().stream().filter(x -> tree.contains(x.getContainer())).forEach(x -> {
            final SmcPackage.Configuration pc = new SmcPackage.Configuration();
            pc.id = x.getId();
            pc.container = x.getContainer().getId();
            pc.module = x.getModuleDefinition().getName();
            pc.name = x.getName();
            pc.description = x.getDescription();
            pc.enable = x.getEnable();
            moduleConfigurationSettingFacadeFind(x).forEach(s -> pc.settings.put(s.getName(), s.getValue()));
            moduleConfigurationVariableFacadeFind(x).forEach(v -> pc.variables.put(v.getName(), v.getValue()));
            p.configurations.add(pc);
            if (!p.modules.contains(pc.module)) {
                p.modules.add(pc.module);
            }
            executionContextFacadeFind(x).forEach(e -> {
                final SmcPackage.Context ctx = new SmcPackage.Context();
                ctx.id = e.getId();
                ctx.configuration = x.getId();
                ctx.name = e.getName();
                ctx.type = e.getType();
                ctx.enable = e.getEnable();
                ctx.trigger = e.getTriggerType() != null ? e.getTriggerType().name() : null;
                e.getExecutionContextList().forEach(ch -> ctx.children.add(ch.getId()));
                e.getManagedConfigurationList().forEach(m -> ctx.managed.add(m.getId()));
                e.getNextExecutionContextList().forEach(n -> ctx.next.add(n.getId()));
                p.contexts.add(ctx);
                contextSourceFacadeFind(e).forEach(s -> {
                    final SmcPackage.Source ps = new SmcPackage.Source();
                    ps.context = e.getId();
                    ps.type = s.getSourceType().name();
                    ps.configuration = s.getSource() != null ? s.getSource().getId() : null;
                    ps.sourceContext = s.getExecutionContextSource() != null ? s.getExecutionContextSource().getId() : null;
                    p.sources.add(ps);
                });
            });
        });
        applications.values().stream().filter(a -> tree.contains(a.getContainer())).forEach(a -> {
            final SmcPackage.Application pa = new SmcPackage.Application();
            pa.name = a.getName();
            pa.ver = a.getVer();
            pa.author = a.getAuthor();
            pa.contacts = a.getContacts();
            pa.homePage = a.getHomePage();
            pa.license = applicationLicenses.get(a.getId());
            pa.parent = a.getParent() != null ? a.getParent().getName() : null;
            pa.container = a.getContainer().getId();
            a.getExecutionContextsForPostInstall().forEach(e -> pa.postInstall.add(e.getId()));
            a.getExecutionContextsForStart().forEach(e -> pa.start.add(e.getId()));
            a.getExecutionContextsForPreStop().forEach(e -> pa.preStop.add(e.getId()));
            a.getExecutionContextsForPreRemove().forEach(e -> pa.preRemove.add(e.getId()));
            a.getSettings().forEach(s -> {
                final SmcPackage.AppSetting ps = new SmcPackage.AppSetting();
                ps.configuration = (s.getSetting() != null ? s.getSetting().getConfiguration() : s.getVariable().getConfiguration()).getId();
                ps.setting = s.getSetting() != null ? s.getSetting().getName() : null;
                ps.variable = s.getVariable() != null ? s.getVariable().getName() : null;
                pa.settings.add(ps);
            });
            p.applications.add(pa);
        });
        return p;
    }

    /**
     * Makes everything of the package anew, under parent; answers the applications made.
     */
    private List<ApplicationDTO> importPackage(SmcPackage p, ContainerDTO parent) {
        final Map<Long, ContainerDTO> newContainers = new HashMap<>();
        for (SmcPackage.Container pc : p.containers) {
            final ContainerDTO c = new ContainerDTO(pc.parent != null ? require(newContainers.get(pc.parent), "container") : parent, pc.name);
            c.setEnable(pc.enable);
            newContainers.put(pc.id, containerFacadeCreate(c));
        }
        final Map<Long, ModuleConfigurationDTO> newCfgs = new HashMap<>();
        for (SmcPackage.Configuration pc : p.configurations) {
            final ModuleConfigurationDTO c = new ModuleConfigurationDTO(newContainers.get(pc.container), definitions.get(pc.module), pc.name, pc.description);
            c.setEnable(pc.enable);
            final ModuleConfigurationDTO created = moduleConfigurationFacadeCreate(c);
            newCfgs.put(pc.id, created);
            pc.settings.forEach((name, value) -> Optional.ofNullable(moduleConfigurationSettingFacadeFind(created, name)).ifPresent(s -> s.setValue(value)));
            pc.variables.forEach((name, value) -> moduleConfigurationVariableFacadeCreateOrChange(new ModuleConfigurationVariableDTO(created, name, value)));
        }
        final Map<Long, ExecutionContextDTO> newContexts = new HashMap<>();
        for (SmcPackage.Context pc : p.contexts) {
            final ExecutionContextDTO e = executionContextFacadeCreate(new ExecutionContextDTO(newCfgs.get(pc.configuration), pc.name, pc.type));
            e.setEnable(pc.enable);
            e.setTriggerType(pc.trigger != null ? TriggerType.valueOf(pc.trigger) : null);
            newContexts.put(pc.id, e);
        }
        for (SmcPackage.Context pc : p.contexts) {
            final ExecutionContextDTO e = newContexts.get(pc.id);
            pc.children.forEach(id -> e.getExecutionContextList().add(newContexts.get(id)));
            pc.managed.forEach(id -> e.getManagedConfigurationList().add(newCfgs.get(id)));
            pc.next.forEach(id -> e.getNextExecutionContextList().add(newContexts.get(id)));
        }
        for (SmcPackage.Source ps : p.sources) {
            contextSourceFacadeCreate(ps.configuration != null
                    ? new ContextSourceDTO(newContexts.get(ps.context), newCfgs.get(ps.configuration))
                    : ps.sourceContext != null
                    ? new ContextSourceDTO(newContexts.get(ps.context), newContexts.get(ps.sourceContext))
                    : new ContextSourceDTO(newContexts.get(ps.context), SourceType.valueOf(ps.type)));
        }
        final List<ApplicationDTO> created = new ArrayList<>();
        for (SmcPackage.Application pa : p.applications) {
            final ApplicationDTO a = new ApplicationDTO(nextId(), pa.parent != null ? applicationFacadeFindByName(pa.parent) : null, newContainers.get(pa.container), pa.name);
            a.setVer(pa.ver);
            a.setAuthor(pa.author);
            a.setContacts(pa.contacts);
            a.setHomePage(pa.homePage);
            pa.postInstall.forEach(id -> a.getExecutionContextsForPostInstall().add(newContexts.get(id)));
            pa.start.forEach(id -> a.getExecutionContextsForStart().add(newContexts.get(id)));
            pa.preStop.forEach(id -> a.getExecutionContextsForPreStop().add(newContexts.get(id)));
            pa.preRemove.forEach(id -> a.getExecutionContextsForPreRemove().add(newContexts.get(id)));
            pa.settings.forEach(ps -> {
                final ModuleConfigurationDTO c = newCfgs.get(ps.configuration);
                a.getSettings().add(new ApplicationSettingDTO(ps.setting != null ? moduleConfigurationSettingFacadeFind(c, ps.setting) : null,
                        ps.variable != null ? moduleConfigurationVariableFacadeFind(c, ps.variable) : null));
            });
            applications.put(a.getId(), a);
            if (pa.license != null) {
                applicationLicenses.put(a.getId(), pa.license);
            }
            if (!a.getExecutionContextsForPostInstall().isEmpty()) {
                works.remove(run(null, a.getExecutionContextsForPostInstall()).id);
            }
            created.add(a);
        }
        return created;
    }
}
