/*
 * Names a category by ID and NAME, with an optional OBJECT_ID. Equality and hashing use ID alone,
 * so OBJECT_ID and NAME never affect set membership or map lookup.
 */
package ru.garmebex.client.store.dto;

import java.util.Objects;

public class JSON_Category {
    private Long OBJECT_ID;
    private Long ID;
    private String NAME;

    public JSON_Category(Long OBJECT_ID, Long ID, String NAME) {
        this.OBJECT_ID = OBJECT_ID;
        this.ID = ID;
        this.NAME = NAME;
    }

    /**
     * Leaves OBJECT_ID null. The no-arg constructor chains through here, so it nulls all three
     * fields.
     */
    public JSON_Category(Long ID, String NAME) {
        this(null, ID, NAME);
    }

    public JSON_Category() {
        this(null, null);
    }

    public Long getOBJECT_ID() {
        return OBJECT_ID;
    }

    public void setOBJECT_ID(Long OBJECT_ID) {
        this.OBJECT_ID = OBJECT_ID;
    }

    public Long getID() {
        return ID;
    }

    public void setID(Long ID) {
        this.ID = ID;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        JSON_Category that = (JSON_Category) o;
        // Example: (OBJECT_ID 1, ID 3, "a") equals (OBJECT_ID 2, ID 3, "b") because only ID 3 is
        // compared. Two null IDs are unequal unless they are the same instance.
        return (this.getID() == null && that.getID() == null) ? super.equals(o) : Objects.equals(this.getID(), that.getID());
    }

    @Override
    public int hashCode() {
        return (this.getID() != null) ? Objects.hash(this.getID()) : super.hashCode(); // if ID==null return hashCode for equals by link
    }
}
