/*
 * Gives gallery search read access to two algorithm data tables, each served by a content provider
 * URI and mapped to an entity class: MediaFeature uses one URI and MediaScene uses the other. Raw
 * queries go straight to the provider, while complete queries go through CompleteQueryUtil and its
 * merge strategies. Rows are turned into entities by reflection and each entity's
 * algoDataToEntity. Two lazy probes record whether each table answers a query at all. For the
 * scene table, the check returns false on the main thread until its probe has already run, so the
 * provider is never first queried from the UI thread.
 */
package com.miui.gallery.search.utils.algodata;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.model.MediaFeature;
import com.miui.gallery.assistant.model.MediaScene;
import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.search.utils.algodata.strategy.DataMergeStrategy;
import com.miui.gallery.search.utils.depend.AiCoreSupportHelper;
import com.miui.gallery.util.LazyValue;
import com.miui.gallery.util.logger.DefaultLogger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * 封装算法模块的数据操作
 */
public class AlgoDataManager {


    public final ContentResolver mContentResolver;
    public static final Uri uri_Feature = buildUri("quality_search");
    public static final Uri uri_Scene = buildUri("card_license");
    /**
     * Probe for the feature table: a non-null cursor for id = 1 counts as supported even when it
     * has no rows, and the cursor is closed at once because only its existence matters.
     */
    public final LazyValue<Void, Boolean> isAlgoSupportReadFeature = new LazyValue<Void, Boolean>() {
        @Override
        public Boolean onInit(Void aVoid) {
            Cursor cursor = AlgoDataManager.this.query(MediaFeature.class, new String[]{"*"}, "id = ?", new String[]{String.valueOf(1)}, null);

            if (cursor != null) {
                cursor.close();
                return true;
            }
            return false;
        }
    };
    /**
     * Same probe as above for the scene table, whose result also decides
     * isAlgoSupportReadSceneNeedDefault.
     */
    public final LazyValue<Void, Boolean> isAlgoSupportReadScene = new LazyValue<Void, Boolean>() {
        @Override
        public Boolean onInit(Void aVoid) {
            Cursor cursor = AlgoDataManager.this.query(MediaScene.class, new String[]{"*"}, "id = ?", new String[]{String.valueOf(1)}, null);

            if (cursor != null) {
                cursor.close();
                return true;
            }
            return false;
        }
    };

    public static Uri buildUri(String lastSegment) {
        return Uri.parse("content://com.xiaomi.aicr.provider.NLSCapabilityProvider").buildUpon().appendPath(lastSegment).build();
    }

    public static AlgoDataManager getInstance() {
        return AlgoDataManager.InstanceHolder.INSTANCE;
    }

    /**
     * Both conditions must hold: the table answered the probe and AiCoreSupportHelper reports full
     * search support.
     */
    public boolean isAlgoSupportReadFeature() {
        return isAlgoSupportReadFeature.get(null) && AiCoreSupportHelper.INSTANCE.isSupportAiCoreFullSearch();
    }

    /**
     * On the main thread with no probe result yet, this answers false at once rather than running
     * the provider query there. On a worker thread it runs or reuses the probe.
     */
    public boolean isAlgoSupportReadScene() {
        if (isAlgoSupportReadSceneNeedDefault()) {
            DefaultLogger.i("AlgoDataManager", "return Default AlgoSupportReadScene");
            return false;
        }
        return isAlgoSupportReadScene.get(null) && AiCoreSupportHelper.INSTANCE.isSupportAiCoreFullSearch();
    }

    /**
     * Needs the application context to exist already, because the singleton takes its
     * ContentResolver here.
     */
    public AlgoDataManager() {
        this.mContentResolver = GalleryApp.sGetAndroidContext().getContentResolver();
    }

    /**
     * 查询算法数据表获取游标
     */
    public final <T extends Entity> Cursor query(Class<T> cursorClass, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // getTableName builds a throwaway entity through reflection only to get this log text.
        DefaultLogger.d("AlgoDataManager", "query algo" + getTableName(cursorClass));
        Uri uri = getMethodUri(cursorClass);
        // Any class other than MediaFeature or MediaScene has no URI, so the caller gets null
        // instead of an exception.
        if (uri == null) {
            return null;
        }
        try {
            return mContentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (SecurityException e) {
            DefaultLogger.e("AlgoDataManager", "query permission denied", e);
        }
        return null;
    }

    /**
     * Works like the query above, but the limit travels as an extra path segment, not as a SQL
     * clause.
     */
    public final <T extends Entity> Cursor query(Class<T> cursorClass, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit) {
        DefaultLogger.d("AlgoDataManager", "query algo" + getTableName(cursorClass) + " limit = " + limit);
        Uri uri = getMethodUriLimit(cursorClass, limit);
        if (uri == null) {
            return null;
        }
        try {
            return mContentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (SecurityException e) {
            DefaultLogger.e("AlgoDataManager", "query permission denied", e);
        }
        return null;
    }

    /**
     * 获取对应对象的list
     */
    public <T extends Entity> List<T> getEntityList(Class<T> clazz, DataMergeStrategy.QueryBuilder queryBuilder) {
        // completeQuery may return null. cursorToList then yields an empty list and closes any
        // cursor it was given.
        Cursor cursor = CompleteQueryUtil.getInstance().completeQuery(clazz, queryBuilder);
        return cursorToList(clazz, cursor, true);
    }

    /**
     * 查询算法数据表中信息但并不完整，使用前需要调用完善
     */
    public <T extends Entity> Cursor queryIncompleteCursor(Class<T> clazz, String[] projection, String selection, String[] args, String sortedOrder, String limit) {
        // A null limit picks the plain URI. Any other value, even an empty string, is appended as
        // a path segment.
        if (limit != null) {
            return this.query(clazz, projection, selection, args, sortedOrder, limit);
        }
        return this.query(clazz, projection, selection, args, sortedOrder);
    }

    /**
     * 查询对应类的完成的游标
     */
    public <T extends Entity> Cursor queryCursor(Class<T> clazz, DataMergeStrategy.QueryBuilder queryBuilder) {
        return CompleteQueryUtil.getInstance().completeQuery(clazz, queryBuilder);
    }

    /**
     * 将游标指向的数据转化为目标对象
     */
    public final <T extends Entity> T cursorToEntity(Class<T> clazz, Cursor cursor, boolean isComplete) {
        if (cursor != null && clazz != null) {
            return fromCursor(clazz, cursor, isComplete);
        } else {
            DefaultLogger.w("AlgoDataManager", "cursorToEntity called but cursor or clazz is null");
            return null;
        }
    }

    /**
     * 游标转化为目标对象
     */
    public static <T extends Entity> T fromCursor(Class<T> cls, Cursor cursor, boolean needAll) {
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            Entity newInstance = constructor.newInstance();
            if (newInstance.algoDataToEntity(cursor, needAll)) {
                return (T) newInstance;
            }
        } catch (Exception e) {
            DefaultLogger.e("AlgoDataManager", "fromCursor error\n", e);
        }
        return null;
    }

    /**
     * 将游标转化为对象列表
     */
    public final <T extends Entity> List<T> cursorToList(Class<T> clazz, Cursor cursor, boolean needAll) {
        List<T> result = new ArrayList<>();
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    T entity = cursorToEntity(clazz, cursor, needAll);
                    if (entity != null) {
                        result.add(entity);
                    }
                } while (cursor.moveToNext());
            }
            DefaultLogger.d("AlgoDataManager", "cursorToList called list size = " + result.size());
        } catch (Exception e) {
            DefaultLogger.e("AlgoDataManager", "cursorToList error\n" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 创建实体类
     */
    public static <T extends Entity> T newInstance(Class<T> cls) {
        if (cls == null) {
            return null;
        }
        try {
            Constructor<T> declaredConstructor = cls.getDeclaredConstructor();
            declaredConstructor.setAccessible(true);
            return declaredConstructor.newInstance();
        } catch (Exception e) {
            DefaultLogger.e("AlgoDataManager", "newInstance error.\n", e);
            return null;
        }
    }

    /**
     * 获取对应类的表名
     */
    public static String getTableName(Class<? extends Entity> entityClass) {
        Entity entity = newInstance(entityClass);
        if (entity != null) {
            return entity.getTableName();
        }
        return null;
    }

    /**
     * 获取查询uri
     */
    public static Uri getMethodUri(Class<? extends Entity> clazz) {
        if (clazz.equals(MediaFeature.class)) {
            return uri_Feature;
        }
        if (clazz.equals(MediaScene.class)) {
            return uri_Scene;
        }
        return null;
    }

    /**
     * Example: limit "20" on the feature class gives the feature URI followed by /20.
     */
    public static Uri getMethodUriLimit(Class<? extends Entity> clazz, String limit) {
        if (clazz.equals(MediaFeature.class)) {
            return uri_Feature.buildUpon().appendPath(limit).build();
        }
        if (clazz.equals(MediaScene.class)) {
            return uri_Scene.buildUpon().appendPath(limit).build();
        }
        return null;
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class.
     */
    public static class InstanceHolder {
        public static final AlgoDataManager INSTANCE = new AlgoDataManager();
    }


    /**
     * True only while the scene probe has not run and the caller is on the main thread.
     */
    public boolean isAlgoSupportReadSceneNeedDefault() {
        return !isAlgoSupportReadScene.hasResolved() && !isWorkThread();
    }

    public boolean isWorkThread() {
        Thread currentThread = Thread.currentThread();
        return currentThread != Looper.getMainLooper().getThread();
    }
}
