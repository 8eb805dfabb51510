package com.torvinor.framework

import com.landaren.torvinor.ComboForUnity
import com.torvinor.testing.HostTest
import org.junit.Assert.assertEquals
import org.junit.Test

class InfoModuleTest : HostTest() {

    @Test
    fun gettersAnswerFromTheChannelConfig() {
        assertEquals("1", ComboForUnity.invokeReturn("info_get_channel_id", ""))
    }
}
