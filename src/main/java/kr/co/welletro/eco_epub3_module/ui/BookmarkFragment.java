/*
 * Fragment that lists bookmarks and shows a no-bookmark message when the list is empty. The list
 * travels in the arguments Bundle under "bookmarks": newInstance stores it, and onCreateView reads
 * it back into a BookmarkAdapter. Creation must go through newInstance, since the bare constructor
 * sets no arguments and the cast would then have nothing to read.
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

import kr.co.welletro.eco_epub3_module.Model.Bookmark;
import kr.co.welletro.eco_epub3_module.R;

public class BookmarkFragment extends Fragment {

    /**
     * Class-wide, so each newInstance call replaces it with the newest Bundle; onCreateView reads
     * through getArguments instead.
     */
    static Bundle args;

    public BookmarkFragment() {
    }

    /**
     * The list goes into the arguments Bundle, which a recreated fragment shows.
     */
    public static BookmarkFragment newInstance(ArrayList<Bookmark> bookmarks) {
        BookmarkFragment fragment = new BookmarkFragment();
        args = new Bundle();
        args.putSerializable("bookmarks", bookmarks);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager_item_list, container, false);
        TextView empty = (TextView) view.findViewById(android.R.id.empty);
        ListView bookmarkListView = (ListView) view.findViewById(android.R.id.list);
        empty.setText(getResources().getString(R.string.no_bookmark));
        // The adapter wraps the list passed to newInstance for this fragment.
        bookmarkListView.setAdapter(new BookmarkAdapter(getActivity(), R.layout.item_bookmark, (ArrayList<Bookmark>) getArguments().getSerializable("bookmarks")));
        // The ListView hides itself and shows this text whenever the adapter holds zero bookmarks.
        bookmarkListView.setEmptyView(empty);
        return view;
    }
}
