/*
 * Shows a table-of-contents list in a fragment. newInstance stores the item list as a serializable
 * argument, and onCreateView inflates a list layout, hands that list to a ChapterAdapter and shows
 * a no-items message when the list is empty.
 */
package kr.co.welletro.eco_epub3_module.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.welletro.eco_epub3_module.Model.TocItem;
import kr.co.welletro.eco_epub3_module.R;

public class TocItemFragment extends Fragment {

    /**
     * The arguments bundle keeps the fragment's own list, which a recreated fragment shows.
     */
    static Bundle args;
    /**
     * Each call replaces the static args with a new bundle; the fragment keeps its own reference
     * through setArguments, and onCreateView reads it back from there.
     */
    public static TocItemFragment newInstance(ArrayList<TocItem> t) {

        TocItemFragment fragment = new TocItemFragment();
        args = new Bundle();
        args.putSerializable("toc", t);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager_item_list, container, false);

        TextView emptyText = (TextView) view.findViewById(android.R.id.empty);
        ListView listView = (ListView) view.findViewById(android.R.id.list);

        emptyText.setText(getResources().getString(R.string.no_toc_item));
        // The cast is unchecked; the list comes from the "toc" key written in newInstance, and an
        // empty list makes setEmptyView show emptyText.
        listView.setAdapter(new ChapterAdapter(getActivity(), R.layout.item_toc_item, (ArrayList<TocItem>) getArguments().getSerializable("toc")));
        listView.setEmptyView(emptyText);

        return view;
    }
}
