/*
 * Builds and queries a full-text index of per-image OCR text stored under the gallery's external
 * files directory, using Lucene 4.7. indexMediaBySync reads rows whose flag is 0 from the gallery
 * database, adds one document per image (OCR text plus file path), commits, and sets flag to 1 on
 * those rows. searchOcr parses keywords against the ocr_text field, keeps hits above a score
 * threshold, then flatResult rechecks each hit's stored OCR text in the database line by line
 * before returning paths. deleteAllDoc empties the index and resets every row's flag to 0, so the
 * next indexing run picks up every row again.
 */
package com.miui.gallery.search.core.source.lucene

import android.content.ContentValues
import android.database.Cursor
import android.text.TextUtils
import com.google.common.collect.Lists
import com.miui.gallery.cloudcontrol.CloudControlStrategyHelper
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.search.utils.MatchUtils
import com.miui.gallery.ui.photoPage.ocr.OcrResult
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.IoUtils
import com.miui.gallery.util.StorageUtils
import com.miui.gallery.util.logger.logi
import com.miui.gallery.util.logger.logw
import java.io.File
import java.util.Locale
import org.apache.lucene.analysis.Analyzer
import org.apache.lucene.analysis.core.StopAnalyzer
import org.apache.lucene.analysis.standard.StandardAnalyzer
import org.apache.lucene.analysis.util.CharArraySet
import org.apache.lucene.document.Document
import org.apache.lucene.document.Field
import org.apache.lucene.document.TextField
import org.apache.lucene.index.DirectoryReader
import org.apache.lucene.index.IndexWriter
import org.apache.lucene.index.IndexWriterConfig
import org.apache.lucene.queryparser.classic.QueryParser
import org.apache.lucene.search.IndexSearcher
import org.apache.lucene.store.FSDirectory
import org.apache.lucene.util.Version
import org.wltea.analyzer.lucene.IKAnalyzer

private const val TAG = "LuceneManager"

typealias Modal = OcrResult
class LuceneManager {


    companion object {
        /**
         * Process-wide instance; the synchronized lazy delegate makes concurrent first calls share
         * one manager, so the analyzer and threshold below are set up once.
         */
        val INSTANCE: LuceneManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            LuceneManager()
        }

        private val LUCENE_CACHE_PATH = StorageUtils.getPrimaryStoragePath() + File.separator +
                "/Android/data/com.miui.gallery/files/lucene"

        /**
         * Rows chosen for indexing; indexing sets flag to 1 and deleteAllDoc sets it back to 0.
         */
        private val NEED_INDEX_IMAGE_SELECTION = "flag = 0 AND ocr_result not NULL AND error_code != 5"
    }

    /**
     * Query-side parser; it defaults to the ocr_text field and uses its own IKAnalyzer(true), not
     * the analyzer used for writing.
     */
    val queryParser by lazy {
        QueryParser(Version.LUCENE_47, "ocr_text", IKAnalyzer(true))
    }

    /**
     * Minimum Lucene score a hit needs in searchOcr; read once from cloud config at construction.
     */
    private var mThreshould: Float = 0f

    /**
     * Write-side analyzer, chosen by the default locale when the manager is built:
     * IKAnalyzer(false) when the country is CN, otherwise a StandardAnalyzer.
     */
    private val analyzer: Analyzer = arrayListOf("xiaomi", "REDMI", "SHOT", "CAMERA", "mi", "mm", "iso", "miui",
            "dcim", "\u5c0f\u7c73", "DUAL").let { stopWords ->
        if ("CN" == Locale.getDefault().country) {
            stopWords.addAll(arrayListOf("\u7684", "\u4e86", "\u5728", "\u662f", "\u6211", "\u6709", "\u548c",
                    "\u5c31", "\u4e0d", "\u4eba", "\u90fd", "\u4e00", "\u4e00\u4e2a", "\u4e0a", "\u4e5f", "\u5f88",
                    "\u5230", "\u8bf4", "\u8981", "\u53bb", "\u4f60", "\u4f1a", "\u7740", "\u6ca1\u6709", "\u770b",
                    "\u597d", "\u81ea\u5df1", "\u8fd9"))
            val ikAnalyzer = IKAnalyzer(false)
            ikAnalyzer
        } else {
            // Stop set is the custom words plus Lucene's English stop words, matched ignoring case
            // because of the true flag.
            val standardAnalyzer = StandardAnalyzer(Version.LUCENE_47, CharArraySet(Version.LUCENE_47, stopWords.apply {
                val stringIterator = StopAnalyzer.ENGLISH_STOP_WORDS_SET.iterator()
                while (stringIterator.hasNext()) {
                    this.add(stringIterator.next().toString())
                }
            }, true))
            standardAnalyzer
        }
    }

    init {
        mThreshould = CloudControlStrategyHelper.getAlgorithmConfig().ocrThreshould
        logi("ocr Threshould is $mThreshould", TAG)
    }

    /**
     * Indexes at most the rows the query returns for expectedCount, committing in batches so a
     * failure keeps earlier batches. Rows with empty OCR text are skipped and not flagged, so
     * later runs select them again.
     */
    fun indexMediaBySync(expectedCount: Int) {
        // prepare image info

        val result: List<Modal>? = GalleryEntityManager.getInstance().query(Modal::class.java, NEED_INDEX_IMAGE_SELECTION,
                null, null, expectedCount.toString())

        if (!BaseMiscUtil.isValid(result)) {
            logw("no more ocr need index", TAG)
            return
        }

        logi("expected count is $expectedCount, result count is ${result!!.size}" , TAG)

        val startTime = System.currentTimeMillis()
        val dir = FSDirectory.open(File(LUCENE_CACHE_PATH))
        val conf = IndexWriterConfig(Version.LUCENE_47, analyzer)
        val writer = IndexWriter(dir, conf)
        val willUpdate = Lists.newArrayList<Modal>()
        var i=0
        try {
            loop@ for (modal in result) {
                if (TextUtils.isEmpty(modal.ocrResult)) {
                    continue@loop
                }
                val document = createImageDocument(modal)
                writer.addDocument(document)
                willUpdate.add(modal)

                // The check reads i before incrementing, so the first commit comes after the 101st
                // added document; i then restarts at 0.
                if (i++ == 100) {
                    // commit the index and mark the db rows in batches
                    writer.commit()
                    updateIndexDbFlag(willUpdate)
                    willUpdate.clear()
                    i = 0
                }
            }
            writer.commit()
        } catch (e: Exception) {
            // rollback discards documents added since the last commit and closes the writer;
            // batches already committed keep their flag of 1.
            writer.rollback()
            throw e
        }
        // The writer is closed before the final rows are flagged, so rows are only marked once
        // their documents are committed. If the flag update fails, they keep flag 0 and are added
        // again next run.
        writer.close()
        updateIndexDbFlag(willUpdate)
        willUpdate.clear()
        val finishTime = System.currentTimeMillis()
        logi("index time cost: ${finishTime - startTime}", TAG)
    }

    /**
     * Sets flag to 1 for the given rows in one UPDATE; for ids 3 and 7 the selection is "_id in
     * (3,7)".
     */
    fun updateIndexDbFlag(indexedResult: List<Modal>) {
        val values = ContentValues()
        val updateSelection = StringBuilder().apply {
            append("_id").append(" in (")
            indexedResult.forEachIndexed { index, modal ->
                append(modal.id)
                if (index != indexedResult.size - 1) {
                    append(",")
                }
            }
        }.append(")").toString()
        values.put("flag", 1)
        val num = GalleryEntityManager.getInstance().update(Modal::class.java, values, updateSelection, null)
        logi("update db result : $num, updateSelection = $updateSelection" , TAG)
    }

    /**
     * Both fields are analyzed TextFields and stored, so searchOcr can read filePath back from a
     * hit.
     */
    fun createImageDocument(image: Modal): Document {
        val docntext = TextField("ocr_text", image.ocrResult, Field.Store.YES)
        val filePath = TextField("filePath", image.path, Field.Store.YES)
        val sb = image.ocrResult
        val p = image.path
        return Document().apply {
            add(docntext)
            add(filePath)
        }
    }

    /**
     * Returns paths of images whose OCR text matches keyWords, taking at most the top 100 Lucene
     * hits. It opens a fresh reader per call, so it sees every commit made before the call.
     */
    fun searchOcr(keyWords: String): List<String> {
        val startTime = System.currentTimeMillis()
        val dir = FSDirectory.open(File(LUCENE_CACHE_PATH))
        val query = queryParser.parse(keyWords)
        val reader = DirectoryReader.open(dir)
        logi("current lucene count is: ${reader.maxDoc()}" , TAG)
        val searcher = IndexSearcher(reader)
        val result = searcher.search(query, 100)
        // Single-character keywords skip the threshold: "a" uses 0, so every hit passes, while
        // "ab" uses mThreshould.
        val threshold = if (keyWords.length > 1) {
            mThreshould
        } else {
            0f
        }
        logw("search ocr threShould is $threshold", TAG)
        // Hits are filtered and sorted by score, then loaded as documents before the reader is
        // closed, because documents cannot be read after close.
        val threshouldResult = result.scoreDocs.filter {
            logw("query result: $it", TAG)
            it.score >= threshold
        }.sortedByDescending {
            it.score
        }.map {
            reader.document(it.doc)
        }.toMutableList()
        reader.close()
        val flatResult = flatResult(threshouldResult, keyWords)
        val stopTime = System.currentTimeMillis()
        val result1 = flatResult
        logi("search time cost: ${stopTime - startTime}, match count:${result.scoreDocs.size}", TAG)
        return result1
    }

    /**
     * Turns hits into paths, keeping only images whose database OCR text has a line at least 0.7
     * similar to searchKey. Returned paths follow the cursor's row order, not the score order
     * built in searchOcr.
     */
    private fun flatResult(result: List<Document>, searchKey: String): List<String> {
        // 过滤出有PATH的document
        val result1 = result.filter {
            !TextUtils.isEmpty(it["filePath"])
        }
        // 得到路径的值
        val list = result1.map {
            it["filePath"]
        }

        val returnValue = mutableListOf<String>()

        if (list.isEmpty()) {
            return returnValue
        }

        var cursor: Cursor? = null
        try {
            // Single quotes in paths are doubled for the SQL literal, so it's.jpg becomes
            // 'it''s.jpg'.
            cursor = GalleryEntityManager.getInstance().rawQuery("select ocr_result," +
                    "path from ${Modal::class.java.simpleName} where path IN (${list.joinToString(",") {
                        "'${it.replace("'", "''")}'"
                    }})")
            if (cursor?.moveToFirst() == true) {
                do {
                    val curContent = cursor.getString(0)
                    // 结果可能是多行，按照\n分成多行，然后每行都做一次相似度匹配
                    val matchResult = if (curContent.contains("\n")) {
                        curContent.split("\n")
                            .asSequence()
                            .any { MatchUtils.getSimilarValue(it, searchKey) >= 0.7f }
                    } else {
                        MatchUtils.getSimilarValue(curContent, searchKey) >= 0.7f
                    }
                    if (matchResult) {
                        val path = cursor.getString(1)
                        returnValue.add(path)
                    }
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            // keep the paths matched so far
        } finally {
            IoUtils.close(cursor)
        }
        return returnValue
    }

    /**
     * Clears the whole index with a separate writer and then resets flag for all rows, since the
     * update passes no selection.
     */
    fun deleteAllDoc() {
        val startTime = System.currentTimeMillis()
        val dir = FSDirectory.open(File(LUCENE_CACHE_PATH))
        val analyzer = IKAnalyzer(true)
        val conf = IndexWriterConfig(Version.LUCENE_47, analyzer)
        val writer = IndexWriter(dir, conf)
        writer.deleteAll()

        writer.commit()
        writer.close()

        val values = ContentValues()
        values.put("flag", 0)

        val updateDbResult = GalleryEntityManager.getInstance().update(Modal::class.java, values, null, null)
        logw("update db result: $updateDbResult", TAG)
        logi("deleteAllDoc time is ${System.currentTimeMillis() - startTime}" , TAG)

    }
}
