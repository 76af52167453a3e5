/*
 * Describes one released version as listed in the update index: version strings, a comment,
 * per-locale descriptions, the downloadable file name and a timestamp. getVersion picks the string
 * that identifies the entry, which UpdateServiceImpl sorts on. findDescription chooses the text to
 * show for a locale and falls back to COMMENT.
 */
package ru.garmebex.client.update;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class JSON_VersionInfo {
    private String VER;
    private String CLIENT_VER;
    private String SERVER_VER;
    private String COMMENT;
    private List<JSON_Description> DESC;
    private String FILE_NAME;
    private Long DATE;

    public JSON_VersionInfo(String VER, String CLIENT_VER, String SERVER_VER, String COMMENT, List<JSON_Description> DESC, String FILE_NAME, Long DATE) {
        this.VER = VER;
        this.CLIENT_VER = CLIENT_VER;
        this.SERVER_VER = SERVER_VER;
        this.COMMENT = COMMENT;
        // The list is copied, so later changes to the caller's list don't reach this object;
        // setDESC, by contrast, stores the list it is given.
        this.DESC = DESC != null ? new ArrayList<>(DESC) : null;
        this.FILE_NAME = FILE_NAME;
        this.DATE = DATE;
    }

    public JSON_VersionInfo(String VER) {
        // Fills defaults for a locally created entry: an empty comment, file name "none" and the
        // current time in epoch milliseconds.
        this(VER, null, null, "", null, "none", System.currentTimeMillis());
    }

    public JSON_VersionInfo() {
        this(null, null, null, null, null, null, null);
    }

    public String getVER() {
        return VER;
    }

    public void setVER(String VER) {
        this.VER = VER;
    }

    public String getCLIENT_VER() {
        return CLIENT_VER;
    }

    public void setCLIENT_VER(String CLIENT_VER) {
        this.CLIENT_VER = CLIENT_VER;
    }

    public String getSERVER_VER() {
        return SERVER_VER;
    }

    public void setSERVER_VER(String SERVER_VER) {
        this.SERVER_VER = SERVER_VER;
    }

    public String getVersion() {
        // Returns the first non-null of VER, SERVER_VER and CLIENT_VER, else an empty string; e.g.
        // VER null and SERVER_VER "2.1" gives "2.1".
        return VER != null ? VER : SERVER_VER != null ? SERVER_VER : CLIENT_VER != null ? CLIENT_VER : "";
    }

    public String getCOMMENT() {
        return COMMENT;
    }

    public void setCOMMENT(String COMMENT) {
        this.COMMENT = COMMENT;
    }

    public List<JSON_Description> getDESC() {
        return DESC;
    }

    public void setDESC(List<JSON_Description> DESC) {
        this.DESC = DESC;
    }

    public String findDescription(String locale) {
        // A null or blank locale means English; any other locale is trimmed, so " RU " matches an
        // entry whose LOCALE is "ru", ignoring case.
        if (locale == null || locale.isBlank()) {
            locale = "en";
        }
        String localeTmp = locale.trim();
        // Tries the exact locale, then "en", then the first entry; if DESC is null or empty, or
        // the chosen VALUE1 is null, the result is COMMENT.
        return Optional.ofNullable(DESC).map(lst -> lst.stream()
                        .filter(l -> l.getLOCALE().equalsIgnoreCase(localeTmp))
                        .findFirst()
                        .orElseGet(() -> lst.stream()
                                .filter(l -> l.getLOCALE().equalsIgnoreCase("en"))
                                .findFirst().orElseGet(() -> lst.isEmpty() ? null : lst.get(0))))
                .map(JSON_Description::getVALUE1).
                orElse(COMMENT);
    }

    public String getFILE_NAME() {
        return FILE_NAME;
    }

    public void setFILE_NAME(String FILE_NAME) {
        this.FILE_NAME = FILE_NAME;
    }

    public Long getDATE() {
        return DATE;
    }

    public void setDATE(Long DATE) {
        this.DATE = DATE;
    }

}
