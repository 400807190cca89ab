package kr.co.welletro.eco_epub3_module.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

import kr.co.welletro.eco_epub3_module.Model.Bookmark;
import kr.co.welletro.eco_epub3_module.Model.TocItem;
import kr.co.welletro.eco_epub3_module.R;

/**
 * The table of contents and the bookmark list of the book in the viewer; choosing an entry returns
 * it to the viewer as its result.
 */
public class ContentsActivity extends FragmentActivity {
    static final String EXTRA_TOC = "toc";
    static final String EXTRA_BOOKMARKS = "bookmarks";

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contents);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.toc_container, TocItemFragment.newInstance((ArrayList<TocItem>) getIntent().getSerializableExtra(EXTRA_TOC)))
                    .add(R.id.bookmark_container, BookmarkFragment.newInstance((ArrayList<Bookmark>) getIntent().getSerializableExtra(EXTRA_BOOKMARKS)))
                    .commit();
        }
    }
}
