/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.dto.module;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;
import java.util.Set;

import ru.garmebex.remote.api.enumeration.ArchType;
import ru.garmebex.remote.api.enumeration.OsType;
import ru.garmebex.remote.api.enumeration.ProviderType;

/**
 * An installed module. Its name is unique (it is also the store's UUID of the module), so two
 * copies with the same name are equal.
 */
public class ModuleDefinitionDTO implements Serializable {
    private final String name;
    private String ver;
    private String author;
    private String contacts;
    private String homePage;
    private byte[] icon;
    private Set<String> categories = Set.of();
    private ProviderType provider;
    private OsType os = OsType.ANY;
    private ArchType arch = ArchType.ANY;
    private Date version;
    private Date created;

    public ModuleDefinitionDTO(String name, String ver, String author, String contacts, String homePage) {
        this.name = name;
        this.ver = ver;
        this.author = author;
        this.contacts = contacts;
        this.homePage = homePage;
        this.created = new Date();
        this.version = this.created;
    }

    public String getName() {
        return name;
    }

    public String getVer() {
        return ver;
    }

    public String getAuthor() {
        return author;
    }

    public String getContacts() {
        return contacts;
    }

    public String getHomePage() {
        return homePage;
    }

    public byte[] getIcon() {
        return icon;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    public Set<String> getCategoriesAsSet() {
        return categories;
    }

    public void setCategories(Set<String> categories) {
        this.categories = categories;
    }

    public ProviderType getProvider() {
        return provider;
    }

    public void setProvider(ProviderType provider) {
        this.provider = provider;
    }

    public OsType getOs() {
        return os;
    }

    public ArchType getArch() {
        return arch;
    }

    public Date getVersion() {
        return version;
    }

    public Date getCreated() {
        return created;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ModuleDefinitionDTO && Objects.equals(name, ((ModuleDefinitionDTO) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name + " " + ver;
    }
}
