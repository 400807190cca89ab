package kr.co.welletro.eco_epub3_module.Model;

/**
 * How the book is shown: theme name, font size in percent and the page-curl effect.
 */
public class Setting {
    private String theme = "default";
    private String fontSize = "100";
    private boolean hasCurlEffect = false;

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isHasCurlEffect() {
        return hasCurlEffect;
    }

    public void setHasCurlEffect(boolean hasCurlEffect) {
        this.hasCurlEffect = hasCurlEffect;
    }
}
