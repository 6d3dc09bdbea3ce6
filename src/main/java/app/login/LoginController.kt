/*
 * Builds and interprets the login-related HTTP requests of an AuthRequest. The filter in the
 * second element of a CompositeKey drives the switches in getMethod, getUrl and getBody.
 * handleResponse switches on the filter in the response payload and parses the reply into private
 * fields, which the getters read back. A login reply can also store a tenant base URL in
 * preferences and in ServerConfig, which changes the URLs that later getUrl calls build.
 */
package app.login

import android.content.Context
import android.text.TextUtils
import android.util.Log
import app.callback.ResponseData
import app.model.Holder
import app.model.Library
import app.model.TaskBase
import app.request.CompositeKey
import app.service.AuthRequest
import app.util.ApiUrls
import app.util.CommonUtils
import app.util.JsonParser
import app.util.Logger
import app.util.ServerConfig
import com.android.volley.Request
import com.brilalor.android.app.BrilaLorApplication
import org.json.JSONException
import org.json.JSONObject

class LoginController : AuthRequest() {

    /**
     * Each field keeps the result of the latest response that sets it, so a field can still hold a
     * value from an earlier request of the same kind.
     */
    private var user: Holder? = null
    private var profile: TaskBase? = null
    private var failureReason: String? = null
    private var samlSsoUrl: String? = null
    private var errorMessage: String? = null
    private var forgotPasswordResponse: String? = null
    private var workStreamMembers: Library? = null

    /**
     * The FILTER values must equal the second element of each CompositeKey built in LoginRequests,
     * and the KEY values must equal its parameter-map keys, since both sides spell them as
     * separate literals.
     */
    companion object {
        private const val FILTER_LOGIN = "filter_login"
        private const val FILTER_LOGOUT = "filter_logout"
        private const val FILTER_PROFILE = "filter_profile"
        private const val FILTER_WORK_STREAM_MEMBER = "filter_work_stream_mamber"
        private const val FILTER_UPDATE_PROFILE = "filter_update_profile"
        private const val FILTER_FORGOT_PASSWORD = "filter_forgot_password"

        //request parameters
        private const val KEY_LOGOUT_PARAMS = "key_logout_params"
        private const val KEY_LOGIN_PARAMS = "key_login_params"
        private const val KEY_UPDATE_PROFILE_PARAMS = "key_update_profile_params"
        private const val KEY_FORGOT_PASSWORD_PARAMS = "key_forgot_password_param"
    }

    fun getSamlSsoUrl() = samlSsoUrl
    fun getUser() = user
    fun getFailureReason() = failureReason
    override fun getErrorMessage() = errorMessage
    fun getWorkStreamMembers() = workStreamMembers
    fun getForgotPasswordResponse() = forgotPasswordResponse
    fun getProfile() = profile

    // request method code for the filter, -1 if the filter is unknown
    override fun getMethod(key: CompositeKey?): Int {
        // The four filters given POST are exactly those getBody sends parameters for.
        // Profile and work-stream fetches carry none.
        return when (key?.second) {
            FILTER_LOGIN, FILTER_LOGOUT, FILTER_UPDATE_PROFILE, FILTER_FORGOT_PASSWORD ->
                Request.Method.POST
            FILTER_PROFILE, FILTER_WORK_STREAM_MEMBER ->
                Request.Method.GET
            else -> {
                Logger.d("unknown filter")
                -1
            }
        }
    }

    /**
     * Looks up the path for the filter, then adds the tenant base URL in front if one is set, else
     * the default base. The two parts are joined with no separator, so a base of ab and a path of
     * /cd give ab/cd. An unknown filter gives an empty string with no base added.
     */
    override fun getUrl(key: CompositeKey?): String {
        var filterUrl = when (key?.second) {
            FILTER_LOGIN -> ServerConfig.getInstance().loginUrl
            FILTER_LOGOUT -> ServerConfig.getInstance().logoutUrl
            FILTER_WORK_STREAM_MEMBER -> ServerConfig.getInstance().workStreamMemberUrl
            FILTER_UPDATE_PROFILE -> ServerConfig.getInstance().updateProfileUrl
            FILTER_PROFILE -> ServerConfig.getInstance().profileUrl
            FILTER_FORGOT_PASSWORD -> ServerConfig.getInstance().forgotPasswordUrl
            else -> {
                Logger.d("unknown filter")
                ""
            }
        }
        if (!TextUtils.isEmpty(filterUrl)) {
            filterUrl = if (TextUtils.isEmpty(ServerConfig.getInstance().getBaseUrl()))
                String.format("%s%s", ServerConfig.getInstance().defaultBaseUrl, filterUrl)
            else
                String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), filterUrl)
        }
        return filterUrl!!
    }

    /**
     * Builds a form-style body from the Pair list stored under this filter's parameter key, in
     * list order. Two pairs give name1=value1&name2=value2, with each side encoded by
     * CommonUtils.urlEncode as UTF-8. The profile and work-stream filters read no list and yield
     * an empty string.
     */
    override fun getBody(key: CompositeKey?): Any {
        val builder = StringBuilder()
        var params: ArrayList<*>? = null
        when (key?.second) {
            FILTER_LOGIN -> params = this.params?.get(Companion.KEY_LOGIN_PARAMS) as ArrayList<*>
            FILTER_LOGOUT -> params = this.params?.get(Companion.KEY_LOGOUT_PARAMS) as ArrayList<*>
            FILTER_UPDATE_PROFILE -> params = this.params?.get(Companion.KEY_UPDATE_PROFILE_PARAMS) as ArrayList<*>
            FILTER_FORGOT_PASSWORD -> params = this.params?.get(Companion.KEY_FORGOT_PASSWORD_PARAMS) as ArrayList<*>
            else -> Logger.d("unknown filter")
        }
        if (params != null && params.isNotEmpty()) {
            for (pair in params) {
                pair as Pair<*, *>
                val name = CommonUtils.urlEncode(pair.first as String, "UTF-8")
                val value = CommonUtils.urlEncode(pair.second as String, "UTF-8")
                // The separator goes before every pair except the first.
                if (builder.isNotEmpty()) {
                    builder.append("&")
                }
                builder.append(name)
                builder.append("=")
                builder.append(value)
            }
        }
        return builder.toString()
    }

    /**
     * Sends the reply to the parser for its filter, taken from the payload, which must be a
     * CompositeKey. Logout and update-profile replies store nothing and fall to the else branch.
     * The result is true for every filter.
     */
    @Throws(JSONException::class)
    override fun handleResponse(response: ResponseData?): Boolean {
        super.handleResponse(response)
        val filter = (response?.payload as CompositeKey).second
        when (filter) {
            FILTER_LOGIN -> parseLoginResponse(response.data)
            FILTER_WORK_STREAM_MEMBER ->  parseWorkStreamMembersResponse(response.data)
            FILTER_PROFILE -> parseProfileResponse(response.data)
            FILTER_FORGOT_PASSWORD -> forgotPasswordResponse = response.data
            else -> Logger.d("unknown filter")
        }
        return true
    }

    override fun onFailure(errorResponse: String?) {
        // Reset first, so an error body that is null, empty or not a JSON object leaves no reason
        // from an earlier response. An array value contributes its first element; any other value
        // contributes its string form.
        failureReason = null
        if (errorResponse != null && !TextUtils.isEmpty(errorResponse)) {
            try {
                val errors = JSONObject(errorResponse)
                val keys = errors.keys()
                // Every key overwrites failureReason, so when the body has several keys, the one
                // iterated last decides the reason.
                while (keys.hasNext()) {
                    val key = keys.next()
                    val messages = errors.optJSONArray(key)
                    if (messages != null && messages.length() > 0) {
                        failureReason = messages.getString(0)
                    } else
                        failureReason = errors.optString(key)
                }
            } catch (e: JSONException) {
                failureReason = null
                Logger.d(Log.getStackTraceString(e))
            }
        }
    }

    /**
     * Reads the tenant from the nested data.data object. The tenant's baseUrl is saved to the
     * private preferences under pref_url_main and set on ServerConfig before ApiUrls.refreshUrls()
     * runs. A missing baseUrl reads as an empty string, and if getBaseUrl() then returns it,
     * getUrl falls back to defaultBaseUrl.
     */
    private fun parseLoginResponse(body: String) {
        if (!TextUtils.isEmpty(body)) {
            // Cleared only for a non-empty body, so an empty body keeps the previous message.
            errorMessage = ""
            try {
                val `object` = JSONObject(body)
                val data = `object`.optJSONObject("data")
                val tenant = data?.optJSONObject("data")
                if (tenant != null) {
                    val baseUrl = tenant.optString("baseUrl")
                    val sharedPreferences = BrilaLorApplication.getInstance().getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE)
                    val editor = sharedPreferences.edit()
                    editor.putString("pref_url_main", baseUrl)
                    editor.apply()
                    ServerConfig.getInstance().setBaseUrl(baseUrl)
                    ApiUrls.refreshUrls()

                    // When sso_only is exactly "1", only samlSsoUrl is set and user keeps its old
                    // value. Any other value, or none, parses the auth token into user.
                    if ("1" == tenant.optString("sso_only"))
                        samlSsoUrl = tenant.optString("saml_sso_url")
                    else
                        user = JsonParser.parseAuthToken(tenant)
                } else {
                    // Without a tenant, the SSO URL and user are cleared. The message comes from
                    // data.error, or is null when data itself is missing.
                    samlSsoUrl = ""
                    user = null
                    errorMessage = data?.optString("error")
                }
            } catch (e: JSONException) {
                Logger.d(Log.getStackTraceString(e))
            }
        }
    }

    /**
     * A body that is not a JSON object throws before the cache is touched, so the old cached
     * profile stays in place.
     */
    private fun parseProfileResponse(body: String) {
        if (!TextUtils.isEmpty(body)) {
            try {
                val jsonObject = JSONObject(body)
                profile = JsonParser.parseUser(jsonObject)
                if (com.brilalor.android.app.BrilaLorApplication.cache.hasProfile())
                    com.brilalor.android.app.BrilaLorApplication.cache.deleteProfile()
                com.brilalor.android.app.BrilaLorApplication.cache.insertProfile(profile)
            } catch (e: JSONException) {
                Logger.d(Log.getStackTraceString(e))
            }
        }
    }

    /**
     * The field takes the parse result even when it is null. The cache is replaced only for a
     * non-null result, so a null parse leaves the cached data as it was.
     */
    private fun parseWorkStreamMembersResponse(body: String) {
        if (!TextUtils.isEmpty(body)) {
            try {
                val jsonObject = JSONObject(body)
                val members = JsonParser.parseWorkspaceData(jsonObject)
                workStreamMembers = members
                if (members != null)
                    com.brilalor.android.app.BrilaLorApplication.cache.replaceBrilaLorData(members)
            } catch (e: JSONException) {
                Logger.d(Log.getStackTraceString(e))
            }
        }
    }
}
