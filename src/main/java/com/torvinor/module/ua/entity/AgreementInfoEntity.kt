/*
 * Holds one agreement record from a JSON response: Gson fills the annotated fields by their
 * snake_case keys, and the Title constants give two named values meant for the title field.
 */
package com.torvinor.module.ua.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AgreementInfoEntity {
    /**
     * Two string constants for title; nothing in this class sets title from them.
     */
    object Title {
        const val AGREEMENT_UPDATE: String = "AGREEMENT_UPDATE"
        const val NEW_AGREEMENT: String = "NEW_AGREEMENT"
    }

    @SerializedName("agreement_id")
    @Expose
    var agreementId: Int = 0

    @SerializedName("content_url")
    @Expose
    var contentUrl: String = ""

    @SerializedName("show_dialog_reason")
    @Expose
    var reason: String = ""

    @SerializedName("user_status")
    @Expose
    var userStatus: String = ""

    @SerializedName("agreement_version")
    @Expose
    var agreementVersion: Int = 0
    var title: String = ""

}
