package com.landaRen.vivoperf

import com.torvinor.testing.HostTest
import org.junit.Test

/** The game calls VGBClient directly; the device's perf service is absent here, as on most phones. */
class VGBClientTest : HostTest() {

    @Test
    fun messagesWithoutTheDevicesServiceAreDropped() {
        val client = VGBClient.init()
        client.sendLaunchScene()
        client.sendString("{\"2\":\"3\"}")
        client.close()
    }
}
