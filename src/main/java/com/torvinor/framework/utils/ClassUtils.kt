/*
 * Reflection helpers that fetch a singleton by class name, or call a named method that takes one
 * Map argument on an object. Expected reflection failures are logged and swallowed rather than
 * thrown. classLoading resolves the class, finds getInstance either on its Kotlin companion object
 * or as a static method, and invokes it. invokeReturn and invoke use the same method lookup and
 * differ only in returning the call's result or a success flag. Failures surface as null or false,
 * so callers must check what comes back.
 */
package com.torvinor.framework.utils

import android.text.TextUtils
import android.util.Log
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * @desc SDK中用到的一些工具类
 *
 */
internal class ClassUtils {

    companion object {

        /**
         * 通过反射获取单例: Kotlin 类经由 Companion.getInstance(), 否则调用静态 getInstance()
         */
        inline fun <reified T> classLoading(className: String, isKotlin: Boolean): T? {
            // Returns null when the name is empty, the class cannot be loaded, the Companion field
            // or getInstance method is missing, or the invocation fails.
            ComboLog.d("class loading className : $className,isKotlin : $isKotlin")
            var result: T? = null
            if (TextUtils.isEmpty(className)) {
                ComboLog.w("class name is null")
                return null
            }
            val clazz: Class<*>
            // Class.forName loads and initializes the class; any Exception here, such as
            // ClassNotFoundException, ends the lookup with null.
            clazz = try {
                Class.forName(className)
            } catch (e: Exception) {
                ComboLog.w("class name can not for name to T .${Log.getStackTraceString(e)}")
                return null
            }
            val getInstanceMethod: Method?
            var companionObject: Any? = null
            // A Kotlin companion is exposed as a static field named Companion on the outer class,
            // and a getInstance declared in it is an instance method of the companion class, so it
            // is looked up there and later invoked on that object.
            if (isKotlin) {
                try {
                    val companionField: Field = clazz.getDeclaredField("Companion")
                    companionField.isAccessible = true
                    // The receiver is null because the Companion field is static.
                    companionObject = companionField.get(null)
                    getInstanceMethod = companionObject!!.javaClass.getDeclaredMethod("getInstance")
                } catch (e: NoSuchFieldException) {
                    ComboLog.w("$className NoSuchFieldException ,Failed to invoke, ignored")
                    ComboLog.v("it can not find field 'Companion'.${Log.getStackTraceString(e)}")
                    return null
                } catch (e: NoSuchMethodException) {
                    ComboLog.w("$className NoSuchMethodException ,Failed to invoke, ignored")
                    ComboLog.v("it can not find method 'getInstance'.${Log.getStackTraceString(e)}")
                    return null
                }
            } else {
                try {
                    // getDeclaredMethod finds only a getInstance declared on this class itself,
                    // not one inherited from a superclass.
                    getInstanceMethod = clazz.getDeclaredMethod("getInstance")
                } catch (e: NoSuchMethodException) {
                    ComboLog.w("$className NoSuchMethodException ,Failed to invoke, ignored")
                    ComboLog.v("it can not find method 'getInstance'.${Log.getStackTraceString(e)}")
                    return null
                }
            }

            // companionObject is still null on the non-Kotlin path, so the call goes to the static
            // getInstance with no receiver.
            try {
                result = getInstanceMethod?.invoke(companionObject) as T?
            } catch (e: IllegalAccessException) {
                ComboLog.w("$className IllegalAccessException,Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: IllegalArgumentException) {
                ComboLog.w("$className IllegalArgumentException,Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: InvocationTargetException) {
                ComboLog.w("$className InvocationTargetException,Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            }
            // Stays null if any caught exception occurred or if getInstance itself returned null.
            return result
        }

        /**
         * 通过反射调用指定名称的方法, 并返回执行结果
         *
         * @param obj      目标类对象
         * @param funcName 目标方法
         * @param params   参数
         */
        fun invokeReturn(obj: Any?, funcName: String, params: Map<String?, Any?>?): Any? {
            // Looks up a public method, declared or inherited, whose only parameter type is
            // java.util.Map, which is what MutableMap::class.java resolves to. A target with any
            // other signature causes NoSuchMethodException and a null result. params is passed
            // through unchanged, including null.
            ComboLog.d("invoke: $funcName,params : $params")
            var result: Any? = null
            if (obj == null) {
                ComboLog.w("obj is null, failed")
                return null
            }
            try {
                val method = obj.javaClass.getMethod(funcName, MutableMap::class.java)
                if (method != null) {
                    ComboLog.d("invoke success")
                    // A target declared to return Unit or void yields null here, the same value
                    // returned on failure.
                    result = method.invoke(obj, params)
                } else {
                    ComboLog.w("method is null")
                }
            } catch (e: NoSuchMethodException) {
                ComboLog.w("$funcName NoSuchMethodException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: IllegalAccessException) {
                ComboLog.w("$funcName IllegalAccessException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: IllegalArgumentException) {
                ComboLog.w("$funcName IllegalArgumentException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: InvocationTargetException) {
                ComboLog.w("$funcName InvocationTargetException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            }
            return result
        }

        /**
         * 通过反射调用指定名称的方法
         *
         * @param obj      目标类对象
         * @param funcName 目标方法
         * @param params   参数
         */
        operator fun invoke(obj: Any?, funcName: String, params: Map<String?, Any?>?): Boolean {
            // Uses the same lookup as invokeReturn but discards the target's return value, so true
            // only means the method was found and ran without throwing. As an operator on the
            // companion, it can also be called as ClassUtils(obj, funcName, params).
            ComboLog.d("invoke: $funcName")

            if (obj == null) {
                ComboLog.w("obj is null, failed")
                return false
            }
            try {
                val method = obj.javaClass.getMethod(funcName, MutableMap::class.java)
                if (method != null) {
                    ComboLog.d("invoke success")
                    method.invoke(obj, params)
                    return true
                } else {
                    ComboLog.w("method is null")
                }
            } catch (e: NoSuchMethodException) {
                ComboLog.w("$funcName NoSuchMethodException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: IllegalAccessException) {
                ComboLog.w("$funcName IllegalAccessException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: IllegalArgumentException) {
                ComboLog.w("$funcName IllegalArgumentException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: InvocationTargetException) {
                ComboLog.w("$funcName InvocationTargetException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            }
            // Reached when the method is missing or any caught reflection failure occurs.
            return false
        }
    }
}
