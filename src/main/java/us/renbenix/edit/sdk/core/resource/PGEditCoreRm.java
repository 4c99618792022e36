package us.renbenix.edit.sdk.core.resource;

import java.util.List;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGEftPkg;

/**
 * The resource manager that the mosaic API and the uninstall task use: the installed effect packages
 * and effects, read through EffectManager (and its caches), and their removal.
 */
public class PGEditCoreRm {
    private static final PGEditCoreRm INSTANCE = new PGEditCoreRm();

    public static PGEditCoreRm getInstance() {
        return INSTANCE;
    }

    /** The effects of the package with this key. */
    public List getEffects(String pkgKey) {
        return EffectManager.getInstance().getEffectsByPkg(pkgKey);
    }

    /** The installed packages of this type. */
    public List getEffectPkgs(PGEftPkg.PG_EFT_TYPE type) {
        return EffectManager.getInstance().getPkgsByType(type);
    }

    public PGEft getEft(String eftKey) {
        return EffectManager.getInstance().getEffect(eftKey);
    }

    /** Removes every installed package from the effect database. */
    public boolean uninstallEffects() {
        return EffectManager.getInstance().clearDatabase();
    }
}
