package kr.co.welletro.eco_epub3_module.domain;

/**
 * Told of a book being opened, on the main thread.
 */
public interface OnOpenBookListener {
    void onOpenFailed();

    /** progress from 0 to 100 */
    void onOpenProgress(int progress);

    void onOpenSucceeded();
}
