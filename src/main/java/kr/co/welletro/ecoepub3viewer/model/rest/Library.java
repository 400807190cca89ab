/*
 * One library entry from a REST reply, listed by Content.getLibraryList: a code, a display name, a
 * host and a login type, all kept as strings.
 */
package kr.co.welletro.ecoepub3viewer.model.rest;

public class Library {
    private String B2BHost;
    private String LibCode;
    private String LibName;
    /**
     * This is the only field with a lowercase first letter. Renaming it to match the others
     * changes the key that a name-based JSON mapper would look for.
     */
    private String loginType;

    public String getB2BHost() {
        return B2BHost;
    }

    public String getLibCode() {
        return LibCode;
    }

    public String getLibName() {
        return LibName;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setB2BHost(String b2BHost) {
        B2BHost = b2BHost;
    }

    public void setLibCode(String libCode) {
        LibCode = libCode;
    }

    public void setLibName(String libName) {
        LibName = libName;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
