package kr.co.welletro.eco_epub3_module.ui;

class EpubViewerActivity$ViewerCallback$13 implements Runnable {
    final EpubViewerActivity$ViewerCallback this$1;
    final String val$idref;

    EpubViewerActivity$ViewerCallback$13(EpubViewerActivity$ViewerCallback callback, String idref) {
        this.this$1 = callback;
        this.val$idref = idref;
    }

    public void run() {
        // The activity's onPrepareSpine runs for this idref before the caller's loadSpine starts.
        this.this$1.this$0.onPrepareSpine(this.val$idref);
        this.this$1.caller.loadSpine();
    }
}
