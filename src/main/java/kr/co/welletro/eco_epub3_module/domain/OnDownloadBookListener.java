package kr.co.welletro.eco_epub3_module.domain;

/**
 * Told of a book download, on the main thread.
 */
public interface OnDownloadBookListener {
    void onDownloadFailed();

    /** progress from 0 to 100 */
    void onDownloadProgress(int progress);

    void onDownloadSucceeded();
}
