/*
 * Lets the user pick a .epub or .pdf file by browsing down from the external storage root.
 * FileAdapter handles the taps and returns the chosen path. mFileItems, mRootFile and mFileAdapter
 * are package-visible because the adapter reads and rebuilds them.
 */
package kr.co.welletro.ecoepub3viewer.ui;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.welletro.ecoepub3viewer.R;

public class FileBrowserActivity extends BaseActivity {
    List<FileItem> mFileItems = new ArrayList<>();
    FileAdapter mFileAdapter;
    File mRootFile;

    public static final String INTENT_RESULT_FILE_PATH = "INTENT_RESULT_FILE_PATH";

    private RecyclerView mRvFiles;

    final void addValidFile(File file, @DrawableRes int iconResourceId, String name) {
        // Directories always pass. Files pass only with a lowercase .epub or .pdf ending, so
        // book.EPUB is skipped.
        if (file.isDirectory() || file.getName().endsWith(".epub") || file.getName().endsWith(".pdf")) {
            FileItem item = new FileItem();
            item.file = file;
            item.iconResourceId = iconResourceId;
            item.name = name;
            mFileItems.add(item);
        }
    }

    final void addValidFiles(File file) {
        // An unreadable directory makes listFiles return null, and an empty one returns length 0.
        // Both cases add nothing, leaving at most the up entry.
        if (file.isDirectory() && file.listFiles() != null && file.listFiles().length > 0) {
            for ( File file1 : file.listFiles() ) {
                addValidFile(file1, file1.isDirectory() ? R.drawable.ic_folder : R.drawable.ic_file_black, file1.getName());
            }
        }
    }


    @SuppressWarnings("unused")
    public void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browser);

        mRvFiles = (RecyclerView) findViewById(R.id.rv_files);
        mFileAdapter = new FileAdapter(this);
        mRvFiles.setAdapter(mFileAdapter);

        // Browsing starts at the external storage root, and FileAdapter uses this same path to
        // decide when to stop adding an up entry.
        mRootFile = Environment.getExternalStorageDirectory();
        addValidFiles(mRootFile);

        mFileAdapter.notifyDataSetChanged();
    }
}
