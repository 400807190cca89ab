/*
 * Holds the icon and name views of one item_file row, so FileAdapter can bind them on each reuse
 * without calling findViewById again.
 */
package kr.co.welletro.ecoepub3viewer.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.welletro.ecoepub3viewer.R;

class FileViewHolder extends RecyclerView.ViewHolder {
    ImageView ivFileIcon;
    TextView tvFileName;

    public FileViewHolder(View itemView) {
        super(itemView);

        ivFileIcon = (ImageView) itemView.findViewById(R.id.iv_file_icon);
        tvFileName = (TextView) itemView.findViewById(R.id.tv_file_name);
    }
}
