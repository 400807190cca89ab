/*
 * Lists the legacy DRM schemes, each pairing a scheme prefix with an owner code; NONE uses "none"
 * for both.
 */
package kr.co.welletro.eco_epub3_module.Drm;

public enum LegacyDrm {
    YES24("nanet-yes24", "TODO; for test"),
    TALSARA("nanet-mekia", "TODO; for test"),
    MOA("eco-viewer", "EC"),
    NANET("nanet", "TODO; for test"),
    NONE("none", "none")
    ;
    /**
     * Both values are set only by the constructor and never changed afterward.
     */
    private String schemePrefix;
    private String ownerCode;

    LegacyDrm(String schemePrefix, String ownerCode) {
        this.schemePrefix = schemePrefix;
        this.ownerCode = ownerCode;
    }

    public final String getOwnerCode() {
        return ownerCode;
    }

    public final String getSchemePrefix() {
        return schemePrefix;
    }

}
