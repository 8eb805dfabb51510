/*
 * Collects device, system and app attributes into a string-keyed map, reading each value through
 * DeviceUtils or ApkUtils at the time of the call. The keys come from the nested ConstantKey
 * constants. Nothing is cached, so each call to getBaseData returns a new, freshly read snapshot.
 * Access goes through a lazily created singleton that uses double-checked locking.
 */
package com.torvinor.support.base

import android.content.Context

import com.torvinor.support.base.utils.ApkUtils
import com.torvinor.support.base.utils.DeviceUtils

import java.lang.reflect.InvocationTargetException

/**
 * The private constructor means the companion's instance property is the only way to get an
 * object.
 */
class BaseDataReport private constructor() {

    /**
     * 获取设备信息
     */
    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun getBaseData(context: Context): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        // Horizontal and vertical screen resolution are stored under separate keys.
        params[ConstantKey.KEY_RESOLUTION_X] = DeviceUtils.getScreenResolutionX(context)
        params[ConstantKey.KEY_RESOLUTION_Y] = DeviceUtils.getScreenResolutionY(context)
        params[ConstantKey.KEY_PHONE_CHIP_INFO] = DeviceUtils.getCpuModel()
        params[ConstantKey.KEY_WMAC] = DeviceUtils.getMacAddress()
        // Battery level and charging state are read from the context at the moment of the call.
        params[ConstantKey.KEY_BATTERY_STATUS] = DeviceUtils.getBatteryPercentPowerRemaining(context)
        params[ConstantKey.KEY_CHARGE_STATUS] = DeviceUtils.getBatteryChargingStatus(context)
        params[ConstantKey.KEY_TOTAL_TIME] = DeviceUtils.getBoot2NowTime()
        params[ConstantKey.KEY_SCREEN_BRIGHTNESS] = DeviceUtils.getBrightness(context)
        params[ConstantKey.KEY_ANDROID_ID] = DeviceUtils.getAndroidID(context)

        // Only the RAM values are filled here, total first and then what remains.
        params[ConstantKey.KEY_RAM_CAPACITY] = DeviceUtils.getTotalRamSpace(context)

        params[ConstantKey.KEY_RAM_REMAIN] = DeviceUtils.getRamSpaceRemaining(context)

        params[ConstantKey.KEY_VOLUME] = DeviceUtils.getVolumePercent(context)
        params[ConstantKey.KEY_OS_FONT_SCALE] = DeviceUtils.getFontScalePercent(context)
        params[ConstantKey.KEY_PACKAGE] = ApkUtils.getPackageName(context)
        params[ConstantKey.KEY_PROJECT_NAME] = ApkUtils.getAppName(context)
        params[ConstantKey.KEY_APP_USE_LOCAL_DAYS] = DeviceUtils.getUsingDay(context)
        params[ConstantKey.KEY_NETWORK_TYPE] = DeviceUtils.getNetworkType(context)
        params[ConstantKey.KEY_MOBILE_OPERATORS] = DeviceUtils.getOperatorType(context)
        // The same getApiLevel value is stored again under KEY_OS_VERSION further down, so both
        // keys hold the API level and not a release name.
        params[ConstantKey.KEY_ANDROID_API_LEVEL] = DeviceUtils.getApiLevel()
        params[ConstantKey.KEY_IS_ROOT] = DeviceUtils.isRooted(context)
        params[ConstantKey.KEY_DEBUG_STATUS] = DeviceUtils.hasOpenDebugMode(context)
        params[ConstantKey.KEY_PROXY_STATUS] = DeviceUtils.isProxy()
        params[ConstantKey.KEY_EMULATOR_STATUS] = DeviceUtils.isEmulator(context)
        params[ConstantKey.KEY_XPOSED_STATUS] = DeviceUtils.hasOpenXposed()
        params[ConstantKey.KEY_PHONE_BRAND] = DeviceUtils.getDeviceBrand()
        params[ConstantKey.KEY_PHONE_MANUFACTURER] = DeviceUtils.getDeviceManufacturer()
        params[ConstantKey.KEY_DEVICE_MODEL] = DeviceUtils.getDeviceProduct()
        // The only fixed value in the map. Every other entry is read from the device or the
        // package.
        params[ConstantKey.KEY_OS] = "Android"
        params[ConstantKey.KEY_OS_VERSION] = DeviceUtils.getApiLevel()
        // Version code and version name both come from ApkUtils for the current package.
        params[ConstantKey.KEY_VERSION_CODE] = ApkUtils.getVersionCode(context)

        params[ConstantKey.KEY_ORIGIN_VERSION_NAME] = ApkUtils.getVersionName(context)

        return params
    }

    companion object {
        @Volatile
        var INSTANCE: BaseDataReport? = null
        val instance: BaseDataReport
            get() {
                // Double-checked locking. When INSTANCE is already set, this fast path skips the
                // lock. The second check inside the lock means two threads that race here still
                // create only one object.
                if (INSTANCE == null) {
                    synchronized(this) {
                        if (INSTANCE == null) {
                            INSTANCE =
                                BaseDataReport()
                        }
                        return INSTANCE as BaseDataReport
                    }
                }
                return INSTANCE!!
            }
    }


    /**
     * These compile-time key strings are what consumers of the map look up, so changing a value
     * changes the key under which that entry appears.
     */
    class ConstantKey {
        companion object {
            const val KEY_RESOLUTION_X: String = "resolution_x"
            const val KEY_RESOLUTION_Y: String = "resolution_y"
            const val KEY_PHONE_CHIP_INFO: String = "phone_chip_info"
            const val KEY_WMAC: String = "wmac"
            const val KEY_BATTERY_STATUS: String = "battery_status"
            const val KEY_CHARGE_STATUS: String = "charge_status"
            const val KEY_TOTAL_TIME: String = "total_time"
            const val KEY_SCREEN_BRIGHTNESS: String = "screen_brightness"
            const val KEY_ANDROID_ID: String = "android_id"
            const val KEY_ROM_CAPACITY: String = "rom_capacity"
            const val KEY_RAM_CAPACITY: String = "ram_capacity"
            const val KEY_ROM_REMAIN: String = "rom_remain"
            const val KEY_RAM_REMAIN: String = "ram_remain"
            const val KEY_VOLUME: String = "volume"
            const val KEY_OS_FONT_SCALE: String = "os_font_scale"
            const val KEY_PACKAGE: String = "package"
            const val KEY_PROJECT_NAME: String = "project_name"
            const val KEY_APP_USE_LOCAL_DAYS: String = "app_use_local_days"
            const val KEY_NETWORK_TYPE: String = "network_type"
            const val KEY_MOBILE_OPERATORS: String = "mobile_operators"
            const val KEY_ANDROID_API_LEVEL: String = "android_api_level"
            const val KEY_IS_ROOT: String = "is_root"
            const val KEY_DEBUG_STATUS: String = "debug_status"
            const val KEY_PROXY_STATUS: String = "proxy_status"
            const val KEY_EMULATOR_STATUS: String = "emulator_status"
            const val KEY_XPOSED_STATUS: String = "xposed_status"
            const val KEY_PHONE_BRAND: String = "phone_brand"
            const val KEY_PHONE_MANUFACTURER: String = "phone_manufacturer"
            const val KEY_DEVICE_MODEL: String = "device_model"
            const val KEY_OS: String = "os"
            const val KEY_OS_VERSION: String = "os_version"
            const val KEY_VERSION_CODE: String = "version_code"
            const val KEY_ORIGIN_VERSION_NAME: String = "origin_version_name"
        }
    }


}
