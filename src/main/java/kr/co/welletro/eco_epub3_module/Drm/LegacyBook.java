/*
 * Holds the settings for one book under a legacy DRM scheme: which scheme applies, the user id and
 * the ePub file name, each passed through plain getters and setters.
 */
package kr.co.welletro.eco_epub3_module.Drm;

public class LegacyBook {
    private LegacyDrm drm;          // enum for legacy drm
    private String userId;          // user id to use
    /**
     * Stored exactly as given, with no check that it is non-null or names a real file.
     */
    private String ePubFileName;

    public LegacyDrm getDrm() {
        return drm;
    }

    public String getUserId() {
        return userId;
    }

    public String getePubFileName() {
        return ePubFileName;
    }

    public void setDrm(LegacyDrm drm) {
        this.drm = drm;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setePubFileName(String ePubFileName) {
        this.ePubFileName = ePubFileName;
    }
}
