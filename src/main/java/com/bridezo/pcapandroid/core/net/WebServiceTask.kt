package com.bridezo.pcapandroid.core.net

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.analytics.AnalyticsManager
import com.bridezo.pcapandroid.core.manager.BaseLoginManager
import com.bridezo.pcapandroid.core.manager.BaseProfileManager
import com.bridezo.pcapandroid.core.manager.PersonManager
import com.bridezo.pcapandroid.core.model.PCError
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity
import com.bridezo.pcapandroid.core.net.entity.BitmapEntity
import com.bridezo.pcapandroid.core.net.entity.LoginEntity
import com.bridezo.pcapandroid.core.net.entity.NetworkFraudChallengeWebEntity
import com.bridezo.pcapandroid.core.net.entity.StringWebEntity
import com.bridezo.pcapandroid.core.util.CoroutineAsyncTask
import com.bridezo.pcapandroid.core.util.PCCoreUtils
import com.bridezo.pcapandroid.core.util.PreferenceUtils
import com.bridezo.pcapandroid.model.ObjectDeserializer
import com.bridezo.pcapandroid.util.ApplicationUtils
import java.io.BufferedInputStream
import java.io.BufferedWriter
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.Reader
import java.io.UnsupportedEncodingException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.HttpURLConnection
import java.net.URL
import java.util.Hashtable
import java.util.Locale
import java.util.zip.GZIPInputStream
import javax.net.ssl.HttpsURLConnection
import org.apache.commons.io.IOUtils

/**
 * A helper class for a WebCall, which includes methods to make HttpRequests with the necessary parameters
 *
 */
class WebServiceTask : CoroutineAsyncTask<WebRequest?, Void?, BaseWebEntity?> {
    // The context to be used for displaying dialogs and such
    var context: Context? = null

    // The remote call listener to be used to update callers of the status of the remote call
    var listener: RemoteCallListener? = null

    // The intended Web Request to be executed
    var request: WebRequest? = null

    // The BaseWebEntity that the Web Request will be stored in
    var data: BaseWebEntity? = null

    // Read timeout for the network request
    var networkTimeout = HttpUtils.NETWORK_REQUEST_DEFAULT_READ_TIMEOUT

    // Determines whether the Content-Type of the network request should be set or not
    var shouldSetContentType = true

    // How to make the request i.e. method
    var connectionRequestMethod: String? = null

    /**
     * When false, onPostExecute does not pass spHeader to BaseLoginManager.updateStatus.
     */
    var updateHeaderLoginStatus = true

    /**
     * Constructor designed initialize the provided context and timeout object
     */
    constructor(context: Context?, networkTimeout: Int, listener: RemoteCallListener?) {
        this.context = context
        this.listener = listener
        this.networkTimeout = networkTimeout
        HttpUtils.initializeDefaultUserAgent(context)
        HttpUtils.initializeApiClient(context)
        CookieUtils.initializeCookieManager(context, false)
    }

    /**
     * Constructor designed initialize the provided context object
     */
    constructor(context: Context?, listener: RemoteCallListener?) {
        this.context = context
        this.listener = listener
        HttpUtils.initializeDefaultUserAgent(context)
        HttpUtils.initializeApiClient(context)
        CookieUtils.initializeCookieManager(context, false)
    }

    /**
     * Executes the web request passed as the first parameter.
     */
    override fun doInBackground(vararg params: WebRequest?): BaseWebEntity? {
        // Only the first request is used; any others are ignored, and a call with no arguments
        // throws.
        request = params[0]
        return makeWebCall()
    }

    override fun onPostExecute(result: BaseWebEntity?) {
        // A null result arrives when request was null or the body could not be parsed, and it is
        // reported as -1.
        if (result == null) {
            if (listener != null) {
                listener!!.onRemoteCallError(
                    -1,
                    if (context != null) context!!.getString(R.string.dialog_message_network_request_error) else null,
                    ArrayList()
                )
            }
            super.onPostExecute(result)
            return
        }
        if (result.hasPayload) { // check we got what we wanted from the server
            //update the header with the new information
            if (updateHeaderLoginStatus) {
                // Runs for every payload result, including bitmap and string entities, unless
                // updateHeaderLoginStatus is false.
                BaseLoginManager.getInstance().updateStatus(result.spHeader)
            }
            if (result is LoginEntity) {
                BaseLoginManager.getInstance().processLoginEntity(result)
            }
            if (listener != null) {
                // Bitmap and string results are delivered without checking spHeader.success.
                if (result is BitmapEntity) {
                    if (listener != null) {
                        listener!!.onRemoteCallComplete(result)
                    }
                } else if (result is StringWebEntity) {
                    if (listener != null) {
                        listener!!.onRemoteCallComplete(result)
                    }
                } else {
                    // communication success. did server complete our request?
                    val header = result.spHeader
                    if (header.success) {
                        if (listener != null) {
                            listener!!.onRemoteCallComplete(result)
                        }
                    } else {
                        // There are errors in the data returned by the server processing our request.
                        // There could be 0 or more than 1 error.
                        // Check if the session timed out at any point...
                        val headerErrors: List<PCError> = header.errors ?: ArrayList()
                        var sessionTimedOut = false
                        var usefulErrorMessage: String? = null
                        if (!headerErrors.isEmpty()) {
                            val maxLoop = headerErrors.size - 1
                            var errorIndex = maxLoop
                            var usefulErrorFound = false
                            // Errors are scanned from last to first, and the scan stops at the
                            // first error with a usable message. A 202 only sets sessionTimedOut
                            // when it sits after that error in the list. Example: with [useful,
                            // default 202] the user is signed out, while [default 202, useful]
                            // reports the useful message and does not sign out.
                            while (errorIndex >= 0) {
                                val currentError = headerErrors[errorIndex]
                                if (currentError.isDefaultUnhandledError) { // Unable to use server default messaging for unknown message
                                    if (currentError.code == 202) { // Session timed out
                                        sessionTimedOut = true
                                    }
                                } else { // isUnhandled = false, so has a useful error message
                                    usefulErrorMessage = currentError.message
                                    usefulErrorFound = true
                                    break
                                }
                                errorIndex--
                            }
                            // When every error is a default unhandled one, the last error's
                            // message is used. If that message is null, the string resource below
                            // is used instead.
                            if (!usefulErrorFound) {
                                usefulErrorMessage =
                                    headerErrors[maxLoop].message // fall back to the last error's message
                            }
                        }
                        if (usefulErrorMessage == null) {
                            usefulErrorMessage =
                                if (context != null) context!!.getString(R.string.dialog_message_network_request_error) else null
                        }

                        // Possibly react to [possibly combined] session timeout, OR pass on to listener
                        if (sessionTimedOut) { // Session timed out while making the request
                            // A timeout wins over any useful message: the user is signed out and
                            // the listener gets no error callback. This branch sits inside the
                            // listener check above, so without a listener no sign-out happens
                            // here.
                            BaseProfileManager.getInstance().signOut(true)
                        } else if (listener != null) { // The call logic will know how to handle these errors
                            listener!!.onRemoteCallError(
                                result.errorCode,
                                usefulErrorMessage,
                                headerErrors
                            )
                        }
                    }
                }
            }
        } else { // no payload
            val httpCode = result.errorCode
            // convertResponseToEntityClass turns every non-200 response into a
            // NetworkFraudChallengeWebEntity, so any 403 from the server takes this branch.
            if (httpCode == 403 && result is NetworkFraudChallengeWebEntity) { // Fraud challenge HTTP error 403
                val url = result.url
                val networkChallenge = getFraudChallengeError(
                    url
                )
                if (networkChallenge != null && networkChallenge == NetworkChallengeStatus.NetworkChallengeStatusChallenged) {
                    // A challenge is already in progress for this host, nothing more to do
                } else {
                    // Without an application object there is no activity to host a dialog, so only
                    // a toast is shown and no cookies or preferences are cleared.
                    if (ApplicationUtils.getApplication() == null) {
                        Toast.makeText(
                            context,
                            "Connection Error, please connect to VPN",
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        val activity: FragmentActivity? = ApplicationUtils.getApplication().getCurrentActivity()
                        if (activity != null) { // An activity available to add a dialog fragment to ...
                            // Cookies and the stored registration status are cleared only when a
                            // current activity exists to show the challenge.
                            CookieUtils.removeAllCookies(true)

                            // Forget the registration status of this device
                            PreferenceUtils.setPreferenceForCurrentUser(
                                context,
                                "user_registration_status", -1
                            )

                            // The remembered user name and guid are read before signOut and
                            // written back after it, so signing out keeps them.
                            val currentUserName: String? = PreferenceUtils.getCurrentUsername(context)
                            val currentGuid: String? = PreferenceUtils.getCurrentUserGuid(context)
                            BaseProfileManager.getInstance().signOut(true)
                            PreferenceUtils.setCurrentUsername(context, currentUserName, currentGuid)

                            // This check runs after cookies were cleared and signOut was called.
                            // When it passes, no dialog is shown and the host is not marked
                            // challenged.
                            if (BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess) {

                                // Already authenticated, discard this challenge and
                                // pass through to super...
                                super.onPostExecute(result)
                                return
                            }
                            val fm: FragmentManager = activity.getSupportFragmentManager()
                            // The host is marked challenged and a dialog added only when no dialog
                            // with this tag exists, so repeated 403s do not stack dialogs. Marking
                            // the host first makes makeWebCall skip later requests to it with
                            // errorCode 1, which onPostExecute discards without calling any
                            // listener.
                            var challengeDialog: Fragment? =
                                fm.findFragmentByTag("NetworkFraudChallengeDialogFragment")

                            // Show challenge popup as long as we're not already doing so ...
                            if (null == challengeDialog) {

                                // Prevent further recursion of fraud challenge code by blocking it for now.
                                setFraudChallengeError(
                                    url,
                                    NetworkChallengeStatus.NetworkChallengeStatusChallenged
                                )
                                challengeDialog = NetworkFraudChallengeDialogFragment.newInstance(
                                    url, if (request != null) request!!.getPostParameters() else null
                                )
                                challengeDialog.setRemoteCallListener(
                                    listener
                                )
                                val trans: FragmentTransaction = fm.beginTransaction()
                                trans.add(challengeDialog, "NetworkFraudChallengeDialogFragment")
                                trans.commit()
                            }
                        }
                    }
                }
            } else if (httpCode >= 500) {
                // Any status of 500 or more gets the server-error message naming the application.
                if (listener != null) {
                    listener!!.onRemoteCallError(
                        httpCode, if (context != null) context!!.getString(
                            R.string.dialog_message_error_contacting_web_server,
                            if (context != null) context!!.getString(R.string.application_name) else null
                        ) else null, ArrayList()
                    )
                }
            } else if (httpCode == 404 || ((result.errorMessage == null || result.errorMessage!!.length == 0) && result.errorCode == 0)) {
                //either received 404 from the server, or no HttpCode at all (means we were unable to establish a connection)
                if (listener != null) {
                    // Code 0 comes from convertResponseToEntityClass when no status could be read.
                    listener!!.onRemoteCallError(
                        httpCode,
                        if (context != null) context!!.getString(R.string.dialog_message_network_request_error) else null,
                        ArrayList()
                    )
                }
            } else if (result.errorCode == NetworkChallengeStatus.NetworkChallengeStatusChallenged.order
                || result.errorCode == NetworkChallengeStatus.NetworkChallengeStatusFail.order
            ) { // discard, error already processed.
            } else if (result.errorMessage != null && result.errorMessage!!.length > 0) {
                // Codes 1 and 2 were discarded just before this branch, since they mark requests
                // skipped by makeWebCall while a host is challenged.
                if (listener != null) { // return a bad result from the server and a listener for it
                    listener!!.onRemoteCallError(
                        result.errorCode,
                        result.errorMessage,
                        ArrayList()
                    )
                }
            } else { //default error message in case something went wrong
                if (listener != null) {
                    listener!!.onRemoteCallError(
                        result.errorCode,
                        if (result.errorMessage != null && result.errorMessage!!.length != 0) result.errorMessage else if (context != null) context!!.getString(
                            R.string.dialog_message_network_request_error
                        ) else null,
                        ArrayList()
                    )
                }
            }
        }
        super.onPostExecute(result)
    }

    /**
     * Called only for results with a payload. Header values are persisted so
     * updateWebRequestWithDefaultParams can attach them to later requests.
     */
    fun processWebEntityHeader(entity: BaseWebEntity) {
        var csrf: String? = null
        if (entity.spHeader == null) {
            return
        }
        if (entity is LoginEntity) {
            if (entity.spHeader.username != null) {
                PreferenceUtils.setCurrentUsername(
                    context, entity.spHeader.username,
                    entity.spHeader.userGuid
                )
            }
        }
        csrf = entity.spHeader.csrf
        if (csrf != null) {
            PreferenceUtils.setPreference(context, "csrf", csrf)
        }
        if (entity.spHeader.userStage != null) {
            AnalyticsManager.getInstance().setUserStage(entity.spHeader.userStage)
            PreferenceUtils.setPreference(context, "userStage", entity.spHeader.userStage)
        }
        if (entity.spHeader.personId != null) {
            PersonManager.getInstance().setCurrentPersonId(entity.spHeader.personId.toLong())
        }
        if (entity.spHeader.isDelegate != null) {
            PersonManager.getInstance().setIsDelegate(entity.spHeader.isDelegate)
        }
        if (entity.spHeader.participantContext != null) {
            PersonManager.getInstance()
                .setSponsorAccuCode(entity.spHeader.participantContext.sponsorAcCuCode)
        }
        // DEVICE_FSO is stored under FSO_TOKEN and sent back as the fsoToken parameter, but only
        // when isPC.
        val fsoToken: String? = entity.spHeader.DEVICE_FSO
        if (fsoToken != null) {
            PreferenceUtils.setPreference(context, FSO_TOKEN, fsoToken)
        }
    }

    /**
     * Returns null when request is null or the body could not be parsed. Any exception becomes -1
     * with the no-connection message.
     */
    fun makeWebCall(): BaseWebEntity? {
        var data: BaseWebEntity? = null
        try {
            if (request != null) { // add parameters that need to be sent to every request
                // Default parameters are added before the connection is built, because
                // createDefaultHttpsURLConnection writes getPostParameters into the body.
                updateWebRequestWithDefaultParams(
                    context,
                    request!!
                )
                val connection: HttpURLConnection? = createDefaultHttpsURLConnection(
                    request!!, networkTimeout, connectionRequestMethod, shouldSetContentType
                )
                // A null connection covers an unparseable URL, a failed open, or an output stream
                // that could not be obtained.
                if (connection == null) {
                    data = BaseWebEntity(-1, if (context == null) null else context!!.getString(
                        R.string.dialog_message_error_no_connection)
                    )
                } else {
                    // See if a fraud challenge is pending for this host and go no further
                    val url: URL = connection.getURL()
                    val networkChallenge: NetworkChallengeStatus? = getFraudChallengeError(url)
                    if (networkChallenge != null
                        && networkChallenge != NetworkChallengeStatus.NetworkChallengeStatusOK
                    ) { // A challenge is in progress for this host, skip the request
                        // The skipped request reports the status order as its error code. Only
                        // Challenged can be stored, so this is always 1, and onPostExecute
                        // discards codes 1 and 2 without a callback. By this point the connection
                        // is already open and any body written; the check only stops the response
                        // from being read.
                        data = BaseWebEntity(networkChallenge.order, null)
                    } else { // convert the webcall into an object and call callback
                        data = convertResponseToEntityClass(connection)
                    }
                }
                if (data != null) {
                    if (data.hasPayload) {
                        processWebEntityHeader(data)
                    }
                    connection?.disconnect()
                    // The request id is copied so the listener can tell results apart. The
                    // exception path below returns an entity without it.
                    data.id = request!!.id
                }
            }
        } catch (e: Exception) {
            return BaseWebEntity(-1, if (context != null) context!!.getString(R.string.dialog_message_error_no_connection) else null)
        }
        return data
    }

    fun convertResponseToEntityClass(connection: HttpURLConnection): BaseWebEntity? {
        var data: BaseWebEntity? = null
        val inputStream: InputStream? = getInputStreamContent(connection)
        // The value stays 0 when getResponseCode throws, and onPostExecute treats code 0 with no
        // message as a failed connection.
        var httpCode = 0 // assume zero is non-http code (bad)
        var errorMessage: String? = null
        try {
            httpCode = connection.getResponseCode()
            errorMessage = connection.getResponseMessage()
        } catch (e: Exception) {
        }
        if (httpCode == 200 && inputStream != null) {
            if (request != null) {
                if (request!!.entityClass == BitmapEntity::class.java) {
                    data = convertInputStreamToBitmapWebEntity(inputStream)
                } else if (request!!.entityClass == StringWebEntity::class.java) {
                    data = convertInputStreamToStringWebEntity(inputStream)
                } else {
                    data = convertInputStreamToBaseWebEntity(
                        inputStream,
                        request!!.entityClass,
                        false
                    )
                }
            } else {
                data = convertInputStreamToNetworkErrorWebEntity(
                    connection.getURL(), httpCode, errorMessage,
                    connection.getContentType(),
                    connection.getContentEncoding()
                )
            }
        } else {
            data = convertInputStreamToNetworkErrorWebEntity(
                connection.getURL(), httpCode, errorMessage,
                connection.getContentType(),
                connection.getContentEncoding()
            )
        }
        if (inputStream != null) {
            try {
                inputStream.close()
            } catch (ignored: Exception) {
                //catch any exceptions after done with the response
            }
        }
        return data
    }

    enum class NetworkChallengeStatus(val order: Int) {
        NetworkChallengeStatusOK(0),

        /**
         * A challenge is going on with cloud flare.
         */
        NetworkChallengeStatusChallenged(1),

        /**
         * A challenge has failed.
         */
        NetworkChallengeStatusFail(2);

        companion object {
            /**
             * True for any value outside 0, 1 and 2; for example, 403 gives true and 1 gives
             * false.
             */
            fun isCloudFlareFraudChallengeFault(order: Int): Boolean {
                return (order != NetworkChallengeStatusOK.order
                        && order != NetworkChallengeStatusChallenged.order
                        && order != NetworkChallengeStatusFail.order)
            }
        }
    }

    companion object {
        const val CONTENT_TYPE = "Content-Type"
        const val USER_AGENT = "User-Agent"
        const val ACCEPT_ENCODING = "Accept-Encoding"
        const val CONTENT_TYPE_WWW_FORM_URLENCODED_UTF8 =
            "application/x-www-form-urlencoded; charset=UTF-8"
        val CONTENT_TYPE_MULTIPART_FORM =
            "multipart/form-data; boundary=" + WebRequest.STRING_BOUNDARY
        const val ENCODING_GZIP = "gzip"
        const val ENCODING_GZIP_DEFLATE = "gzip,deflate"

        //For statuses around Cloud Flare Fraud Challenge Network requests, keyed by host
        @JvmField
        val networkChallenges: Hashtable<String, NetworkChallengeStatus> = Hashtable()

        /** Maximum number of attempts to get a session **/
        const val MAX_SESSION_ATTEMPTS = 5

        //Names of parameters sent in each web service request
        const val FSO_TOKEN: String = "fsoToken"
        const val EXTERNAL_DEVICE_ID: String = "externalDeviceId"
        const val API_CLIENT: String = "apiClient"

        /**
         * Handle the finishing of the network fraud challenge dialog.
         */
        fun handleNetworkFraudChallengeFinished(
            context: Context,
            listener: RemoteCallListener?,
            networkChallengeStatus: NetworkChallengeStatus
        ) {
            // The status order is reported as the error code with a null error list, unlike the
            // empty lists passed in onPostExecute.
            if (listener != null) {
                listener.onRemoteCallError(
                    networkChallengeStatus.order,
                    context.getString(R.string.please_try_again),
                    null
                )
            }
        }

        /**
         * csrf is sent only when processWebEntityHeader stored a non-empty value; apiClient is
         * always set.
         */
        fun updateWebRequestWithDefaultParams(context: Context?, request: WebRequest) {
            val csrf: String? = PreferenceUtils.getString(context, "csrf", null)
            if (csrf != null && csrf.length != 0) {
                request.setParameter("csrf", csrf)
            }
            // Device identification parameters, only sent when PCCoreUtils.isPC()
            if (PCCoreUtils.isPC()) {
                val deviceToken: String? =
                    PreferenceUtils.getString(context, FSO_TOKEN, null)
                if (deviceToken != null) {
                    request.setParameter(FSO_TOKEN, deviceToken)
                }
                // The default value is used when no UUID is stored, so externalDeviceId is always
                // present when isPC.
                val externalDeviceId: String? =
                    PreferenceUtils.getString(context, "UUID", "")
                request.setParameter(EXTERNAL_DEVICE_ID, externalDeviceId)
            }
            request.setParameter(API_CLIENT, HttpUtils.getApiClient())
        }

        fun createDefaultHttpsURLConnection(
            request: WebRequest,
            networkTimeout: Int,
            connectionRequestMethod: String?,
            shouldSetContentType: Boolean
        ): HttpURLConnection? { // check the url to see if it is fully qualified
            // A path with no scheme, such as "api/x", fails to parse and is prefixed with
            // rootUrl(null). A URL that parses but has no host is prefixed too.
            var url: String? = request.url
            var absoluteUrl: URL? = null
            try {
                absoluteUrl = URL(url)
            } catch (e: Exception) {
            }
            var useServer = false
            // use the rootUrl otherwise use the existing url...
            if (absoluteUrl == null) { // not a valid url
                url = PCServerEnvironmentUtils.rootUrl(null) + url
                useServer = true
            } else { // valid url, does it contain a host name?
                val host: String? = absoluteUrl.getHost()
                if (host == null || host.length == 0) { // no host specified
                    url = PCServerEnvironmentUtils.rootUrl(null) + url
                    useServer = true
                }
            }
            var rootUrl: URL? = null
            if (useServer) { // put the root + relative url into a url
                rootUrl = try {
                    URL(url)
                } catch (e: Exception) {
                    null
                }
                // If even the prefixed URL cannot be parsed, null is returned and makeWebCall
                // reports no connection.
                if (rootUrl == null) { // well didn't think of that
                    return null
                }
            } else { // root url is the absolute url
                rootUrl = absoluteUrl
            }

            // determine if it is a https url request
            var httpUrlConn: HttpURLConnection? = null
            try {
                if ("https" == rootUrl?.protocol?.lowercase(Locale.getDefault())) {
                    httpUrlConn = rootUrl!!.openConnection() as HttpsURLConnection
                } else {
                    httpUrlConn = rootUrl?.openConnection() as HttpURLConnection?
                }
            } catch (e: Exception) {
                // well that didn't work - fatal
            }
            if (null == httpUrlConn) { // didn't like our url attempt....
                return null
            }
            // set the method
            if (connectionRequestMethod != null && connectionRequestMethod.length != 0) { // a method was provided
                // An explicit method always wins; otherwise API URLs become POST and the rest keep
                // the connection default. An invalid method name is ignored.
                try {
                    httpUrlConn.setRequestMethod(connectionRequestMethod)
                } catch (e: Exception) {
                }
            } else { // otherwise let's determine the method
                if (PCServerEnvironmentUtils.isAPIRequest(url)) { // API requests are sent as POST
                    try {
                        httpUrlConn.setRequestMethod("POST")
                    } catch (e: Exception) {
                    }
                }
            }
            if (shouldSetContentType) {
                if (request.isMultiPartForm()) {
                    httpUrlConn.setRequestProperty(CONTENT_TYPE, CONTENT_TYPE_MULTIPART_FORM)
                } else {
                    httpUrlConn.setRequestProperty(
                        CONTENT_TYPE,
                        CONTENT_TYPE_WWW_FORM_URLENCODED_UTF8
                    )
                }
            }
            // All headers and cookies must be set before getOutputStream below, because setting a
            // request property after the connection opens throws IllegalStateException.
            // getInputStreamContent unwraps gzip bodies by checking Content-Encoding, which pairs
            // with this header.
            httpUrlConn.setRequestProperty(ACCEPT_ENCODING, ENCODING_GZIP_DEFLATE)
            httpUrlConn.setRequestProperty(USER_AGENT, HttpUtils.getDefaultUserAgent())
            httpUrlConn.setRequestProperty("is-test-user", "false")
            if (!PCCoreUtils.isPC()) {
                httpUrlConn.setRequestProperty("Access-Control-Allow-Credentials", "true")
            }
            CookieUtils.setCookieRequestProperty(httpUrlConn)
            // The connect timeout is fixed at 10000 ms (10 s); only the read timeout follows
            // networkTimeout.
            httpUrlConn.connectTimeout = 10000
            httpUrlConn.readTimeout = networkTimeout
            httpUrlConn.doInput = true
            // A value of 0 selects the default chunk size, so the body is streamed without a
            // Content-Length header.
            httpUrlConn.setChunkedStreamingMode(0)
            HttpUtils.httpURLConnectionWithTSLSupport(
                httpUrlConn
            )
            // The body is skipped only for an explicit "GET". With a null method the parameters
            // are written even for non-API URLs.
            if (connectionRequestMethod != null && "GET" == connectionRequestMethod) { // GET requests send no body
            } else {
                //in case of a regular POST request, add the parameters encoded in the url through
                // a buffered writer
                httpUrlConn.setDoOutput(true)
                var outputStream: OutputStream? = null
                try {
                    outputStream = httpUrlConn.getOutputStream()
                } catch (e1: Exception) {
                }
                // Returning null here makes makeWebCall report no connection.
                if (outputStream == null) {
                    return null
                }
                if (request.isMultiPartForm()) {
                    // If the request is a file upload, then use the DataOutputStream to write the multi-part form to the connection
                    val dataOutputStream: DataOutputStream = DataOutputStream(outputStream)
                    // setMultiPartFormBody writes the whole body; the writer below is used only to
                    // flush and close the streams.
                    request.setMultiPartFormBody(dataOutputStream)
                    var multiPartWriter: BufferedWriter? = null
                    try {
                        multiPartWriter =
                            BufferedWriter(OutputStreamWriter(dataOutputStream, HttpUtils.UTF8()))
                    } catch (e: Exception) {
                    }
                    if (multiPartWriter == null) {
                        return null
                    }
                    try {
                        multiPartWriter.flush()
                        multiPartWriter.close()
                        outputStream.close()
                    } catch (e1: Exception) {
                    }
                } else {
                    var writer: BufferedWriter? = null
                    try {
                        writer = BufferedWriter(OutputStreamWriter(outputStream, HttpUtils.UTF8()))
                    } catch (e: Exception) {
                    }
                    if (writer == null) {
                        return null
                    }
                    // Write failures are swallowed and the connection is still returned, so the
                    // response decides the outcome.
                    try {
                        writer.write(request.getPostParameters())
                        writer.flush()
                        writer.close()
                        outputStream.close()
                    } catch (e1: Exception) {
                    }
                }
            }
            return httpUrlConn
        }

        /**
         * Returns the stream containing the response of the specified HTTPUrlConnection.  If the
         * response code is not HttpURLConnection.HTTP_OK or an error occurs null will be returned.
         *
         * @param connection an open connection you wish to grab the response from
         * @return an InputStream containing the contents of the connection
         */
        fun getInputStreamContent(connection: HttpURLConnection?): InputStream? {
            // The body stream is requested only for status 200, and any exception while reading
            // the status returns null.
            if (connection == null) {
                return null
            }
            val responseCode: Int
            var inputStream: InputStream?
            try {
                responseCode = connection.getResponseCode()
                inputStream =
                    if (responseCode == HttpURLConnection.HTTP_OK) connection.getInputStream() else null
            } catch (e: Exception) {
                return null
            }
            var isGzipStream = false
            try {
                // getContentEncoding returns null when the header is absent. Assigning that to a
                // non-null String throws, the exception is caught, and the stream is left
                // unwrapped.
                val contentEncoding: String = connection.getContentEncoding()
                if (contentEncoding.contains(ENCODING_GZIP)) {
                    inputStream = GZIPInputStream(inputStream)
                    isGzipStream = true
                }
            } catch (e: Exception) {
            }
            // When no gzip wrapper was made, the plain stream is fetched again. For a status of
            // 400 or more this call throws IOException, so null is returned.
            if (!isGzipStream) {
                try {
                    inputStream = connection.getInputStream()
                } catch (e: IOException) {
                }
            }
            return inputStream
        }

        //
        // I N T E R N A L   W E B   C A L L   I N T E R F A C E   S U P P O R T
        //

        fun convertInputStreamToBitmapWebEntity(inputStream: InputStream?): BaseWebEntity { // bitmap images
            val data: BitmapEntity = BitmapEntity()
            try {
                val bis: BufferedInputStream = BufferedInputStream(inputStream)
                data.bitmap = BitmapFactory.decodeStream(bis)
                data.hasPayload = true
                bis.close()
            } catch (e: Exception) {
            }
            return data
        }

        fun convertInputStreamToStringWebEntity(inputStream: InputStream): StringWebEntity {
            val data: StringWebEntity = StringWebEntity()
            try {
                val response: String = IOUtils.toString(inputStream)
                data.initializeObjects(response)
                data.hasPayload = true
                inputStream.close()
            } catch (e: Exception) {
            }
            return data
        }

        fun convertInputStreamToBaseWebEntity(
            inputStream: InputStream?, cls: Class<out BaseWebEntity>,
            reuseInputStream: Boolean
        ): BaseWebEntity? {
            // With reuseInputStream true, the whole body is read into a string so it can be kept
            // as stringPayload. With false, it is parsed straight from a UTF-8 reader and no
            // string is kept.
            var data: BaseWebEntity? = null
            var streamReader: Reader? = null
            var dataString: String? = null
            // setup the stream
            if (reuseInputStream) { // read the whole response into a string
                try {
                    dataString = IOUtils.toString(inputStream)
                } catch (e1: IOException) {
                    e1.printStackTrace()
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            } else {
                try {
                    streamReader = InputStreamReader(inputStream, HttpUtils.UTF8())
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (dataString != null || streamReader != null) { // we have a valid stream to read, convert the response to an object
                val gsonBuilder: GsonBuilder = GsonBuilder()
                gsonBuilder.registerTypeAdapter(Any::class.java, ObjectDeserializer())
                //some classes use this interface instead of gson Deserializer
                var customDeserializerMethod: Method? = null
                try {
                    // getMethod only finds public methods, inherited ones included. It is invoked
                    // with the class object as receiver, which a static method ignores.
                    customDeserializerMethod =
                        cls.getMethod("registerTypeAdapter", GsonBuilder::class.java)
                } catch (ignored: NoSuchMethodException) {
                    //custom deserializer was not used, ignore
                }
                if (customDeserializerMethod != null) {
                    try {
                        customDeserializerMethod.invoke(cls, gsonBuilder)
                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                    } catch (e: InvocationTargetException) {
                        e.printStackTrace()
                    }
                }
                val gson: Gson = gsonBuilder.create()
                // Any parse failure leaves data null. makeWebCall then returns null, which
                // onPostExecute reports as -1 with the generic network message.
                try {
                    if (dataString != null) {
                        data = gson.fromJson(dataString, cls)
                    } else {
                        data = gson.fromJson(streamReader, cls)
                    }
                } catch (e: JsonIOException) {
                    e.printStackTrace()
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (data != null) { // cache the string contents if we have them
                    if (dataString != null) {
                        data.stringPayload = dataString
                    }

                    //Leaving this here incase the entity doesn't override onUpdateComplete but still has sub-objects
                    data.updateProperties()
                    // hasPayload is set only after a successful parse and after updateProperties
                    // has run.
                    data.hasPayload = true
                }
                if (streamReader != null) {
                    try {
                        streamReader.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            return data
        }

        fun convertInputStreamToNetworkErrorWebEntity(
            url: URL?,
            errorCode: Int,
            errorMessage: String?,
            contentType: String?,
            contentEncoding: String?
        ): BaseWebEntity {
            // Every error result is a NetworkFraudChallengeWebEntity, so onPostExecute can read
            // the URL of any failed response.
            val errorEntity: NetworkFraudChallengeWebEntity = NetworkFraudChallengeWebEntity()
            errorEntity.url = url
            errorEntity.errorCode = errorCode
            errorEntity.errorMessage = errorMessage
            errorEntity.contentType = contentType
            errorEntity.contentEncoding = contentEncoding
            return errorEntity
        }

        fun setFraudChallengeError(url: URL, status: NetworkChallengeStatus) {
            val host: String = url.host
            // Only Challenged is stored, and any other status removes the host, so a lookup
            // returns Challenged or null. Entries are keyed by host alone, so all schemes and
            // ports of a host share one status.
            if (status != NetworkChallengeStatus.NetworkChallengeStatusChallenged) {
                networkChallenges.remove(host)
            } else {
                networkChallenges.put(host, status)
            }
        }

        /**
         * Returns the challenge status recorded for the host of the given url, or null if none.
         */
        fun getFraudChallengeError(url: URL): NetworkChallengeStatus? {
            val host: String = url.host
            return networkChallenges[host]
        }
    }
}
