/*
 * Adapter that turns table-of-contents items into rows showing their text. Tapping a row ends the
 * hosting activity and hands that item's href back to its caller. getView reuses a recycled row
 * when given one, and rebinds both its text and its click listener to the item at the current
 * position.
 */
package kr.co.welletro.eco_epub3_module.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import kr.co.welletro.eco_epub3_module.Model.TocItem;
import kr.co.welletro.eco_epub3_module.R;

class ChapterAdapter extends ArrayAdapter<TocItem> {
    LayoutInflater inflater;
    /**
     * Kept so a click can set the activity's result and finish it.
     */
    Activity activity;

    public ChapterAdapter(Activity activity,
                          int textViewResourceId,
                          List<TocItem> objects) {
        super(activity, textViewResourceId, objects);
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final TocItem item;

        if (view == null) {
            // Inflated only when no recycled row is passed in, and with no parent, so the ListView
            // attaches the row itself.
            view = inflater.inflate(R.layout.item_toc_item, null);
        }

        item = getItem(position);
        final TextView textView = (TextView) view.findViewById(R.id.toc_text);
        textView.setText(item.getText());

        // Set on every call, not only at inflation, because a recycled row would otherwise keep a
        // listener bound to the item it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent resultIntent = new Intent(activity, EpubViewerActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                resultIntent.putExtra("tocHref", item.getHref());
                // The caller gets RESULT_FIRST_USER with the "tocHref" extra, then this activity
                // closes.
                activity.setResult(Activity.RESULT_FIRST_USER, resultIntent);
                activity.finish();
            }
        });

        return view;
    }
}
