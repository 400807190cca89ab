package kr.co.welletro.eco_epub3_module.ui;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.welletro.eco_epub3_module.Model.SearchResult;
import kr.co.welletro.eco_epub3_module.R$id;
import kr.co.welletro.eco_epub3_module.R$layout;

/**
 * Adapter for search hits. It starts with an empty list and is filled as result batches arrive.
 */
class EpubViewerActivity$SearchResultAdapter extends ArrayAdapter<SearchResult> {
    final EpubViewerActivity activity;

    public EpubViewerActivity$SearchResultAdapter(EpubViewerActivity activity, Context context) {
        super(context, R$layout.item_search_result, new ArrayList<SearchResult>());
        this.activity = activity;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if(convertView == null) {
            // Rows are inflated only when there is no recycled convertView to reuse.
            view = this.activity.getLayoutInflater().inflate(R$layout.item_search_result, null);
        }

        SearchResult item = this.getItem(position);
        TextView textView = (TextView)view.findViewById(R$id.search_result_text);
        String text = item.getSurroundingText().toLowerCase();
        // The match is found in lowercased text, but the cuts below slice the original text. The
        // bold part therefore keeps the book's own letter case.
        int keywordIndex = text.indexOf(this.activity.mCurrentKeyword.toLowerCase());
        text = "";
        // An offset above 80 means the snippet was trimmed at its start (it begins 80 characters
        // before the hit), so "..." is prepended. For example, offset 120 shows "...", and offset
        // 50 does not.
        if(item.getOffset() - 80 > 0) {
            text = "" + "...";
        }

        text = text + item.getSurroundingText().substring(0, keywordIndex);
        text = text + "<b>" + item.getSurroundingText().substring(keywordIndex, keywordIndex + this.activity.mCurrentKeyword.length()) + "</b>";
        textView.setText(Html.fromHtml(text + item.getSurroundingText().substring(keywordIndex + this.activity.mCurrentKeyword.length())));
        return view;
    }
}
