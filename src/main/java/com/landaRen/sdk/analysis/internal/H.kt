package com.landaRen.sdk.analysis.internal

//---------------------数据上报域名-----------------
const val HTTP_LOG_CHINA = "https://log-upload-cn.sdk.example/"
const val HTTP_LOG_OS = "https://log-upload-os.sdk.example/"
const val HTTP_LOG_CHINA_TEST = "https://log-upload-test-cn.sdk.example/"
const val HTTP_LOG_OS_TEST = "https://log-upload-test-os.sdk.example/"

/**
 * The upload host for the server environment: the env codes are those of support's H ("0" to
 * "11", "19", "20"); every base ends in "/".
 */
object H {
    private var base = HTTP_LOG_CHINA

    fun setEnv(env: String?) {
        // As in support's H, a value outside the known envs keeps the current host.
        if (env !in (0..11).map { "$it" } + listOf("19", "20")) return
        val os = env in listOf("2", "3", "5", "7", "11", "20")
        val dev = env in listOf("1", "3", "6", "7")
        base = when {
            dev && os -> HTTP_LOG_OS_TEST
            dev -> HTTP_LOG_CHINA_TEST
            os -> HTTP_LOG_OS
            else -> HTTP_LOG_CHINA
        }
    }

    fun getBase(): String = base
}
