/*
 * Installs packaged render effects and answers lookups about them through one shared instance.
 * Installing copies zips out of the app assets, extracts each into the effect directory, reads the
 * Index.json inside, parses it into package records and rewrites the package tables in one pass.
 * Lookups go through three in-memory maps that are filled lazily from database queries; a batch
 * install empties the package map and the per-package list map so they reload. init must run with
 * the Application before any other call, since every path and query is built from that context.
 */
package us.renbenix.edit.sdk.core.resource;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGEftPkg;
import us.renbenix.edit.sdk.core.model.PGParam;
import us.renbenix.edit.sdk.core.resource.db.reader.EftPkgQuery;
import us.renbenix.edit.sdk.core.resource.db.reader.EftQuery;
import us.renbenix.edit.sdk.core.resource.db.table.PkgTableWriter;
import us.renbenix.edit.sdk.core.resource.parser.EftPkgParser;
import us.renbenix.edit.sdk.core.utils.AssetUtils;
import us.renbenix.edit.sdk.core.utils.FileUtils2;
import us.renbenix.edit.sdk.core.utils.SdkLog;

/**
 * 特效管理器
 * <br/><br/>
 * 管理渲染特效的安装，卸载，查询等操作
 */
public class EffectManager {
    private static final String TAG = EffectManager.class.getSimpleName();
    /**
     * Created eagerly; its context and caches are shared by every caller of getInstance.
     */
    private static final EffectManager instance = new EffectManager();

    /**
     * Set by init and null until then, so install and query calls made before init have no context
     * to build paths or queries.
     */
    private Context appContext;

    /**
     * Asset folder that holds the effect zips; it is separate from ResourcePaths.EFFECT_DIR_NAME,
     * which names the folder they are extracted into.
     */
    private static final String EFFECTS_DIR = "effects";
    private static final String FACE_DIR = "face";

    private EffectManager() {
    }

    public static EffectManager getInstance() {
        return instance;
    }

    /**
     * Package lists keyed by effect type, filled on the first lookup of a type and emptied by
     * batchInstall.
     */
    private Map<PGEftPkg.PG_EFT_TYPE, List<PGEftPkg>> pkgTypeCache = new HashMap<PGEftPkg.PG_EFT_TYPE, List<PGEftPkg>>();
    /**
     * Effect lists keyed by package key; filling an entry also puts each of its effects into
     * effectCache.
     */
    private Map<String, List<PGEft>> effectListCache = new HashMap<String, List<PGEft>>();
    /**
     * Effects keyed by effect key, filled from package lists and from single lookups; a missing
     * effect is stored as null, so it is not queried again.
     */
    private Map<String, PGEft> effectCache = new HashMap<String, PGEft>();


    public void init(Context context) {
        // Only an Application passes this check, so the stored context outlives any activity.
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException("Require application context!");
        }

        this.appContext = context;
    }

    /**
     * 批量添加渲染特效资源包。
     *
     * @param zips
     * @return 安装成功返回true，否则返回false。
     */
    public boolean batchInstall(List<String> zips) throws JSONException, IOException {
        SdkLog.f("Start batch install!");
        // A null list fails at once; an empty list skips the loop and still reaches updateDatabase
        // with no packages, so the tables are rewritten empty.
        if (zips == null) {
            SdkLog.e("Batch install error, no zip package found!");
            return false;
        }

        List<PGEftPkg> list = new ArrayList<PGEftPkg>();

        for (String zip : zips) {
            SdkLog.i("Start install zip:" + zip);

            //1.unzip
            String outputDir = EffectUtils.getEffectDir(appContext);
            // The index read below expects each zip to extract into a folder named after the zip
            // file.
            installEffect(zip, outputDir);

            //2.read index file
            SdkLog.i("Start read index.json");
            // For /x/install_file/beauty.zip, getZipBaseName gives /beauty, so the read path joins
            // the effect directory, /beauty and Index.json; a missing file throws IOException out
            // of this method.
            String content = EffectUtils.readFileContent(outputDir + EffectUtils.getZipBaseName(zip) + ResourcePaths.INDEX_FILE_NAME);

            //3.parse content   ---just to parser usage
            SdkLog.i("Start parse index.json for usage");
            // parseUsage throws when version, types or usage is absent or when usage names no
            // UpdateType constant; the value only gates the install, since the database is always
            // rewritten as All.
            UpdateType usage = EffectUtils.parseUsage(content);

            if (usage == null) {
                SdkLog.e("Batch install error, parse usage failed!");
                return false;
            }

            SdkLog.i("Start parse index.json");
            List<PGEftPkg> subList = new EftPkgParser().parseEftPkgs(content);

            // A zip whose index yields no packages aborts the whole batch; zips already extracted
            // stay on disk and the tables keep their previous rows.
            if (subList != null && subList.size() > 0) {
                list.addAll(subList);
            } else {
                SdkLog.e("Batch install error, parse install data failed!");
                return false;
            }
        }

        // Runs only after every zip has parsed, so the tables are cleared and refilled with the
        // combined list of all zips in one step.
        updateDatabase(UpdateType.All, list);

        //clear cache
        pkgTypeCache.clear();
        effectListCache.clear();

        SdkLog.f("Finish batch install!");
        return true;
    }

    /**
     * 安装assets目录下效果资源。
     *
     * @return
     */
    public boolean installAssetEffects() {
        // Face data is extracted first and its result is ignored; then every zip in the effects
        // asset folder is copied out and batch installed.
        installFaces(appContext);
        List<String> list = copyZipAssets(EFFECTS_DIR, appContext);
        boolean ret = false;
        try {
            // A null list from a failed copy makes batchInstall log and return false; JSON and IO
            // errors are printed and also leave the result false.
            ret = EffectManager.getInstance().batchInstall(list);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 清空数据库信息
     *
     * @return
     */
    public boolean clearDatabase() {
        // Always reports true, since no result from the writer is checked; the in-memory caches
        // are left as they are.
        PkgTableWriter writer = new PkgTableWriter(appContext);
        writer.clear();
        return true;
    }

    //----------------------------------Query API------------------------------------------------
    public List<Object> getPkgInfosByType(PGEftPkg.PG_EFT_TYPE type) {
        // Returns a new list holding each package's display info; the packages behind it come from
        // pkgTypeCache or, on a miss, from a query on the type name, which is then cached.
        List<Object> list = new ArrayList<Object>();

        List<PGEftPkg> pkgList = null;
        if (pkgTypeCache.containsKey(type)) {
            pkgList = pkgTypeCache.get(type);

            for (PGEftPkg pkg : pkgList) {
                list.add(pkg.eft_pkg_disp_info);
            }
        } else {
            EftPkgQuery query = new EftPkgQuery(appContext);
            ContentValues values = new ContentValues();
            values.put("type", type.name());
            pkgList = query.queryList(values);
            // An empty query result is cached too, so the type is not queried again until the next
            // install.
            pkgTypeCache.put(type, pkgList);

            for (PGEftPkg pkg : pkgList) {
                list.add(pkg.eft_pkg_disp_info);
            }
        }

        return list;
    }

    public List<PGEftPkg> getPkgsByType(PGEftPkg.PG_EFT_TYPE type) {
        List<PGEftPkg> list = null;

        if (pkgTypeCache.containsKey(type)) {
            list = pkgTypeCache.get(type);
        } else {
            EftPkgQuery query = new EftPkgQuery(appContext);
            ContentValues values = new ContentValues();
            values.put("type", type.name());
            list = query.queryList(values);
            pkgTypeCache.put(type, list);
        }

        // Returns the cached list object itself, so a caller's changes to it are seen by later
        // lookups of that type.
        return list;
    }

    public List<Object> getEffectInfosByPkg(String pkg_key) {
        List<Object> list = new ArrayList<Object>();

        List<PGEft> effectInfos = null;
        if (effectListCache.containsKey(pkg_key)) {
            effectInfos = effectListCache.get(pkg_key);

            for (PGEft effect : effectInfos) {
                list.add(effect.eft_disp_info);
            }
        } else {
            EftQuery eftQuery = new EftQuery(appContext);
            ContentValues values = new ContentValues();
            values.put("eft_pkg_key", pkg_key);
            effectInfos = eftQuery.queryList(values);

            // Each effect of the package is also put into effectCache, so later getEffect and
            // getParamInfos calls for it skip the database.
            for (PGEft pgEft : effectInfos) {
                effectCache.put(pgEft.eft_key, pgEft);
            }

            effectListCache.put(pkg_key, effectInfos);

            for (PGEft effect : effectInfos) {
                list.add(effect.eft_disp_info);
            }
        }

        return list;
    }

    public List<PGEft> getEffectsByPkg(String pkg_key) {
        List<PGEft> list = null;

        if (effectListCache.containsKey(pkg_key)) {
            list = effectListCache.get(pkg_key);
        } else {
            EftQuery eftQuery = new EftQuery(appContext);
            ContentValues values = new ContentValues();
            values.put("eft_pkg_key", pkg_key);
            list = eftQuery.queryList(values);

            for (PGEft pgEft : list) {
                effectCache.put(pgEft.eft_key, pgEft);
            }

            effectListCache.put(pkg_key, list);
        }

        // As in getPkgsByType, the returned list is the cached one, not a copy.
        return list;
    }

    public PGEft getEffect(String eft_key) {
        PGEft eft = null;

        if (effectCache.containsKey(eft_key)) {
            eft = effectCache.get(eft_key);
        } else {
            EftQuery eftQuery = new EftQuery(appContext);
            ContentValues values = new ContentValues();
            values.put("eft_key", eft_key);
            eft = eftQuery.queryEft(values);

            // A null result is cached as well; containsKey then finds the key, so later calls
            // return null without querying.
            effectCache.put(eft_key, eft);
        }

        return eft;
    }

    /**
     * Collects the display info of each parameter of the effect, skipping parameters that have
     * none; an unknown effect yields an empty list, both on a fresh query and on a cached null.
     */
    public List<Object> getParamInfos(String eft_key) {
        List<Object> list = null;

        if (effectCache.containsKey(eft_key)) {
            PGEft eft = effectCache.get(eft_key);
            if (eft == null) {
                return new ArrayList<Object>();
            }

            list = new ArrayList<Object>();
            // The order of the result follows the iteration order of eft_param_map.
            for (Map.Entry<String, PGParam> entry : eft.eft_param_map.entrySet()) {
                PGParam param = entry.getValue();
                if (param.param_disp_info != null) {
                    list.add(param.param_disp_info);
                }
            }
        } else {
            EftQuery eftQuery = new EftQuery(appContext);
            ContentValues values = new ContentValues();
            values.put("eft_key", eft_key);
            PGEft eft = eftQuery.queryEft(values);

            // Caches before the null check, as getEffect does, so a missing effect is remembered.
            effectCache.put(eft_key, eft);
            if (eft == null) {
                return new ArrayList<Object>();
            }

            list = new ArrayList<Object>();
            for (Map.Entry<String, PGParam> entry : eft.eft_param_map.entrySet()) {
                PGParam param = entry.getValue();
                if (param.param_disp_info != null) {
                    list.add(param.param_disp_info);
                }
            }
        }

        return list;
    }
    //----------------------------------Query API Ending------------------------------------------------

    //----------------------------------Private Methods-------------------------------------------------
    /**
     * 安装渲染资源包
     *
     * @param zip       ZIP包路径
     * @param targetDir 解压路径
     */
    private void installEffect(String zip, String targetDir) {
        SdkLog.f("Start install effect resource");

        EffectUtils.unzip(zip, targetDir);

        SdkLog.f("Finish install effect resource");
    }

    /**
     * 更新数据库
     *
     * @param type
     * @param list
     */
    private void updateDatabase(UpdateType type, List<PGEftPkg> list) {
        SdkLog.f("Start update database");
        PkgTableWriter writer = new PkgTableWriter(appContext);
        // All clears the tables before inserting, INSERT and UPDATE pass the list straight to the
        // writer, and DELETE hands it to prepare; batchInstall only ever passes All.
        if (type == UpdateType.All) {
            // all install
            SdkLog.i("Start install operation");
            writer.clear();
            writer.insert(list);
        } else if (type == UpdateType.INSERT) {
            SdkLog.i("Start insert operation");
            writer.insert(list);
        } else if (type == UpdateType.UPDATE) {
            SdkLog.i("Start update operation");
            writer.update(list);
        } else if (type == UpdateType.DELETE) {
            SdkLog.i("Start uninstall operation");
            writer.prepare(list);
        }

        SdkLog.f("Finish update database");
    }

    //--------------------安装人脸数据---------
    
    private List<String> copyZipAssets(String dir, Context context) {
    	List<String> list = new ArrayList<String>();
    	
    	// Effect and face assets are both copied into this one folder under the app's files
    	// directory.
    	String outputDir = context.getFilesDir() + File.separator + "install_file" + File.separator;
    	FileUtils2.makeDirs(outputDir);
    	
    	try {
            // An error while listing or copying any asset returns null, dropping the paths already
            // collected.
            String[] files = context.getAssets().list(dir);
            SdkLog.i("list zips:" + files.length);
            for (String file : files) {
            	String target = outputDir + File.separator + file;
            	AssetUtils.copyAsset(context, dir + File.separator + file,
            			new File(target));
            	SdkLog.i("Copy assets file:" + file + " to tmp path:"+target);
            	// Every asset file is copied, but only paths ending in lowercase .zip are
            	// returned, so a file ending in .ZIP is copied and left out.
            	if(target.endsWith(".zip")){
            		if(!isInstalled(target)){
            			list.add(target);
            			SdkLog.i("Add path to zip list:" + target);
            		}
            	}
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    	
    	return list;
    }
    
    // installation state is not tracked, every zip counts as not installed
	private boolean isInstalled(String file) {
		return false;
	}

	private boolean installFaces(Context context){
        List<String> list = copyZipAssets(FACE_DIR, appContext);
        // Returns false when the copy failed or the face asset folder holds no zip.
        if(list == null || list.size() == 0){
        	return false;
        }
        
        String output_dir = ResourcePaths.getFaceDir(context);
        FileUtils2.makeDirs(output_dir);
        // Only the first face zip is extracted; any others are copied but not used.
        EffectUtils.unzip(list.get(0), output_dir);
		
        return true;
	}
}
