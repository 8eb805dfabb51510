/*
 * Describes a database row for a tracking record: an id, a data string and an is_aes flag. getCol
 * gives the column-name-to-type table that matches these fields.
 */
package com.torvinor.support.base

import com.torvinor.support.base.annotations.AESFiled
import com.landaRen.support.db.annotation.Column
import com.landaRen.support.db.annotation.Id
import com.landaRen.support.db.annotation.Table
import com.landaRen.support.db.annotation.Unique

/**
 * @description kibana埋点实体
 */
@Table(name = "mihoyo_kibana")
class KibanaEntity {
    /**
     * The id is marked both as the key and as unique.
     */
    @Id
    @Unique
    var id = 0

    @AESFiled
    var data: String? = ""

    /**
     * The column name is_aes must match the is_aes key in getCol.
     */
    @Column(column = "is_aes")
    var isAes = false

    companion object {
        const val TYPE_INT = 0
        const val TYPE_STRING = 1
        const val TYPE_LONG = 2
        const val TYPE_BOOLEAN = 3

        /**
         * Builds a new map on each call, keyed by column name with one of the TYPE_ codes.
         * TYPE_LONG exists but no column uses it.
         */
        fun getCol(): Map<String, Int> {
            val map: MutableMap<String, Int> =
                HashMap()
            map["id"] = TYPE_INT
            map["data"] = TYPE_STRING
            map["is_aes"] = TYPE_BOOLEAN
            return map
        }
    }
}
