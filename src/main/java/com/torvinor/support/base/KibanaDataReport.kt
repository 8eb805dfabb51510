/*
 * Stores analytics records in a local SQLite table and posts them in batches to a log endpoint
 * chosen by server region. Every database access and upload runs as a post on one HandlerThread,
 * so inserts, reads and deletes never overlap. init must come before the first report, because
 * opening the database and encrypting rows both need the stored context. Until start is called,
 * rows only accumulate.
 */
package com.torvinor.support.base

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Handler
import android.os.HandlerThread
import com.landaRen.support.db.annotation.Table
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.LogUtils
import com.torvinor.support.base.utils.AESUtils
import com.torvinor.support.base.utils.ClassFieldAESUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

//---------------------kibana 上报域名-----------------
const val HTTP_KIBANA_CHINA = "https://log-cn.sdk.example/"
const val HTTP_KIBANA_OS = "https://log-os.sdk.example/"

/**
 * The context given to KibanaDataReport.init, which runs before the application context exists.
 */
lateinit var applicationContext: Context

/**
 * Formats in the device's default time zone, unlike mTimestampDataFormat.
 */
val mRecordLogTimeDataFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

/**
 * ISO-8601 with milliseconds. The literal 'Z' is accurate only because the zone is forced to UTC
 * here.
 */
val mTimestampDataFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
    timeZone = TimeZone.getTimeZone("UTC")
}

/**
 * @description kibana 埋点: each report becomes an encrypted row of the KibanaEntity table; after
 * start() the rows are uploaded and deleted once the server has them.
 */
class KibanaDataReport private constructor() {

    /**
     * Opened lazily by db() on the handler thread and kept open afterwards.
     */
    private var db: SQLiteDatabase? = null
    @Volatile
    private var started = false
    private val handler = Handler(HandlerThread("sdk_kibana_report_thread").apply { start() }.looper)
    private val table = KibanaEntity::class.java.getAnnotation(Table::class.java)!!.name

    /**
     * Keeps the context; the database is opened on first use, since init runs while the
     * application is still being attached.
     */
    fun init(context: Context) {
        applicationContext = context
    }

    private fun db(): SQLiteDatabase {
        db?.let { return it }
        // Builds the column list from KibanaEntity's column map. "id" becomes the autoincrement
        // key, string-typed columns become TEXT and the rest INTEGER. For example, a string "data"
        // and a non-string "is_aes" give "id INTEGER PRIMARY KEY AUTOINCREMENT,data TEXT,is_aes
        // INTEGER".
        val columns = KibanaEntity.getCol().entries.joinToString(",") { (name, type) ->
            when {
                name == "id" -> "id INTEGER PRIMARY KEY AUTOINCREMENT"
                type == KibanaEntity.TYPE_STRING -> "$name TEXT"
                else -> "$name INTEGER"
            }
        }
        // onCreate runs only when combo_kibana.db is first created. The writable database is then
        // cached in db.
        return object : SQLiteOpenHelper(applicationContext, "combo_kibana.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS $table ($columns)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            }
        }.writableDatabase.also { db = it }
    }

    /**
     * Uploads what is stored, and from now on each new report.
     */
    fun start() {
        // The flag is set before the post, so reports already queued but not yet run will also
        // upload when they run.
        started = true
        handler.post { upload() }
    }

    fun report(data: Map<String, Any?>) {
        handler.post {
            try {
                // The map becomes JSON, and the entity's @AESFiled fields are then encrypted in
                // place. Storing is_aes as 1 tells uploadStored to decrypt the row.
                val entity = KibanaEntity()
                entity.data = SingleDataEntity().toJson(data)
                entity.isAes = true
                ClassFieldAESUtils.encrypt(applicationContext, entity)
                db().insert(table, null, ContentValues().apply {
                    put("data", entity.data)
                    put("is_aes", if (entity.isAes) 1 else 0)
                })
            } catch (e: Exception) {
                LogUtils.e("kibana report failed", e)
                // A failed insert skips the upload for this report; rows already stored wait for
                // the next pass.
                return@post
            }
            // Each report after start triggers a full upload pass, not just one for its own row.
            if (started) upload()
        }
    }

    /**
     * Network, decryption or JSON failures are logged here, and every undeleted row stays for a
     * later pass.
     */
    private fun upload() {
        try {
            uploadStored()
        } catch (e: Exception) {
            LogUtils.e("kibana upload failed", e)
        }
    }

    @SuppressLint("Range")
    private fun uploadStored() {
        val database = db()
        val ids = mutableListOf<Int>()
        val rows = JSONArray()
        // Oldest first by id, at most MAX_UPLOAD rows per pass.
        database.query(table, null, null, null, null, null, "id", MAX_UPLOAD.toString()).use { cursor ->
            while (cursor.moveToNext()) {
                var data = cursor.getString(cursor.getColumnIndex("data"))
                if (cursor.getInt(cursor.getColumnIndex("is_aes")) == 1) {
                    data = AESUtils.decrypt(applicationContext, data)
                }
                ids.add(cursor.getInt(cursor.getColumnIndex("id")))
                // A row that cannot be decrypted or parsed throws and ends the whole pass. Next
                // time it is read first again.
                rows.put(JSONObject(data))
            }
        }
        if (ids.isEmpty()) return
        val url = (if (H.isOS()) HTTP_KIBANA_OS else HTTP_KIBANA_CHINA) + "sdk/kibana/upload"
        // Posted synchronously on the handler thread with no extra headers. The body is a JSON
        // array of the decoded rows.
        val ret = OkhttpHelper.postSync(url, rows.toString(), mapOf())
        val uploaded = try {
            // A body that is not JSON, or lacks retcode, counts as a failure.
            JSONObject(ret).optInt("retcode", -1) == 0
        } catch (e: JSONException) {
            false
        }
        if (!uploaded) {
            LogUtils.d("kibana upload failed: $ret")
            return
        }
        // Deletes up to the highest id read. With ascending order and AUTOINCREMENT this covers
        // exactly this batch, because rows inserted meanwhile have higher ids.
        database.delete(table, "id <= ?", arrayOf(ids.last().toString()))
        // A full batch means more rows may be waiting, so the next batch goes at once. For
        // example, 120 rows are sent as 50, 50, then 20, and the short batch ends the pass.
        if (ids.size == MAX_UPLOAD) uploadStored()
    }

    companion object {
        private const val MAX_UPLOAD = 50

        @JvmField
        val instance = KibanaDataReport()
        /**
         * Java-style accessor returning the same single instance.
         */
        fun getInstance(): KibanaDataReport = instance
    }
}
