/*
 * Wraps the reminder list; items is null when none was given.
 */
package com.solnevik.healthcare.bean

class HomeAlarmBean(val items: List<CareBean>? = null)
