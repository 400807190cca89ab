package kr.co.welletro.eco_epub3_module.Model;

import java.io.Serializable;

/**
 * A bookmarked page: its spine item, the CFI of the page start and the page's first words.
 */
public class Bookmark implements Serializable {
    private int id;
    private String idref;
    private String cfi;
    private String content;
    private long createTime;

    public Bookmark(int id, String idref, String cfi, String content, long createTime) {
        this.id = id;
        this.idref = idref;
        this.cfi = cfi;
        this.content = content;
        this.createTime = createTime;
    }

    public int getId() {
        return id;
    }

    public String getIdref() {
        return idref;
    }

    public String getCfi() {
        return cfi;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }
}
