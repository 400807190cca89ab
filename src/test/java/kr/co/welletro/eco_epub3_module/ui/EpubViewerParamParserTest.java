/*
 * Checks that EpubViewerParamParser can read back everything Serializer writes, by serializing a
 * fully populated parameter, parsing it, and serializing the parsed result again. The two strings
 * must match. The parameter carries theme, font size, curl effect, orientation, one highlight, one
 * bookmark, one pagination cache entry and a last position.
 */
package kr.co.welletro.eco_epub3_module.ui;

import static org.junit.Assert.assertEquals;

import kr.co.welletro.eco_epub3_module.Model.Bookmark;
import kr.co.welletro.eco_epub3_module.Model.EpubViewerParam;
import kr.co.welletro.eco_epub3_module.Model.Highlight;
import kr.co.welletro.eco_epub3_module.Model.Pagination;
import kr.co.welletro.eco_epub3_module.manager.Serializer;
import kr.co.welletro.eco_epub3_module.util.EpubViewerParamParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EpubViewerParamParserTest {

    @Test
    public void parserReadsBackEveryPartTheSerializerWrites() throws Exception {
        EpubViewerParam param = new EpubViewerParam("book1", "/books/book1");
        param.getSetting().setTheme("sepia");
        param.getSetting().setFontSize("120");
        param.getSetting().setHasCurlEffect(true);
        param.setVerticalOrientation(false);
        // The highlight content holds escaped double quotes, so the round trip also checks that
        // quoting survives serialization and parsing.
        param.getHighlightList().add(new Highlight(3, "ch1", "epubcfi(/6/2!/4,/1:0,/1:5)", "Some \"quoted\" text", "#80FFEA00", "a memo", 1000L));
        param.getBookmarkList().add(new Bookmark(7, "ch2", "epubcfi(/6/4!/4/2/1:0)", "first words", 2000L));
        param.getPaginationCacheList().add(new Pagination("120", false, 9, "[{\"idref\":\"ch1\",\"pages\":9}]"));
        param.setLastPosition("ch2", "epubcfi(/6/4!/4/2/1:30)");

        String bookData = Serializer.serialize(param);
        EpubViewerParam parsed = EpubViewerParamParser.parse(bookData);
        // Comparing the two serialized strings covers every written field at once, without an
        // equality check per model class.
        assertEquals(bookData, Serializer.serialize(parsed));
        assertEquals("Some \"quoted\" text", parsed.getHighlightList().get(0).getContent());
        assertEquals("ch2", parsed.getLastIdref());
        // A parameter that never had setLastPosition called must parse back with a null idref
        // rather than a default value.
        assertEquals(null, EpubViewerParamParser.parse(Serializer.serialize(new EpubViewerParam("b", "/r"))).getLastIdref());
    }
}
