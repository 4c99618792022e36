package com.lanlaza.kminternal.kinemaster.kmpackage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Manager for the overlay library.
 * 
 * <p>
 * Collects the overlays packaged in the application assets. <br/>
 * Singleton pattern. 
 * 
 * <pre>
 *      OverlayLibrary library = OverlayLibrary.getInstance(context);
 *      OverlayLibrary.OverlayInfo[] overlays = library.getOverlays();
 * </pre>
 * 
 *
 */
public class OverlayLibrary {

    private static OverlayLibrary instance = null;
    
    private static String assetRoot;
    static {
        assetRoot = "overlay";
    }

    /**
     * Get OverlayLibrary instance.
     * 
     * <p>
     * Creates the instance on first use. <br/>
     * Singleton pattern.
     * 
     * @param context used to read the overlay assets
     * @return OverlayLibrary instance.
     * 
     */
    public static OverlayLibrary getInstance(Context context) {
        // The first context passed is kept. Later calls get the same instance and their argument
        // is not used.
        if(instance == null) {
            instance = new OverlayLibrary(context);
        }
        
        return instance;
    }
    
    private final Context context;
    public static PackageType defaultType = PackageType.fromValue(3);
    private static PackageType[] overrideTypes = null;
    private PackageType[] types = null;
    /**
     * Override package type of Overlay library.
     * @param types new package type array for overlay library.
     */
    public static void setOverrideTypes(PackageType... types) {
        // This only takes effect if set before the first getInstance call, because the constructor
        // reads it once. The array is stored as passed.
        overrideTypes = types;
    }

    /**
     * Overlays found in the asset folder.
     */
    private List<OverlayInfo> overlays = new ArrayList<OverlayInfo>();
    
    private OverlayLibrary(Context context) {
        this.context = context;
        
        // The types are fixed here for the library's lifetime. Every AssetPackageSource reports
        // them through getTypes.
        if (overrideTypes == null) {
            types = new PackageType[]{defaultType};
        } else {
            types = overrideTypes;
        }
        
        
        try {
            String list[] = this.context.getAssets().list(assetRoot);
            
            if(list != null) {
                for(String id : list) {
                    try {
                        // Each folder under "overlay" must pass validation. A folder that throws
                        // KineMasterPackageException is skipped and the scan goes on. An
                        // IOException ends the whole scan, and overlays added before it are kept.
                        validatePackage(new AssetPackageSource(assetRoot + File.separator + id));
                        OverlayInfo overlay = new OverlayInfo();
                        overlay.id = id;
                        overlay.asset = true;
                        // For example, id "o1" gives "overlay/o1/res" where the separator is "/".
                        overlay.path = assetRoot + File.separator + id + File.separator + "res";
                        String[] resList = this.context.getAssets().list(overlay.path);
                        
                        // If res cannot be listed, count, width and height stay 0.
                        if(resList != null) {
                            overlay.count = resList.length;

                            // Decode bounds only, without allocating pixel memory
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            
                            // Width and height are read from the "r0" resource alone. count is the
                            // number of entries in res.
                            InputStream inputStream = this.context.getAssets().open(overlay.path + File.separator + "r0");
                            BitmapFactory.decodeStream(inputStream, null, options);
                            inputStream.close();

                            // Overlay size
                            overlay.width = options.outWidth;
                            overlay.height = options.outHeight;
                        }

                        Log.d("OverlayLibrary", "[Overlay]");
                        Log.d("OverlayLibrary", " id=" + overlay.id + ",asset=" + overlay.asset + ",count=" + overlay.count + ",width=" + overlay.width + ",height=" + overlay.height);
                        overlays.add(overlay);
                    } catch(KineMasterPackageException e) {
                        e.printStackTrace();
                    }
                }
            }
            else{
                Log.d("OverlayLibrary", "sAssetRoot path fail!="+assetRoot);
            }
            
        } catch(IOException e) {
            e.printStackTrace();
        }
    }   
    
    /**
     * Get overlays for UI. 
     * 
     * <p>
     * Get overlays for UI.
     * 
     * @return copy of the overlay list as an array
     * @see OverlayInfo
     */
    public OverlayInfo[] getOverlays() {
        // A new array is returned on each call. The OverlayInfo objects are shared with the
        // library, so edits to their fields show up in later calls.
        List<OverlayInfo> list = new ArrayList<OverlayInfo>();
        
        for(OverlayInfo item : overlays) {
            list.add(item);
        }

        OverlayInfo[] array = new OverlayInfo[list.size()];
        
        list.toArray(array);
        return array;
    }
    
    /**
     * @return provided context.
     */
    public Context getContext() {
        return context;
    }
    
    
    private class AssetPackageSource implements PackageSource {
        private final String assetPath;

        public AssetPackageSource(String assetPath) {
            this.assetPath = assetPath;
        }

        @Override
        public SourceStream openEntry(String path) throws IOException {
            // This joins with "/", while the constructor builds assetPath with File.separator.
            return new SourceStream(context.getAssets().open(assetPath + "/" + path));
        }

        @Override
        public SourceStream openFile(String path) throws IOException {
            // This source reads packaged entries only: openFile and toUri return null, and exists
            // is always false.
            return null;
        }

        @Override
        public boolean exists(String path) {
            return false;
        }

        @Override
        public PackageType[] getTypes() {
            return types;
        }

        @Override
        public URI toUri(String path, boolean allowMissing) {
            return null;
        }

        @Override
        public String getName() {
            // The name is the last path segment. For example, "overlay/o1" gives "o1".
            int pos = assetPath.lastIndexOf('/');
            if (pos > -1) {
                return assetPath.substring(pos + 1);
            } else {
                return assetPath;
            }
        }
    }

    /** 
     * Checks the package manifest for missing dependencies and validity.
     */
    private boolean validatePackage(PackageSource packageSource) throws KineMasterPackageException, IOException {
        // A missing manifest.txt surfaces as IOException. Missing dependencies are checked before
        // general validation. Each failure throws, so true only signals success.
        KMTManifest manifest = new KMTManifest(packageSource.openEntry("manifest.txt").inputStream);
        List<String> errors = PackageValidator.findMissingDependencies(manifest, packageSource);
        if (errors.size() > 0) {
            // The message puts each missing dependency on its own indented line.
            throw new MissingDependencyException("Missing dependencies:\n  "+ TextUtils.join("\n  ", errors));
        } else if (!PackageValidator.validate(manifest, packageSource)) {
            throw new BadPackageException("Package Validation Failure");
        }
        return true;
    }
    
    
    
    /**
     * Overlay information for UI element.
     * 
     */
    public static class OverlayInfo {
        
        /**
         * Overlay id (asset folder name).
         */
        public String id;
        
        /**
         * Path of the overlay resource folder.
         */
        public String path;
        
        /**
         * Whether the overlay comes from the assets.
         */
        public boolean asset;
        
        /**
         * Number of overlay resources
         */
        public int count;
        
        
        /**
         * Width size of overlay
         */
        public int width;
        
        /**
         * Height size of overlay
         */
        public int height;
    }
    
}
