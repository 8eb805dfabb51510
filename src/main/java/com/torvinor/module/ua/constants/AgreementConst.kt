/*
 * Groups constants for the user agreement module: a function-name prefix, numeric agreement type
 * codes and a show or hide status pair.
 */
package com.torvinor.module.ua.constants

object AgreementConst {
    object FuncName {
        const val MODULE_NAME = "user_agreement_"
        /**
         * Expands to user_agreement_set_language at compile time.
         */
        const val SET_LANGUAGE = "${MODULE_NAME}set_language"
    }

    object AgreementType {
        const val USER_AGREEMENT = 1
        const val PRIVATE_AGREEMENT = 2
        const val AD_AGREEMENT = 3
    }

    object NeedShowStatus {
        const val NEED_SHOW = 1
        const val NOT_NEED_SHOW = -1
    }
}
