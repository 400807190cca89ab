/*
 * Lists bookmarks, each row showing when it was made and its first words. Tapping a row hands that
 * bookmark's idref and CFI back to the calling activity as its result, then closes this activity.
 * Recycled rows are reused, so only new rows inflate the layout.
 */
package kr.co.welletro.eco_epub3_module.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kr.co.welletro.eco_epub3_module.Model.Bookmark;
import kr.co.welletro.eco_epub3_module.R;

class BookmarkAdapter extends ArrayAdapter<Bookmark> {

    Activity activity;
    LayoutInflater inflater = null;

    public BookmarkAdapter(Activity activity, int resource, List<Bookmark> bookmarkList) {
        super(activity, resource, bookmarkList);
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.item_bookmark, null);
        }

        final Bookmark item = getItem(position);
        TextView bookmarkDateTxt = (TextView) v.findViewById(R.id.bookmark_date);
        TextView bookmarkTxt = (TextView) v.findViewById(R.id.bookmark_text);
        // Built on each call; it formats in the device's default time zone and locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy MM dd HH:mm:ss");
        Date date = new Date(item.getCreateTime());
        String dateString = format.format(date);
        bookmarkDateTxt.setText(dateString);
        bookmarkTxt.setText(item.getContent());
        // The listener is set again on every bind, so a recycled row returns its current bookmark,
        // not the one it showed before.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, EpubViewerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("bookmarkIdref", item.getIdref());
                intent.putExtra("bookmarkCfi", item.getCfi());
                // The intent is not started; it only carries the idref and CFI extras back to the
                // caller.
                activity.setResult(Activity.RESULT_FIRST_USER + 1, intent);
                // finish comes after setResult so the result, code RESULT_FIRST_USER + 1 (2),
                // reaches the caller.
                activity.finish();
            }
        });
        return v;
    }
}
