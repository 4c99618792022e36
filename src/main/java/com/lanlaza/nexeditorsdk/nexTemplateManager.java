package com.lanlaza.nexeditorsdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.lanlaza.kminternal.kinemaster.config.EditorGlobal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 템플릿 데이타를 관리하는 클래스이다.<br>
 * It is class that manages template data.
 * {@link #loadTemplate()} 
 */
public class nexTemplateManager {
    private static final String TEMPLATE = "template";
    /**
     * A single shared instance. The contexts and the external path are static, so a new instance
     * overwrites them for all callers.
     */
    private static nexTemplateManager sSingleton = null;
    private List<TemplateEntry> templateEntries = new ArrayList<TemplateEntry>();
    private List<TemplateEntry> externalView_templateEntries = null;
    private static Context mAppContext;
    private static Context mResContext;
    private static String sExternalTemplateResourcePath;
    
    private nexTemplateManager(Context appContext,Context resContext){
        mAppContext = appContext;
        mResContext = resContext;
    }
    
    /**
     * This function returns List of TemplateEntry. 
     */
    public List<TemplateEntry> getTemplateEntries() {
        // The unmodifiable view is created once. It is a view, so it shows entries added by later
        // loads.
        if (externalView_templateEntries == null)
            externalView_templateEntries = Collections.unmodifiableList(templateEntries);
        return externalView_templateEntries;
    }
    
    /**
     * The existing instance is kept unless the app package name differs. In that case resContext
     * from a later call is ignored.
     */
    static public nexTemplateManager getTemplateManager(Context appContext,Context resContext){
        if (sSingleton != null){
            if (!mAppContext.getPackageName().equals(appContext.getPackageName())){
                sSingleton = null;
            }
        }
        if (sSingleton == null){
            sSingleton = new nexTemplateManager(appContext,resContext);
        }
        return sSingleton;
    }
    
    /**
     * Returns null until the two-argument overload has been called.
     */
    static public nexTemplateManager getTemplateManager(){
        return sSingleton;
    }

    /**
     * 디폴트가 아닌 외부 template 폴더 패스를 지정한다.<br> 
     * This function set the external path for template.
     * 
     * @param path The path for template.
     */
    static public void setExternalTemplateResourcePath(String path){
        // Takes effect only if set before templates are resolved. After the first resolve without
        // it, the default path is kept in this field.
        sExternalTemplateResourcePath = path;
    }
    
    
    private static AssetManager getAssetManger(){
        // Template assets come from resContext when one is given.
        if(mResContext != null)
            return mResContext.getAssets();
        else
            return mAppContext.getAssets();
    }
    
    private TemplateEntry findTemplate(String filename){
        for (TemplateEntry entry : templateEntries){
            if (entry.filename.compareTo(filename) == 0 ){
                return entry;
            } 
        }
        return null;
    }
    
    private TemplateEntry makeEntry(String filename){
        // preIndex is 9, the length of the prefix plus one separator character. Example:
        // "template_abc.txt" gives the name "abc" from substring(9, 12).
        int preIndex = TEMPLATE.length()+1;
        int postIndex = filename.lastIndexOf(".txt");
        TemplateEntry entry = new TemplateEntry();
        entry.filename = filename;
        Log.d("test", "makeEntry, preIndex="+preIndex+",postIndex="+postIndex);
        if (preIndex > 0 && postIndex > 0){
            entry.name = entry.filename.substring(preIndex, postIndex);
        } else {
            entry.name = filename;
        }
        // isOk starts true, but the entry counts as valid only after checkEffects() has run,
        // because checkEffects must also be true.
        entry.checkEffects = false;
        entry.isOk = true;
        // aspect ratio option: 1 by default, 3 for 9v16, 2 for 1v1 templates
        entry.option = 1;
        
        // "9v16" is tested first, so a filename containing both tags gets option 3.
        if (filename.contains("9v16")){
            entry.option = 3;
        } else if  (filename.contains("1v1")){
            entry.option = 2;
        }
        
        return entry;
    }
    
    final void resolveTemplate(boolean validate){
        AssetManager assetManager = getAssetManger();

        // Each resolve rebuilds the list from scratch. The view from getTemplateEntries() shows
        // the new contents.
        templateEntries.clear();

        try {
            String files[] = assetManager.list(TEMPLATE);
            for (String filename : files){
                // Only files named "template....txt" become entries.
                if (filename.startsWith(TEMPLATE) && filename.endsWith(".txt")){
                    TemplateEntry entry = makeEntry(filename);
                    entry.isAsset = true;
                    if (validate){
                        entry.checkEffects();
                    }
                    templateEntries.add(entry);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        if (sExternalTemplateResourcePath == null) {
            sExternalTemplateResourcePath = EditorGlobal.f().getAbsolutePath() + File.separator + TEMPLATE;
        }
        File dir = new File(sExternalTemplateResourcePath);
        if (dir.isDirectory()){
            for (String filename : dir.list()){
                if (filename.startsWith(TEMPLATE) && filename.endsWith(".txt")){
                    // asset templates take precedence over external ones with the same file name
                    if (findTemplate(filename) == null){
                        TemplateEntry entry = makeEntry(filename);
                        entry.isAsset = false;
                        if (validate){
                            entry.checkEffects();
                        }
                        templateEntries.add(entry);
                    }
                }
            }
        }
    }

    /**
     * 해당 함수를 이용해서 template Entry를 로드한다.<br>
     * {@link #getTemplateEntries()} <br>
     * This function load the template entries. refer to {@link #getTemplateEntries()} 
     * @see TemplateEntry
     */
    public void loadTemplate(){
         // Runs without validation, so getValidTemplateNames() returns null after this call alone.
         resolveTemplate(false);
    }

    /**
     * 해당 함수를 이용해서 template Entry를 Async 하게 로드한다.<br>
     * {@link #getTemplateEntries()} <br>
     * This function load the template entries. refer to {@link #getTemplateEntries()} 
     * @see TemplateEntry
     */
    public void loadTemplateAsync(Runnable callback){
        // Each call creates a new single-thread executor.
        TemplateResolveTask task = new TemplateResolveTask(nexTemplateManager.this,callback);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        task.executeOnExecutor(executor);
        executor.shutdown();

    }
    
    /**
     * Returns the first entry whose name matches exactly, or null. Asset paths are relative to the
     * asset root, and external paths are absolute.
     */
    private String getFilename(String name){
        for (TemplateEntry entry : templateEntries){
            if (entry.name.compareTo(name) == 0 ){
                if (entry.isAsset){
                    return TEMPLATE+File.separator+entry.filename;
                }
                return sExternalTemplateResourcePath + File.separator + entry.filename;
            }
        }
        return null;
    }

    /**
     * project에 선택된 name을 갖는 template를 적용한다.<br>
     * This function apply the selected template's effects to project.
     * @param project The project object.
     * @param name The template name.
     * @return boolean true means okay, false means fail.
     */
    public boolean applyTemplateToProject(nexProject project, String name){
        // Returns false when the name is unknown or when the composer returns an error message.
        boolean ok = false;
        nexTemplateComposer composer = new nexTemplateComposer();
        String newFilepath = getFilename(name);
        Log.d("test", "applyTemplateToProject newFilepath="+newFilepath);
        if (newFilepath != null){
            String erroMsg = composer.setTemplateEffects2Project(project, mAppContext, mResContext, newFilepath,false);
            if (erroMsg != null){
                Log.d("test", "errorMsg="+erroMsg);
            } else {
                ok = true;
            }
        }
        return ok;
    }
    
    
    /**
     * 유효한(Apply 가능한 템플릿 명)을 리턴한다.<br>
     * This function returns the names of the valid templates.
     * @return The valid names, or null if there is none.
     * @see TemplateEntry
     */
    public String[] getValidTemplateNames(){
        // First counts matches, then fills an array of exactly that size. Returns null rather than
        // an empty array when nothing matches the current aspect ratio mode.
        String[] names = null;
        int count = 0;
        for (TemplateEntry entry : templateEntries){
            if (entry.checkEffects && entry.isOk && entry.option == nexApplicationConfig.getAspectRatioMode()){
                count++;
            }
        }
        if (count > 0){
            names = new String[count];
            count = 0;
            for (TemplateEntry entry : templateEntries){
                if (entry.checkEffects && entry.isOk && entry.option == nexApplicationConfig.getAspectRatioMode()){
                    names[count++] = entry.name;
                }
            }
        }
        return names;
    }
    
    
    /**
     * 템플릿 정보를 갖고있는 데이터 클래스 <br>
     * TemplateEntry has Template information.
     * {@link nexTemplateComposer#setTemplateEffects2Project(nexProject, Context, Context, String, boolean) }
     */
    public static class TemplateEntry {
        private String filename;
        private String name;
        private String[] missEffects;
        private boolean checkEffects;
        private boolean isAsset;
        private boolean isOk;
        private int option;

        /**
         * 템플릿 네임을 반환 한다.<br> 
         * This function returns the template name.
         * @return String the template name
         */
        public String name(){
            return this.name;
        }
        
        /**
         * 템플릿의 유효성 체크 여부를 반환 한다. <br>
         * This function returns the validation check.
         * @return boolean true means okay, false means fail.
         */
        public boolean isOk(){
            return this.isOk;
        }
        
        /**
         * 유효성 체크가 진행되었는지 여부 <br>
         * This function returns the fact of validation is checked or not.
         * @return boolean true means yes, false means no.
         */
        public boolean isCheckEffects(){
            return this.checkEffects;
        }

        /**
         * 템플릿 화면 비율을 반환 한다.<br>
         * This function returns the template ratio.
         * @return int 3 for 9v16 templates, 2 for 1v1 templates, else 1.
         * @see nexApplicationConfig#getAspectRatioMode()
         */
        public int getOption(){
            return this.option;
        }
        
        /**
         * Marks the entry as checked even when its file cannot be opened. In that case missEffects
         * keeps its previous value.
         */
        public void checkEffects() {
            if (isAsset){
                InputStream txt;
                try {
                    txt = getAssetManger().open(TEMPLATE+File.separator+filename);
                    missEffects = nexTemplateComposer.checkMissEffects(nexEffectLibrary.getEffectLibrary(mAppContext),txt);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {

                try {
                    FileInputStream txt = new FileInputStream(new File(sExternalTemplateResourcePath + File.separator + filename));
                    missEffects = nexTemplateComposer.checkMissEffects(nexEffectLibrary.getEffectLibrary(mAppContext),txt);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            checkEffects = true;
            // isOk follows the result of this check.
            isOk = (missEffects == null);
        }
        

        /**
         * 유효하지 않은 이팩트 정보를 반환 한다.<br>
         * This function returns the list of invalid effects.
         * @return String[] The invalid effect IDs.
         */
        public String[] getMissEffects(){
            return missEffects;
        }

    }

    
}
