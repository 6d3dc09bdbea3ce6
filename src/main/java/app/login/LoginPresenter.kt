/*
 * Forwards view actions to a LoginRequests instance, passing itself as the response listener. It
 * relays success, error, cancel and retry events to the DataListener given to the constructor, and
 * the getters expose the last parsed login results.
 */
package app.login

import app.callback.ErrorInfo
import app.callback.ResponseListener
import app.service.DataListener

class LoginPresenter(viewCallback: DataListener) : ResponseListener {

    private var callback: DataListener? = viewCallback
    private val initialCallback: DataListener = viewCallback
    private var controller: LoginRequests? = LoginRequests()

    /**
     * Each getter goes through LoginRequests, whose controller is set only after one of its
     * request methods has run, so reading earlier throws.
     */
    fun getUser() = controller?.getUser()
    fun getErrorMessage() = controller?.getErrorMessage()
    fun getProfile() = controller?.getProfile()
    fun getSamlSsoUrl() = controller?.getSamlSsoUrl()
    fun getFailureReason() = controller?.getFailureReason()
    fun getWorkStreamMembers() = controller?.getWorkStreamMembers()
    fun getForgotPasswordResponse() = controller?.getForgotPasswordResponse()

    fun requestForgotPassword(emailAddress: String) {
        controller?.requestForgotPassword(emailAddress, this)
    }

    fun login(emailAddress: String, password: String?) {
        controller?.login(emailAddress, password, this)
    }

    fun logout() {
        controller?.logout(this)
    }

    fun fetchProfile() {
        controller?.fetchProfile(this)
    }

    fun fetchWorkStreamMembers() {
        controller?.fetchWorkStreamMembers(this)
    }

    fun updateProfile(emailAddress: String, password: String, firstName: String,
                      lastName: String, title: String, company: String, leader: Int) {
        controller?.updateProfile(emailAddress, password, firstName, lastName,
                title, company, leader, this)
    }

    /**
     * A retry reaches the view as onFinish, not as a result.
     */
    override fun onRetry() {
        callback?.onFinish()
    }

    /**
     * Start and completion are not forwarded to the view.
     */
    override fun onStart() {}
    override fun onComplete() {}

    override fun onSuccess(data: Any?) {
        callback?.onResult(data)
    }

    override fun onError(error: ErrorInfo?, errorPayload: Any?) {
        callback?.onFailure(error, errorPayload)
    }

    override fun onCancel() {
        callback?.onCancel()
    }
}
