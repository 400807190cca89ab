package kr.co.welletro.eco_epub3_module.domain;

import kr.co.welletro.eco_epub3_module.Drm.LegacyDrm;

/**
 * The DRM a book comes with, told by the owner code of the library's loan.
 */
public enum Drm {
    MOA, TALSARA, YES24, NONE;

    /** the kind whose owner code LegacyDrm names; "" and unknown codes are NONE */
    public static Drm getDrm(String ownerCode) {
        for (Drm drm : values()) {
            if (drm != NONE && LegacyDrm.valueOf(drm.name()).getOwnerCode().equals(ownerCode)) {
                return drm;
            }
        }
        return NONE;
    }
}
