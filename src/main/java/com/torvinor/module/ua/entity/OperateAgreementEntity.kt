/*
 * Collects the fields of an accept-or-deny action and turns them into a flat map of string
 * parameters, with the Operation constants as the values meant for operation.
 */
package com.torvinor.module.ua.entity

import java.util.HashMap

class OperateAgreementEntity {
    object Operation {
        const val ACCEPT: String = "ACCEPT"
        const val DENY: String = "DENY"
    }

    var agreementVersion: Int = 0
    var agreementId: Int = 0
    var operation: String = ""
    var token: String? = ""
    var uid: String? = ""


    fun toMap(): Map<String, String> {
        val map: MutableMap<String, String> = HashMap()
        map["agreement_id"] = agreementId.toString()
        map["agreement_version"] = agreementVersion.toString()
        map["operation"] = operation
        // A null token or uid is sent as an empty string, so each of the five keys is always
        // present.
        map["token"] = token ?: ""
        map["uid"] = uid ?: ""
        return map
    }


}
