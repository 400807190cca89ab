/*
 * Adds the extra details one legacy scheme carries to the base book: book id, file type, host,
 * library sequence and user password, all kept as plain strings with unchecked setters.
 */
package kr.co.welletro.eco_epub3_module.Drm;

/**
 * Inherits the drm, user id and file name fields; nothing here presets drm, so callers must set it
 * themselves.
 */
public class LegacyTalsaraBook extends LegacyBook {
    private String bookId;
    private String fileType;
    private String host;
    private String libSeq;
    /**
     * Returned unchanged by its getter, just as the setter stored it.
     */
    private String userPass;

    public String getBookId() {
        return bookId;
    }

    public String getFileType() {
        return fileType;
    }

    public String getHost() {
        return host;
    }

    public String getLibSeq() {
        return libSeq;
    }

    public String getUserPass() {
        return userPass;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setLibSeq(String libSeq) {
        this.libSeq = libSeq;
    }

    public void setUserPass(String userPass) {
        this.userPass = userPass;
    }
}
