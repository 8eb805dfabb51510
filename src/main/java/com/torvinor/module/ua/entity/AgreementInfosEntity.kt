package com.torvinor.module.ua.entity

import com.google.gson.annotations.SerializedName

/**
 * The agreements a user is asked about, as getAgreementInfos answers them.
 */
class AgreementInfosEntity {
    @SerializedName("infos")
    var infoEntities: List<AgreementInfoEntity?>? = null
}
