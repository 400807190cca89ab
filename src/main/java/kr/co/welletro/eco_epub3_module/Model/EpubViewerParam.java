/*
 * Holds the per-book state that Serializer turns into JSON and EpubViewerActivity reads and
 * changes. Every getter returns the field itself, so callers edit the Setting and the three lists
 * in place. A change is kept only after the object is serialized again and handed to onDataUpdate.
 */
package kr.co.welletro.eco_epub3_module.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything the viewer keeps of a book: where it lies, its setting, highlights, bookmarks, the
 * paginations made so far and the last position read.
 */
public class EpubViewerParam {
    private String contentId;
    private String bookRootPath;
    /**
     * No setter exists, so this one Setting object stays for the object's lifetime and is changed
     * through its own setters.
     */
    private Setting setting = new Setting();
    private boolean verticalOrientation = true;
    private List<Highlight> highlightList = new ArrayList<Highlight>();
    private List<Bookmark> bookmarkList = new ArrayList<Bookmark>();
    /**
     * onPaginationDone adds an entry only when none matches the current font size and orientation,
     * so there is one entry per pair.
     */
    private List<Pagination> paginationCacheList = new ArrayList<Pagination>();
    /**
     * lastIdref and lastCfi stay null until setLastPosition is called. Serializer writes them only
     * when lastIdref is non-null.
     */
    private String lastIdref;
    private String lastCfi;

    public EpubViewerParam(String contentId, String bookRootPath) {
        this.contentId = contentId;
        this.bookRootPath = bookRootPath;
    }

    public String getContentId() {
        return contentId;
    }

    public String getBookRootPath() {
        return bookRootPath;
    }

    public Setting getSetting() {
        return setting;
    }

    public boolean isVerticalOrientation() {
        return verticalOrientation;
    }

    public void setVerticalOrientation(boolean verticalOrientation) {
        this.verticalOrientation = verticalOrientation;
    }

    public List<Highlight> getHighlightList() {
        return highlightList;
    }

    public List<Bookmark> getBookmarkList() {
        return bookmarkList;
    }

    public List<Pagination> getPaginationCacheList() {
        return paginationCacheList;
    }

    public String getLastIdref() {
        return lastIdref;
    }

    public String getLastCfi() {
        return lastCfi;
    }

    /**
     * Both are set together, so the pair always describes the same position.
     */
    public void setLastPosition(String idref, String cfi) {
        this.lastIdref = idref;
        this.lastCfi = cfi;
    }
}
