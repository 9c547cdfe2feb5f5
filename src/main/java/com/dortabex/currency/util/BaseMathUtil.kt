/*
 * Multiplies and subtracts doubles via BigDecimals built from their decimal text.
 */
package com.dortabex.currency.util

import java.math.BigDecimal

/**
 * Exact decimal arithmetic on doubles, so 0.1 * 3 gives 0.3.
 */
object BaseMathUtil {
    @JvmStatic
    fun mul(v1: Double, v2: Double): Double = BigDecimal(v1.toString()).multiply(BigDecimal(v2.toString())).toDouble()

    /**
     * sub(0.3, 0.1) gives 0.2, where plain 0.3 - 0.1 gives 0.19999999999999998.
     */
    @JvmStatic
    fun sub(v1: Double, v2: Double): Double = BigDecimal(v1.toString()).subtract(BigDecimal(v2.toString())).toDouble()
}
