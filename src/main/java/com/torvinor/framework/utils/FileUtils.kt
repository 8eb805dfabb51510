/*
 * Builds the SDK's module registry. parseConfig reads a JSON array from an asset, and each entry's
 * jar_name is loaded as a class whose Kotlin companion getInstance supplies a BaseModule. Each
 * instance gets attachBaseContext with its params text, and the instances are returned in a map
 * keyed by module_name.
 */
package com.torvinor.framework.utils

import android.content.Context
import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.entity.ChannelConfigEntity
import com.torvinor.support.base.KibanaDataReport
import com.landaRen.support.utils.Tools
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException

/**
 * 文件相关的工具类
 */
object FileUtils {

    /**
     * 解析SDK内部的配置文件
     * @param context context
     */
    fun parseChannelConfig(context: Context): Map<String, BaseModule>? {
        var result: MutableMap<String, BaseModule>? = null
        try {
            //解析 config 文件
            val channelEntities = parseConfig(context, "channel_config_v1.5.json")
            val map: MutableMap<String, BaseModule> = mutableMapOf()
            // A missing asset makes channelEntities null, which yields an empty map rather than
            // null. Entries whose class fails to load are skipped, and a repeated module_name
            // keeps the last instance in the map.
            channelEntities?.forEach { channelEntity ->
                val instance: BaseModule? =
                    ClassUtils.classLoading<BaseModule>(channelEntity.modulePath, true)
                if (instance != null) {
                    map[channelEntity.moduleName] = instance
                    instance.attachBaseContext(context, channelEntity.extParams?.toString())
                }
            }
            ComboLog.d("parse config result --> $map")
            result = map
        } catch (e: IOException) {
            ComboLog.d("parse channel config error", e)
            result = null
            KibanaDataReport.getInstance().report(
                hashMapOf("module_name" to "framework", "msg" to "parse channel config error ,$e")
            )
        }
        return result
    }


    private fun parseConfig(
        context: Context,
        configPath: String
    ): List<ChannelConfigEntity>? {
        if (!Tools.isAssetsExits(context, configPath)) {
            return null
        }
        val config = Tools.readByIs(context.assets.open(configPath))
        ComboLog.d("channel config --> $config")
        val entities = mutableListOf<ChannelConfigEntity>()
        try {
            val modules = JSONArray(config)
            repeat(modules.length()) {
                val obj = modules.getJSONObject(it)
                val entity = ChannelConfigEntity()
                entity.moduleName = obj.optString("module_name")
                // A missing key gives an empty string, which classLoading rejects with null.
                entity.modulePath = obj.optString("jar_name")
                // An object or array under params becomes its JSON text; an absent key gives null,
                // and an explicit JSON null gives the text null.
                entity.extParams = obj.opt("params")?.toString()
                entities.add(entity)
            }
        } catch (e: JSONException) {
            ComboLog.e("load config , json exception", e)
        }
        ComboLog.d("parse entity --> $entities")
        return entities
    }

}
