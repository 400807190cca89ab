/*
 * Displays FileBrowserActivity's mFileItems and turns taps into navigation. Tapping a directory
 * replaces the list with that directory's contents. Tapping a file ends the activity with the
 * file's path as its result. The adapter keeps no list of its own, so whoever changes mFileItems
 * must call notifyDataSetChanged.
 */
package kr.co.welletro.ecoepub3viewer.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import kr.co.welletro.ecoepub3viewer.R;

class FileAdapter extends RecyclerView.Adapter<FileViewHolder> {
    final FileBrowserActivity activity;

    FileAdapter(FileBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return activity.mFileItems.size();
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        final FileItem item = activity.mFileItems.get(position);
        holder.ivFileIcon.setImageResource(item.iconResourceId);
        holder.tvFileName.setText(item.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a directory tap, the list is cleared, then an up entry is added unless the
                // directory is the storage root, then its children are added, and the rows are
                // refreshed. The up entry goes in first, so it always sits at position 0.
                if (item.file.isDirectory()) {
                    activity.mFileItems.clear();
                    if (!item.file.getPath().equals(activity.mRootFile.getPath())) {
                        activity.addValidFile(item.file.getParentFile(), R.drawable.ic_folder_back, activity.getString(R.string.msg_folder_up));
                    }
                    activity.addValidFiles(item.file);
                    activity.mFileAdapter.notifyDataSetChanged();
                } else {
                    // For a file tap, the activity returns RESULT_OK with the path stored under
                    // INTENT_RESULT_FILE_PATH.
                    Intent intent = new Intent();
                    intent.putExtra(FileBrowserActivity.INTENT_RESULT_FILE_PATH, item.file.getPath());
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }
        });
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.item_file, parent, false);

        return new FileViewHolder(view);
    }
}
