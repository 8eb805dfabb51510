/*
 * Gathers device, network, battery, storage, memory and environment facts through stateless
 * helpers on a companion object. Each call reads its value fresh from Android system services,
 * Build fields, Settings, /proc/cpuinfo or the network interfaces. Many results are encoded rather
 * than thrown: Int flags of 1 or 0, small status codes, the string Unknown, or -99 when a system
 * service is missing. The only persisted state belongs to getUsingDay, which keeps a day count and
 * a start time in SPUtils. isRooted depends on the private isEmulatorByGoogle check, and
 * isEmulator lets its reflection exceptions reach the caller.
 */
package com.torvinor.support.base.utils

import android.app.ActivityManager
import android.app.usage.StorageStatsManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.SystemClock
import android.os.storage.StorageManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import com.landaRen.support.utils.LogUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale
import java.util.UUID

class DeviceUtils {
    companion object {
        /**
         * Reads the width from the app resources' display metrics, not from the real display size
         * that getScreenResolutionY uses, so the two values may describe different areas.
         */
        fun getScreenResolutionX(context: Context): Int {
            return context.resources.displayMetrics.widthPixels
        }

        fun getScreenResolutionY(context: Context): Int {
            val metric = DisplayMetrics()
            // getRealMetrics fills metric with the full physical display height, including system
            // bars; when the window service is missing, the resource metrics height is returned
            // instead.
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
            wm?.let {
                it.defaultDisplay.getRealMetrics(metric)
                return metric.heightPixels
            }?:run {
                return context.resources.displayMetrics.heightPixels
            }
        }

        /**
         * 判断当前网络类型
         *
         * @return "WiFi"、"2G"、"3G"、"4G"、"5G" 或 "other"
         */
        fun getNetworkType(context: Context): String {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

            connectivityManager?.let {
                // activeNetworkInfo only decides whether anything is connected and supplies the
                // subtype; the loop over allNetworks decides between WiFi and cellular.
                val network = it.activeNetworkInfo
                val nets = it.allNetworks
                // A missing or disconnected active network returns other before any transport is
                // checked.
                if (network == null || !network.isConnected) {
                    return  "other"
                } else {
                    // The first network reporting WiFi returns at once; a cellular network returns
                    // only if the subtype maps to a generation, otherwise the loop moves on.
                    // Example: a cellular network with subtype LTE gives 4G, while an unlisted
                    // subtype falls through to the next network.
                    for (net in nets) {
                        val info = it.getNetworkCapabilities(net)
                        info?.let { netinfo ->
                            if (netinfo.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) //WiFi
                                return "WiFi"
                            else if (netinfo.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                // The subtype comes from the active network, not from the network
                                // being iterated, so any cellular network found is classified by
                                // the active connection's subtype.
                                when (network.subtype) {
                                    TelephonyManager.NETWORK_TYPE_GPRS,
                                    TelephonyManager.NETWORK_TYPE_EDGE,
                                    TelephonyManager.NETWORK_TYPE_CDMA,
                                    TelephonyManager.NETWORK_TYPE_1xRTT,
                                    TelephonyManager.NETWORK_TYPE_IDEN,
                                    TelephonyManager.NETWORK_TYPE_GSM -> return "2G"
                                    TelephonyManager.NETWORK_TYPE_UMTS,
                                    TelephonyManager.NETWORK_TYPE_EVDO_A,
                                    TelephonyManager.NETWORK_TYPE_EVDO_0,
                                    TelephonyManager.NETWORK_TYPE_HSDPA,
                                    TelephonyManager.NETWORK_TYPE_HSUPA,
                                    TelephonyManager.NETWORK_TYPE_HSPA,
                                    TelephonyManager.NETWORK_TYPE_HSPAP,
                                    TelephonyManager.NETWORK_TYPE_EVDO_B,
                                    TelephonyManager.NETWORK_TYPE_EHRPD,
                                    TelephonyManager.NETWORK_TYPE_TD_SCDMA -> return "3G"
                                    TelephonyManager.NETWORK_TYPE_LTE,
                                    TelephonyManager.NETWORK_TYPE_IWLAN,
                                    19 -> return "4G"    // LTE_CA
                                    TelephonyManager.NETWORK_TYPE_NR -> return "5G"
                                }
                            }
                        }
                    }
                    // Reached when no network reports WiFi or a cellular subtype listed above.
                    return  "other"
                }
            }?:run {
                return "other"
            }
        }

        /**
         * 是否使用代理
         */
        fun isProxy(): Int {
            // Returns 1 when an up interface named tun0 or ppp0 has at least one address,
            // otherwise 0; any throwable during enumeration is logged and also yields 0.
            try {
                val networkInterfaces = NetworkInterface.getNetworkInterfaces()
                if (networkInterfaces != null) {
                    for (networkInterface in Collections.list(networkInterfaces)) {
                        // Interfaces that are down or have no addresses are ignored even when
                        // their name matches.
                        if (networkInterface.isUp && networkInterface.interfaceAddresses.size != 0) {
                            if ("tun0" == networkInterface.name ||                  "ppp0" == networkInterface.name) {
                                return 1
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                LogUtils.d("isProxy", e)
            }

            return 0
        }


        /**
         * 是否模拟器环境
         */
        @Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
        fun isEmulator(context: Context): Int {
            // Reads the system property through reflection on the hidden SystemProperties class;
            // reflection failures are not caught here and propagate as the Throws list declares.
            // Only the exact value 1 maps to 1, and null or any other value maps to 0.
            val clazz = context.classLoader.loadClass("android.os.SystemProperties")
            val getMethod = clazz.getMethod("get", String::class.java)
            val result = getMethod.invoke(clazz, "ro.kernel.qemu")
             return if(TextUtils.equals(result?.toString(), "1")) 1 else 0
        }

        /**
         * 获取设备品牌
         */
        fun getDeviceBrand(): String {
            // An empty or null brand falls back to Unknown; the manufacturer and model getters
            // below follow the same pattern.
            return if (TextUtils.isEmpty(Build.BRAND)) "Unknown" else Build.BRAND
        }

        /**
         * 获取设备制造商
         */
        fun getDeviceManufacturer(): String {
            return if (TextUtils.isEmpty(Build.MANUFACTURER)) "Unknown" else Build.MANUFACTURER
        }

        /**
         * 获取设备型号
         */
        fun getDeviceProduct(): String {
            return if (TextUtils.isEmpty(Build.MODEL)) "Unknown" else Build.MODEL
        }

        /**
         * 获取设备版本
         */
        fun getDeviceVersion(): String {
            // Unlike the neighbouring getters, no Unknown fallback is applied here.
            return Build.VERSION.RELEASE
        }

        /**
         * 获取mac地址
         */
        fun getMacAddress(): String {
            // Only the interface named wlan0, compared without case, is formatted; if it has no
            // hardware address the method returns an empty string rather than Unknown.
            try {
                val all = Collections.list(NetworkInterface.getNetworkInterfaces())
                for (netInterface in all!!) {
                    if (!netInterface.name.equals("wlan0", ignoreCase = true))
                        continue
                    val macBytes = netInterface.hardwareAddress ?: return ""
                    val mac = StringBuilder()
                    for (b in macBytes) {
                        // Each byte prints as two uppercase hex digits and a colon, so bytes 0x0A
                        // and 0xFF build 0A:FF: before the trailing colon is removed.
                        mac.append(String.format("%02X:", b))
                    }
                    if (mac.isNotEmpty()) {
                        mac.deleteCharAt(mac.length - 1)
                    }
                    return mac.toString()
                }
            } catch (ex: Exception) {
                LogUtils.d("getMacAddress", ex)
            }

            // Reached when no wlan0 interface exists or enumeration throws.
            return "Unknown"
        }

        /**
         * 获取CPU信息
         */
        fun getCpuModel(): String {
            var model = ""
            var br: BufferedReader? = null
            try {
                // Scans for the first line whose lowercased key starts with hardware, splitting
                // once on a colon followed by whitespace; a line Hardware : ABC123 gives abc123,
                // so the result is lower case.
                br = BufferedReader(FileReader("/proc/cpuinfo"))
                var line: String? = null
                while (br.readLine().also { line = it } != null) {
                    val pair = line!!.lowercase(Locale.getDefault()).split(":\\s+".toRegex(), limit = 2)
                    if (pair[0].startsWith("hardware")) {
                        model = pair[1]
                        break
                    }
                }
            } catch (e: IOException) {
                LogUtils.d("getCpuModel", e)
            } finally {
                // The reader is closed whether or not reading failed.
                br?.close()
            }

            // With no hardware line, Build.HARDWARE is used, and Unknown only if that is empty
            // too.
            if (model.isEmpty()) {
                model = Build.HARDWARE
            }

            return if (TextUtils.isEmpty(model)) "Unknown" else model
        }

        //电池状态
        fun getBatteryChargingStatus(context: Context): Int {
            // Passing a null receiver returns the last sticky battery broadcast without
            // registering anything, so nothing has to be unregistered.
            val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            val batteryStatus = context.registerReceiver(null, ifilter)
            // A missing intent or extra yields -1, which matches no status and so counts as not
            // charging.
            val status: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
            val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
            // Codes: 1 not charging or unknown, 2 charging or full over USB, 3 over AC or
            // wireless, 0 charging or full with any other or unknown plug type.
            if (!isCharging) return 1


            val charge: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) ?: -1
            val usbCharge = charge == BatteryManager.BATTERY_PLUGGED_USB
            val acCharge = charge == BatteryManager.BATTERY_PLUGGED_AC || charge == BatteryManager.BATTERY_PLUGGED_WIRELESS
            return when {
                (usbCharge) -> 2
                (acCharge) -> 3
                else -> 0
            }
        }

         fun getBatteryPercentPowerRemaining(context: Context): Int {
             // Returns the capacity property exactly as BatteryManager reports it, or 0 when the
             // service is unavailable.
             val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager?
             batteryManager?.let {
                 return  it.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
             }?:run {
                 return 0
             }
        }

        //启动时间
        fun getBoot2NowTime(): Long { //毫秒数转换为秒
            // Integer division drops the fraction, so 90500 ms since boot gives 90;
            // elapsedRealtime also counts time spent in deep sleep.
            return (SystemClock.elapsedRealtime() / 1000)
        }

        /**
         * 获取屏幕亮度
         *
         * @return 亮度值
         */
        fun getBrightness(context: Context): Int {
            val resolver: ContentResolver = context.getContentResolver()
            var brightness = 0
            try {
                // A missing setting is swallowed and leaves 0; otherwise the raw setting value is
                // returned unscaled.
                brightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS)
            } catch (e: Settings.SettingNotFoundException) {
            }
            return brightness
        }

        //bootloader版本
        fun getDeviceBootLoaderVersion(): String {
            return  Build.BOOTLOADER
        }

        //设备内部版
        fun getDeviceInternalVersion(): String {
            return Build.DISPLAY
        }

        fun getAndroidID(context: Context): String {
            // A SecurityException is logged and treated like an empty id, so both cases end as
            // Unknown.
            val id: String = try {
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch(error: SecurityException) {
                LogUtils.d("getAndroidID", error)
                ""
            }
            return if (TextUtils.isEmpty(id)) "Unknown" else id
        }

        //根据ROM分区得到总空间
        fun getTotalRomSpace(context: Context): Long {
            // From API 26 the size comes from StorageStatsManager for the default volume, in MiB
            // (bytes divided by 1048576), or -99 if that service is null. Older versions and any
            // throwable on the newer path use the data directory's total space instead. Example:
            // 64,000,000,000 bytes gives 61035.
            return try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val storageStatsManager: StorageStatsManager? = context.getSystemService(StorageStatsManager::class.java)
                    val uuid: UUID = StorageManager.UUID_DEFAULT
                    storageStatsManager?.getTotalBytes(uuid)?.div(1024 * 1024) ?: kotlin.run {
                        -99L
                    }
                } else {
                    val dataDir: File = Environment.getDataDirectory()
                    dataDir.totalSpace / (1024 * 1024)
                }
            } catch (e: Throwable) {
                LogUtils.d("getTotalRomSpace", e)
                val dataDir: File = Environment.getDataDirectory()
                dataDir.totalSpace / (1024 * 1024)
            }
        }

        //根据ROM分区得到剩余空间
        fun getRomSpaceRemaining(context: Context): Long {
            // Mirrors getTotalRomSpace but with free bytes: same MiB units, -99 marker and
            // data-directory fallback.
            return try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val storageStatsManager: StorageStatsManager? = context.getSystemService(StorageStatsManager::class.java)
                    val uuid: UUID = StorageManager.UUID_DEFAULT
                    storageStatsManager?.getFreeBytes(uuid)?.div(1024 * 1024) ?: kotlin.run {
                        -99L
                    }
                } else {
                    val dataDir: File = Environment.getDataDirectory()
                    dataDir.freeSpace / (1024 * 1024)
                }
            } catch (e: Throwable) {
                LogUtils.d("getRomSpaceRemaining", e)
                val dataDir: File = Environment.getDataDirectory()
                dataDir.freeSpace / (1024 * 1024)
            }
        }

        //得到剩余内存空间 单位为byte
        fun getRamSpaceRemaining(context: Context): Long {
            // availMem is in bytes, unlike the MiB values of the ROM methods; -99 signals a
            // missing ActivityManager.
            val manager: ActivityManager? = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            val outInfo = ActivityManager.MemoryInfo()
            manager?.let {
                it.getMemoryInfo(outInfo)
                // The labelled return exits the whole function from inside the let lambda.
                return@getRamSpaceRemaining outInfo.availMem

            }?:run{
                return@getRamSpaceRemaining -99
            }
        }

        fun getTotalRamSpace(context: Context): Long {
            val manager: ActivityManager? = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            val outInfo = ActivityManager.MemoryInfo()
            // getMemoryInfo returns Unit when the manager exists, so this branch runs only after
            // outInfo was filled; a null manager makes the subject null, skips the branch and
            // leads to -99.
            when(manager?.getMemoryInfo(outInfo)) {
                Unit -> return outInfo.totalMem
            }
          return -99
        }

        fun getVolumePercent(context: Context): String {
            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
            am?.let {
                // Returns the raw STREAM_SYSTEM volume index as a string, not a share of the
                // stream maximum.
                val volume: Int = it.getStreamVolume(AudioManager.STREAM_SYSTEM)
                LogUtils.d(" current" + volume)
                return volume.toString()
            }?:run {
                return "Unknown"
            }
        }

        fun getFontScalePercent(context: Context): Float {
            // Returns the configuration's font scale factor unchanged, for example 1.0 at the
            // default size, not multiplied into a percentage.
            return context.resources.configuration.fontScale
        }

        fun getOperatorType(context: Context): String {
            val telephonyManager: TelephonyManager? =  context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            telephonyManager?.simOperator?.let {
                if (TextUtils.isEmpty(it)) return "Unknown"
                return when (it) {
                    "46000", "46002", "46004", "46007" -> //移动
                        "中国移动"
                    "46001", "46006", "46009" -> //联通
                        "中国联通"
                    "46003", "46005", "46011" -> //电信
                        "中国电信"
                    else -> "Unknown"
                }
            }?:run {
                return "Unknown"
            }
        }

        fun getApiLevel(): Int {
            return Build.VERSION.SDK_INT
        }

        fun isRooted(context: Context): Int {
            // Returns 1 if any of three checks hits: test-keys in Build.TAGS on a non-emulator, a
            // Superuser.apk file, or an su binary in /system/xbin on a non-emulator. The
            // Superuser.apk check applies even on emulators.
            return if (!isEmulatorByGoogle(context) && Build.TAGS != null && Build.TAGS.contains("test-keys")) {
                1
            } else if (File("/system/app/Superuser.apk").exists()) {
                1
            } else if (File("/system/xbin/su").exists() && !isEmulatorByGoogle(context)) {
                1
            } else {
                0
            }
        }

        /**
         * Counts as an emulator when the product is sdk or google_sdk, or when ANDROID_ID is null.
         */
        private fun isEmulatorByGoogle(context: Context): Boolean {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            return (Build.PRODUCT == "sdk"
                    || Build.PRODUCT == "google_sdk"
                    ||  androidId == null)
        }

        /**
         * USB 调试（adb）是否开启
         */
        fun hasOpenDebugMode(context: Context): Int {
            // A missing ADB_ENABLED setting defaults to 0, so 1 is returned only when the setting
            // is positive.
            return if (Settings.Secure.getInt(context.contentResolver, Settings.Secure.ADB_ENABLED, 0) > 0) 1 else 0
        }

        /**
         * Xposed（替换android的相应底层代码来实现功能）
         *
         * @return 是否开启
         */
        fun hasOpenXposed(): Int {
            // If XposedHelpers cannot be found, 0 is returned at once without checking
            // XposedBridge; if it is found but cannot be instantiated, the result is 1. Only when
            // it instantiates is XposedBridge tried: loading it, whether or not instantiation
            // succeeds, gives 1, and ClassNotFoundException there gives 0.
            try {
                // 尝试加载并实例化 Xposed 的类
                val classLoader: ClassLoader = ClassLoader.getSystemClassLoader()
                val xposedHelpers: Class<*> =
                    classLoader.loadClass("de.robv.android.xposed.XposedHelpers")
                // The created instance is discarded; only whether loading and instantiation
                // succeed matters.
                xposedHelpers.newInstance()
            } catch (e: InstantiationException) {
                e.printStackTrace()
                return 1
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
                return 1
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
                return 0
            }
            try {
                val classLoader = ClassLoader.getSystemClassLoader()
                val xposedBridge =
                    classLoader.loadClass("de.robv.android.xposed.XposedBridge")
                xposedBridge.newInstance()
                return 1
            } catch (e: InstantiationException) {
                e.printStackTrace()
                return 1
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
                return 1
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }
            return 0
        }

        /**
         * Two SPUtils entries are kept: use_day holds the last computed count and
         * use_day_start_time the time of the first call in ms. While no more than 86400000 ms have
         * passed since that start, the stored count is returned; after that the count is 1 plus
         * whole elapsed periods, e.g. 2.5 days after the start gives 1 + 2 = 3.
         */
        fun getUsingDay(context: Context): Long {
            return context.let {
                val spUtils = SPUtils.getInstance(it)
                val spCount = spUtils.getLong("use_day", 0)
                val lastTime = spUtils.getLong("use_day_start_time", 0)

                when {
                    spCount == 0L && lastTime == 0L -> {
                        // The start time is written only in this branch, so every later call
                        // measures from the first call.
                        spUtils.put("use_day_start_time", System.currentTimeMillis())
                        spUtils.put("use_day", 1 + spCount)
                        spCount + 1
                    }
                    ((System.currentTimeMillis() - lastTime) > 86400000) -> {
                        val days = 1 + (System.currentTimeMillis() - lastTime) / 86400000
                        spUtils.put("use_day", days)
                        days
                    }
                    else -> {
                        spCount
                    }

                }

            }
        }

    }
}
