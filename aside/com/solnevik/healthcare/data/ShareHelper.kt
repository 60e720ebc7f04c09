/*
 * Shares web links to social platforms through the Umeng SDK. shareWebLink wraps the url, title,
 * text and app icon into a UMWeb and passes it to shareWeb, which sends it with ShareAction. Both
 * stop early when isAppInstalled reports the target app missing, and that check also shows a
 * toast.
 */
package com.solnevik.healthcare.data

import android.app.Activity
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.solnevik.healthcare.R
import com.solnevik.healthcare.util.ToastUtil

object ShareHelper {
    fun isAppInstalled(activity: Activity, media: SHARE_MEDIA) =
        if (!UMShareAPI.get(activity).isInstall(activity, media)) {
            ToastUtil.show("未找到该应用，无法分享")
            false
        } else {
            true
        }


    fun shareWebLink(activity: Activity, url: String, text: String, title: String, media: SHARE_MEDIA) {

        if (!isAppInstalled(activity, media)) {
            return
        }

        val thumb = UMImage(activity, R.mipmap.app_icon)
        val web = UMWeb(url)
        web.title = title //标题
        web.setThumb(thumb)  //缩略图
        web.description = text //描述
        shareWeb(activity, media, web)
    }

    fun shareWeb(activity: Activity, shareMedia: SHARE_MEDIA, umWeb: UMWeb) {

        // Checked again here so shareWeb can also be called directly with a prebuilt UMWeb.
        if (!isAppInstalled(activity, shareMedia)) {
            return
        }
        ShareAction(activity).withMedia(umWeb)
            .setPlatform(shareMedia)
            .share()

    }

}
