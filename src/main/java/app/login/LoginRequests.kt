/*
 * Turns each account action into a list of name/value pairs, stored under the map key that
 * LoginController.getBody reads for that filter, and starts the request. The filter strings and
 * map keys here are literals that must match the constants in LoginController, or the controller
 * treats the filter as unknown.
 */
package app.login

import android.text.TextUtils
import app.callback.ResponseListener
import app.request.CompositeKey
import app.request.RequestController
import app.service.DataFactory
import app.service.DataFactory.DataType

/**
 * Each call takes the LOGIN controller from DataFactory, keys it with ("type_login", filter), and
 * attaches the listener and params before execute(true). The getters need at least one such call
 * first, because mLoginController is unset until then.
 */
class LoginRequests {

    /**
     * Replaced on every call, so the getters read the controller of the most recent request.
     */
    private lateinit var mLoginController: LoginController

    fun getForgotPasswordResponse() = mLoginController.getForgotPasswordResponse()
    fun getErrorMessage() = mLoginController.getErrorMessage()
    fun getUser() = mLoginController.getUser()
    fun getProfile() = mLoginController.getProfile()
    fun getSamlSsoUrl() = mLoginController.getSamlSsoUrl()
    fun getFailureReason()  =mLoginController.getFailureReason()
    fun getWorkStreamMembers() = mLoginController.getWorkStreamMembers()

    fun requestForgotPassword(emailAddress: String, uiCallback: ResponseListener) {
        val request: RequestController? = DataFactory.getInstance(DataType.LOGIN)
        // The cast throws if DataFactory returns null or another RequestController type.
        this.mLoginController = request as LoginController
        val key = CompositeKey("type_login", "filter_forgot_password")
        val parameters = HashMap<String, Any?>()
        val forgotPassParam = ArrayList<Pair<String, String>>()
        // The listener, key and params are all set before execute(true), which runs with whatever
        // the controller holds at that moment.
        mLoginController.setListener(uiCallback)
        mLoginController.setKey(key)
        forgotPassParam.add(Pair("email", emailAddress))
        forgotPassParam.add(Pair("tenantCheck", "1"))
        if (forgotPassParam.size > 0)
            // This map key must equal KEY_FORGOT_PASSWORD_PARAMS, which is spelled in the
            // singular.
            parameters["key_forgot_password_param"] = forgotPassParam
        mLoginController.setParams(parameters)
        mLoginController.execute(true)
    }

    fun login(emailAddress: String, password: String?, uiCallback: ResponseListener) {
        val request: RequestController? = DataFactory.getInstance(DataType.LOGIN)
        this.mLoginController = request as LoginController
        val key = CompositeKey("type_login", "filter_login")
        val parameters = HashMap<String, Any?>()
        val loginParam = ArrayList<Pair<String, String>>()
        mLoginController.setListener(uiCallback)
        mLoginController.setKey(key)
        loginParam.add(Pair("grant_type", "password"))
        loginParam.add(Pair("client_key", "YOUR_CLIENT_KEY"))
        loginParam.add(Pair("username", emailAddress))
        // A null or empty password is left out of the body, so login("a", null, l) sends only
        // grant_type, client_key, username and tenantCheck.
        if (!TextUtils.isEmpty(password))
            loginParam.add(Pair("password", password!!))
        loginParam.add(Pair("tenantCheck", "1"))
        if (loginParam.size > 0)
            parameters["key_login_params"] = loginParam
        mLoginController.setParams(parameters)
        mLoginController.execute(true)
    }

    fun logout(uiCallback: ResponseListener) {
        val request: RequestController? = DataFactory.getInstance(DataType.LOGIN)
        this.mLoginController = request as LoginController
        val key = CompositeKey("type_login", "filter_logout")
        val parameters = HashMap<String, Any?>()
        val logoutParam = ArrayList<Pair<String, String>>()
        mLoginController.setListener(uiCallback)
        mLoginController.setKey(key)
        // Logout sends one pair, deviceType=android.
        logoutParam.add(Pair("deviceType", "android"))
        if (logoutParam.size > 0)
            parameters["key_logout_params"] = logoutParam
        mLoginController.setParams(parameters)
        mLoginController.execute(true)
    }

    fun fetchProfile(uiCallback: ResponseListener) {
        val request: RequestController? = DataFactory.getInstance(DataType.LOGIN)
        this.mLoginController = request as LoginController
        val key = CompositeKey("type_login", "filter_profile")
        // The map stays empty because getBody reads no list for this filter, and the request goes
        // out as GET with an empty body.
        val parameters = HashMap<String, Any?>()
        mLoginController.setListener(uiCallback)
        mLoginController.setKey(key)
        mLoginController.setParams(parameters)
        mLoginController.execute(true)
    }

    fun fetchWorkStreamMembers(uiCallback: ResponseListener) {
        val request: RequestController? = DataFactory.getInstance(DataType.LOGIN)
        this.mLoginController = request as LoginController
        // The filter string is spelled as in FILTER_WORK_STREAM_MEMBER and must stay identical to
        // it.
        val key = CompositeKey("type_login", "filter_work_stream_mamber")
        val parameters = HashMap<String, Any?>()
        mLoginController.setListener(uiCallback)
        mLoginController.setKey(key)
        mLoginController.setParams(parameters)
        mLoginController.execute(true)
    }

    fun updateProfile(emailAddress: String, password: String, firstName: String,
                      lastName: String, title: String, company: String, leader: Int,
                      uiCallback: ResponseListener) {
        val request: RequestController? = DataFactory.getInstance(DataType.LOGIN)
        this.mLoginController = request as LoginController
        val key = CompositeKey("type_login", "filter_update_profile")
        val parameters = HashMap<String, Any?>()
        val profileParam = ArrayList<Pair<String, String>>()
        mLoginController.setListener(uiCallback)
        mLoginController.setKey(key)
        profileParam.add(Pair("email", emailAddress))
        profileParam.add(Pair("firstname", firstName))
        profileParam.add(Pair("lastname", lastName))
        profileParam.add(Pair("title", title))
        profileParam.add(Pair("company", company))
        // The leader flag is sent as its decimal string, so 1 becomes "1".
        profileParam.add(Pair("leader", "" + leader))
        // As in login, an empty password is left out, so a profile update can be sent without a
        // password.
        if (!TextUtils.isEmpty(password))
            profileParam.add(Pair("password", password))
        if (profileParam.size > 0)
            parameters["key_update_profile_params"] = profileParam
        mLoginController.setParams(parameters)
        mLoginController.execute(true)
    }
}
