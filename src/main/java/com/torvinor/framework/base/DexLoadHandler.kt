/*
 * Appends a dex file to an existing class loader by reflection, so classes in that dex become
 * loadable through it. The private constructor leaves LoadHolder's holder, exposed as the
 * companion's instance, as the one shared object. patchClassLoader reads the loader's pathList,
 * copies its dexElements into an array one slot longer, puts a new element for the loaded dex at
 * the end, and writes the array back. load returns true without touching the context.
 */
package com.torvinor.framework.base

import android.content.Context

import dalvik.system.DexClassLoader
import dalvik.system.DexFile

import java.io.File
import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException

/**
 * 该类用来将dex文件追加到ClassLoader的dexElements中
 */
class DexLoadHandler private constructor() {

    object LoadHolder {
        val holder = DexLoadHandler()
    }

    fun load(context: Context): Boolean {
        return true
    }

    @Throws(
        IOException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchFieldException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun patchClassLoader(cl: ClassLoader, dexFile: File, optDexFile: File): Boolean {
        //1 find pathList from classLoader
        val superclass: Class<*>? = DexClassLoader::class.java.superclass
        // pathList is declared on DexClassLoader's superclass, so the lookup is made there and the
        // value is read from cl.
        val pathListField: Field? = superclass?.getDeclaredField("pathList")
        pathListField?.also { it.isAccessible = true }
        //2 get dexElements
        val dexPathList = pathListField?.get(cl)
        val dexElementsField: Field? = dexPathList?.javaClass?.getDeclaredField("dexElements")
        dexElementsField?.also { it.isAccessible = true }
        // The cast is to a non-null array, so a missing field value throws here instead of going
        // on.
        val dexElements = dexElementsField?.get(dexPathList) as Array<*>
        val dexElementsCls = dexElements.javaClass
        val componentType = dexElementsCls.componentType
        //3 create a new array of dex elements, one element larger
        val newDexElements =
            java.lang.reflect.Array.newInstance(componentType, dexElements.size + 1)
        //4 put the dex which prepare loaded to the tail of the array newly created.
        val elementConstructor: Constructor<*>? = componentType?.getConstructor(
            DexFile::class.java, File::class.java
        )
        // loadDex opens dexFile and uses optDexFile's path as its output; the element class must
        // have a (DexFile, File) constructor.
        val addedElements = arrayOf(
            elementConstructor?.newInstance(
                DexFile.loadDex(dexFile.canonicalPath, optDexFile.absolutePath, 0), dexFile
            )
        )

        java.lang.System.arraycopy(dexElements, 0, newDexElements, 0, dexElements.size)
        // The new dex sits after every existing element, so classes already found in earlier
        // elements keep precedence.
        java.lang.System.arraycopy(addedElements, 0, newDexElements, dexElements.size, 1)
        //5 set the List of dex files to the dexPathList.dexElements
        dexElementsField!!.set(dexPathList, newDexElements)
        // The result is always true; failures arrive as the declared exceptions.
        return true
    }

    companion object {
        val instance: DexLoadHandler = LoadHolder.holder
    }
}
