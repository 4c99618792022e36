/*
 * Loads cached data, optionally refreshes it from the network, and reports each stage as a
 * Resource through one MediatorLiveData. Construction starts the flow: loadFromDb runs on IO, then
 * shouldFetch on the main thread chooses either an immediate success or fetchFromNetwork. That
 * path shows the cached data as loading, checks the cloud result, saves it when valid, and reloads
 * the database for the final success or error.
 */
package com.miui.gallery.ai.arch

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class NetworkBoundResource<ResultType>(
    val scope: CoroutineScope
) {
    val result = MediatorLiveData<Resource<ResultType>>()

    /**
     * Skips equal values, so an unchanged Resource, compared by data class equality, does not
     * notify observers again.
     */
    fun setValue(data: Resource<ResultType>?) {
        if (result.value != data) {
            result.value = data
        }
    }

    init {
        scope.launch {
            withContext(Dispatchers.Main) {
                // The database read runs on IO and is awaited, so dbSource starts out already
                // holding the cached value.
                val dbSource = MutableLiveData(async(Dispatchers.IO){ loadFromDb() }.await())
                result.addSource(dbSource) {
                    // Removed first so this decision runs only once; the source is then re-added
                    // with the observer that was chosen.
                    result.removeSource(dbSource)
                    if (shouldFetch(it)) {
                        fetchFromNetwork(dbSource)
                    } else {
                        result.addSource(dbSource) { data ->
                            setValue(Resource.success(data))
                        }
                    }
                }
            }
        }
    }

    @MainThread
    fun fetchFromNetwork(dbSource: LiveData<ResultType>)  {
        scope.launch(Dispatchers.Main) {
            val job = async(Dispatchers.IO) {
                loadFromCloud()
            }
            // While the cloud call runs, observers see the cached data tagged as loading.
            result.addSource(dbSource) {
                setValue(Resource.loading(it))
            }
            val networkResponse = MutableLiveData(job.await())

            result.addSource(networkResponse) {
                scope.launch(Dispatchers.Main) {
                    result.removeSource(networkResponse)

                    // Both sources are dropped so later changes to the cached value no longer
                    // republish loading.
                    result.removeSource(dbSource)
                    if (!isResponseValid(it)) {
                        async(Dispatchers.IO) {
                            onFetchFailed()
                        }
                        result.addSource(MutableLiveData(async(Dispatchers.IO) { loadFromDb() }.await())) { data ->
                            setValue(Resource.error("error", data))
                        }
                    } else {
                        // Awaited so that the database reload below sees the saved result.
                        async(Dispatchers.IO) {
                            saveCallResult(processResponse(it))
                        }.await()

                        result.addSource(MutableLiveData(async(Dispatchers.IO) { loadFromDb() }.await())) { data ->
                            setValue(Resource.success(data))
                        }
                    }

                }
            }

        }
    }

    fun asLiveData(): LiveData<Resource<ResultType>> {
        return result
    }

    open fun onFetchFailed() {}

    abstract fun saveCallResult(item: ResultType)

    @MainThread
    abstract fun shouldFetch(data: ResultType?): Boolean

    abstract fun loadFromDb(): ResultType

    abstract fun loadFromCloud(): ResultType

    abstract fun processResponse(resultBody: ResultType): ResultType

    @MainThread
    abstract fun isResponseValid(data: ResultType?): Boolean

}
