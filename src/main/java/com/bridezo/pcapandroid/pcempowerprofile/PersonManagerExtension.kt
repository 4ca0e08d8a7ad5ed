/*
 * Adds PersonManager helpers for the Empower profile flow: it builds household income prompts and
 * sends updates for contact details and the context profile. The prompt builders call the Person
 * extensions with a null profile for the spouse, so the spouse's fields keep the "income." ids and
 * the person's own values. The update functions run a WebServiceTask on the AsyncTask thread pool
 * with the given listener. When there is nothing to send, they call the listener with null and
 * make no request.
 */
package com.bridezo.pcapandroid.pcempowerprofile

import android.os.AsyncTask
import com.bridezo.pcapandroid.core.manager.PersonManager
import com.bridezo.pcapandroid.core.model.FormField
import com.bridezo.pcapandroid.core.model.person.Address
import com.bridezo.pcapandroid.core.model.person.EmpowerContextProfile
import com.bridezo.pcapandroid.core.net.RemoteCallListener
import com.bridezo.pcapandroid.core.net.ServerTaskId
import com.bridezo.pcapandroid.core.net.WebRequest
import com.bridezo.pcapandroid.core.net.WebServiceTask
import com.bridezo.pcapandroid.core.net.entity.UpdateUserContextProfileEntity
import com.bridezo.pcapandroid.core.net.entity.classes.GetPersonEntity
import com.bridezo.pcapandroid.util.ApplicationUtils
import java.math.BigDecimal
import org.json.JSONException
import org.json.JSONObject

val PersonManager.spouseIncomePrompts: List<FormField>
    get() {
        // Checks currentPerson for marriage, while the household prompts below use mainPerson.
        return if (currentPerson.isMarried()) {
            val spouse = getSpousePerson(true)
            spouse?.let { it.getIncomePromptsForEmpower(null) } ?: mutableListOf()
        } else {
            mutableListOf()
        }
    }

fun PersonManager.getHouseholdIncomeSourcesPrompts(
    profile: EmpowerContextProfile?,
    includeSpousePrompts: Boolean = true
): List<FormField> {
    val person = mainPerson
    // The main person gets the profile, so its ids may be prefixed with "userContextProfile". The
    // spouse always gets null, which keeps the "income." ids.
    val promptList = person.getIncomePromptsForEmpower(profile).toMutableList()
    if (person.isMarried() && includeSpousePrompts) {
        val spouse = getSpousePerson(true)
        spouse?.let { spousePerson ->
            promptList.addAll(spousePerson.getIncomePromptsForEmpower(null))
        }
    }
    return promptList
}

fun PersonManager.updateEmpowerUserContactInfo(
    params: Map<String, String>,
    listener: RemoteCallListener? = null
) {
    if (params.isNotEmpty()) {
        WebRequest(
            ServerTaskId.EMPOWER_UPDATE_USER_CONTACT.ordinal,
            "api/epcxs/updateUserContact",
            GetPersonEntity::class.java
        ).apply {
            // The caller's map is sent as the request parameters without any change.
            parameterMap.putAll(params)
        }.also { webRequest ->
            WebServiceTask(ApplicationUtils.getApplicationContext(), listener)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webRequest)
        }
    } else {
        listener?.onRemoteCallComplete(null)
    }
}

@Throws(JSONException::class)
fun PersonManager.updateUserContextProfile(
    salary: Double? = null,
    additionalCompensation: Double? = null,
    address: Address? = null,
    currentContextProfile: EmpowerContextProfile,
    listener: RemoteCallListener? = null
) {

    val payload = mutableMapOf<String, Any>()
    salary?.let {
        // Both values are compared as BigDecimal built from their strings, and the field is sent
        // only when it differs. For example, a salary of 50000.0 against a stored 50000.0 is
        // equal, so it is left out.
        if (BigDecimal(it.toString()) != BigDecimal(currentContextProfile.salary.toString())) {
            payload["salary"] = it
        }
    }
    additionalCompensation?.let {
        if (BigDecimal(it.toString()) != BigDecimal(currentContextProfile.additionalCompensation.toString())) {
            payload["additionalCompensation"] = it
        }
    }

    val mainEntry = currentContextProfile.homeAddresses.entries.firstOrNull()
    address?.let {
        // The address is sent only when the profile already has a home address entry. The new
        // address is then placed under that first entry's key.
        mainEntry?.let {
            if (address != mainEntry.value) {
                payload["homeAddresses"] =
                    mapOf(mainEntry.key to JSONObject(address.jsonString))
            }
        }
    }

    if (payload.isNotEmpty()) {
        // The identifying ids are added only after a change is found, so they can never cause a
        // request on their own.
        payload["empowerSponsorId"] =
            currentContextProfile.empowerSponsorId
        payload["empowerContextId"] =
            currentContextProfile.empowerContextId
        payload["empowerPersonId"] =
            currentContextProfile.empowerPersonId

        WebRequest(
            ServerTaskId.EMPOWER_UPDATE_USER_CONTEXT_PROFILE.ordinal,
            "api/epcxs/participantProfile/updateUserContextProfile",
            UpdateUserContextProfileEntity::class.java
        ).apply {
            // The whole payload is sent as a single JSON string in the "userContextProfile"
            // parameter.
            parameterMap.putAll(
                mapOf("userContextProfile" to JSONObject(payload.toMap()).toString())
            )
        }.also { webRequest ->
            WebServiceTask(ApplicationUtils.getApplicationContext(), listener)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webRequest)
        }
    } else {
        listener?.onRemoteCallComplete(null)
    }
}
