/*
 * Holds one image: APPLICATION_ID and MODULE_ID fields, a numeric ITYPE and POSITION, and the
 * image bytes as Base64 text in DATA. The byte-array constructors encode on the way in, and
 * getDATAAsBytes decodes on the way out. Callers can therefore work with raw bytes while DATA
 * stays a string.
 */
package ru.garmebex.client.store.dto;

import java.util.Base64;

public class JSON_Image {
    private Long APPLICATION_ID;
    private Long MODULE_ID;
    private Integer ITYPE;
    private Integer POSITION;
    private String DATA;

    public JSON_Image(Long APPLICATION_ID, Long MODULE_ID, Integer ITYPE, Integer POSITION, String DATA) {
        this.APPLICATION_ID = APPLICATION_ID;
        this.MODULE_ID = MODULE_ID;
        this.ITYPE = ITYPE;
        this.POSITION = POSITION;
        this.DATA = DATA;
    }

    public JSON_Image(Long APPLICATION_ID, Long MODULE_ID, Integer ITYPE, Integer POSITION, byte[] DATA) {
        this.APPLICATION_ID = APPLICATION_ID;
        this.MODULE_ID = MODULE_ID;
        this.ITYPE = ITYPE;
        this.POSITION = POSITION;
        // Example: bytes {1, 2, 3} encode to "AQID". A null array stays null instead of reaching
        // the encoder.
        this.DATA = (DATA != null) ? Base64.getEncoder().encodeToString(DATA) : null;
    }

    public JSON_Image(Integer ITYPE, Integer POSITION, String DATA) {
        this(null, null, ITYPE, POSITION, DATA);
    }

    public JSON_Image(Integer ITYPE, Integer POSITION, byte[] DATA) {
        this(null, null, ITYPE, POSITION, DATA);
    }

    public JSON_Image() {
        // The cast selects the String overload. A bare null would match both the String and byte[]
        // three-argument constructors and would not compile.
        this(null, null, (String) null);
    }

    public Long getAPPLICATION_ID() {
        return APPLICATION_ID;
    }

    public void setAPPLICATION_ID(Long APPLICATION_ID) {
        this.APPLICATION_ID = APPLICATION_ID;
    }

    public Long getMODULE_ID() {
        return MODULE_ID;
    }

    public void setMODULE_ID(Long MODULE_ID) {
        this.MODULE_ID = MODULE_ID;
    }

    public Integer getITYPE() {
        return ITYPE;
    }

    public void setITYPE(Integer ITYPE) {
        this.ITYPE = ITYPE;
    }

    public Integer getPOSITION() {
        return POSITION;
    }

    public void setPOSITION(Integer POSITION) {
        this.POSITION = POSITION;
    }

    public String getDATA() {
        return DATA;
    }

    public void setDATA(String DATA) {
        this.DATA = DATA;
    }

    public byte[] getDATAAsBytes() {
        // Uses the basic Base64 decoder, which throws IllegalArgumentException if DATA is not
        // valid Base64 (for example, a value passed to setDATA). Each call returns a newly decoded
        // array.
        return (DATA != null) ? Base64.getDecoder().decode(DATA) : null;
    }
}
