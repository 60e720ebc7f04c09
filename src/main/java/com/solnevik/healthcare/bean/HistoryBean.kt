package com.solnevik.healthcare.bean

/**
 * One page of the reminder log; index is the cursor for the next page.
 */
class HistoryBean(val index: String = "", val hasNext: Boolean = false, val list: List<CareBean> = emptyList())
