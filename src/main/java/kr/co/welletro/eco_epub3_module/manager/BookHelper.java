package kr.co.welletro.eco_epub3_module.manager;

import kr.co.welletro.eco_epub3_module.Model.EpubViewerParam;

/**
 * The book data of a book opened for the first time.
 */
public class BookHelper {

    public static EpubViewerParam createBook(String contentId, String rootPath) {
        return new EpubViewerParam(contentId, rootPath);
    }

    public static String toBookData(EpubViewerParam param) {
        return Serializer.serialize(param);
    }
}
