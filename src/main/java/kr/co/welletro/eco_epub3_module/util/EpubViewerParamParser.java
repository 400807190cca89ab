/*
 * Turns a JSON book-data string into an EpubViewerParam. The content id and root path go to the
 * constructor. The setting object, the orientation flag and the highlight, bookmark and pagination
 * arrays are then copied onto the param, and the last reading position is set when it is present.
 * Every key except lastIdref and lastCfi is read with the throwing getters, so a missing or
 * mistyped field ends the parse with JSONException rather than leaving a default.
 */
package kr.co.welletro.eco_epub3_module.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kr.co.welletro.eco_epub3_module.Model.Bookmark;
import kr.co.welletro.eco_epub3_module.Model.EpubViewerParam;
import kr.co.welletro.eco_epub3_module.Model.Highlight;
import kr.co.welletro.eco_epub3_module.Model.Pagination;

/**
 * Reads the book data string that manager.Serializer writes.
 */
public class EpubViewerParamParser {

    /**
     * Builds a new param on each call and appends every array element to the matching list in
     * array order, so list positions follow the JSON order.
     */
    public static EpubViewerParam parse(String bookData) throws JSONException {
        JSONObject book = new JSONObject(bookData);
        EpubViewerParam param = new EpubViewerParam(book.getString("contentId"), book.getString("bookRootPath"));

        JSONObject setting = book.getJSONObject("setting");
        param.getSetting().setTheme(setting.getString("theme"));
        param.getSetting().setFontSize(setting.getString("fontSize"));
        param.getSetting().setHasCurlEffect(setting.getBoolean("hasCurlEffect"));
        param.setVerticalOrientation(book.getBoolean("verticalOrientation"));

        JSONArray highlights = book.getJSONArray("highlights");
        for (int i = 0; i < highlights.length(); i++) {
            JSONObject h = highlights.getJSONObject(i);
            // Arguments follow the Highlight constructor order, with createTime read as a long. An
            // empty memo must still be present as a string, or getString throws.
            param.getHighlightList().add(new Highlight(h.getInt("id"), h.getString("idref"), h.getString("cfi"),
                    h.getString("content"), h.getString("color"), h.getString("memo"), h.getLong("createTime")));
        }
        JSONArray bookmarks = book.getJSONArray("bookmarks");
        for (int i = 0; i < bookmarks.length(); i++) {
            JSONObject b = bookmarks.getJSONObject(i);
            param.getBookmarkList().add(new Bookmark(b.getInt("id"), b.getString("idref"), b.getString("cfi"),
                    b.getString("content"), b.getLong("createTime")));
        }
        JSONArray paginations = book.getJSONArray("paginations");
        for (int i = 0; i < paginations.length(); i++) {
            JSONObject p = paginations.getJSONObject(i);
            // jsonSpineItems stays an unparsed string here and is stored as it is in the
            // Pagination entry.
            param.getPaginationCacheList().add(new Pagination(p.getString("fontSize"), p.getBoolean("verticalOrientation"), p.getInt("totalPage"),
                    p.getString("jsonSpineItems")));
        }
        // Only lastIdref is tested, so a book that has lastIdref but no lastCfi still fails in
        // getString.
        if (book.has("lastIdref")) {
            param.setLastPosition(book.getString("lastIdref"), book.getString("lastCfi"));
        }
        return param;
    }
}
