package com.torvinor.module.ua.entity

/**
 * What the device keeps per language and user: whether the agreement must be shown (1) or was
 * accepted (-1), whether a major version rise brought it back, and the versions last seen.
 */
class ProtocolCacheEntity {
    var needShow: Int = 1
    var isUpdate: Boolean = false
    var major: Long = 0
    var minimum: Long = 0
}
