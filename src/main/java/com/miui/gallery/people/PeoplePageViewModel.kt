/*
 * Keeps the people page's list of group rows, person and pet albums, and title rows, loaded from
 * the gallery content provider, and publishes it through LiveData. loadData reads groups and a
 * first page of people at the same time, then pages in further people up to 1000 in the
 * background. reloadPeopleAndGroupData rebuilds everything. Foreground bus events for the people,
 * group and pets modules are posted to a work handler, which patches single items. allData holds
 * the full deduplicated list, while allShowData holds either a leading slice of it with at most
 * flipPeopleCount people (when hasFlipPeople) or the whole list, and footState drives the footer.
 * Most changes to allData happen while holding the ViewModel's own monitor, and the title text is
 * fetched from PeopleAndPetUtil, written into the title rows and saved to preferences when it
 * changes.
 */
package com.miui.gallery.people

import android.app.Application
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.adapter.PeopleDataFactory
import com.miui.gallery.adapter.util.PeopleAlbumDataHelper
import com.miui.gallery.bus.GalleryEventBus
import com.miui.gallery.bus.contract.IGalleryEventContract
import com.miui.gallery.bus.observer.foreground.GalleryForegroundEventObserver
import com.miui.gallery.people.util.PeopleAndPetUtil
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.transfer.GoogleSyncUtils
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.TrackReportUtil
import com.miui.gallery.util.UriUtil
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements DefaultLifecycleObserver without overriding any callback here, so subscribing to the
 * event bus depends on explicit, paired calls to registerObserver and unregisterObserver.
 */
class PeoplePageViewModel(
    application: Application
) : AndroidViewModel(application), DefaultLifecycleObserver {
    companion object {
        private const val TAG = "PeoplePageViewModel"

        val PEOPLE_DATA_URI: Uri = GalleryContract.FaceInfo.ALL_FACES_URI
        val GROUP_DATA_URI: Uri = GalleryContract.GroupInfo.ORDERED_GROUPS_URI
        var isFirstJumpToPeoplePage = true
        /**
         * Orders rows so that every dataType 1 (person) row comes after all other rows. Person
         * rows are ranked in tiers: named with relationType > 0, then named only, then unnamed
         * with relationType > 0, then neither. Inside a tier the larger itemCount comes first,
         * e.g. counts 12 and 30 give 30 - 12 = 18, so the 30-photo album goes first.
         */
        private val peopleAlbumDataComparator = object : Comparator<PeopleDataFactory.PeopleAlbumAdapterData?> {
            override fun compare(
                o1: PeopleDataFactory.PeopleAlbumAdapterData?,
                o2: PeopleDataFactory.PeopleAlbumAdapterData?
            ): Int {
                // A null on either side compares as equal.
                if (null != o1 && null != o2) {
                    //人物放在分组之后
                    if (o1.dataType == 1
                        && o2.dataType != 1
                    ) {
                        return 1
                    } else if (o2.dataType == 1
                        && o1.dataType != 1
                    ) {
                        return -1
                    }

                    val albumData1 = o1.singleAlbumData;
                    val albumData2 = o2.singleAlbumData;
                    // Rows without a single album compare equal, so Collections.sort, being
                    // stable, leaves them in their existing relative order.
                    if (null == albumData1 || null == albumData2) {
                        return 0
                    }
                    // Both sides are logged on every comparison, so sorting n rows writes about
                    // two log lines per comparison.
                    DefaultLogger.i(
                        TAG,
                        "compare():AlbumName1=" + albumData1.mAlbumName + ",," +
                                "relationType=" + albumData1.mRelationType + ",itemcount=" + albumData1.itemCount
                    )
                    DefaultLogger.i(
                        TAG,
                        "compare():AlbumName2=" + albumData2.mAlbumName + ",," +
                                "relationType=" + albumData2.mRelationType + ",itemcount=" + albumData2.itemCount
                    )
                    // Tier 1 against anything lower returns -1, so o1 stays in front.
                    if (!TextUtils.isEmpty(albumData1.mAlbumName) && albumData1.mRelationType > 0) {
                        if (!TextUtils.isEmpty(albumData2.mAlbumName) && albumData2.mRelationType > 0) {
                            //按数量进行降序
                            return (albumData2.itemCount - albumData1.itemCount);
                        } else {
                            return -1;
                        }
                    } else if (!TextUtils.isEmpty(albumData1.mAlbumName)) {
                        if (TextUtils.isEmpty(albumData2.mAlbumName)
                            || albumData2.mRelationType <= 0
                        ) {
                            if (!TextUtils.isEmpty(albumData2.mAlbumName)) {
                                //都为非自定义人物,按数量进行降序
                                return (albumData2.itemCount - albumData1.itemCount);
                            } else {
                                return -1;
                            }
                        }
                    } else if (albumData1.mRelationType > 0) {
                        if (TextUtils.isEmpty(albumData2.mAlbumName)) {
                            if (albumData2.mRelationType > 0) {
                                //都为自定义人物，按数量进行降序
                                return (albumData2.itemCount - albumData1.itemCount);
                            } else {
                                return -1;
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(albumData2.mAlbumName)
                            || albumData2.mRelationType > 0
                        ) {
                            return 1;
                        } else {
                            //都为非自定义人物,按数量进行降序
                            return (albumData2.itemCount - albumData1.itemCount);
                        }
                    }
                    // Reached when o1 sits in a lower tier than o2, e.g. named-only against
                    // named-with-relation, or unnamed-with-relation against any named album.
                    return 1
                }
                return 0
            }
        }
    }

    //所有的人脸数据
    val allData: MutableList<PeopleDataFactory.PeopleAlbumAdapterData> = CopyOnWriteArrayList()

    /**
     * Holds either a fresh list built from a leading slice of allData or, after
     * postPeopleAndGroupData(allData), the allData instance itself; updatePeopleItem checks for
     * that identity before removing from it.
     */
    val allShowData = MutableLiveData<MutableList<PeopleDataFactory.PeopleAlbumAdapterData>>()

    val peopleUpdateItem = MutableLiveData<Pair<Int, PeopleDataFactory.PeopleAlbumAdapterData?>>()

    //是否显示footer view
    val footState = MutableLiveData<Boolean>(false)

    //人物和宠物tag
    val peopleAndPetTitle = MutableLiveData<String>()

    /**
     * Tracks the latest coroutine that saves the title to preferences, so a newer save can cancel
     * an older one and onCleared can cancel the last one.
     */
    private val currentTitleJob = AtomicReference<Job?>(null)

    val mGroupUpdateHelper by lazy {
        GroupDataUpdateHelper()
    }

    /**
     * True while the page is collapsed, so the shown list is cut after findFirstPeoplePosition() +
     * flipPeopleCount rows; loadMorePeople clears it and flipData sets it again.
     */
    private var hasFlipPeople = true
    /**
     * Number of people shown while collapsed; it is overwritten by loadData, flipData and
     * refreshFootState, and footer visibility compares people counts against it.
     */
    private var flipPeopleCount = 15

    /**
     * Update events without an id are dropped, while delete events are always queued with
     * reloadData = true, so a full reload follows the single-item patch.
     */
    private val mForegroundEventObserver = GalleryForegroundEventObserver.Builder()
        .withModule(IGalleryEventContract.Module.PEOPLE)
        .withModule(IGalleryEventContract.Module.GROUP)
        .withModule(IGalleryEventContract.Module.PETS)
        .onModuleUpdate { model, id, type ->
            DefaultLogger.w(
                TAG,
                "model id is $id,model type is $type,model is $model"
            )
            if (id == null) {
                return@onModuleUpdate
            }
            queueUpdateData(model, id)
        }
        .onModuleDelete { model, id, _ ->
            queueUpdateData(model, id, true)
        }.build()

    /**
     * Cancels a pending title save before the scope is torn down.
     */
    public override fun onCleared() {
        val curJob = currentTitleJob.get()
        curJob?.cancel()
        super.onCleared()
    }

    @Synchronized
    fun updateGroupItem(clusterId: String) {
        mGroupUpdateHelper.updateGroupData(allShowData, allData, clusterId)
    }

    /**
     * Runs on the shared work handler thread, so events are handled one after another in arrival
     * order and stay off the caller's thread.
     */
    fun queueUpdateData(
        model: IGalleryEventContract.Module,
        clusterId: String,
        reloadData: Boolean = false
    ) {
        ThreadManager.getWorkHandler().post {
            when (model) {
                IGalleryEventContract.Module.GROUP -> {
                    updateGroupItem(clusterId)
                }
                IGalleryEventContract.Module.PEOPLE,
                IGalleryEventContract.Module.PETS -> {
                    updatePeopleItem(clusterId)
                }
                else -> {}
            }
            // The full reload starts its own IO coroutine, so it may finish after the item patch
            // above has already posted its list.
            if (reloadData) {
                reloadPeopleAndGroupData()
            }
        }
    }

    /**
     * 获取人物分类头标题，如果个人或者宠物为空，则就显示原有文案
     */
    fun getPeopleAndGroupTitle() {
        // Reads the featured title on IO and applies it on Main, because setPeopleAndGroupTagTitle
        // assigns LiveData.value directly.
        viewModelScope.launch(Dispatchers.IO) {
            val startTime = System.currentTimeMillis()
            val peopleAndPetTitle = PeopleAndPetUtil.getFeaturedPeopleAndPetTitle()
            withContext(Dispatchers.Main) {
                DefaultLogger.d(
                    TAG,
                    "get People and Group title completed ,$peopleAndPetTitle，Time-" +
                            (System.currentTimeMillis() - startTime)
                )
                setPeopleAndGroupTagTitle(peopleAndPetTitle)
            }
        }
    }

    /**
     * Re-queries one cluster and patches it into allData. The position comes from the shown list
     * and is used as an index into allData, which relies on the shown list being a leading slice
     * of allData.
     */
    @Synchronized
    fun updatePeopleItem(clusterId: String) {
        val resolver = GalleryApp.sGetAndroidContext()

        val selection = """
            clusterId = ?
        """.trimIndent()

        val selectAlbums: MutableList<PeopleDataFactory.PeopleAlbum> =
            SafeDBUtil.safeQuery(
                resolver,
                PEOPLE_DATA_URI,
                null,
                selection,
                arrayOf(clusterId),
                null
            ) { cursor ->
                PeopleDataFactory.buildAlbumsFromCursor(cursor, false)
            } as MutableList<PeopleDataFactory.PeopleAlbum>

        //判断这个person在原始listdata里面是否存在

        val position = findPeopleAdapterPosition(clusterId)
        // Only the first aggregated entry is used below, though when the item is not shown all
        // entries are appended.
        val peopleData = PeopleAlbumDataHelper.aggregatePeopleData(selectAlbums)
        //没有人的情况
        if (peopleData.isEmpty()) {
            //选出当前索引，并且判断是否存在
            if (position < 0 || position >= allData.size) {
                DefaultLogger.w(
                    TAG,
                    "updatePeopleItem,clusterId is $clusterId,people is not exist,position is $position"
                )
                return
            } else {
                DefaultLogger.i(TAG, "peopleData.isEmpty(),adapterPosition = $position")
                // The cluster no longer has faces, so its row is removed from allData at the shown
                // position.
                updateData(position, null)
                // When the list held by the LiveData is not allData itself, this removes from it
                // in place, without posting a new value.
                allShowData.value?.takeIf { it !== allData }?.removeAt(position)
            }
        } else {
            //只取第一个
            val data = peopleData[0]
            //如果索引小于零，就需要整页刷新
            if (position < 0) {
                // The cluster is not among the shown rows: its entries are appended, the list is
                // re-sorted with the comparator, and the shown list is rebuilt, collapsed or
                // whole.
                allData.addAll(peopleData)
                @Suppress("NAME_SHADOWING")
                val allAllData = allData
                allAllData.ensureAllToAllData(data)
                DefaultLogger.i(
                    TAG,
                    "adapterPosition < 0,adapterPosition = $position"
                )
                allData.sortData()
                val allAllData2 = allData
                val showData = mutableListOf<PeopleDataFactory.PeopleAlbumAdapterData>()
                // Collapsed example: first person row at index 2 and flipPeopleCount 15 show
                // min(17, allData.size) rows.
                if (hasFlipPeople) {
                    val size = Math.min(
                        findFirstPeoplePosition() + flipPeopleCount,
                        allAllData2.size
                    )
                    showData.addAll(allAllData2.subList(0, size))
                } else {
                    showData.addAll(allData)
                }
                postPeopleAndGroupData(showData)
            } else {
                updateData(position, data)
                DefaultLogger.i(
                    TAG,
                    "adapterPosition >= 0,adapterPosition = $position"
                )
                allData.sortData()
                val allAllData2 = allData
                val showData = mutableListOf<PeopleDataFactory.PeopleAlbumAdapterData>()
                // Keeps the shown row count unchanged. allShowData.value cannot be null here,
                // because a position >= 0 was found in it.
                val size = Math.min(allShowData.value!!.size, allAllData2.size)
                showData.addAll(allAllData2.subList(0, size))
                postPeopleAndGroupData(showData)
            }
        }
        //显示或者隐藏完全显示按钮
        if (getPeopleCount(allData) <= flipPeopleCount) {
            // The footer is switched only when its state actually changes, each time after a 50 ms
            // delay.
            if (footState.value == true) {
                viewModelScope.launch {
                    delay(50)
                    footState.postValue(false)
                }
            }
        } else if (footState.value == false) {
            viewModelScope.launch {
                delay(50)
                footState.postValue(true)
            }
        }
        // Row titles are rebuilt after the change, then the featured title is fetched again.
        showOrHidePeopleTag()
        getPeopleAndGroupTitle()
    }

    /**
     * Counts person rows (type 1) plus group rows (type 2); a null list counts as 0.
     */
    fun getPeopleAndGroupCount(peopleAlbums: MutableList<PeopleDataFactory.PeopleAlbumAdapterData>?) =
        peopleAlbums?.count { it.dataType == 1 || it.dataType == 2 }
            ?: 0

    /**
     * Applies a new title only when it is non-empty, allData has more than one row, and some title
     * row shows different text. It then rebuilds the title rows and saves the text.
     */
    @Synchronized
    fun setPeopleAndGroupTagTitle(peopleAndPetTag: String?) {
        var shouldUpdateTitle = false

        // Example: two title rows "A" and "B" and tag "A" still trigger an update, because "B"
        // differs.
        if (!TextUtils.isEmpty(peopleAndPetTag) && allData.size > 1) {
            allData.forEach {
                if (it.dataType == PeopleDataFactory.VIEW_TYPE_TITLE && !it.text.equals(peopleAndPetTag)) {
                    shouldUpdateTitle = true
                }
            }
        }

        if (shouldUpdateTitle) {
            peopleAndPetTitle.value = peopleAndPetTag
            showOrHidePeopleTag()
            triggerPeopleAndPetTitle(peopleAndPetTag)
        }
    }

    /**
     * Rebuilds allData as an optional group title plus the group rows, followed by an optional
     * people title plus the person rows. Rows of any other type, including the old titles, are
     * dropped and replaced by freshly generated ones.
     */
    @Synchronized
    fun showOrHidePeopleTag() {
        val context = GalleryApp.sGetAndroidContext()

        val groups = allData.filter { it.dataType == 2 }
        val peoples = allData.filter { it.dataType == 1 }
        val groupOld =
            groups.isNotEmpty() && allData.any { it.dataType == 2 }
        val peopleOld =
            peoples.isNotEmpty() && allData.any { it.dataType == 1 }
        if (groupOld != groups.isNotEmpty() && peopleOld != peoples.isNotEmpty()) {
            return
        }

        // Groups always precede people here, and each section keeps its current order from
        // allData; no re-sort happens.
        val finalDisplayGroups = mutableListOf<PeopleDataFactory.PeopleAlbumAdapterData>()

        if (groups.isNotEmpty()) {
            val tagName = context.getString(R.string.group_name)
            finalDisplayGroups.add(PeopleAlbumDataHelper.generateTileData(tagName))
            finalDisplayGroups.addAll(groups)
        }

        // The people section title uses the current peopleAndPetTitle value and falls back to the
        // default label only while that value is null.
        if (peoples.isNotEmpty()) {
            var tagName = context.getString(R.string.people_page_label)
            val people = peopleAndPetTitle.value
            if (people != null) {
                tagName = people
            }
            finalDisplayGroups.add(PeopleAlbumDataHelper.generateTileData(tagName))
            finalDisplayGroups.addAll(peoples)
        }
        // allData is replaced in place, so the same CopyOnWriteArrayList instance remains
        // referenced elsewhere.
        allData.clear()
        allData.addAll(personAlbumDeduplication(finalDisplayGroups))

        val allAllData2 = allData
        val showData = mutableListOf<PeopleDataFactory.PeopleAlbumAdapterData>()
        if (hasFlipPeople) {
            val size = Math.min(
                findFirstPeoplePosition() + flipPeopleCount,
                allAllData2.size
            )
            showData.addAll(allAllData2.subList(0, size))
        } else {
            showData.addAll(allData)
        }
        postPeopleAndGroupData(showData)
    }

    /**
     * Appends people unless a row of the same dataType already has the same mAlbumGroupId. If
     * people has no single album, nothing matches and it is always appended.
     */
    fun MutableList<PeopleDataFactory.PeopleAlbumAdapterData>.ensureAllToAllData(
        people: PeopleDataFactory.PeopleAlbumAdapterData
    ) {
        val findSamePerson =
            any pair@{ value: PeopleDataFactory.PeopleAlbumAdapterData ->
                if (value.dataType != people.dataType) {
                    return@pair false
                }
                if (people.singleAlbumData != null && TextUtils.equals(
                        people.singleAlbumData.mAlbumGroupId,
                        value.singleAlbumData.mAlbumGroupId
                    )
                ) {
                    return@pair true
                }
                false
            }

        if (!findSamePerson) {
            add(people)
        }
    }

    /**
     * Removes the row when data is null and replaces it otherwise. Callers pass non-negative
     * positions, and a position at or past the end is only logged.
     */
    fun updateData(position: Int, data: PeopleDataFactory.PeopleAlbumAdapterData?) {
        if (position < allData.size) {
            if (data == null) {
                allData.removeAt(position)
            } else {
                allData[position] = data
            }
        } else {
            DefaultLogger.fd(TAG, "Index $position out of bounds for size ${allData.size}")
        }
    }

    /**
     * The context argument is not used; subscription lasts until unregisterObserver is called with
     * the same observer.
     */
    fun registerObserver(context: Context) {
        GalleryEventBus.getInstance().subscribeForegroundEvent(mForegroundEventObserver)
    }

    fun unregisterObserver(context: Context) {
        GalleryEventBus.getInstance().unSubscribeForegroundEvent(mForegroundEventObserver)
    }

    /**
     * Publishes the saved title right away, falling back to the default label when none is saved,
     * and reuses it for the first page's title row.
     */
    fun loadData(peopleCount: Int) {
        val peopleAndPetTag = GalleryPreferences.Face.getPeopleAndPetTitle()
        var people = if (TextUtils.isEmpty(peopleAndPetTag)) {
            GoogleSyncUtils.getString(R.string.people_page_label)
        } else {
            peopleAndPetTag
        }
        peopleAndPetTitle.postValue(people)


        val startTime = System.currentTimeMillis()
        // Group and people queries run as two async children on IO, so they overlap; both are
        // awaited before anything is built.
        viewModelScope.launch(Dispatchers.IO) {
            // Stores the requested page size so that later collapse and footer checks use it.
            flipPeopleCount = peopleCount
            var haveMore = false
            //分组
            val loadGroup = async {
                loadGroupData()
            }
            //人脸，多查询一条用于判断是否还有更多数据
            val limit = peopleCount + 1
            // Asks for one extra row: with peopleCount 15 the limit is 16, and getting 16 back
            // means more people exist.
            val uri = UriUtil.appendLimit(PEOPLE_DATA_URI, limit, 0)
            val context = GalleryApp.sGetAndroidContext()
            val loadPeople = async {
                val albums = SafeDBUtil.safeQuery(
                    context,
                    uri,
                    null,
                    null,
                    null,
                    null
                ) { cursor ->
                    PeopleDataFactory.buildAlbumsFromCursor(cursor, false)
                } as MutableList<PeopleDataFactory.PeopleAlbum>
                // Written inside the async block, but only read after loadPeople.await(), so the
                // value is settled by then.
                haveMore = albums.size > peopleCount
                albums
            }
            val selectGroups = loadGroup.await()
            val selectAlbums = loadPeople.await()
            //有更多数据时，删掉多查询的最后一个项目
            if (haveMore && selectAlbums.isNotEmpty()) {
                // Drops the probe row, so at most peopleCount people are shown on the first page.
                selectAlbums.removeAt(selectAlbums.lastIndex)
            }
            // Reports total albums, groups, non-pet people and pets, split by isPetAlbum on
            // albumType.
            TrackReportUtil.trackPeoplePageView(
                selectAlbums.size + selectGroups.size,
                selectGroups.size,
                selectAlbums.count { !PeopleDataFactory.isPetAlbum(it.albumType) },
                selectAlbums.count { PeopleDataFactory.isPetAlbum(it.albumType) }
            )
            //获取当前更新的数据
            val updateData =
                PeopleAlbumDataHelper.aggregateAlbumData(
                    selectAlbums,
                    selectGroups,
                    false,
                    people
                ).toMutableList()
            // allData receives the deduplicated list, while the shown list is the raw aggregated
            // one.
            synchronized(this@PeoplePageViewModel) { allData.addAll(personAlbumDeduplication(updateData)) }
            postPeopleAndGroupData(updateData)
            val time = System.currentTimeMillis() - startTime
            DefaultLogger.d(TAG, "first page search time:$time")
            // Everything fit in the first page, so the footer is hidden and no further paging
            // happens.
            if (!haveMore) {
                withContext(Dispatchers.Main) {
                    footState.value = false
                }
                getPeopleAndGroupTitle()
                return@launch
            }
            delay(50)
            withContext(Dispatchers.Main) {
                footState.value = true
            }
            // Pages in the rest without posting it, e.g. 15 already loaded gives limit 985 at
            // offset 15, so about 1000 people in total.
            loadMoreFromDB(1000 - selectAlbums.size, selectAlbums.size, mutableListOf(), false, true)
            getPeopleAndGroupTitle()
        }
    }

    /**
     * Replaces all data with up to 1000 groups and 1000 people, then republishes it in the current
     * collapsed or expanded mode.
     */
    fun reloadPeopleAndGroupData() {
        viewModelScope.launch(Dispatchers.IO) {
            //分组
            val loadGroup = async { loadGroupData() }
            //人脸
            val uri = UriUtil.appendLimit(PEOPLE_DATA_URI, 1000, 0)
            val context = GalleryApp.sGetAndroidContext()
            val loadPeople = async {
                SafeDBUtil.safeQuery(
                    context,
                    uri,
                    null,
                    null,
                    null,
                    null
                ) { cursor ->
                    PeopleDataFactory.buildAlbumsFromCursor(cursor, false)
                } as MutableList<PeopleDataFactory.PeopleAlbum>
            }
            val selectGroups = loadGroup.await()
            val selectAlbums = loadPeople.await()

            TrackReportUtil.trackPeoplePageView(
                selectAlbums.size + selectGroups.size,
                selectGroups.size,
                selectAlbums.count { !PeopleDataFactory.isPetAlbum(it.albumType) },
                selectAlbums.count { PeopleDataFactory.isPetAlbum(it.albumType) }
            )

            // Clearing, rebuilding and trimming happen under the ViewModel's monitor, so the
            // @Synchronized item updates cannot interleave with them.
            synchronized(this@PeoplePageViewModel) {
                if (allData.size > 0) {
                    allData.clear()
                }
                //获取当前更新的数据
                val updateData =
                    PeopleAlbumDataHelper.aggregateAlbumData(selectAlbums, selectGroups, false, null).toMutableList()
                allData.addAll(personAlbumDeduplication(updateData))

                val showData = mutableListOf<PeopleDataFactory.PeopleAlbumAdapterData>()
                if (hasFlipPeople) {
                    val size = Math.min(
                        findFirstPeoplePosition() + flipPeopleCount,
                        allData.size
                    )
                    showData.addAll(allData.subList(0, size))
                    postPeopleAndGroupData(personAlbumDeduplication(showData))
                } else {
                    postPeopleAndGroupData(allData)
                }

                // Footer visibility is decided from the person rows of the aggregated list before
                // deduplication.
                val peopleCount = getPeopleCount(updateData)
                if (peopleCount > flipPeopleCount) {
                    footState.postValue(true)
                } else {
                    footState.postValue(false)
                }
            }
            // getPeopleAndGroupTitle starts its own IO coroutine, so this switch to Main only
            // changes where that launch happens.
            withContext(Dispatchers.Main) {
                getPeopleAndGroupTitle()
            }
        }
    }

    /**
     * Returns at most 1000 group albums built from the ordered-groups URI.
     */
    @Suppress("UNCHECKED_CAST")
    fun loadGroupData(): MutableList<PeopleDataFactory.PeopleAlbum> {
        //只加载1000条分组数据
        val uri = UriUtil.appendLimit(GROUP_DATA_URI, 1000, 0)
        val selectGroups: MutableList<PeopleDataFactory.PeopleAlbum> = SafeDBUtil.safeQuery(
            GalleryApp.sGetAndroidContext(),
            uri,
            null,
            null,
            null,
            null
        ) { cursor ->
            PeopleDataFactory.buildGroupAlbumFromCursor(
                cursor,
                false
            )
        } as MutableList<PeopleDataFactory.PeopleAlbum>
        return selectGroups
    }

    /**
     * Switches to expanded mode. If allData holds no more people than the collapsed count, the
     * rest is fetched from the DB starting after them; otherwise the whole deduplicated allData is
     * posted.
     */
    fun loadMorePeople() {
        hasFlipPeople = false
        viewModelScope.launch(Dispatchers.IO) {
            val peopleCount = getPeopleCount(allData)
            // Assumes the people already in allData are the first rows of the query, so their
            // count serves as the offset.
            if (peopleCount <= flipPeopleCount) {
                loadMoreFromDB(1000 - peopleCount, peopleCount, mutableListOf(), false, false)
            } else {
                // The list is posted as is, with no re-sort.
                postPeopleAndGroupData(personAlbumDeduplication(allData))
                if (peopleCount > flipPeopleCount) {
                    if (footState.value == false) {
                        delay(50)
                        footState.postValue(true)
                    }
                } else {
                    if (footState.value == true) {
                        delay(50)
                        footState.postValue(false)
                    }
                }
            }
        }
    }

    /**
     * postValue is used even from the Main coroutine, so the new list reaches observers on a later
     * main-loop pass rather than immediately.
     */
    fun postPeopleAndGroupData(list: MutableList<PeopleDataFactory.PeopleAlbumAdapterData>) {
        viewModelScope.launch(Dispatchers.Main) {
            allShowData.postValue(list)
        }
    }

    /**
     * Loads one page of people, merges it into allData without duplicates, republishes, and
     * updates the footer. moreData gathers the page for the caller, and postAll additionally posts
     * just that gathered part.
     */
    suspend fun loadMoreFromDB(
        limit: Int,
        offset: Int,
        moreData: MutableList<PeopleDataFactory.PeopleAlbumAdapterData>,
        postAll: Boolean,
        updateFoot: Boolean
    ) {
        val selectAlbums = loadPeopleData(limit, offset)
        // True only when footer updates were requested, the page is non-empty, the shown list has
        // fewer than flipPeopleCount people, and the page is expanded.
        val hasMore = updateFoot && selectAlbums.size > 0 && getPeopleCount(allShowData.value) < flipPeopleCount && !hasFlipPeople

        val updateData = PeopleAlbumDataHelper.aggregatePeopleData(selectAlbums)
        moreData.addAll(updateData)
        // Existing rows come first in the copy, so deduplication keeps them over newly loaded rows
        // with the same group id.
        synchronized(this) {
            val allDataCopy = mutableListOf<PeopleDataFactory.PeopleAlbumAdapterData>()
            allDataCopy.addAll(allData)
            allDataCopy.addAll(updateData)
            allData.clear()
            allData.addAll(personAlbumDeduplication(allDataCopy))
            if (hasMore) {
                val showData = mutableListOf<PeopleDataFactory.PeopleAlbumAdapterData>()
                if (hasFlipPeople) {
                    val size = Math.min(
                        findFirstPeoplePosition() + flipPeopleCount,
                        allData.size
                    )
                    showData.addAll(allData.subList(0, size))
                    postPeopleAndGroupData(personAlbumDeduplication(showData))
                }
            } else {
                // The shown list is rebuilt: a leading slice while collapsed, otherwise the whole
                // allData instance.
                if (hasFlipPeople) {
                    val showData = mutableListOf<PeopleDataFactory.PeopleAlbumAdapterData>()
                    val size = Math.min(
                        findFirstPeoplePosition() + flipPeopleCount,
                        allData.size
                    )
                    showData.addAll(allData.subList(0, size))
                    postPeopleAndGroupData(personAlbumDeduplication(showData))
                } else {
                    postPeopleAndGroupData(allData)
                }
            }
        }
        // Footer rule shared with the other loaders: shown when allData has more people than
        // flipPeopleCount, and changed only after a 50 ms delay.
        if (getPeopleCount(allData) > flipPeopleCount) {
            if (footState.value == false) {
                delay(50)
                footState.postValue(true)
            }
        } else {
            if (footState.value == true) {
                delay(50)
                footState.postValue(false)
            }
        }
        // Posting moreData replaces the shown list with only the rows gathered in moreData.
        if (postAll) {
            postPeopleAndGroupData(personAlbumDeduplication(moreData))
        }
        withContext(Dispatchers.Main) {
            getPeopleAndGroupTitle()
        }
    }

    /**
     * Plain limit/offset query on the all-faces URI; each row becomes a PeopleAlbum through
     * buildAlbumsFromCursor.
     */
    @Suppress("UNCHECKED_CAST")
    fun loadPeopleData(limit: Int, offset: Int): MutableList<PeopleDataFactory.PeopleAlbum> {
        val uri = UriUtil.appendLimit(PEOPLE_DATA_URI, limit, offset)
        return SafeDBUtil.safeQuery(
            GalleryApp.sGetAndroidContext(),
            uri,
            null,
            null,
            null,
            null
        ) { cursor ->
            PeopleDataFactory.buildAlbumsFromCursor(
                cursor,
                false
            )
        } as MutableList<PeopleDataFactory.PeopleAlbum>
    }

    /**
     * Cancelling the previous job means that, of saves issued in quick succession, an earlier one
     * may never run.
     */
    private fun triggerPeopleAndPetTitle(peopleAndPetTag: String?) {
        currentTitleJob.get()?.cancel()
        val job = viewModelScope.launch(Dispatchers.IO) {
            GalleryPreferences.Face.setPeopleAndPetTitle(peopleAndPetTag)
        }
        currentTitleJob.set(job)
    }

    //按分组ID对人物去重，类型2的数据只保留第一个非空项
    fun personAlbumDeduplication(allAllData: MutableList<PeopleDataFactory.PeopleAlbumAdapterData>): MutableList<PeopleDataFactory.PeopleAlbumAdapterData> {
        // Example: person rows with group ids a, b, a and two type-2 rows give a, b and only the
        // first type-2 row whose albumList is non-empty. Person rows without a single album are
        // dropped, and rows of other types are all kept in place.
        val groupIdSet = HashSet<String>()
        val tagSet = HashSet<String>()
        val allAllDataResult = mutableListOf<PeopleDataFactory.PeopleAlbumAdapterData>()
        for (data in allAllData) {
            when (data.dataType) {
                1 -> {
                    val singleAlbum = data.singleAlbumData
                    if (singleAlbum != null && !groupIdSet.contains(singleAlbum.mAlbumGroupId)) {
                        allAllDataResult.add(data)
                        groupIdSet.add(data.singleAlbumData.mAlbumGroupId)
                    }
                }
                // Once one non-empty type-2 row is kept, tagSet is non-empty and every later
                // type-2 row is skipped.
                2 -> {
                    if (tagSet.isEmpty()) {
                        if (data.albumList?.isNotEmpty() == true) {
                            tagSet.add(data.dataType.toString())
                            allAllDataResult.add(data)
                        }
                    }
                }
                else -> allAllDataResult.add(data)
            }
        }
        return allAllDataResult
    }

    /**
     * Counts every type 1 row, pets included; the no-argument overload below counts only non-pet
     * rows of allData.
     */
    fun getPeopleCount(peopleAlbums: MutableList<PeopleDataFactory.PeopleAlbumAdapterData>?) =
        peopleAlbums?.count { it.dataType == 1 } ?: 0

    /**
     * 获取所有数据中，人物的数量
     */
    fun getPeopleCount() =
        allData.count { it.dataType == 1 && it.singleAlbumData != null && !PeopleDataFactory.isPetAlbum(it.singleAlbumData.albumType) }


    /**
     * 获取所有数据中，宠物的数量
     */
    fun getPetCount() =
        allData.count { it.dataType == 1 && it.singleAlbumData != null && PeopleDataFactory.isPetAlbum(it.singleAlbumData.albumType) }

    /**
     * 找到第一个人物的位置，因为提示语在前面，所以需要知道起始位置
     */
    fun findFirstPeoplePosition(): Int {
        // Reads the shown list, or allData when nothing is shown. It returns the first person
        // index, the list size when there are no person rows, and 0 when both lists are empty.
        var showList: MutableList<PeopleDataFactory.PeopleAlbumAdapterData>? = allShowData.value
        if (showList.isNullOrEmpty()) {
            showList = allData
        }
        if (!showList.isNullOrEmpty()) {
            @Suppress("NAME_SHADOWING")
            val showList = showList.toMutableList()
            showList.forEachIndexed { index, album ->
                if (album.dataType == 1) {
                    return index
                }
            }
            // With no person rows every row counts as leading, so the collapsed cut is list size +
            // flipPeopleCount.
            return showList.size
        }
        return 0
    }

    /**
     * Collapses the page to flipShowPeopleCount people. The flags are set even when allData is
     * empty, although nothing is posted in that case.
     */
    fun flipData(flipShowPeopleCount: Int) {
        DefaultLogger.i(TAG, "flipData: ready to show people count is $flipShowPeopleCount")
        viewModelScope.launch(Dispatchers.IO) {
            hasFlipPeople = true
            flipPeopleCount = flipShowPeopleCount
            // Works on a snapshot so that the slice below stays consistent while allData is being
            // modified.
            val allDataCopy = mutableListOf<PeopleDataFactory.PeopleAlbumAdapterData>()
            allDataCopy.addAll(allData)
            if (allDataCopy.isEmpty()) {
                return@launch
            }
            DefaultLogger.w(TAG, "flipData: current all people count is  ${getPeopleCount(allDataCopy)}")
            val showData = mutableListOf<PeopleDataFactory.PeopleAlbumAdapterData>()
            // Example: leading rows 3, 10 people requested, 40 rows in total gives 13 rows shown.
            val size = Math.min(
                findFirstPeoplePosition() + flipShowPeopleCount,
                allDataCopy.size
            )
            showData.addAll(allDataCopy.subList(0, size))
            postPeopleAndGroupData(personAlbumDeduplication(showData))

            if (getPeopleCount(allData) > flipPeopleCount) {
                if (footState.value == false) {
                    delay(50)
                    footState.postValue(true)
                }
            } else {
                if (footState.value == true) {
                    delay(50)
                    footState.postValue(false)
                }
            }
        }
    }

    /**
     * The position is within the shown list, not allData; -1 means the cluster is not shown.
     */
    fun findPeopleAdapterPosition(clusterId: String): Int {
        return allShowData.value.indexPeopleItem(clusterId)
    }

    /**
     * Returns the index of the first person row whose mAlbumGroupId equals clusterId, or -1 for a
     * null or empty list or when nothing matches.
     */
    fun MutableList<PeopleDataFactory.PeopleAlbumAdapterData>?.indexPeopleItem(
        clusterId: String?
    ): Int {
        if (this.isNullOrEmpty()) {
            return -1
        }
        // Scans a copy so that the original list can change during the search.
        val tempList = mutableListOf<PeopleDataFactory.PeopleAlbumAdapterData>()
        tempList.addAll(this)
        tempList.forEachIndexed { index, value ->
            if (value.dataType == 1 && TextUtils.equals(
                    value.singleAlbumData.mAlbumGroupId,
                    clusterId
                )
            ) {
                return index
            }
        }
        return -1
    }

    /**
     * Sorts a copy with the tier comparator and writes it back through clear and addAll, so the
     * list instance is kept.
     */
    fun MutableList<PeopleDataFactory.PeopleAlbumAdapterData>.sortData() {
        if (this.isNotEmpty()) {
            val synchronizedList = Collections.synchronizedList(this)
            val tempList = synchronizedList.toMutableList()
            //多线程排序，防止并发异常
            Collections.sort(tempList, peopleAlbumDataComparator)
            synchronizedList.clear()
            synchronizedList.addAll(tempList)
        }
    }

    /**
     * Runs on the scope's default Main dispatcher. It updates the collapsed count and re-evaluates
     * the footer only when allData has rows.
     */
    fun refreshFootState(flipShowPeopleCount: Int) {
        viewModelScope.launch {
            flipPeopleCount = flipShowPeopleCount
            val allAllData = allData
            if (allAllData.isEmpty()) {
                return@launch
            }
            if (getPeopleCount(allData) > flipPeopleCount) {
                if (footState.value == false) {
                    delay(50)
                    footState.postValue(true)
                }
            } else {
                if (footState.value == true) {
                    delay(50)
                    footState.postValue(false)
                }
            }
        }
    }

    /**
     * 通过groupId返回当前显示列表中人物Item的位置（不计非人物项）
     */
    fun getPeopleItemPosition(groupId: String): Int {
        // Counts only person rows. Example: [title, group, title, A, B] gives 1 for B (index 4
        // minus 3 rows before it). An empty list or an unmatched id gives 0.
        val shownAlbums = allShowData.value
        if (shownAlbums.isNullOrEmpty()) {
            return 0
        }
        val allAlbums = shownAlbums.toMutableList()

        var position = 0
        var peopleCount = 0

        allAlbums.forEachIndexed { index, album ->
            if (album.dataType == 1) {
                val singleAlbum = album.singleAlbumData
                if (TextUtils.equals(singleAlbum.mAlbumGroupId, groupId)) {
                    position = index - peopleCount
                }
            } else {
                //除去前面非人物项的个数
                peopleCount++
            }
        }
        return position
    }
}
