package kr.co.welletro.eco_epub3_module.ui;

import android.view.View;
import android.widget.AdapterView;

import kr.co.welletro.eco_epub3_module.Model.SearchResult;

class EpubViewerActivity$20 implements AdapterView.OnItemClickListener {
    final EpubViewerActivity this$0;

    EpubViewerActivity$20(EpubViewerActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Jumps to the chosen search hit by its idref and CFI, then closes the search panel.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchResult searchResult = this.this$0.mSearchResultAdapter.getItem(position);
        this.this$0.mEpubWebView.openPageCfi(searchResult.getIdref(), searchResult.getCfi());
        this.this$0.mSearchContainer.setVisibility(View.GONE);
    }
}
