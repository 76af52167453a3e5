/*
 * Links a developers_list_id to one USER_ID; both are boxed and nullable. There is no equals
 * override, so two instances holding the same pair are still unequal.
 */
package ru.garmebex.client.store.dto;

public class JSON_DEVELOPER {
    private Long developers_list_id;
    private Long USER_ID;

    public JSON_DEVELOPER(Long developers_list_id, Long USER_ID) {
        this.developers_list_id = developers_list_id;
        this.USER_ID = USER_ID;
    }

    public JSON_DEVELOPER() {
        this(null, null);
    }

    public Long getDevelopers_list_id() {
        return developers_list_id;
    }

    public void setDevelopers_list_id(Long developers_list_id) {
        this.developers_list_id = developers_list_id;
    }

    public Long getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(Long USER_ID) {
        this.USER_ID = USER_ID;
    }
}
