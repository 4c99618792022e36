/*
 * Turns successful database writes into change notifications for registered tables. Each write
 * arrives as SQL text, possibly with bind arguments that are inlined first, or as a bare insert
 * id. It is parsed with JSqlParser on a single-thread executor, filtered by the observed table and
 * column sets, and reduced to a ChunkSQLNotify carrying any row ids found in the WHERE clause.
 * Every notify is queued per token in transactionStacks: outside a transaction it is delivered at
 * once, while inside one it waits until successTransaction flushes the queue in order or
 * endTransaction discards it. Register or the register methods set the listener and filters.
 */
package com.miui.gallery.db.sqlite3

import android.util.Log
import com.miui.gallery.util.logger.DefaultLogger
import java.util.concurrent.Executors
import net.sf.jsqlparser.expression.Expression
import net.sf.jsqlparser.expression.operators.conditional.AndExpression
import net.sf.jsqlparser.expression.operators.relational.EqualsTo
import net.sf.jsqlparser.expression.operators.relational.ExpressionList
import net.sf.jsqlparser.expression.operators.relational.InExpression
import net.sf.jsqlparser.parser.CCJSqlParserUtil
import net.sf.jsqlparser.schema.Column
import net.sf.jsqlparser.statement.delete.Delete
import net.sf.jsqlparser.statement.insert.Insert
import net.sf.jsqlparser.statement.select.Select
import net.sf.jsqlparser.statement.update.Update

/**
 * 将成功执行的Insert、Delete、Update等操作对应的表、字段、ID解析出来（暂无Select）
 */
object SqlParserManager {

    private const val TAG = "SqlParserManager"

    /**
     * Evaluated once when the object is initialised, so later changes to the log level are not
     * picked up.
     */
    private val LOGGABLE = Log.isLoggable(TAG, Log.VERBOSE)

    /**
     * Maps a table name to the columns whose updates are reported; the keys alone gate inserts and
     * deletes, whose columns are never checked.
     */
    private val _OBSERVED_TABLE_COLUMN = mutableMapOf<String, Set<String>>()

    /**
     * Columns whose values in an equality or IN condition of a WHERE clause are read as row ids;
     * matched against the column's printed text.
     */
    private val _NOTIFY_TRIGGER_COLUMN = mutableSetOf<String>()

    /**
     * Transaction markers and parse tasks run here one at a time in submission order, so their
     * changes to transactionStacks follow the order in which callers issued them.
     */
    private val mSingleExecutor = Executors.newSingleThreadExecutor()

    /**
     * Used only by the parser call, which itself runs on mSingleExecutor's thread.
     */
    private val mSingParseExecutor = Executors.newSingleThreadExecutor()

    /**
     * Only one listener is held; a later registration replaces the earlier one.
     */
    private var mSqlNotifyListener: SqlNotifyListener? = null

    fun registerTableColumn(tableName: String, columnSet: Set<String>) {
        // Replaces any set registered earlier for the same table.
        this._OBSERVED_TABLE_COLUMN[tableName] = columnSet
    }

    fun registerTriggerColumn(triggerColumn: String) {
        // Trigger columns accumulate; nothing here removes one.
        this._NOTIFY_TRIGGER_COLUMN.add(triggerColumn)
    }

    fun registerNotifyListener(listener: SqlNotifyListener) {
        this.mSqlNotifyListener = listener
    }

    interface SqlNotifyListener {
        fun onSqlNotify(chunkNotify: ChunkSQLNotify)
    }

    /**
     * Markers (BEGIN, END, SUCCESS) carry an empty id list and a null table; tableColumns is
     * filled only for UPDATE, listing the observed columns the statement set.
     */
    data class ChunkSQLNotify(
        val type: ActionType,
        val actionsIds: List<Long>,
        val tableName: String?,
        val tableColumns: List<String>? = null) {
    }

    /**
     * 事务标记及插入，更新，删除操作
     */
    enum class ActionType {
        BEGIN,
        END,
        SUCCESS,

        INSERT,
        UPDATE,
        DELETE
    }

    /**
     * Only data actions reach the listener; markers drained by successTransaction are dropped
     * here. All callers in this object run on mSingleExecutor, so the listener is called on that
     * thread.
     */
    fun triggerNotify(notify: ChunkSQLNotify) {

        when(notify.type) {
            ActionType.BEGIN -> {
                // default
            }

            ActionType.END -> {
                // default
            }

            ActionType.SUCCESS -> {
                // default
            }

            ActionType.INSERT, ActionType.DELETE, ActionType.UPDATE -> {
                this.mSqlNotifyListener?.onSqlNotify(notify)

                DefaultLogger.d(TAG, notify.toString())
            }
        }

    }

    /**
     * Per-token FIFO of pending notifies. A key exists only while something is queued; pop removes
     * it once its deque empties.
     */
    private val transactionStacks: MutableMap<Int, ArrayDeque<ChunkSQLNotify>> = mutableMapOf()

    fun push(token: Int, notify: ChunkSQLNotify) {
        // Appends at the tail, creating the token's queue if it has none.
        this.transactionStacks.computeIfAbsent(token) { ArrayDeque() }.addLast(notify)
    }

    fun beginTransaction(token: Int) {
        this.mSingleExecutor.submit {
            // 添加到事务开始
            val beginNotify = ChunkSQLNotify(ActionType.BEGIN, emptyList(), null)
            // The BEGIN at the head keeps the queue longer than one entry, so later notifies for
            // this token wait instead of being delivered.
            this.transactionStacks.computeIfAbsent(token) { ArrayDeque() }.add(beginNotify)
        }
    }

    fun endTransaction(token: Int) {
        this.mSingleExecutor.submit {
            // An end without a prior begin for this token adds nothing. A successful transaction
            // was drained at its success, so entries still queued here were rolled back and go.
            this.transactionStacks[token]?.also {
                val endNotify = ChunkSQLNotify(ActionType.END, emptyList(), null)
                it.add(endNotify)
                this.transactionStacks.remove(token)
            }

        }
    }

    fun successTransaction(token: Int) {
        this.mSingleExecutor.submit {
            // No queue means there was no begin for this token, or its queue is already gone.
            val deque = this.transactionStacks[token]
            if (deque == null) {
                return@submit
            }

            val successNotify = ChunkSQLNotify(ActionType.SUCCESS, emptyList(), null)
            deque.add(successNotify)

            // pop also removes the map entry when the last item, SUCCESS, leaves, so the
            // endTransaction that follows finds nothing and adds no END.
            while (true) {
                val notify = pop(token) ?: break
                triggerNotify(notify)
            }
        }
    }

    fun pop(token: Int): ChunkSQLNotify? {
        val deque = this.transactionStacks[token] ?: return null
        // Removes from the head, so draining a transaction delivers its entries oldest first. For
        // example, [BEGIN, INSERT a, UPDATE b, SUCCESS] reaches the listener as INSERT a, then
        // UPDATE b; triggerNotify drops the two markers.
        val notify = deque.removeFirstOrNull()

        // Dropping the empty deque lets the next push on this token start a fresh queue of size 1,
        // which isNeedToNotify treats as deliverable.
        if (deque.isEmpty()) {
            this.transactionStacks.remove(token)
        }

        return notify
    }

    /**
     * No SQL is parsed here: the caller supplies the new row id, and only the table filter
     * applies.
     */
    fun parserInsert(token: Int, actionId: Long, table: String) {
        this.mSingleExecutor.submit {

            if (!_OBSERVED_TABLE_COLUMN.keys.contains(table)) {
                if (LOGGABLE) {
                    DefaultLogger.i(TAG, "$table not in filter")
                }
                return@submit
            }

            val notify = ChunkSQLNotify(ActionType.INSERT, listOf(actionId), table,)

            checkTrigger(token, notify)
        }
    }

    fun parser(token: Int, sqlStr: String) {
        this.mSingleExecutor.submit {
            try {
                if (LOGGABLE) {
                    DefaultLogger.i(TAG, "parser sql: $sqlStr")
                }

                // Statements longer than 3000 characters are dropped with no notification.
                if (sqlStr.length > 3000) {
                    if (LOGGABLE) {
                        DefaultLogger.i(TAG, "long sql, skip parse")
                    }
                    return@submit
                }


                // The null argument passes no extra parser configuration.
                val statement = CCJSqlParserUtil.parse(sqlStr, this.mSingParseExecutor, null)

                // Select and any other statement type produce no notification.
                when (statement) {
                    is Insert -> {
                        val table = statement.table.name

                        if (!_OBSERVED_TABLE_COLUMN.keys.contains(table)) {
                            if (LOGGABLE) {
                                DefaultLogger.i(TAG, "$table not in filter")
                            }
                            return@submit
                        }

                        // An insert's columns are only logged, never matched against the observed
                        // set.
                        statement.columns.forEach {
                            if (LOGGABLE) {
                                DefaultLogger.i(TAG, "column:$it")
                            }

                        }

                        // The id list stays empty for a parsed insert, so the notify names only
                        // the table.
                        val actionIds: MutableList<Long> = mutableListOf()
                        val notify = ChunkSQLNotify(ActionType.INSERT, actionIds, table)

                        checkTrigger(token, notify)
                    }

                    is Delete -> {
                        val table = statement.table.name

                        if (!_OBSERVED_TABLE_COLUMN.keys.contains(table)) {
                            if (LOGGABLE) {
                                DefaultLogger.i(TAG, "$table not in filter")
                            }
                            return@submit
                        }

                        // A delete without WHERE still notifies, with an empty id list.
                        var actionIds = mutableListOf<Long>()
                        statement.where?.apply {
                            parseExpression(this, actionIds)
                        }

                        checkTrigger(token, ChunkSQLNotify(ActionType.DELETE, actionIds, table))
                    }

                    is Update -> {
                        val table = statement.table.name

                        if (!_OBSERVED_TABLE_COLUMN.keys.contains(table)) {
                            if (LOGGABLE) {
                                DefaultLogger.i(TAG, "table[$table] not in filter")
                            }
                            return@submit
                        }

                        var columns: MutableList<String> = mutableListOf()

                        // Only the first column of each update set is read, so a set that groups
                        // several columns is judged by its first one.
                        statement.updateSets.forEach {
                            val col = it.getColumn(0).columnName
                            val allowColumns = this._OBSERVED_TABLE_COLUMN[table]
                            if (allowColumns != null && allowColumns.contains(col)) {

                                if (LOGGABLE) {
                                    DefaultLogger.i(TAG, "column[$col] in filter")
                                }

                                col?.apply {
                                    columns.add(this)
                                }
                            }
                        }

                        // Example: table t registered with {title} and trigger column _id. "UPDATE
                        // t SET size=1 WHERE _id=3" yields nothing, while "UPDATE t SET title='x'
                        // WHERE _id=3" yields UPDATE with ids [3] and columns [title].
                        if (columns.isNotEmpty()) {
                            var actionIds = mutableListOf<Long>()
                            statement.where?.apply {
                                parseExpression(this, actionIds)
                            }

                            val notify = ChunkSQLNotify(ActionType.UPDATE, actionIds, table, columns)
                            checkTrigger(token, notify)
                        }
                    }

                    is Select -> {
                        // default
                    }
                }
            } catch (e: Exception) {
                // Parse errors, non-numeric id values and an unexpected IN right side all end
                // here: the statement is dropped with only an info log.
                DefaultLogger.i(TAG, e.toString())
                return@submit
            }
        }
    }

    /**
     * Queues the notify, then delivers it at once if it is alone. With no open transaction the
     * queue is [UPDATE], so it is popped, sent, and the key removed; after beginTransaction it is
     * [BEGIN, UPDATE] and waits for the flush.
     */
    fun checkTrigger(token: Int, notify: ChunkSQLNotify) {
        push(token, notify)

        if (isNeedToNotify(token)) {
            pop(token)?.let {
                triggerNotify(it)
            }
        }
    }

    fun isNeedToNotify(token: Int): Boolean {

        val deque = this.transactionStacks[token] ?: return false

        // The BEGIN test matters only when this is called on a queue holding just an opened
        // transaction.
        return deque.size == 1 && deque[0].type != ActionType.BEGIN
    }

    /**
     * Walks a WHERE expression and appends row ids to actionIds in place.
     */
    fun parseExpression(expression: Expression, actionIds: MutableList<Long>): MutableList<Long> {
        when (expression) {
            is EqualsTo -> {
                val left = expression.leftExpression
                if (LOGGABLE) {
                    DefaultLogger.i(TAG, "条件: $left = ${expression.rightExpression}")
                }

                if (left is Column) {
                    if (_NOTIFY_TRIGGER_COLUMN.contains(left.toString())) {
                        // Quotes are stripped before conversion, so _id = '42' gives 42; a
                        // non-numeric value throws and is caught in parser.
                        actionIds.add(expression.rightExpression.toString().replace("\"", "").replace("'", "").toLong())
                    } else {
                        if (LOGGABLE) {
                            DefaultLogger.i(TAG, "$left not in trigger column, skip notify")
                        }
                    }
                }
            }
            is InExpression -> {
                val left = expression.leftExpression
                // Assumes a literal list; any other right side makes the cast throw, which parser
                // catches.
                val right = expression.rightExpression as ExpressionList<*>
                if (LOGGABLE) {
                    DefaultLogger.i(TAG, "条件: $left IN ${right.expressions.joinToString(", ")}")
                }

                if (left is Column) {
                    if (_NOTIFY_TRIGGER_COLUMN.contains(left.toString())) {
                        right.forEach {
                            actionIds.add(it.toString().replace("\"", "").replace("'", "").toLong())
                        }
                    } else {
                        if (LOGGABLE) {
                            DefaultLogger.i(TAG, "$left not in trigger column, skip notify")
                        }
                    }
                }
            }

            is AndExpression -> {
                if (LOGGABLE) {
                    DefaultLogger.i(TAG, "条件: AND")
                }
                // Both sides of AND are walked, so ids come from each branch; OR and other forms
                // fall to the else branch and add none.
                parseExpression(expression.leftExpression, actionIds)
                parseExpression(expression.rightExpression, actionIds)
            }

            else -> {
                if (LOGGABLE) {
                    DefaultLogger.i(TAG, "条件表达式: $expression")
                }
            }
        }
        // Returns the same list it was given.
        return actionIds
    }

    fun parser(token: Int, sqlStr: String, bindArgs: Array<Any?>) {

        // Placeholders are filled on the calling thread, so the parse task is queued on
        // mSingleExecutor in call order.
        run {
            try {
                // Any failure here, such as too few bind arguments, stops the parse task from ever
                // being queued.
                val sqlTemplate = replacePlaceholders(sqlStr, bindArgs)
                parser(token, sqlTemplate)
            } catch (e: Exception) {
                DefaultLogger.e(TAG, "error sql -> $sqlStr")
            }

        }

    }

    fun replacePlaceholders(sqlStr: String, bindArgs: Array<Any?>): String {
        var argIndex = 0
        // Each ? is replaced left to right with the next argument, e.g. "UPDATE t SET a=? WHERE
        // _id=?" with ["x", 5] becomes "UPDATE t SET a='x' WHERE _id=5".
        val result = sqlStr.replace("\\?".toRegex()) {
            if (argIndex < bindArgs.size) {
                val bindArg = bindArgs[argIndex++]

                when (bindArg) {
                    is String -> "'${bindArg.replace("'", "''")}'"
                    is Number -> bindArg.toString()
                    is ByteArray -> "'$bindArg'"  // 处理 Blob
                    // A null argument becomes the SQL keyword NULL without quotes.
                    null -> "NULL"
                    else -> throw IllegalArgumentException("Unsupported bindArg type: $bindArg")
                }
            } else {
                // More ? marks than arguments throws; arguments beyond the last ? are never
                // checked.
                throw IllegalArgumentException("Not enough bind arguments provided")
            }
        }
        return result
    }

    /**
     * Builder for a single registration: the setters only fill the fields below, and nothing
     * reaches the shared filters until register is called.
     */
    class Register {
        private val bTableColumnSetMap = mutableMapOf<String, Set<String>>()
        private var bSqlListener: SqlNotifyListener? = null
        private var bTriggerColumn: String? = null

        /**
         * 监听的table和对应的字段
         */
        fun onTableAndColumnSet(tableName: String, columnSet: Set<String>): Register {
            this.bTableColumnSetMap[tableName] = columnSet
            return this
        }

        /**
         * 监听的本地数据表ID
         */
        fun onNotifyTriggerIdColumn(triggerIdColumn: String): Register {
            this.bTriggerColumn = triggerIdColumn
            return this
        }

        fun onSqlNotifyListener(listener: SqlNotifyListener): Register {
            this.bSqlListener = listener
            return this;
        }
        fun register() {
            // All three parts are required; if any is missing, register returns without changing
            // anything, and only an empty trigger column is logged.
            if (bTableColumnSetMap.isEmpty()) return

            if (bTriggerColumn.isNullOrEmpty()) {
                DefaultLogger.e(TAG, "invalidate triggerIdColumn")
                return
            }

            val listener = bSqlListener ?: return

            this.bTableColumnSetMap.forEach { (tableName, columnSet) ->
                registerTableColumn(tableName, columnSet)
            }

            // Non-null here, because the check above returned on null or empty.
            registerTriggerColumn(bTriggerColumn!!)

            // This replaces the listener for every table, not only those registered by this
            // builder.
            registerNotifyListener(listener)
        }
    }
}
