package kr.co.welletro.eco_epub3_module.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import kr.co.welletro.eco_epub3_module.Model.EpubViewerParam;

/**
 * The book data of a book opened for the first time, and the reader's id for DRM licences.
 */
public class BookHelper {

    public static EpubViewerParam createBook(String contentId, String rootPath) {
        return new EpubViewerParam(contentId, rootPath);
    }

    public static String toBookData(EpubViewerParam param) {
        return Serializer.serialize(param);
    }

    /** the id of this device's reader for the DRM licences, made once and kept */
    public static String getDrmUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("eco_epub3_module", Context.MODE_PRIVATE);
        String id = prefs.getString("drm_user_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("drm_user_id", id).commit();
        }
        return id;
    }
}
