package kr.co.welletro.eco_epub3_module.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import kr.co.welletro.eco_epub3_module.Model.Bookmark;
import kr.co.welletro.eco_epub3_module.Model.Setting;
import kr.co.welletro.eco_epub3_module.Model.TocItem;
import kr.co.welletro.eco_epub3_module.ui.EpubViewerActivity;

/**
 * A web view showing the spine items of a book folder, one at a time. The page script that runs in
 * each spine item lays it out in pages and talks back through the ViewerCallback; this view tells
 * it what to show. In pagination mode it goes through the whole spine counting pages.
 */
public class BaseEpubWebView extends WebView {

    public enum PaginationState {
        READY, PAGINATING, DONE
    }

    private static String sPageScript;

    private final List<String> mSpineIdrefs = new ArrayList<String>();
    private final List<String> mSpineHrefs = new ArrayList<String>();
    private final ArrayList<TocItem> mTocList = new ArrayList<TocItem>();
    private final Map<String, Integer> mSpinePages = new HashMap<String, Integer>();
    private String mOpfDir;
    private int mSpineIndex = 0;
    /** the spine item loaded, -1 before the first */
    private int mLoadedIndex = -1;
    /** what the script opens once the spine item is loaded: "first", "last", "page:N", "#id" or a CFI */
    private String mTarget = "first";
    private Setting mSetting = new Setting();
    private List<Bookmark> mBookmarkList = new ArrayList<Bookmark>();
    private PaginationState mPaginationState = PaginationState.READY;
    private boolean mPaginationNeeded = true;
    private boolean mPaginating = false;
    private EpubViewerActivity.ViewerCallback mCallback;

    public BaseEpubWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the book in rootPath (META-INF/container.xml, the package document, its spine and its
     * table of contents) and takes callback as the page script's bridge.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void open(String rootPath, EpubViewerActivity.ViewerCallback callback) throws Exception {
        mCallback = callback;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setAllowFileAccessFromFileURLs(true);
        addJavascriptInterface(callback, "EpubViewer");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                startScript();
            }
        });

        Element rootfile = (Element) parse(new File(rootPath, "META-INF/container.xml")).getElementsByTagName("rootfile").item(0);
        File opf = new File(rootPath, rootfile.getAttribute("full-path"));
        mOpfDir = opf.getParentFile().getPath();
        Document pkg = parse(opf);
        Map<String, String> hrefs = new HashMap<String, String>();
        String navHref = null;
        NodeList items = pkg.getElementsByTagName("item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            hrefs.put(item.getAttribute("id"), item.getAttribute("href"));
            if ((" " + item.getAttribute("properties") + " ").contains(" nav ")) {
                navHref = item.getAttribute("href");
            }
        }
        NodeList itemrefs = pkg.getElementsByTagName("itemref");
        for (int i = 0; i < itemrefs.getLength(); i++) {
            String idref = ((Element) itemrefs.item(i)).getAttribute("idref");
            mSpineIdrefs.add(idref);
            mSpineHrefs.add(hrefs.get(idref));
        }
        String ncx = ((Element) pkg.getElementsByTagName("spine").item(0)).getAttribute("toc");
        if (ncx.length() > 0 && hrefs.containsKey(ncx)) {
            readToc(hrefs.get(ncx), "navPoint", "text", "content", "src");
        } else if (navHref != null) {
            readToc(navHref, "a", null, null, "href");
        }
    }

    /** an external DTD is not loaded: there may be no network */
    private static Document parse(File file) throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return builder.parse(file);
    }

    /**
     * Takes the entries of an NCX (navPoint, its text and content src) or of a navigation document
     * (each a of its toc nav and its href), their hrefs made relative to the package document.
     */
    private void readToc(String tocHref, String entryTag, String textTag, String linkTag, String linkAttribute) throws Exception {
        String base = tocHref.contains("/") ? tocHref.substring(0, tocHref.lastIndexOf('/') + 1) : "";
        Document toc = parse(new File(mOpfDir, tocHref));
        Element scope = toc.getDocumentElement();
        NodeList navs = toc.getElementsByTagName("nav");
        for (int i = 0; i < navs.getLength(); i++) {
            if ("toc".equals(((Element) navs.item(i)).getAttribute("epub:type"))) {
                scope = (Element) navs.item(i);
            }
        }
        NodeList entries = scope.getElementsByTagName(entryTag);
        for (int i = 0; i < entries.getLength(); i++) {
            Element entry = (Element) entries.item(i);
            Element text = textTag == null ? entry : (Element) entry.getElementsByTagName(textTag).item(0);
            Element link = linkTag == null ? entry : (Element) entry.getElementsByTagName(linkTag).item(0);
            mTocList.add(new TocItem(text.getTextContent().trim(), base + link.getAttribute(linkAttribute)));
        }
    }

    /** a text selection starts the viewer's action mode, which opens the highlight panel */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        return super.startActionMode(((EpubViewerActivity) getContext()).mActionModeCallback, type);
    }

    public ArrayList<TocItem> getTocList() {
        return mTocList;
    }

    public EpubViewerActivity.ViewerCallback getEpubViewerCallback() {
        return mCallback;
    }

    public PaginationState getPaginationState() {
        return mPaginationState;
    }

    public void setPaginationState(PaginationState state) {
        mPaginationState = state;
    }

    public boolean isPaginationNeeded() {
        return mPaginationNeeded;
    }

    public void setPaginationNeeded(boolean paginationNeeded) {
        mPaginationNeeded = paginationNeeded;
    }

    /** applies theme, font size and curl effect; a pagination view that needs it paginates again */
    public void setViewerStyle(Setting setting) {
        mSetting = setting;
        if (mPaginating || mPaginationState == PaginationState.DONE && mPaginationNeeded) {
            startPagination();
        } else {
            runScript("EpubPage.setStyle(" + JSONObject.quote(setting.getTheme()) + "," + setting.getFontSize() + ","
                    + setting.isHasCurlEffect() + ")");
        }
    }

    public void setBookmarkList(List<Bookmark> bookmarks) {
        mBookmarkList = bookmarks;
        runScript("EpubPage.setBookmarks(" + bookmarksJson() + ")");
    }

    /** the page counts of the spine items, as the pagination reports them; the page is numbered anew */
    public void setSpinePages(String jsonSpineItems) {
        try {
            JSONArray items = new JSONArray(jsonSpineItems);
            for (int i = 0; i < items.length(); i++) {
                mSpinePages.put(items.getJSONObject(i).getString("idref"), items.getJSONObject(i).getInt("pages"));
            }
            runScript("EpubPage.setSpinePages(" + items + ")");
        } catch (JSONException e) {
            mSpinePages.clear();
        }
    }

    /** goes through the whole spine counting pages; the counts come back through onSpinePaginated and onPaginationDone */
    public void startPagination() {
        mPaginating = true;
        mSpinePages.clear();
        mSpineIndex = 0;
        mCallback.onPaginationStarted();
        loadSpine();
    }

    /** the count of one spine item: the next one is paginated (the script reports the last through onPaginationDone) */
    public void spinePaginated(String idref, int pageCount) {
        mSpinePages.put(idref, pageCount);
        if (mSpineIndex + 1 < mSpineIdrefs.size()) {
            mSpineIndex++;
            loadSpine();
        }
    }

    /** the spine item idref, opened at its first page when it comes after the current one, else at its last */
    public void setSpine(String idref) {
        int index = mSpineIdrefs.indexOf(idref);
        if (index >= 0) {
            mTarget = index < mSpineIndex ? "last" : "first";
            mSpineIndex = index;
        }
    }

    /** loads the current spine item; the script then opens the target */
    public void loadSpine() {
        if (mSpineIdrefs.isEmpty()) {
            return;
        }
        mLoadedIndex = mSpineIndex;
        loadUrl(Uri.fromFile(new File(mOpfDir, mSpineHrefs.get(mSpineIndex))).toString());
    }

    /** opens page number (1-based over the whole book) */
    public void openPageNumber(int pageNumber) {
        int first = 1;
        for (int i = 0; i < mSpineIdrefs.size(); i++) {
            Integer pages = mSpinePages.get(mSpineIdrefs.get(i));
            int count = pages == null ? 1 : pages;
            if (pageNumber < first + count || i == mSpineIdrefs.size() - 1) {
                open(i, "page:" + (pageNumber - first + 1));
                return;
            }
            first += count;
        }
    }

    public void openPageCfi(String idref, String cfi) {
        int index = mSpineIdrefs.indexOf(idref);
        if (index >= 0) {
            open(index, cfi);
        }
    }

    /** opens an href of the table of contents, with its fragment */
    public void openPageHref(String href) {
        int hash = href.indexOf('#');
        int index = mSpineHrefs.indexOf(hash < 0 ? href : href.substring(0, hash));
        if (index >= 0) {
            open(index, hash < 0 ? "first" : href.substring(hash));
        }
    }

    private void open(int spineIndex, String target) {
        if (spineIndex == mLoadedIndex) {
            runScript("EpubPage.open(" + JSONObject.quote(target) + ")");
        } else {
            mSpineIndex = spineIndex;
            mTarget = target;
            loadSpine();
        }
    }

    public void openPagePrev() {
        runScript("EpubPage.prevPage()");
    }

    public void openPageNext() {
        runScript("EpubPage.nextPage()");
    }

    /** color is Android's #AARRGGBB, which the script's CSS takes as #RRGGBBAA */
    public void addHighlight(String idref, String cfi, int id, String color) {
        runScript("EpubPage.addHighlight(" + JSONObject.quote(idref) + "," + JSONObject.quote(cfi) + "," + id + ","
                + JSONObject.quote("#" + color.substring(3) + color.substring(1, 3)) + ")");
    }

    public void removeHighlight(int id) {
        runScript("EpubPage.removeHighlight(" + id + ")");
    }

    /** the script answers through onTextSelected */
    public void getCurrentSelectionCfi() {
        runScript("EpubPage.reportSelection()");
    }

    /** searches the whole book; results come back through onSearchResult, then onSearchComplete */
    public void search(String keyword) {
        runScript("EpubPage.search(" + JSONObject.quote(keyword) + ")");
    }

    private void runScript(String script) {
        evaluateJavascript("if (window.EpubPage) { " + script + "; }", null);
    }

    private String bookmarksJson() {
        JSONArray bookmarks = new JSONArray();
        for (Bookmark bookmark : mBookmarkList) {
            try {
                bookmarks.put(new JSONObject().put("idref", bookmark.getIdref()).put("cfi", bookmark.getCfi()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return bookmarks.toString();
    }

    /** starts the page script in the loaded spine item with what it needs to know */
    private void startScript() {
        try {
            JSONArray spine = new JSONArray();
            for (String idref : mSpineIdrefs) {
                spine.put(new JSONObject().put("idref", idref).put("href", mSpineHrefs.get(mSpineIdrefs.indexOf(idref)))
                        .put("pages", mSpinePages.containsKey(idref) ? mSpinePages.get(idref) : 0));
            }
            JSONObject config = new JSONObject();
            config.put("mode", mPaginating ? "paginate" : "read");
            config.put("idref", mSpineIdrefs.get(mSpineIndex));
            config.put("spine", spine);
            config.put("target", mTarget);
            config.put("theme", mSetting.getTheme());
            config.put("fontSize", Integer.parseInt(mSetting.getFontSize()));
            config.put("curl", mSetting.isHasCurlEffect());
            config.put("bookmarks", new JSONArray(bookmarksJson()));
            mTarget = "first";
            evaluateJavascript(pageScript() + "\nEpubPage.start(" + config + ");", null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** the page script, the module asset epub_page.js */
    private String pageScript() throws IOException {
        if (sPageScript == null) {
            InputStream in = getContext().getAssets().open("epub_page.js");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            in.close();
            sPageScript = out.toString("UTF-8");
        }
        return sPageScript;
    }
}
