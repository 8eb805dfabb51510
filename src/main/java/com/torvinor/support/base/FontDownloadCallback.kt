/*
 * Handles the font list response for downloadFont. Each listed font is downloaded into the font
 * parent path under its own name, with its expected md5. Each successful download adds the name to
 * readyFont and stores the reported md5 through updateFontDownload. A null entity or font list, a
 * failed download and a failed request change nothing.
 */
package com.torvinor.support.base

import android.content.Context
import com.torvinor.support.base.entity.FontRootEntity
import com.landaRen.support.http.SimpleCallback

internal class FontDownloadCallback(
    private val info: BaseInfo,
    private val context: Context
) : SimpleCallback<FontRootEntity>() {
    override fun onUiSuccess(entity: FontRootEntity?) {
        entity?.let {
            val fontList = it.fonts

            fontList?.let {
                it.forEach { font ->
                    val fontName = font.name
                    val fontPath = getFontParentPath(context) + fontName

                    // The lambda receives a success flag and an md5 value, which is stored as
                    // given; only success updates state.
                    DownloadHelper.instance.start(font.url, fontPath, font.md5) { isDown, realMd5 ->
                        //下载成功 添加在准备好的列表中
                        if (isDown) {
                            info.readyFont.add(fontName)
                            info.updateFontDownload(context, fontName, realMd5)
                        }
                    }
                }
            }
        }

    }

    override fun onUiFailure(code: Int, msg: String?) {

    }
}
