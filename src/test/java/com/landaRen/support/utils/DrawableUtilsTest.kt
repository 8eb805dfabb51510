/*
 * Checks that DrawableUtils builds a NinePatchDrawable from a raw .9.png asset by trimming its
 * one-pixel marker border and turning the marks into a chunk. A shadow of NinePatch stores the
 * chunk passed to each constructor in a static field and then runs the real constructor. The test
 * reads the stretch divisions and padding back from those bytes, and checks that a missing asset
 * gives null.
 */
package com.landaRen.support.utils

import android.graphics.Bitmap
import android.graphics.NinePatch
import android.graphics.Rect
import android.graphics.drawable.NinePatchDrawable
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DrawableUtilsTest.ChunkOfNinePatch::class])
class DrawableUtilsTest {

    /** Keeps the chunk each NinePatch is built with. */
    @Implements(NinePatch::class)
    class ChunkOfNinePatch {
        @RealObject
        lateinit var real: NinePatch

        @Implementation
        protected fun __constructor__(bitmap: Bitmap, chunk: ByteArray?, srcName: String?) {
            // The field is static, so it holds the chunk of whichever NinePatch was built last.
            // The real constructor still runs with the same arguments.
            lastChunk = chunk
            Shadow.invokeConstructor(NinePatch::class.java, real, ClassParameter.from(Bitmap::class.java, bitmap),
                ClassParameter.from(ByteArray::class.java, chunk), ClassParameter.from(String::class.java, srcName))
        }

        companion object {
            var lastChunk: ByteArray? = null
        }
    }

    @Test
    fun rawNinePatchAssetIsCroppedAndReadFromItsBorder() {
        val context = RuntimeEnvironment.getApplication()
        // btn.9.png: 48x24 inside a 50x26 image; every edge is marked on its middle third
        // (x 16..33, y 8..17 of the whole image)
        val drawable = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn.9.png") as NinePatchDrawable
        assertEquals(48, drawable.intrinsicWidth)
        assertEquals(24, drawable.intrinsicHeight)
        val padding = Rect()
        drawable.getPadding(padding)
        // Padding is measured in the cropped image. The marks start one pixel in at x 16 and y 8,
        // which gives 15 and 7; the far sides work out the same way, from 47 minus 32 and 23 minus
        // 16.
        assertEquals(Rect(15, 7, 15, 7), padding)

        val chunk = ByteBuffer.wrap(ChunkOfNinePatch.lastChunk!!).order(ByteOrder.nativeOrder())
        // The div counts come from bytes 1 and 2, and the divs start at offset 32, x divs first
        // and then y divs, as 4-byte ints in native order.
        val xDivs = IntArray(chunk.get(1).toInt()) { chunk.getInt(32 + 4 * it) }
        val yDivs = IntArray(chunk.get(2).toInt()) { chunk.getInt(32 + 4 * (xDivs.size + it)) }
        // Divs are in cropped coordinates with an exclusive end: x marks 16 to 33 of the whole
        // image become 15 up to 33.
        assertArrayEquals(intArrayOf(15, 33), xDivs)
        assertArrayEquals(intArrayOf(7, 17), yDivs)
        assertEquals("one region colour each for 3x3 regions", 9, chunk.get(3).toInt())
        assertEquals("padding left in the chunk", 15, chunk.getInt(12))

        // A missing asset yields null instead of throwing.
        assertNull(DrawableUtils.getNineDrawable(context, "sdk/image/common/missing.9.png"))
    }
}
