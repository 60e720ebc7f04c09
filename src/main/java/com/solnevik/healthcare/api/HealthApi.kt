/*
 * Declares a Retrofit interface of suspend calls to a health service covering contacts, alarms,
 * alarm history, blood pressure and heart rate reports, and app config. Each call returns its
 * payload wrapped in BaseBean, and every request body is a plain Map that the configured converter
 * serializes. Several methods default their user id to UserSession.instance.getUserId(), which is
 * evaluated on each call rather than once. @JvmSuppressWildcards keeps Kotlin from emitting
 * wildcard generics such as Map<String, ? extends Object> in the Java signatures, which Retrofit
 * would reject when it reflects on parameter types.
 */
package com.solnevik.healthcare.api

import android.util.ArrayMap
import com.solnevik.healthcare.bean.BaseBean
import com.solnevik.healthcare.bean.BloodReportBean
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.bean.ContactBean
import com.solnevik.healthcare.bean.HeartReportBean
import com.solnevik.healthcare.bean.HistoryBean
import com.solnevik.healthcare.bean.HomeAlarmBean
import com.solnevik.healthcare.bean.ReportContactBean
import com.solnevik.healthcare.bean.UserData
import com.solnevik.healthcare.data.UserSession
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * 健康服务的接口定义；请求体采用 Map。
 */
@JvmSuppressWildcards
interface HealthApi {

    // 用户信息获取
    @GET("api/contact")
    suspend fun getUserInfoByQuery(
        @QueryMap query: ArrayMap<String, Any>,
    ): BaseBean<UserData>

    /**
     * Reads the same endpoint as getUserInfoByQuery but sends only an id. The default takes the
     * current session user; if that returns null, Retrofit leaves the id query parameter off the
     * URL entirely.
     */
    @GET("api/contact")
    suspend fun getUserInfo(
        @Query("id") id: String? = UserSession.instance.getUserId(),
    ): BaseBean<UserData>

    /**
     * Uses the same path as getUserInfo, and only the HTTP method tells them apart. The map keys
     * become the JSON fields of the new contact, and the created UserData comes back in the
     * wrapper.
     */
    @POST("api/contact")
    suspend fun addContact(@Body body: Map<String, Any>): BaseBean<UserData>

    // 为指定用户添加提醒对象
    @POST("api/contact/{userId}")
    suspend fun bindContact(
        @Path("userId") myUserId: String,
        @Body body: Map<String, Any>,
    ): BaseBean<String>

    // 用户信息编辑
    @POST("api/contact/{id}/profile")
    suspend fun editUserInfo(
        @Body body: Map<String, Any>,
        @Path("id") id: String? = UserSession.instance.getUserId(),
    ): BaseBean<Any?>

    // 注销
    @POST("api/contact/{userId}/logout")
    suspend fun logout(
        @Path("userId") userId: String,
    ): BaseBean<JsonObject>

    /**
     * Takes no parameters and returns the untyped payload as a JsonObject.
     */
    @GET("api/config")
    suspend fun getConfig(): BaseBean<JsonObject>


    // 首页-页面数据获取
    @GET("api/alarm")
    suspend fun getHomeAlarm(
        @Query("contactId") contactId: String,
        @Query("userId") userId: String,
    ): BaseBean<HomeAlarmBean>

    // 首页-页面数据获取
    @GET("api/alarm")
    suspend fun getHomeAlarmAt(
        @Query("contactId") contactId: String,
        @Query("userId") userId: String,
        @Query("d") timestamp: Long,
    ): BaseBean<HomeAlarmBean>

    // 事件创建
    @POST("api/alarm")
    suspend fun createAlarm(@Body body: Map<String, Any>): BaseBean<String>

    // 事件详情获取
    @GET("api/alarm/{alarmId}")
    suspend fun getAlarmDetail(
        @Path("alarmId") alarmId: String,
    ): BaseBean<CareBean>

    // 事件操作 - 忽略
    @POST("api/alarm/{alarmId}/ignore")
    suspend fun ignoreAlarm(
        @Path("alarmId") alarmId: String,
    ): BaseBean<Int>

    // 事件操作 - 日历回调
    @POST("api/alarm/calendar/callback")
    suspend fun alarmCalendarCallback(@Body body: Map<String, Any>): BaseBean<Boolean>

    // 事件编辑
    @POST("api/alarm/{alarmId}")
    suspend fun updateAlarm(
        @Path("alarmId") alarmId: String,
        @Body body: Map<String, Any>,
    ): BaseBean<String>

    // 提前
    @POST("api/alarm/{alarmId}/ahead")
    suspend fun advanceAlarm(
        @Path("alarmId") alarmId: String,
    ): BaseBean<Int>

    /**
     * Sends no body and identifies the alarm only through the path, so the server decides the new
     * state. The Boolean payload reports the outcome.
     */
    @POST("api/alarm/{alarmId}/switch")
    suspend fun switchAlarm(
        @Path("alarmId") alarmId: String,
    ): BaseBean<Boolean>

    @HTTP(method = "DELETE", path = "/api/alarm/{alarmId}")
    suspend fun deleteAlarm(
        @Path("alarmId") alarmId: String,
    ): BaseBean<JsonObject>

    // 事件操作 - 延后
    @POST("api/alarm/{alarmId}/delay")
    suspend fun delayAlarm(
        @Path("alarmId") alarmId: String,
    ): BaseBean<Boolean>

    // 查询提醒对象
    @GET("api/contact/{userId}")
    suspend fun getContacts(
        @Path("userId") userId: String,
    ): BaseBean<List<ContactBean>>

    // 编辑别名
    @POST("api/contact/{userId}/alias")
    suspend fun updateContactAlias(
        @Path("userId") userId: String,
        @Body body: Map<String, Any>,
    ): BaseBean<JsonObject>

    // 删除我的提醒对象
    @HTTP(method = "DELETE", path = "api/contact/{userId}", hasBody = true)
    suspend fun deleteContact(
        @Path("userId") userId: String,
        @Body body: Map<String, Any>,
    ): BaseBean<Boolean>

    // 历史记录
    @GET("api/alarmLogs")
    suspend fun getHistory(
        @Query("index") index: String,
        @Query("userId") userId: String? = UserSession.instance.getUserId(),
    ): BaseBean<HistoryBean>

    // 血压上报
    @POST("api/report/bloodPressure")
    suspend fun saveBloodPressure(@Body body: Map<String, Any>): BaseBean<String>

    /**
     * Shares its base path with saveBloodPressure. The id path segment is what marks this as an
     * edit of an existing report rather than a new upload.
     */
    @POST("api/report/bloodPressure/{id}")
    suspend fun updateBloodPressureReport(
        @Path("id") id: String,
        @Body body: Map<String, Any>,
    ): BaseBean<String>

    /**
     * hasBody = false is stated explicitly, so the report id in the path is the only input. The
     * JsonObject payload is left untyped.
     */
    @HTTP(method = "DELETE", path = "api/report/bloodPressure/{id}", hasBody = false)
    suspend fun deleteBloodPressureReport(@Path("id") id: String): BaseBean<JsonObject>

    // 血压报告
    @GET("api/report/bloodPressure/{id}")
    suspend fun getBloodReport(@Path("id") id: String): BaseBean<BloodReportBean>

    // 心率上报
    @POST("api/report/heartRate")
    suspend fun saveHeartReport(@Body body: Map<String, Any>): BaseBean<String>

    /**
     * Mirrors deleteBloodPressureReport for heart rate reports. The id is a path segment and no
     * body is sent.
     */
    @HTTP(method = "DELETE", path = "api/report/heartRate/{id}", hasBody = false)
    suspend fun deleteHeartReport(@Path("id") id: String): BaseBean<JsonObject>

    // 心率报告
    @GET("api/report/heartRate/{id}")
    suspend fun getHeartReport(@Path("id") id: String): BaseBean<HeartReportBean>

    // 告警联系人
    @GET("api/report/contact/{userId}")
    suspend fun getReportContacts(@Path("userId") userId: String?): BaseBean<List<ReportContactBean>>
}
