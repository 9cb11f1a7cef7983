/*
 * Value record whose every field has a default, allowing no-argument construction.
 */
package com.obvedex.ezcharge.model

/**
 * Only cars, updated and by can change after construction.
 */
data class Station(val name: String = "", var cars: Int = 0, val key: Int = 0,
                   var updated: String = "", var by: String = "guest1", val lan: Double = 0.0, val alt: Double = 0.0)
