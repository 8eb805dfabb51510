/*
 * Wraps one ProtocolEntity together with a modified flag that defaults to false.
 */
package com.torvinor.module.ua.entity

class GetProtocolEntity {
    val modified = false
    val protocol: ProtocolEntity = ProtocolEntity()
}
