/*
 * Pairs two lists of version IDs, stored by reference as passed. The no-arg constructor leaves
 * both null, and the getters then return null rather than an empty list.
 */
package ru.garmebex.client.store.dto;

import java.util.List;

public class JSON_ApplicationVersionDependency {
    private List<Long> appVers; // application versions ID
    private List<Long> moduleVers; // module versions ID

    public JSON_ApplicationVersionDependency(List<Long> appVers, List<Long> moduleVers) {
        this.appVers = appVers;
        this.moduleVers = moduleVers;
    }

    public JSON_ApplicationVersionDependency() {
        this(null, null);
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object.
     */
    public List<Long> getAppVers() {
        return appVers;
    }

    public void setAppVers(List<Long> appVers) {
        this.appVers = appVers;
    }

    public List<Long> getModuleVers() {
        return moduleVers;
    }

    public void setModuleVers(List<Long> moduleVers) {
        this.moduleVers = moduleVers;
    }
}
