/*
 * Payload of a REST reply: a list of content records, a list of libraries, paging totals and a
 * user key. Nothing here initializes the lists, so either can be null when never set.
 */
package kr.co.welletro.ecoepub3viewer.model.rest;

import java.util.List;

public class Content {
    private List<ContentData> ContentDataList;
    private List<Library> LibraryList;
    /**
     * TotalCount and TotalPage are plain ints and default to 0 when never set.
     */
    private int TotalCount;
    private int TotalPage;
    private String UserKey;

    public List<ContentData> getContentDataList() {
        return ContentDataList;
    }

    public List<Library> getLibraryList() {
        return LibraryList;
    }

    public int getTotalCount() {
        return TotalCount;
    }

    public int getTotalPage() {
        return TotalPage;
    }

    public String getUserKey() {
        return UserKey;
    }

    public void setContentDataList(List<ContentData> contentDataList) {
        ContentDataList = contentDataList;
    }

    public void setLibraryList(List<Library> libraryList) {
        LibraryList = libraryList;
    }

    public void setTotalCount(int totalCount) {
        TotalCount = totalCount;
    }

    public void setTotalPage(int totalPage) {
        TotalPage = totalPage;
    }

    public void setUserKey(String userKey) {
        UserKey = userKey;
    }
}
