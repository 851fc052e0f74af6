/*
 * Probes for each listed class with Class.forName, in array order, and returns the first match's
 * short name. If several are bundled, the earliest row wins; if none is found, the result is none.
 */
package com.ms.sdk.helper;

/**
 * Finds which mediation SDK the app bundles, by its classes.
 */
public class AdUnionCheckHelper {
    private static final String[][] MEDIATIONS = {
            {"max", "com.applovin.mediation.MaxAdListener"},
            {"ironsource", "com.ironsource.mediationsdk.IronSource"},
            {"admob", "com.google.android.gms.ads.MobileAds"},
    };

    /** The bundled mediation's name, or "none". */
    public static String getInnerMediation() {
        for (String[] mediation : MEDIATIONS) {
            try {
                Class.forName(mediation[1]);
                return mediation[0];
            } catch (ClassNotFoundException ignore) {
            }
        }
        return "none";
    }
}
