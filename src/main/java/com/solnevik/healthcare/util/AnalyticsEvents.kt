/*
 * Gives each tracked screen view, tap or request a named function that sends a fixed event string
 * to the shared EventReporter.instance. Functions named as impressions mostly call logImpression,
 * and the rest call logEvent. A few also pass one key and value after the event name. The object
 * holds no state, so calls need no order and each one is a single forwarding call.
 */
package com.solnevik.healthcare.util

/**
 * Being a Kotlin object, it has one shared instance that callers use as
 * AnalyticsEvents.functionName() with no setup.
 */
object AnalyticsEvents {

    /**
     * Event strings end in IM, CK or REQS, matching whether the function reports an impression, a
     * click or a request.
     */
    fun logReportXlButtonImpression() {
        EventReporter.instance.logImpression(
            "Report.Xl.Button.IM"
        )
    }

    fun logStartGreetClick() {
        EventReporter.instance.logEvent(
            "Start.Greet.CK"
        )
    }

    /**
     * The caller's type is sent unchanged under the lowercase key type. Other functions use Type,
     * and each key text reaches the reporter exactly as written.
     */
    fun logFullLaterClick(type: String) {
        EventReporter.instance.logEvent(
            "Full.Later.CK", "type", type
        )
    }

    fun logFullRemindImpression(type: String) {
        EventReporter.instance.logImpression(
            "Full.Remind.IM", "type", type
        )
    }

    fun logFullYesClick(type: String) {
        EventReporter.instance.logEvent(
            "Full.Yse.CK", "type", type
        )
    }

    /**
     * position is passed through as given under the key Position. Callers do the string conversion
     * themselves, unlike logTodoDateClick.
     */
    fun logTabClick(position: String) {
        EventReporter.instance.logEvent(
            "Tab.CK", "Position", position
        )
    }

    fun logMyCourseClick() {
        EventReporter.instance.logEvent(
            "My.Course.CK"
        )
    }

    fun logMyRemindClick() {
        EventReporter.instance.logEvent(
            "My.Remind.CK"
        )
    }

    /**
     * yn is reported through logEvent rather than logImpression, under the key Type.
     */
    fun logMyWriteCalendarImpression(yn: String) {
        EventReporter.instance.logEvent(
            "My.Write.Calendar.IM", "Type", yn
        )
    }

    fun requestMyWallpaper() {
        EventReporter.instance.logEvent(
            "My.Wallpaper.REQS"
        )
    }

    fun logStartBasicImpression() {
        EventReporter.instance.logImpression(
            "Start.Basic.IM"
        )
    }

    fun logStartGreetImpression() {
        EventReporter.instance.logImpression(
            "Start.Greet.IM"
        )
    }

    fun logStartPrepareImpression() {
        EventReporter.instance.logImpression(
            "Start.Prepare.IM"
        )
    }

    /**
     * A null type becomes an empty string, so logEvent always gets a non-null value for Type.
     */
    fun logPushImpression(type: String?) {
        EventReporter.instance.logEvent(
            "Push.IM", "Type", (type ?: "")
        )
    }

    /**
     * The name argument is sent under the lowercase key name with no trimming or checks.
     */
    fun requestGuardListRemove(name: String) {
        EventReporter.instance.logEvent(
            "Guard.List.Remove.REQS", "name", name
        )
    }


    fun logRemoveWindowsClick(type: String) {
        EventReporter.instance.logEvent(
            "Remove.Windows.CK", "Type", type
        )
    }

    /**
     * This is reported with logEvent and no parameters, even though its event string ends in IM.
     */
    fun logRemoveWindowsImpression() {
        EventReporter.instance.logEvent(
            "Remove.Windows.IM"
        )
    }

    fun requestWallpaperAdd() {
        EventReporter.instance.logEvent(
            "My.Wallpaper.Add.REQS"
        )
    }

    fun logWallpaperAddClick() {
        EventReporter.instance.logEvent(
            "My.Wallpaper.Add.CK"
        )
    }

    fun logStartBasicClick() {
        EventReporter.instance.logEvent(
            "Start.Basic.CK"
        )
    }

    fun logStartPrepareClick(type: String) {
        EventReporter.instance.logEvent(
            "Start.Prepare.CK", "Type", type
        )
    }

    /**
     * As in logPushImpression, a null type is replaced before it is sent under Type.
     */
    fun logPushClick(type: String?) {
        EventReporter.instance.logEvent(
            "Push.CK", "Type", (type ?: "")
        )
    }

    fun logMyWallpaperClick() {
        EventReporter.instance.logEvent(
            "My.Wallpaper.CK"
        )
    }

    /**
     * The reported Position is pos minus three, turned into text. For example, pos 3 is sent as
     * "0", pos 5 as "2" and pos 1 as "-2", since negatives are not clamped.
     */
    fun logTodoDateClick(pos: Int) {
        EventReporter.instance.logEvent(
            "Todo.Date.CK", "Position", (pos - 3).toString()
        )
    }

    fun logMyHistoryClick() {
        EventReporter.instance.logEvent(
            "My.History.CK"
        )
    }

    fun logGuardListRedactClick() {
        EventReporter.instance.logEvent(
            "Guard.List.Redact.CK"
        )
    }

    fun logGuardListMoreClick() {
        EventReporter.instance.logEvent(
            "Guard.List.More.CK"
        )
    }

    /**
     * Uses the same key, name, as requestGuardListRemove, so both requests carry the affected name
     * the same way.
     */
    fun requestGuardListRename(name: String) {
        EventReporter.instance.logEvent(
            "Guard.List.Rename.REQS", "name", name
        )
    }

    fun logGuardAddTypeImpression() {
        EventReporter.instance.logImpression(
            "Guard.Add.Type.IM"
        )
    }

    fun logGuardTypePageClick(type: String) {
        EventReporter.instance.logEvent(
            "Guard.Type.Page.CK", "type", type
        )
    }

    fun logGuardTypePageImpression(type: String) {
        EventReporter.instance.logImpression(
            "Guard.Type.Page.IM", "type", type
        )
    }

    /**
     * pos is already a string and goes out unchanged, with no offset like the one in
     * logTodoDateClick.
     */
    fun logGuardAddRemindClick(pos: String) {
        EventReporter.instance.logEvent(
            "Guard.Add.Remind.CK", "Position", pos
        )
    }

    fun logGuardAddTypeClick(type: String) {
        EventReporter.instance.logEvent(
            "Guard.Add.Type.CK", "type", type
        )
    }

    fun logGuardAddPeopleImpression() {
        EventReporter.instance.logImpression(
            "Guard.Add.People.IM"
        )
    }

    fun logGuardBasicClick(name: String) {
        EventReporter.instance.logEvent(
            "Guard.Basic.CK", "name", name
        )
    }

    fun logGuardBasicImpression() {
        EventReporter.instance.logImpression(
            "Guard.Basic.IM"
        )
    }

    fun logGuardInviteClick() {
        EventReporter.instance.logEvent(
            "Guard.Invite.CK"
        )
    }

    fun logGuardAddPeopleClick() {
        EventReporter.instance.logEvent(
            "Guard.Add.People.CK"
        )
    }

    fun logGuardTypeCompleteClick(type: String) {
        EventReporter.instance.logEvent(
            "Guard.Type.Complete.CK", "type", type
        )
    }

    fun logGuardTypeCompleteImpression() {
        EventReporter.instance.logImpression(
            "Guard.Type.Complete.IM"
        )
    }

    /**
     * The Xy and Xl report buttons each have a click and an impression function that differ only
     * in the event string.
     */
    fun logReportXyButtonClick() {
        EventReporter.instance.logEvent(
            "Report.Xy.Button.CK"
        )
    }

    fun logReportXlButtonClick() {
        EventReporter.instance.logEvent(
            "Report.Xl.Button.CK"
        )
    }

    fun logReportXyButtonImpression() {
        EventReporter.instance.logImpression(
            "Report.Xy.Button.IM"
        )
    }
}
