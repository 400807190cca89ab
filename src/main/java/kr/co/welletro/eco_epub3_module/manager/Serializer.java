/*
 * Builds a nested JSONObject from the parameter object: a setting object, then arrays of
 * highlights, bookmarks and paginations, then the top-level book object. serialize turns it into a
 * string. The key names here must match what the reader expects.
 */
package kr.co.welletro.eco_epub3_module.manager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kr.co.welletro.eco_epub3_module.Model.Bookmark;
import kr.co.welletro.eco_epub3_module.Model.EpubViewerParam;
import kr.co.welletro.eco_epub3_module.Model.Highlight;
import kr.co.welletro.eco_epub3_module.Model.Pagination;

/**
 * Writes the viewer's parameter object as the book data string (JSON) that
 * util.EpubViewerParamParser reads back.
 */
public class Serializer {

    public static String serialize(EpubViewerParam param) {
        try {
            return toJson(param).toString();
        } catch (JSONException e) {
            // Wrapped as an unchecked exception, so callers such as onDataUpdate sites need no
            // checked handling.
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject toJson(EpubViewerParam param) throws JSONException {
        JSONObject setting = new JSONObject();
        // In org.json, putting a null value removes the key, so a null theme or font size leaves
        // that key out of the output.
        setting.put("theme", param.getSetting().getTheme());
        setting.put("fontSize", param.getSetting().getFontSize());
        setting.put("hasCurlEffect", param.getSetting().isHasCurlEffect());

        JSONArray highlights = new JSONArray();
        for (Highlight h : param.getHighlightList()) {
            // Each put returns the same object, so one chain builds the whole entry. A null memo
            // or content leaves that key out. Array order follows list order.
            highlights.put(new JSONObject().put("id", h.getId()).put("idref", h.getIdref()).put("cfi", h.getCfi())
                    .put("content", h.getContent()).put("color", h.getColor()).put("memo", h.getMemo())
                    .put("createTime", h.getCreateTime()));
        }
        JSONArray bookmarks = new JSONArray();
        for (Bookmark b : param.getBookmarkList()) {
            bookmarks.put(new JSONObject().put("id", b.getId()).put("idref", b.getIdref()).put("cfi", b.getCfi())
                    .put("content", b.getContent()).put("createTime", b.getCreateTime()));
        }
        JSONArray paginations = new JSONArray();
        for (Pagination p : param.getPaginationCacheList()) {
            // jsonSpineItems is stored as a JSON string value, so it appears escaped inside the
            // output rather than as a nested array.
            paginations.put(new JSONObject().put("fontSize", p.getFontSize()).put("verticalOrientation", p.isVerticalOrientation())
                    .put("totalPage", p.getTotalPage())
                    .put("jsonSpineItems", p.getJsonSpineItems()));
        }

        JSONObject book = new JSONObject();
        book.put("contentId", param.getContentId());
        book.put("bookRootPath", param.getBookRootPath());
        book.put("setting", setting);
        book.put("verticalOrientation", param.isVerticalOrientation());
        book.put("highlights", highlights);
        book.put("bookmarks", bookmarks);
        book.put("paginations", paginations);
        // The last position is written only when an idref exists. With a null lastCfi the put
        // drops that key.
        if (param.getLastIdref() != null) {
            book.put("lastIdref", param.getLastIdref());
            book.put("lastCfi", param.getLastCfi());
        }
        return book;
    }
}
