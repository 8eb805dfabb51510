/*
 * Root holder for a font list; fonts stays null until assigned.
 */
package com.torvinor.support.base.entity

class FontRootEntity {
    var fonts : List<FontsEntity> ?= null
}
