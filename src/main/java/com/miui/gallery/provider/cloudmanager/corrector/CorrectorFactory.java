/*
 * Builds the correctors to run: create() adds only the secret corrector, and startCorrectorByType
 * maps type 0 to RecorveryCorrector and type 1 to SecretCorrector.
 */
package com.miui.gallery.provider.cloudmanager.corrector;

import java.util.ArrayList;
import java.util.List;

public class CorrectorFactory {
    public static List<AbsCorrector> create() {
        List<AbsCorrector> type = new ArrayList<>();

        type.add(startCorrectorByType(SECRET_TYPE));

        return type;
    }


    public static AbsCorrector startCorrectorByType(int type) {
        switch (type) {
            case RECORVERY_TYPE:
                return new RecorveryCorrector();
            case SECRET_TYPE:
                return new SecretCorrector();
        }
        // Unknown type values return null.
        return null;
    }

    private static final int RECORVERY_TYPE = 0;
    private static final int SECRET_TYPE = 1;

}
