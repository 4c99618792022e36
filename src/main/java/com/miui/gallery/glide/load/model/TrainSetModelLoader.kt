/*
 * Glide loader that turns a TrainSetModel into a Bitmap by calling the model's own function. The
 * factory creates the loader. handles filters out models lacking trainId or sha256. buildLoadData
 * pairs the model, used as the cache key, with a BitmapFetcher. The fetcher calls the function,
 * hands Glide a copy and recycles its own reference on cleanup.
 */
package com.miui.gallery.glide.load.model

import android.graphics.Bitmap
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory

/**
 * glide 加载训练组的数据
 */
class TrainSetModelLoader : ModelLoader<TrainSetModel,Bitmap> {


    override fun buildLoadData(
        model: TrainSetModel,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<Bitmap>? {
        return ModelLoader.LoadData(model,BitmapFetcher(model))
    }

    override fun handles(model: TrainSetModel): Boolean {
        // Rejecting null or empty IDs here is what makes the !! in loadData hold.
        return !model.trainId.isNullOrEmpty() && !model.sha256.isNullOrEmpty()
    }


    /**
     *  loader的一个接口，在这里处理异常，空值，严苛判断。
     * */
    class BitmapFetcher(private val mModel: TrainSetModel): DataFetcher<Bitmap> {

        private var bitmap : Bitmap? = null

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Bitmap>) {
            //在这里去获取到bitmap，然后再转向callback
            val function = mModel.function
            bitmap = function.invoke(mModel.trainId!!,mModel.sha256!!)
            if (bitmap != null && !bitmap!!.isRecycled) {
                // A mutable ARGB_8888 copy goes to Glide, so cleanup can recycle the fetched
                // bitmap without touching the delivered one.
                callback.onDataReady(bitmap!!.copy(Bitmap.Config.ARGB_8888, true))
            } else {
                callback.onLoadFailed(IllegalArgumentException("Bitmap is null"))
            }
        }

        override fun cleanup() {
            // 释放资源
            bitmap?.recycle()
        }

        /**
         * No-op: the function call in loadData cannot be interrupted.
         */
        override fun cancel() {
            // 取消数据加载
        }

        override fun getDataClass(): Class<Bitmap> {
            return Bitmap::class.java
        }

        override fun getDataSource(): DataSource {
            return DataSource.LOCAL
        }
    }

    class BitmapFactory : ModelLoaderFactory<TrainSetModel,Bitmap>{
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<TrainSetModel, Bitmap> {
            return TrainSetModelLoader()
        }

        override fun teardown() {}
    }
}
