/*
 * Mutable cache record for one application, whose equality and hash depend only on uuid. The full
 * constructor normalises its input: it derives a content type when none is given, copies the
 * categories, replaces null dates with new Date(1), sets iconChecked from whether an icon was
 * passed and stamps created with the current time. The no-arg constructor runs the same path with
 * every argument null. Setters store values directly and do not reapply any of these defaults.
 */
package ru.garmebex.client.settings;

import java.time.Instant;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import ru.garmebex.client.store.dto.ContentType;

public class ApplicationCacheElement {
    /**
     * uuid is the only field read by equals and hashCode, so changing it while the element sits in
     * a HashSet or HashMap key makes it unreachable there.
     */
    private String uuid;//PK

    private Long marketId;
    private Long systemId;

    private String name;
    private String lastVer;

    /**
     * The array reference is stored and returned as-is by the constructor, getter and setter, so
     * callers share it.
     */
    private byte[] icon;

    private String minVerForNotifyExclude;

    private ContentType contentType;
    private Set<String> categories;

    private String alias;
    private Long parentId;
    private Integer os;
    private Integer arch;

    private Long userId;
    private String nickName;

    private Boolean isPrivate;

    private String author;
    private String contacts;
    private String homePage;

    private Long developersListId;

    private Long createdJson;
    private Long versionJson;

    private Long parentSystemId;

    private String ver;

    private Boolean iconChecked;

    private Double ratingValue;
    private Long ratingCount;

    /**
     * Set to the construction time in the constructor, so code restoring a saved element must call
     * setCreated or setCreatedAsObj afterwards to keep the saved value.
     */
    private Long created;// fix create timeMillis

    /**
     * Both dates are non-null after construction because null arguments become new Date(1), one
     * millisecond after the epoch; only the setters can put null back.
     */
    private Date versionElement;
    private Date createdElement;

    /**
     * Arguments are positional and several neighbours share a type (marketId/systemId,
     * versionElement/createdElement, the string fields), so a swapped pair compiles silently; note
     * that versionElement comes before createdElement.
     */
    public ApplicationCacheElement(String uuid, Long marketId, Long systemId, String name, String lastVer, byte[] icon, String minVerForNotifyExclude,
                                   ContentType contentType, Set<String> categories,
                                   String alias, Long parentId, Integer os, Integer arch,
                                   Long userId, String nickName, Boolean isPrivate,
                                   String author, String contacts, String homePage, Long developersListId,
                                   Long createdJson, Long versionJson, Long parentSystemId, String ver,
                                   Date versionElement, Date createdElement,
                                   Double ratingValue, Long ratingCount) {
        this.uuid = uuid;

        this.marketId = marketId;
        this.systemId = systemId;

        this.name = name;
        this.lastVer = lastVer;

        this.icon = icon;

        this.minVerForNotifyExclude = minVerForNotifyExclude;

        // Example: contentType null, systemId 5, marketId null gives LOCAL; systemId 5 with
        // marketId 7 gives OTHER; both ids null also gives OTHER, so the result is never null
        // here.
        this.contentType = contentType != null ? contentType : systemId != null && marketId == null ? ContentType.LOCAL : ContentType.OTHER;

        // The copy keeps later changes to the caller's set out of this element; null becomes an
        // empty mutable set.
        this.categories = categories != null ? new HashSet<>(categories) : new HashSet<>();

        this.alias = alias;
        this.parentId = parentId;
        this.os = os;
        this.arch = arch;
        this.userId = userId;
        this.nickName = nickName;
        this.isPrivate = isPrivate;
        this.author = author;
        this.contacts = contacts;
        this.homePage = homePage;
        this.developersListId = developersListId;
        this.createdJson = createdJson;
        this.versionJson = versionJson;

        this.parentSystemId = parentSystemId;
        this.ver = ver;

        // iconChecked reflects only the constructor's icon argument; setIcon does not update it.
        this.iconChecked = icon != null;

        this.versionElement = versionElement != null ? versionElement : new Date(1);
        this.createdElement = createdElement != null ? createdElement : new Date(1);

        this.ratingValue = ratingValue;
        this.ratingCount = ratingCount;
        // Every construction stamps the current epoch millis, including the no-arg path.
        this.created = Instant.now().toEpochMilli();
    }

    /**
     * With all nulls the element gets contentType OTHER, an empty category set, iconChecked false,
     * both dates at new Date(1) and created at the current time.
     */
    public ApplicationCacheElement() {
        this(null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null,
                null, null,
                null, null, null,
                null, null,
                null, null);
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Long getMarketId() {
        return marketId;
    }

    public void setMarketId(Long marketId) {
        this.marketId = marketId;
    }

    public Long getSystemId() {
        return systemId;
    }

    public void setSystemId(Long systemId) {
        this.systemId = systemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastVer() {
        return lastVer;
    }

    public void setLastVer(String lastVer) {
        this.lastVer = lastVer;
    }

    public byte[] getIcon() {
        return icon;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    public String getMinVerForNotifyExclude() {
        return minVerForNotifyExclude;
    }

    public void setMinVerForNotifyExclude(String minVerForNotifyExclude) {
        this.minVerForNotifyExclude = minVerForNotifyExclude;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public Set<String> getCategories() {
        return categories;
    }

    /**
     * Unlike the constructor, this keeps the caller's set reference and accepts null.
     */
    public void setCategories(Set<String> categories) {
        this.categories = categories;
    }

    public Date getCreatedElement() {
        return createdElement;
    }

    public void setCreatedElement(Date createdElement) {
        this.createdElement = createdElement;
    }

    public Date getVersionElement() {
        return versionElement;
    }

    public void setVersionElement(Date versionElement) {
        this.versionElement = versionElement;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Integer getOs() {
        return os;
    }

    public void setOs(Integer os) {
        this.os = os;
    }

    public Integer getArch() {
        return arch;
    }

    public void setArch(Integer arch) {
        this.arch = arch;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Boolean getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(Boolean aPrivate) {
        isPrivate = aPrivate;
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

    public Long getDevelopersListId() {
        return developersListId;
    }

    public void setDevelopersListId(Long developersListId) {
        this.developersListId = developersListId;
    }

    public Long getCreatedJson() {
        return createdJson;
    }

    public void setCreatedJson(Long createdJson) {
        this.createdJson = createdJson;
    }

    public Long getVersionJson() {
        return versionJson;
    }

    public void setVersionJson(Long versionJson) {
        this.versionJson = versionJson;
    }

    public Long getParentSystemId() {
        return parentSystemId;
    }

    public void setParentSystemId(Long parentSystemId) {
        this.parentSystemId = parentSystemId;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public Boolean getIconChecked() {
        return iconChecked;
    }

    public void setIconChecked(Boolean iconChecked) {
        this.iconChecked = iconChecked;
    }

    public Double getRatingValue() {
        return ratingValue;
    }

    public void setRatingValue(Double ratingValue) {
        this.ratingValue = ratingValue;
    }

    public Long getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(Long ratingCount) {
        this.ratingCount = ratingCount;
    }

    public Long getCreated() {
        return created;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    /**
     * A null created reads as Instant.ofEpochMilli(1) rather than throwing.
     */
    public Instant getCreatedAsObj() {
        return this.created != null ? Instant.ofEpochMilli(this.created) : Instant.ofEpochMilli(1);
    }

    public void setCreatedAsObj(Instant created) {
        // A null Instant is stored as 1, so reading it back gives the same fallback Instant as a
        // null field.
        this.created = created != null ? created.toEpochMilli() : 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ApplicationCacheElement that = (ApplicationCacheElement) o;
        return Objects.equals(uuid, that.uuid);
    }

    @Override
    public int hashCode() {
        // The uuid is hashed twice, which still depends only on uuid and so stays consistent with
        // equals.
        return Objects.hash(uuid, uuid);
    }
}
