/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.facade;

import java.util.List;
import java.util.Map;

import ru.garmebex.api.enumeration.CommandType;
import ru.garmebex.remote.api.dto.ContainerDTO;
import ru.garmebex.remote.api.dto.FileDTO;
import ru.garmebex.remote.api.dto.app.ApplicationDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationSettingDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationVariableDTO;
import ru.garmebex.remote.api.dto.execution.CommandDTO;
import ru.garmebex.remote.api.dto.execution.ContextSourceDTO;
import ru.garmebex.remote.api.dto.execution.ExecutionContextDTO;
import ru.garmebex.remote.api.dto.execution.ExecutionThreadDTO;
import ru.garmebex.remote.api.dto.execution.ProcessDTO;
import ru.garmebex.remote.api.dto.graphics.ShapeDTO;
import ru.garmebex.remote.api.dto.module.ModuleDefinitionDTO;
import ru.garmebex.remote.api.dto.module.ModuleDefinitionTypeDTO;
import ru.garmebex.remote.api.dto.utils.MessageDTO;
import ru.garmebex.remote.api.enumeration.ArchType;
import ru.garmebex.remote.api.enumeration.OsType;

/**
 * Everything the SMC server offers its clients. A root is null for the whole tree. A "processing
 * file" is a temporary file of the server, named by an id, that carries uploads and downloads.
 */
public interface RmiFacade {

    // applications
    List<ApplicationDTO> applicationFacadeGetAll();

    ApplicationDTO applicationFacadeFindByName(String name);

    ApplicationDTO applicationFacadeFindOne(Long id);

    List<ApplicationDTO> applicationFacadeFind(ContainerDTO container);

    Boolean applicationFacadeIsWork(ApplicationDTO app);

    /**
     * Runs the application's start contexts; answers the id of the thread that runs them.
     */
    Long applicationFacadeStart(ApplicationDTO app);

    void applicationFacadeStopAll(ApplicationDTO app, boolean runPreStop);

    void applicationFacadeRemove(ApplicationDTO app);

    ApplicationDTO applicationFacadeCreate(ApplicationDTO app);

    ApplicationDTO applicationFacadeUpdate(ApplicationDTO app);

    /**
     * Writes the application with its container into a new processing file; answers its id.
     */
    Long applicationFacadeExportApplication(ApplicationDTO app);

    ApplicationDTO applicationFacadeImportApplication(long fileId, boolean replace, ContainerDTO parent);

    /**
     * Blank when the file can be imported; otherwise "1" (already installed), "2:" and the parent
     * application needed, or "3" and the modules needed.
     */
    String applicationFacadeCheckForImport(long fileId, boolean replace);

    String applicationFacadeGetPathName(ApplicationDTO app);

    void applicationFacadeSetNickName(String nickName);

    // commands
    List<CommandDTO> commandFacadeFindLast(ModuleConfigurationDTO cfg, Integer count);

    /**
     * The command with its actions and messages; null while it is not done.
     */
    CommandDTO commandFacadeGetFullById(ModuleConfigurationDTO cfg, Long position);

    // containers
    ContainerDTO containerFacadeFind(String name);

    ContainerDTO containerFacadeFind(Long id);

    ContainerDTO containerFacadeFindByPath(String path, ContainerDTO root);

    List<ContainerDTO> containerFacadeGetAllRoot();

    List<ContainerDTO> containerFacadeFindChilds(ContainerDTO parent);

    ContainerDTO containerFacadeCreate(ContainerDTO container);

    ContainerDTO containerFacadeUpdate(ContainerDTO container);

    ContainerDTO containerFacadeRemove(ContainerDTO container);

    String containerFacadeGetPathName(ContainerDTO container, ContainerDTO root);

    long containerFacadeExportContainer(ContainerDTO container);

    void containerFacadeImportContainer(ContainerDTO parent, long fileId);

    // context sources
    ContextSourceDTO contextSourceFacadeCreate(ContextSourceDTO contextSource);

    ContextSourceDTO contextSourceFacadeUpdate(ContextSourceDTO contextSource);

    void contextSourceFacadeDelete(ContextSourceDTO contextSource);

    /**
     * The top sources of every context of the container, by context id.
     */
    Map<Long, List<ContextSourceDTO>> contextSourceFacadeFind(ContainerDTO container);

    List<ContextSourceDTO> contextSourceFacadeFind(ExecutionContextDTO executionContext);

    String contextSourceGetPathName(ContextSourceDTO contextSource, ContainerDTO root);

    // execution contexts
    ExecutionContextDTO executionContextFacadeCreate(ExecutionContextDTO executionContext);

    ExecutionContextDTO executionContextFacadeUpdate(ExecutionContextDTO executionContext);

    void executionContextFacadeDelete(ExecutionContextDTO executionContext);

    List<ExecutionContextDTO> executionContextFacadeFind(ModuleConfigurationDTO cfg);

    ExecutionContextDTO executionContextFacadeFind(ModuleConfigurationDTO cfg, String name);

    ExecutionContextDTO executionContextFacadeFind(Long id);

    /**
     * The contexts of every configuration of the container, by configuration id.
     */
    Map<Long, List<ExecutionContextDTO>> executionContextFacadeFind(ContainerDTO container);

    ExecutionContextDTO executionContextFacadeFindByPath(ContainerDTO root, String path);

    String executionContextFacadeGetPathName(ExecutionContextDTO executionContext, ContainerDTO root);

    List<ExecutionContextDTO> executionContextGetCallers(ExecutionContextDTO executionContext);

    // execution
    ExecutionThreadDTO executionFacadeExecute(ModuleConfigurationDTO cfg, CommandType type, String executionContextName);

    List<ExecutionThreadDTO> executionFacadeGetAllExecutionThreadWorks();

    List<ProcessDTO> executionFacadeGetAllProcessWorks();

    ProcessDTO executionFacadeStop(ProcessDTO process);

    ExecutionThreadDTO executionFacadeStop(ExecutionThreadDTO thread);

    List<ProcessDTO> executionFacadeStopAll(ContainerDTO container);

    // texts
    MessageDTO messageFacadeGetApplicationCopyrightAndLicense(ApplicationDTO app, String lang);

    MessageDTO messageFacadeGetModuleCopyrightAndLicense(ModuleDefinitionDTO moduleDefinition, String lang);

    MessageDTO messageFacadeGetModuleDescription(ModuleDefinitionDTO moduleDefinition, String lang);

    // module configurations
    ModuleConfigurationDTO moduleConfigurationFacadeCreate(ModuleConfigurationDTO cfg);

    ModuleConfigurationDTO moduleConfigurationFacadeUpdate(ModuleConfigurationDTO cfg);

    void moduleConfigurationFacadeDelete(ModuleConfigurationDTO cfg);

    ModuleConfigurationDTO moduleConfigurationFacadeFind(ContainerDTO container, String name);

    List<ModuleConfigurationDTO> moduleConfigurationFacadeFind(ContainerDTO container);

    ModuleConfigurationDTO moduleConfigurationFacadeFind(Long id);

    ModuleConfigurationDTO moduleConfigurationFacadeFindByPath(ContainerDTO root, String path);

    String moduleConfigurationFacadeGetPathName(ModuleConfigurationDTO cfg, ContainerDTO root);

    // a configuration's work directory; paths are "/"-separated from its root "/"
    List<FileDTO> moduleConfigurationFacadeDirFolder(ModuleConfigurationDTO cfg, String path);

    String moduleConfigurationGetWorkDirectory(ModuleConfigurationDTO cfg, String path);

    long moduleConfigurationFacadeDownloadFileInWorkDirectory(ModuleConfigurationDTO cfg, String path);

    void moduleConfigurationFacadeUploadFileInWorkDirectory(ModuleConfigurationDTO cfg, String pathToFolder, String fileName, long fileId);

    void moduleConfigurationFacadeRemoveFileInWorkDirectory(ModuleConfigurationDTO cfg, String path);

    void moduleConfigurationFacadeCreateFileInWorkDirectory(ModuleConfigurationDTO cfg, String path);

    void moduleConfigurationFacadeCreateFolderInWorkDirectory(ModuleConfigurationDTO cfg, String path);

    void moduleConfigurationFacadeRenameFileInWorkDirectory(ModuleConfigurationDTO cfg, String path, String dstPath);

    // configuration settings
    ModuleConfigurationSettingDTO moduleConfigurationSettingFacadeFind(ModuleConfigurationDTO cfg, String name);

    List<ModuleConfigurationSettingDTO> moduleConfigurationSettingFacadeFind(ModuleConfigurationDTO cfg);

    ModuleConfigurationSettingDTO moduleConfigurationSettingFacadeFindOne(Long id);

    ModuleConfigurationSettingDTO moduleConfigurationSettingFacadeChange(ModuleConfigurationSettingDTO setting);

    String moduleConfigurationSettingFacadeGetPathName(ModuleConfigurationSettingDTO setting, ContainerDTO root);

    // configuration variables
    List<ModuleConfigurationVariableDTO> moduleConfigurationVariableFacadeFind(ModuleConfigurationDTO cfg);

    ModuleConfigurationVariableDTO moduleConfigurationVariableFacadeFind(ModuleConfigurationDTO cfg, String name);

    ModuleConfigurationVariableDTO moduleConfigurationVariableFacadeFindOne(Long id);

    ModuleConfigurationVariableDTO moduleConfigurationVariableFacadeCreateOrChange(ModuleConfigurationVariableDTO variable);

    void moduleConfigurationVariableFacadeRemove(ModuleConfigurationVariableDTO variable);

    String moduleConfigurationVariableFacadeGetPathName(ModuleConfigurationVariableDTO variable, ContainerDTO root);

    // module definitions
    ModuleDefinitionDTO moduleDefinitionFacadeFind(String name);

    List<ModuleDefinitionDTO> moduleDefinitionFacadeFindAll();

    ModuleDefinitionDTO moduleDefinitionFacadeLoad(String name, long fileId, boolean replace);

    /**
     * Blank when the module file can be installed; otherwise "1" (already installed) or "2" and
     * the modules it needs.
     */
    String moduleDefinitionFacadeCheckForImport(long fileId);

    void moduleDefinitionFacadeRemove(ModuleDefinitionDTO moduleDefinition);

    /**
     * Copies the module's file into a new processing file; answers its id.
     */
    long moduleDefinitionGetData(ModuleDefinitionDTO moduleDefinition);

    /**
     * The kinds of execution context of every module, by module name.
     */
    Map<String, List<ModuleDefinitionTypeDTO>> moduleDefinitionTypeFacadeFindAll();

    // designer shapes
    List<ShapeDTO> shapeFacadeFind(ContainerDTO container);

    List<ShapeDTO> shapeFacadeGetAllRoot();

    void shapeFacadeUpdate(ContainerDTO container, List<ShapeDTO> shapes);

    void shapeFacadeUpdate(ShapeDTO shape);

    void shapeFacadeCleanCache();

    // system
    String systemFacadeGetSystemVersion();

    String systemFacadeGetApiVersion();

    Long systemFacadeCurrentTactCounter();

    Integer systemFacadeCountActiveThreads();

    Integer systemFacadeCountOtherActiveThreads();

    OsType systemFacadeGetOs();

    ArchType systemFacadeGetArch();

    void systemFacadeStop(Integer exitCode);

    /**
     * Runs the context with the values as its input, without waiting; the answer names the
     * command to ask commandFacadeGetFullById for.
     */
    CommandDTO systemFacadeExecute(ModuleConfigurationDTO cfg, ExecutionContextDTO executionContext, CommandType type, List<Object> values);

    boolean systemFacadeUpdate(long fileId);

    long systemFacadeProcessingFileCreate(String prefix, String suffix);

    void systemFacadeProcessingFileAppend(long fileId, byte[] data);

    byte[] systemFacadeProcessingFileRead(long fileId, long offset, int length);

    long systemFacadeProcessingFileSize(long fileId);

    void systemFacadeProcessingFileDelete(long fileId);
}
