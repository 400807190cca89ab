package kr.co.welletro.eco_epub3_module.Model;

/**
 * The page count of the book at one font size, with the per-spine page counts as JSON.
 */
public class Pagination {
    private String fontSize;
    private int totalPage;
    private String jsonSpineItems;

    public Pagination(String fontSize, int totalPage, String jsonSpineItems) {
        this.fontSize = fontSize;
        this.totalPage = totalPage;
        this.jsonSpineItems = jsonSpineItems;
    }

    public String getFontSize() {
        return fontSize;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public String getJsonSpineItems() {
        return jsonSpineItems;
    }
}
