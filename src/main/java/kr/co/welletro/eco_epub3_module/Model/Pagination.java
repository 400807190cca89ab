package kr.co.welletro.eco_epub3_module.Model;

/**
 * The page count of the book at one font size and orientation, with the per-spine page counts as JSON.
 */
public class Pagination {
    private String fontSize;
    private boolean verticalOrientation;
    private int totalPage;
    private String jsonSpineItems;

    public Pagination(String fontSize, boolean verticalOrientation, int totalPage, String jsonSpineItems) {
        this.fontSize = fontSize;
        this.verticalOrientation = verticalOrientation;
        this.totalPage = totalPage;
        this.jsonSpineItems = jsonSpineItems;
    }

    public String getFontSize() {
        return fontSize;
    }

    public boolean isVerticalOrientation() {
        return verticalOrientation;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public String getJsonSpineItems() {
        return jsonSpineItems;
    }
}
