/*
 * Small data holders. In DateBean, MedicineTypeBean and HeartTestStatusBean only selected is
 * mutable, so a choice list can mark picks without replacing items; the last three classes carry
 * no fields.
 */
package com.solnevik.healthcare.bean

class AddCareBean(val type: Int)

class DateBean(val name: String, val type: Int, var selected: Boolean = false)

class MedicineTypeBean(val name: String, val type: Int, var selected: Boolean = false)

class HeartTestStatusBean(val name: String, val state: Int, val desc: String, var selected: Boolean = false)

class MessageBean(val type: Int, val userId: String, val alarm: CareBean?)

class WallPaperWrapper(val drawable: Boolean = false, val path: String? = null, val drawableId: Int = 0)

class HomeJumpWrapper(val index: Int)

class LocalImageBean(val path: String)

class BloodReportBean

class HeartReportBean

class ReportContactBean
