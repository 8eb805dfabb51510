/*
 * Holds mutable text sizes that changeSize shifts together by one amount, so each size keeps its
 * gap to the others. Example: changeSize(ADD, 2) makes SIZE_16 18 and SIZE_42 44, and a following
 * SUB with 2 restores them.
 */
package com.torvinor.support.base

object Text {
    var SIZE_16: Int = 16

    var SIZE_18: Int = 18

    var SIZE_20: Int = 20

    var SIZE_22: Int = 22

    var SIZE_24: Int = 24

    var SIZE_26: Int = 26

    var SIZE_28: Int = 28

    var SIZE_30: Int = 30

    var SIZE_38: Int = 38

    var SIZE_42: Int = 42

    /**
     * Each call adjusts the current values, so repeated ADD calls keep growing them, and nothing
     * stops SUB from taking a size to zero or below.
     */
    fun changeSize(type: Type, value: Int) {
        when (type) {
            Type.ADD -> {
                SIZE_16 += value
                SIZE_18 += value
                SIZE_20 += value
                SIZE_22 += value
                SIZE_24 += value
                SIZE_26 += value
                SIZE_28 += value
                SIZE_30 += value
                SIZE_38 += value
                SIZE_42 += value
            }
            Type.SUB -> {
                SIZE_16 -= value
                SIZE_18 -= value
                SIZE_20 -= value
                SIZE_22 -= value
                SIZE_24 -= value
                SIZE_26 -= value
                SIZE_28 -= value
                SIZE_30 -= value
                SIZE_38 -= value
                SIZE_42 -= value
            }
            else -> {
            }
        }
    }

    enum class Type {
        ADD, SUB
    }
}
