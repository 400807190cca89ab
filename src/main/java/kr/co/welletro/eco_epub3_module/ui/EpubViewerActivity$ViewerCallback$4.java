package kr.co.welletro.eco_epub3_module.ui;

class EpubViewerActivity$ViewerCallback$4 implements Runnable {
    final EpubViewerActivity$ViewerCallback this$1;
    final String val$cfi;
    final String val$idref;
    final String val$selectedElementText;

    EpubViewerActivity$ViewerCallback$4(EpubViewerActivity$ViewerCallback callback, String selectedElementText, String idref, String cfi) {
        this.this$1 = callback;
        this.val$selectedElementText = selectedElementText;
        this.val$idref = idref;
        this.val$cfi = cfi;
    }

    public void run() {
        try {
            // Null or empty selections open nothing.
            if(this.val$selectedElementText != null && !"".equals(this.val$selectedElementText)) {
                // Carriage returns are removed and each newline becomes ".. ", keeping the content
                // on one line. For example, "a\r\nb" becomes "a.. b".
                String content = this.val$selectedElementText.replace("\r", "").replace("\n", ".. ");
                this.this$1.this$0.initHighlightView(-1, this.val$idref, this.val$cfi, content, this.this$1.this$0.mHighlightColor, "", 0);
            }
        } catch(Exception e) {
            ;
        }

    }
}
