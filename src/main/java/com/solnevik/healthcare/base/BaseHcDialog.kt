/*
 * A plain Dialog base that adds no behaviour of its own.
 */
package com.solnevik.healthcare.base

import android.app.Dialog
import android.content.Context

abstract class BaseHcDialog(context: Context) : Dialog(context)
