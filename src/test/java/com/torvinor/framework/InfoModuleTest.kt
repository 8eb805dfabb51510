/*
 * Drives the info module through ComboForUnity.invoke and then checks the shared singletons
 * (BaseInfo, InfoModuleHandler and the env holders) and the requests the test server recorded.
 * all_set_env is the switch most tests call first. It sets the hosts, pulls the client config,
 * flushes stored Kibana reports and stops later domain prefix changes. Later calls therefore
 * depend on which env was set, and the handler keeps its state across calls in the same instance.
 */
package com.torvinor.framework

import com.landaRen.sdk.analysis.internal.HTTP_LOG_OS
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.PreferenceTools
import com.landaren.torvinor.ComboForUnity
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.HTTP_OS
import com.torvinor.support.base.KibanaDataReport
import com.torvinor.support.constants.Keys
import com.torvinor.testing.HostTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class InfoModuleTest : HostTest() {

    /**
     * Every call passes -1 as the index and idles afterwards, so work the handler posted to the
     * main looper has run before the asserts.
     */
    private fun invoke(funcName: String, params: String?) {
        ComboForUnity.invoke(funcName, params, -1)
        idle()
    }

    @Test
    fun setEnvSwitchesHostsAndPullsTheClientConfig() {
        invoke("all_set_env", "2")
        assertEquals("2", com.torvinor.support.base.H.env)
        assertEquals(HTTP_OS, com.torvinor.framework.base.H.base)
        assertEquals(HTTP_LOG_OS, com.landaRen.sdk.analysis.internal.H.getBase())
        assertEquals(2, BaseInfo.instance.env)
        // The config arrives asynchronously, so await polls the saved preference until the
        // notice_interval from the response shows up; only then is BaseInfo.config read.
        await { PreferenceTools.getString(activity, Keys.COMBO_CLIENT_CONFIG).contains("\"notice_interval\":\"600\"") }
        assertEquals("600", BaseInfo.instance.config["notice_interval"])
        assertTrue(serverRequests().toString(), serverRequests().contains("GET static-os.sdk.example/combo/box/api/config/sdk/combo?biz_key=game_global&client_type=2"))
        // An unknown env changes no host.
        invoke("all_set_env", "abc")
        // After the unknown env "abc", env still reads "2" and the log host keeps its env 2 value.
        assertEquals("2", com.torvinor.support.base.H.env)
        assertEquals(HTTP_LOG_OS, com.landaRen.sdk.analysis.internal.H.getBase())
    }

    @Test
    fun theSubChannelIsOnlyGivenOnChannelOneOutsideOverseas() {
        invoke("all_set_env", "0")
        // The same channel answers sub channel "3" under env 0 and "0" under env 2.
        assertEquals("3", ComboForUnity.invokeReturn("info_get_sub_channel_id", ""))
        invoke("all_set_env", "2")
        assertEquals("0", ComboForUnity.invokeReturn("info_get_sub_channel_id", ""))
    }

    @Test
    fun storedKibanaReportsAreUploadedOnceAfterSetEnv() {
        KibanaDataReport.instance.report(mapOf("module_name" to "test", "msg" to "kibana-once"))
        invoke("all_set_env", "0")
        await { serverRequests().any { it.contains("kibana-once") } }
        invoke("all_set_env", "0")
        // An upload that must not happen cannot be awaited, so a fixed sleep gives a second upload
        // time to appear before counting.
        Thread.sleep(300)
        val uploads = serverRequests().filter { it.contains("kibana-once") }
        assertEquals(1, uploads.size)
        // The upload goes to the env 0 log host, with the stored reports as a JSON array body.
        assertTrue(uploads[0].startsWith("POST log-cn.sdk.example/sdk/kibana/upload [{"))
    }

    @Test
    fun setLanguageReachesModulesAsChineseOutsideOverseas() {
        invoke("all_set_env", "0")
        invoke("all_set_language", "en")
        assertEquals("en", BaseInfo.instance.gameSetLanguage)
        // Under env 0 the game's choice is kept in gameSetLanguage while lang reads zh-cn; under
        // env 2 lang follows the value set.
        assertEquals("zh-cn", BaseInfo.instance.lang)
        invoke("all_set_env", "2")
        invoke("all_set_language", "ja")
        assertEquals("ja", BaseInfo.instance.lang)
    }

    @Test
    fun settersChangeWhatTheGettersAnswer() {
        assertEquals("1", ComboForUnity.invokeReturn("info_get_channel_id", ""))
        invoke("info_set_device_id", "device-7")
        assertEquals("device-7", ComboForUnity.invokeReturn("info_get_device_id", ""))
        invoke("info_set_game_parameters", """{"game":"open_world","game_biz":"game_new"}""")
        assertEquals("open_world", InfoModuleHandler.instance.game)
        assertEquals("game_new", InfoModuleHandler.instance.gameBiz)
        // A null parameter string leaves gameBiz as it was.
        invoke("info_set_game_parameters", null)
        assertEquals("game_new", InfoModuleHandler.instance.gameBiz)
        invoke("info_set_game_version", "3.2.1")
        assertEquals("3.2.1", BaseInfo.instance.gameVersion)
    }

    @Test
    fun theDomainPrefixChangesOnlyBeforeSetEnv() {
        // isSetEnv is cleared by reflection on the shared instance so the first prefix call is
        // accepted whatever earlier calls set.
        InfoModuleHandler::class.java.getDeclaredField("isSetEnv").apply { isAccessible = true }
            .set(InfoModuleHandler.instance, false)
        invoke("info_set_domain_prefix", "before")
        assertEquals("before", BaseInfo.instance.domain)
        invoke("all_set_env", "0")
        invoke("info_set_domain_prefix", "after")
        // Once all_set_env has run, the prefix call is ignored and domain keeps "before".
        assertEquals("before", BaseInfo.instance.domain)
    }

    @Test
    fun sdkRequestPathsGetTheGameBizUnlessTheyOptOut() {
        invoke("all_set_env", "0")
        val ignore = object : SimpleCallback<Any>() {
            override fun onUiSuccess(entity: Any?) {}
            override fun onUiFailure(code: Int, msg: String?) {}
        }
        OkhttpHelper.get("https://api-cn.sdk.example/combo/granter/api/getFont", null, mapOf(), ignore)
        // needed_change_url=false opts this path out of the rewrite, while getFont gains the
        // game_cn segment under env 0.
        OkhttpHelper.get("https://api-cn.sdk.example/combo/granter/api/kept", null, mapOf("needed_change_url" to "false"), ignore)
        // Both gets run asynchronously, so each is awaited by its own path suffix before the exact
        // entries are checked.
        await { serverRequests().any { it.endsWith("/api/kept") } }
        await { serverRequests().any { it.endsWith("/api/getFont") } }
        assertTrue(serverRequests().contains("GET api-cn.sdk.example/game_cn/combo/granter/api/getFont"))
        assertTrue(serverRequests().contains("GET api-cn.sdk.example/combo/granter/api/kept"))
    }
}
