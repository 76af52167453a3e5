/*
 * Holds one module version entry: an id, a version string, an API version string and a URL. Each
 * getter returns its field unchanged, with no null or "NULL" mapping.
 */
package ru.garmebex.client.market.dto;

public class JSON_ModuleVersionInfo {
    private Long ID;
    private String VERSION;
    private String API_VERSION;
    private String URL;

    public JSON_ModuleVersionInfo(Long ID, String VERSION, String API_VERSION, String URL){
        this.ID = ID;
        this.VERSION = VERSION;
        this.API_VERSION = API_VERSION;
        this.URL = URL;
    }

    /**
     * The no-arg form leaves all four fields null for filling through the setters.
     */
    public JSON_ModuleVersionInfo(){
        this(null, null,null, null);
    }

    public Long getID() {
        return ID;
    }

    public void setID(Long ID) {
        this.ID = ID;
    }

    public String getVERSION() {
        return VERSION;
    }

    public void setVERSION(String VERSION) {
        this.VERSION = VERSION;
    }

    public String getAPI_VERSION() {
        return API_VERSION;
    }

    public void setAPI_VERSION(String API_VERSION) {
        this.API_VERSION = API_VERSION;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }
}
