/*
 * Abstract base holding the fields every kind of book carries: content id, file path, format type,
 * title and a Drm value. They are plain mutable properties with no checks, and subclasses add
 * their own fields. The nested Type enum maps a format string to EPUB, PDF or UNKNOWN.
 */
package kr.co.welletro.eco_epub3_module.domain.book;

import kr.co.welletro.eco_epub3_module.domain.Drm;

public abstract class Book {
    private String contentId;
    private String filePath;
    private Type type;
    private String title;
    private Drm drm;

    public String getContentId() {

        return contentId;
    }

    public Drm getDrm() {
        return drm;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTitle() {
        return title;
    }

    public Type getType() {
        return type;
    }

    public void setContentId(String contentId) {

        this.contentId = contentId;
    }

    public void setDrm(Drm drm) {
        this.drm = drm;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public enum Type {
        EPUB("EPUB"),
        PDF("PDF"),
        UNKNOWN(null);

        final String value;

        Type(String value) {
            this.value = value;
        }

        /**
         * Matching ignores case, so "epub" or "Epub" gives EPUB, "pdf" gives PDF, and anything
         * else, such as "mobi", falls through to UNKNOWN. The argument must be non-null because
         * toUpperCase is called on it directly.
         */
        public static Type getType(String value) {
            Type result = UNKNOWN;
            switch (value.toUpperCase()) {
                case "EPUB":
                    result = EPUB;
                    break;
                case "PDF":
                    result = PDF;
                    break;
            }
            return result;
        }

        /**
         * Returns the stored string, so EPUB and PDF print their names while UNKNOWN yields null
         * rather than "UNKNOWN".
         */
        @Override
        final public String toString() {
            return value;
        }
    }
}
