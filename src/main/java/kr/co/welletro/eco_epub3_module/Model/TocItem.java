package kr.co.welletro.eco_epub3_module.Model;

import java.io.Serializable;

/**
 * An entry of the table of contents: its title and its href relative to the package document.
 */
public class TocItem implements Serializable {
    private String text;
    private String href;

    public TocItem(String text, String href) {
        this.text = text;
        this.href = href;
    }

    public String getText() {
        return text;
    }

    public String getHref() {
        return href;
    }
}
