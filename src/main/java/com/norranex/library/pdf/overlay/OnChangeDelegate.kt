package com.norranex.library.pdf.overlay

import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

/**
 * A property that runs [onChange] with the old and new value after every assignment, even an equal one.
 */
fun <T> onChangeDelegate(initial: T, onChange: (oldValue: T, newValue: T) -> Unit): ReadWriteProperty<Any?, T> =
    Delegates.observable(initial) { _, oldValue, newValue -> onChange(oldValue, newValue) }
