/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.dto.app;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import ru.garmebex.remote.api.dto.ContainerDTO;
import ru.garmebex.remote.api.dto.EntityDTO;
import ru.garmebex.remote.api.dto.execution.ExecutionContextDTO;
import ru.garmebex.remote.api.enumeration.ArchType;
import ru.garmebex.remote.api.enumeration.OsType;

/**
 * An application: a container's configurations started and stopped as one, through the execution
 * contexts it names for each step, with the settings it shows to its user.
 */
public class ApplicationDTO extends EntityDTO {
    private ApplicationDTO parent;
    private ContainerDTO container;
    private String name;
    private String ver = "1.0.0";
    private String author = "";
    private String contacts = "";
    private String homePage = "";
    private byte[] icon;
    private Set<String> categories = Set.of();
    private OsType os = OsType.ANY;
    private ArchType arch = ArchType.ANY;
    private Boolean enable = Boolean.TRUE;
    private Boolean autoStartUp = Boolean.FALSE;
    private Date created = new Date();
    private Date version = created;
    private List<ExecutionContextDTO> executionContextsForPostInstall = new ArrayList<>();
    private List<ExecutionContextDTO> executionContextsForStart = new ArrayList<>();
    private List<ExecutionContextDTO> executionContextsForPreStop = new ArrayList<>();
    private List<ExecutionContextDTO> executionContextsForPreRemove = new ArrayList<>();
    private List<ApplicationSettingDTO> settings = new ArrayList<>();

    public ApplicationDTO(Long id, ApplicationDTO parent, ContainerDTO container, String name) {
        setId(id);
        this.parent = parent;
        this.container = container;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ApplicationDTO getParent() {
        return parent;
    }

    public void setParent(ApplicationDTO parent) {
        this.parent = parent;
    }

    public ContainerDTO getContainer() {
        return container;
    }

    public void setContainer(ContainerDTO container) {
        this.container = container;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getHomePage() {
        return homePage;
    }

    public void setHomePage(String homePage) {
        this.homePage = homePage;
    }

    public byte[] getIcon() {
        return icon;
    }

    public Set<String> getCategoriesAsSet() {
        return categories;
    }

    public OsType getOs() {
        return os;
    }

    public ArchType getArch() {
        return arch;
    }

    public Boolean getEnable() {
        return enable;
    }

    public Boolean getAutoStartUp() {
        return autoStartUp;
    }

    public Date getCreated() {
        return created;
    }

    public Date getVersion() {
        return version;
    }

    public void setVersion(Date version) {
        this.version = version;
    }

    public List<ExecutionContextDTO> getExecutionContextsForPostInstall() {
        return executionContextsForPostInstall;
    }

    public List<ExecutionContextDTO> getExecutionContextsForStart() {
        return executionContextsForStart;
    }

    public List<ExecutionContextDTO> getExecutionContextsForPreStop() {
        return executionContextsForPreStop;
    }

    public List<ExecutionContextDTO> getExecutionContextsForPreRemove() {
        return executionContextsForPreRemove;
    }

    public List<ApplicationSettingDTO> getSettings() {
        return settings;
    }

    @Override
    public String toString() {
        return getId() + ":" + name;
    }
}
