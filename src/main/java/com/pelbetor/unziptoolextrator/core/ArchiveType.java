/*
 * Names three archive formats; toString returns each one's lowercase extension, such as "alz" for
 * ALZ, instead of the constant name.
 */
package com.pelbetor.unziptoolextrator.core;

public enum ArchiveType {
    ZIP,
    ALZ,
    EGG;

    @Override
    public String toString() {
        String ext;
        switch (this) {
            case ZIP:
                ext = "zip";
                break;
            case ALZ:
                ext = "alz";
                break;
            case EGG:
                ext = "egg";
                break;
            // Not reached by any of the three constants.
            default:
                ext = super.toString();
                break;
        }
        return ext;
    }
}
