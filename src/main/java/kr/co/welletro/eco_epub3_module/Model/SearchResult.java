/*
 * A mutable holder that onSearchResult fills through its setters, one per hit, and that
 * SearchResultAdapter reads to draw each row.
 */
package kr.co.welletro.eco_epub3_module.Model;

/**
 * A place where the searched keyword stands; offset is the keyword's place in surroundingText.
 */
public class SearchResult {
    private String keyword;
    private String idref;
    private String cfi;
    /**
     * Holds the offset reported by the page script for the untrimmed text. The adapter uses it
     * only to add "..." when it is above 80.
     */
    private int offset;
    private String surroundingText;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getIdref() {
        return idref;
    }

    public void setIdref(String idref) {
        this.idref = idref;
    }

    public String getCfi() {
        return cfi;
    }

    public void setCfi(String cfi) {
        this.cfi = cfi;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getSurroundingText() {
        return surroundingText;
    }

    public void setSurroundingText(String surroundingText) {
        this.surroundingText = surroundingText;
    }
}
