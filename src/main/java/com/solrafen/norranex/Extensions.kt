package com.solrafen.norranex

import com.solrafen.norranex.config.controls.Control
import com.solrafen.norranex.ui.view.SView

/**
 * The config control this view shows, or null when there is no config or no such control.
 */
fun SView<*>.getControlById(): Control? = NorranexApplication.getConfig()?.getControlById(controlId)
