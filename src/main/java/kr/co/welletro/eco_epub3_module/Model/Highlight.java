/*
 * An id, spine item, CFI, text and creation time are fixed at construction, and only color and
 * memo can change, which is what editing a saved highlight uses. Serializer writes all seven
 * fields.
 */
package kr.co.welletro.eco_epub3_module.Model;

/**
 * A highlighted passage: its spine item, the CFI range, the text, a CSS colour and a memo.
 */
public class Highlight {
    /**
     * The viewer gives a new highlight the largest existing id plus one, so ids 1 and 4 give 5.
     */
    private int id;
    private String idref;
    private String cfi;
    private String content;
    /**
     * Passed to Color.parseColor, so it must be a colour string such as "#8000C853", with alpha
     * first.
     */
    private String color;
    private String memo;
    /**
     * Epoch milliseconds from System.currentTimeMillis.
     */
    private long createTime;

    public Highlight(int id, String idref, String cfi, String content, String color, String memo, long createTime) {
        this.id = id;
        this.idref = idref;
        this.cfi = cfi;
        this.content = content;
        this.color = color;
        this.memo = memo;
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public long getCreateTime() {
        return createTime;
    }
}
