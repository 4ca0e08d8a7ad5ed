/*
 * Keeps an in-memory cache of household people keyed by id, loads and updates them through web
 * requests, and builds the form fields that edit them. getPersons fills the people map through
 * updatePersonWithPersonObject, which also tracks mainPersonId and broadcasts REFRESH. Form input
 * goes through getUpdatePeople, which validates it and applies it to Person objects. Those objects
 * are then pushed one at a time through updatePeople, updatePeopleWithPeople,
 * updatePersonWithPerson and updatePersonWithParams. Session broadcasts drive the lifecycle: a
 * session start subscribes to account refreshes, and a session end clears the cache. The prompt
 * builders read the main person and spouse from the cache, so most of them expect getPersons to
 * have loaded a main person first.
 */
package com.bridezo.pcapandroid.core.manager;

import static com.bridezo.pcapandroid.core.util.StringUtils.getResourceString;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.SelectedManagementStyle;
import com.bridezo.pcapandroid.core.model.person.Address;
import com.bridezo.pcapandroid.core.model.person.DateInfo;
import com.bridezo.pcapandroid.core.model.person.EmpowerContextProfile;
import com.bridezo.pcapandroid.core.model.person.InternationalPhone;
import com.bridezo.pcapandroid.core.model.person.NameInfo;
import com.bridezo.pcapandroid.core.model.person.Person;
import com.bridezo.pcapandroid.core.model.person.PersonAccount;
import com.bridezo.pcapandroid.core.model.person.PersonFlavorUtils;
import com.bridezo.pcapandroid.core.model.person.calculatedOrUserValue.AnnualSavingCalculatedOrUserValue;
import com.bridezo.pcapandroid.core.model.person.calculatedOrUserValue.InvestableAssetsInfoCalculatedOrUserValue;
import com.bridezo.pcapandroid.core.model.person.calculatedOrUserValue.NetworthCalculatedOrUserValue;
import com.bridezo.pcapandroid.core.net.RemoteCallListener;
import com.bridezo.pcapandroid.core.net.ServerTaskId;
import com.bridezo.pcapandroid.core.net.WebRequest;
import com.bridezo.pcapandroid.core.net.WebServiceTask;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;
import com.bridezo.pcapandroid.core.net.entity.UpdateUserContextProfileEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.GetPersonAccountsEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.GetPersonEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.GetPersonsEntity;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.PCCoreUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.EmailValidator;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton person store and form builder on top of BasePersonManager. It uses currentPersonId and
 * isDelegate without declaring them here. The people map plus the queryingPerson and
 * shouldMainPersonRefresh flags are shared by every network callback below, so the order in which
 * those callbacks set and clear the flags decides whether a reload happens.
 */
public class PersonManager extends BasePersonManager {

    /**
     * Endpoint used by updatePersonWithParams whenever the parameters carry a personId; without
     * one the create endpoint is used instead.
     */
    public static final String API_UPDATE_PERSON = "api/person/updatePerson";

    /**
     * Broadcast action sent after every single cached person change and again when a getPersons
     * response has been fully merged, so observers may receive it several times for one reload.
     */
    public static final String REFRESH = "PERSON_REFRESH";

    /**
     * Cache of people keyed by person id. updatePersonWithPersonObject replaces an entry
     * wholesale, deletePerson removes one, and userSessionDidEnd clears the map or trims it to the
     * current person. Iteration order is not defined, so every method that needs an order sorts
     * the values itself.
     */
    public ConcurrentHashMap<Long, Person> people = new ConcurrentHashMap<Long, Person>();
    /**
     * Id of the cached person whose isSelf() is true. It is set whenever such a person is merged,
     * stays null until then, and is reset only by a full session end.
     */
    public Long mainPersonId = null;
    /**
     * True while a getPersons request is in flight. Any getPersons call made in that window
     * returns at once instead of sending a second request. It is cleared when a GetPersonsEntity
     * arrives, on a request error and on session end.
     */
    public boolean queryingPerson = false;
    /**
     * Becomes true after the first getPersons response that is a GetPersonsEntity. Only a full
     * session end resets it.
     */
    public boolean initialPersonQueried = false;
    /**
     * Lazily created by getInstance. The constructor is public, so other instances can exist, and
     * each of them registers its own session observers.
     */
    public static PersonManager instance;
    /**
     * Set by any update request that carries a personRole parameter, meaning the update was for
     * someone other than self. The final request of an update batch then reloads every person with
     * getPersons, and a successful reload clears the flag.
     */
    public boolean shouldMainPersonRefresh;

    /**
     * Creates the shared instance on first use. Many methods, including the static
     * getPersonOwnershipPrompts and getHouseholdPersons, go through it rather than through this.
     */
    public static PersonManager getInstance() {
        if (instance == null) {
            instance = new PersonManager();
        }
        return instance;
    }

    /**
     * Only the session start and end observers are registered here. The ACCOUNT_REFRESH observer
     * is added later by onUserSessionDidStart, so account refreshes cannot trigger person queries
     * before a session exists.
     */
    public PersonManager() {
        PCBroadcastUtils.observe("USER_SESSION_DID_START", onUserSessionDidStart);
        PCBroadcastUtils.observe("USER_SESSION_DID_END", onUserSessionDidEnd);
    }

    /**
     * Unregisters the broadcast observers this instance may have added.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        PCBroadcastUtils.removeObserver("USER_SESSION_DID_START", onUserSessionDidStart);
        PCBroadcastUtils.removeObserver("USER_SESSION_DID_END", onUserSessionDidEnd);
        PCBroadcastUtils.removeObserver("ACCOUNT_REFRESH", onAccountsRefresh);
    }

    /**
     * Subscribes to account refreshes once a session starts. userSessionDidEnd removes this
     * subscription again.
     */
    public PCObserver<Intent> onUserSessionDidStart = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            PCBroadcastUtils.observe("ACCOUNT_REFRESH", onAccountsRefresh);
        }
    };

    /**
     * A sign-out clears every cached person.
     */
    public PCObserver<Intent> onUserSessionDidEnd = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            // Passing true forces the full-reset branch, so the ids, the delegate flag and the
            // whole cache are cleared even when a current person exists.
            userSessionDidEnd(true);
        }
    };

    /**
     * Reloads every person after an account refresh. The true argument also broadcasts
     * USERTRANSACTION_MARKED_DUPLICATE before the query. The null listener means nobody waits for
     * the result apart from the REFRESH broadcast.
     */
    public PCObserver<Intent> onAccountsRefresh = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent value) {
            getPersons(true, null);
        }
    };

    /**
     * Tears down session state. When extendedSession is true or the cache is empty, the ids, the
     * delegate flag and the cache are cleared. Otherwise only the current person is kept. Example:
     * cache {1,2,3}, currentPersonId 2, extendedSession false gives a cache of {2}, with
     * mainPersonId and initialPersonQueried left as they were.
     */
    public void userSessionDidEnd(boolean extendedSession) {
        // Removes the account refresh observer first, so account changes no longer re-query
        // persons until the next session start.
        PCBroadcastUtils.removeObserver("ACCOUNT_REFRESH", onAccountsRefresh);

        if (extendedSession || people.isEmpty()) {
            initialPersonQueried = false;
            currentPersonId = null;
            mainPersonId = null;
            isDelegate = false;

            people.clear();
        } else {
            // The current person is read before clear() because clear() would drop it; it is then
            // put back as the only entry.
            Person currentPerson = getPeoplePersonWithId(currentPersonId);
            people.clear();
            people.put(currentPersonId, currentPerson);
        }

        // Cleared in both branches so the next getPersons sends a new request even if one was in
        // flight. A late response from that earlier request is still merged if the user is
        // authenticated when it arrives.
        queryingPerson = false;
    }

    /**************************************************************************
     * getters and setters
     **************************************************************************/
    public boolean initialPersonQueried() {
        return initialPersonQueried;
    }

    @Override
    public Person getPeoplePersonWithId(long id) {
        // A plain map lookup: it returns null for an id that is not cached, and the long argument
        // is boxed to match the Long keys.
        return people.get(id);
    }

    public Long getMainPersonId() {
        return mainPersonId;
    }

    @Override
    public Person getMainPerson() {
        // Null both when no self person has been merged yet and when mainPersonId points to an id
        // no longer in the cache.
        return mainPersonId != null ? getPeoplePersonWithId(mainPersonId) : null;
    }

    public Person getCurrentPerson() {
        // A null or non-positive currentPersonId counts as unset, so this returns null rather than
        // looking up id 0.
        return (currentPersonId != null && currentPersonId > 0) ? getPeoplePersonWithId(currentPersonId) : null;
    }

    @Override
    public Person getSpousePerson(boolean fromMainPerson) {
        // fromMainPerson chooses whether to follow the main person's or the current person's
        // spouseId. A spouseId of zero or less means no spouse, and a spouse id that is not cached
        // also yields null.
        Person testPerson = fromMainPerson ? getMainPerson() : getCurrentPerson();
        if (testPerson != null) {
            return testPerson.spouseId > 0 ? getPeoplePersonWithId(testPerson.spouseId) : null;
        }
        return null;
    }

    /**
     * Make a copy of children and returns it back
     *
     * @return List of Children
     */
    public ArrayList<Person> getChildren() {
        // The list is new, but its elements are the cached Person objects themselves, so changing
        // a returned child changes the cache.
        ArrayList<Person> children = new ArrayList<Person>();
        for (Long key : people.keySet()) {
            Person person = people.get(key);
            if (person.isChild()) {
                children.add(person);
            }
        }
        return children;
    }

    /**
     * Make a copy of people in particular relationship and returns it back
     *
     * @return List of Household Person
     */
    @Override
    public List<Person> getPeopleWithRelationship(List<String> relationships) {
        // A null list, or one containing "OTHER", returns every cached person. Otherwise a person
        // is kept only when its relationship is one of the given values. Example: ["CHILD"]
        // returns only people whose relationship is "CHILD", while ["CHILD","OTHER"] returns
        // everyone. The elements are the cached instances.
        List<Person> persons = new ArrayList<Person>();

        Boolean includeEveryone = relationships == null || relationships.contains("OTHER");

        for (Long key : people.keySet()) {
            Person person = people.get(key);

            // When filtering, null entries and people with an empty relationship are skipped. When
            // everyone is included, nothing is skipped.
            if (!includeEveryone && (person == null || TextUtils.isEmpty(person.relationship) || !relationships.contains(person.relationship))) {
                continue;
            }
            persons.add(person);
        }
        return persons;
    }

    /**
     * Copies of the main person and spouse first, then the others sorted by birthday
     *
     * @return List of Household Person
     */
    @Override
    public List<Person> getHouseholdPersons() {
        // otherPersons starts as every cached person. The main person, and the spouse if married
        // and cached, are cloned to the front and removed from otherPersons. The removals match
        // the same instances that came from the cache.
        List<Person> householdPersons = new ArrayList<Person>();
        List<Person> otherPersons = getInstance().getPeopleWithRelationship(null);
        Person mainPerson = getInstance().getMainPerson();
        if (mainPerson != null) {
            householdPersons.add((Person) mainPerson.clone());
            otherPersons.remove(mainPerson);
            if (mainPerson.isMarried()) {
                Person spouse = getInstance().getSpousePerson(true);
                if (spouse != null) {
                    householdPersons.add((Person) spouse.clone());
                    otherPersons.remove(spouse);
                }
            }
        }
        if (otherPersons != null && !otherPersons.isEmpty()) {
            Object[] sortedPersons = otherPersons.toArray();
            // The remaining people are sorted by birthday in ascending order using the birthday's
            // compareTo. The array holds Objects, so both sides are cast back to Person.
            Arrays.sort(sortedPersons, (o1, o2) -> ((Person) o1).birthday.compareTo(((Person) o2).birthday));
            for (Object sortedPerson : sortedPersons) {
                Person person = (Person) sortedPerson;
                // On the PC flavor, people with a spouse relationship who were not already placed
                // as the main person's spouse are left out. On other flavors everyone remaining is
                // added as a clone.
                if (!person.isSpouse() || !PCCoreUtils.isPC()) {
                    householdPersons.add((Person) person.clone());
                }
            }
        }
        return householdPersons;
    }

    /**************************************************************************
     * server calls
     **************************************************************************/
    public void getPersonOwnershipPrompts(final long userAccountId, final FormField.GetFormFieldsListener listener) {
        // Fetches person-account links for all roles and hands them to the static overload, which
        // builds the PRIMARY and SECONDARY ownership fields. An unexpected response type or
        // missing result data gives an empty field list. The success path calls the listener
        // without a null check, so callers must pass one; the error path does check.
        WebRequest getPersonAccounts = new WebRequest(ServerTaskId.GET_PERSON_ACCOUNTS.ordinal(), "api/newaccount/getPersonAccounts", GetPersonAccountsEntity.class);
        getPersonAccounts.setParameter("roles", PersonAccount.queryParamAllRoles());
        WebServiceTask task = new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            public void onRemoteCallComplete(Object response) {
                if (response instanceof GetPersonAccountsEntity) {
                    GetPersonAccountsEntity.SpData data = ((GetPersonAccountsEntity) response).spData;
                    if (data != null && data.result != null) {
                        listener.onFormFieldListenerComplete(getPersonOwnershipPrompts(userAccountId, data.result));
                    } else {
                        listener.onFormFieldListenerComplete(new ArrayList<FormField>());
                    }
                } else {
                    listener.onFormFieldListenerComplete(new ArrayList<FormField>());
                }
            }

            @Override
            public void onRemoteCallError(int statusCode, String message, List<PCError> errors) {
                if (listener != null) {
                    listener.onFormFieldListenerError(statusCode, message, errors);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getPersonAccounts);
    }

    /**
     * Builds two option fields, PRIMARY then SECONDARY. Both list every cached person sorted by
     * birthday, with person ids as option ids and names as the shown values. Each field's value is
     * then preset from accounts whose userAccountId matches and whose role equals the part id.
     * Example: account {userAccountId 7, personId 3, role "PRIMARY"} with userAccountId 7 sets the
     * PRIMARY value to "3".
     */
    public static ArrayList<FormField> getPersonOwnershipPrompts(long userAccountId, List<PersonAccount> accounts) {
        List<Person> householdPersons = PersonManager.getInstance().getPeopleWithRelationship(null);
        if (!householdPersons.isEmpty()) {
            Collections.sort(householdPersons, new Comparator<Person>() {
                @Override
                public int compare(Person o1, Person o2) {
                    return o1.birthday.compareTo(o2.birthday);
                }
            });
        }

        // personIds and personNames are parallel: index i of each describes the same person. Both
        // parts share these same two list instances.
        List<String> personIds = new ArrayList(householdPersons.size());
        List<String> personNames = new ArrayList(householdPersons.size());
        for (Person person : householdPersons) {

            personIds.add(String.valueOf(person.id));

            // Falls back to the relationship label when a person has no name object or the full
            // name is empty.
            String name = person.name != null ? person.name.fullName() : "";
            if (TextUtils.isEmpty(name)) {
                name = Person.relationshipValue(person.relationship);
            }
            personNames.add(name);
        }

        ArrayList<FormField> formFields = new ArrayList<FormField>(2);

        FormField primaryFormField = new FormField();
        primaryFormField.isRequired = false;
        primaryFormField.label = getResourceString(R.string.form_title_ownership_PRIMARY);

        FormFieldPart primaryFFP = new FormFieldPart(); // personId for primary
        primaryFFP.id = "PRIMARY";
        primaryFFP.type = "OPTIONS";
        primaryFFP.isOptional = true;
        primaryFFP.validIds = personIds;
        primaryFFP.validValues = personNames;
        primaryFormField.parts.add(primaryFFP);
        formFields.add(primaryFormField);

        FormField secondaryFormField = new FormField();
        secondaryFormField.isRequired = false;
        secondaryFormField.label = getResourceString(R.string.form_title_ownership_SECONDARY);
        secondaryFormField.informationalText = getResourceString(R.string.form_info_add_in_household);

        FormFieldPart secondaryFFP = new FormFieldPart();
        secondaryFFP.id = "SECONDARY";
        secondaryFFP.type = "OPTIONS";
        secondaryFFP.isOptional = true;
        secondaryFFP.validIds = personIds;
        secondaryFFP.validValues = personNames;
        secondaryFormField.parts.add(secondaryFFP);
        formFields.add(secondaryFormField);

        // If several accounts for the same user carry the same role, the last one in the list
        // decides the preset value.
        for (PersonAccount account : accounts) {
            if (account.userAccountId == userAccountId && !TextUtils.isEmpty(account.role)) {
                for (int f = 0; f < formFields.size(); ++f) {
                    FormField formField = formFields.get(f);
                    // Each ownership field was built with exactly one part, so parts.get(0) is
                    // always its role part.
                    FormFieldPart part = formField.parts.get(0);
                    if (part.id.equals(account.role) ) {
                        part.value = String.valueOf(account.personId);
                    }
                }
            }
        }

        return formFields;
    }

    /**
     * Sends a single link as a JSON array with percentage 100. Example: personId "3",
     * userAccountId 7, role "PRIMARY" sends
     * [{"personId":3,"userAccountId":7,"role":"PRIMARY","percentage":100}]. personId is inserted
     * unquoted, so it must be a numeric string for the JSON to be valid. Locale.US keeps %d in
     * ASCII digits.
     */
    public void savePersonAccount(final String personId, long userAccountId, final String role, final RemoteCallListener listener) {
        WebRequest updatePersonAccounts = new WebRequest(ServerTaskId.SAVE_PERSON_ACCOUNTS.ordinal(), "api/newaccount/savePersonAccounts", BaseWebEntity.class);
        updatePersonAccounts.setParameter("userAccountId", String.valueOf(userAccountId));
        updatePersonAccounts.setParameter("role", role);
        updatePersonAccounts.setParameter("personAccounts", String.format(Locale.US,"[{\"personId\":%s,\"userAccountId\":%d,\"role\":\"%s\",\"percentage\":100}]",
                personId, userAccountId, role));

        // Success is reported with a null result whatever the response holds. Both callbacks call
        // the listener directly, so it must not be null.
        WebServiceTask task = new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            public void onRemoteCallComplete(Object response) {
                listener.onRemoteCallComplete(null);
            }

            @Override
            public void onRemoteCallError(int statusCode, String message, List<PCError> errors) {
                listener.onRemoteCallError(statusCode, message, errors);
            }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updatePersonAccounts);
    }

    /**
     * Loads every person for an authenticated user and merges them into the cache. The
     * duplicate-marking broadcast requested by reloadForTxnMarkedDup is sent before the
     * in-progress check, so it goes out even when no new request is made.
     */
    public void getPersons(final boolean reloadForTxnMarkedDup, final GetPersonsListener listener) {
        // only query for an authenticated user
        if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
            return;
        }

        if (reloadForTxnMarkedDup) {
            PCBroadcastUtils.sendBroadcast(new Intent("USERTRANSACTION_MARKED_DUPLICATE"));
        }

        // a query is already in progress
        if (queryingPerson) {
            // The waiting caller is told the load is complete at once, before the in-flight
            // results arrive, so it may still see the older cache.
            if (listener != null) {
                listener.onGetPersonsComplete();
            }
            return;
        }
        // The flag is set before the task starts, so a second call arriving while the request runs
        // is caught by the check above.
        queryingPerson = true;

        WebRequest getPersonRequest = new WebRequest(ServerTaskId.GET_PERSONS.ordinal(), "api/person/getPersons" , GetPersonsEntity.class);
        WebServiceTask getPersonTask = new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object entity) {
                // Responses that arrive after sign-out are ignored, so they cannot refill a cache
                // that the session end has cleared.
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }
                if (entity instanceof GetPersonsEntity) {
                    GetPersonsEntity entityAsPersons = (GetPersonsEntity)entity;
                    if (entityAsPersons != null){
                        // Each returned person goes through updatePersonWithPersonObject with a
                        // null source, so every person triggers its own
                        // USERTRANSACTION_MARKED_DUPLICATE and REFRESH broadcasts. People missing
                        // from the response are not removed from the cache here.
                        if ( entityAsPersons.spData != null && entityAsPersons.spData instanceof List) {
                            List<Person> list = entityAsPersons.spData;
                            for (Person person : list) {
                                updatePersonWithPersonObject(person, null);
                            }
                        }
                    }
                    // A successful reload counts as the initial query, satisfies any pending
                    // main-person refresh and frees the in-progress flag. A final REFRESH then
                    // signals that the whole batch is merged.
                    initialPersonQueried = true;
                    shouldMainPersonRefresh = false;
                    queryingPerson = false;
                    PCBroadcastUtils.sendBroadcast(new Intent(REFRESH));
                }
                // The listener is notified for any response type, not only for a GetPersonsEntity.
                if (listener != null) {
                    listener.onGetPersonsComplete();
                }
            }

            @Override
            public void onRemoteCallError(int statusCode, String message, List<PCError> errors) {
                // Clearing the flag on error lets a later getPersons call send a fresh request.
                queryingPerson = false;
                if (listener != null) {
                    listener.onGetPersonsError(statusCode, message, errors);
                }
            }
        });
        getPersonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getPersonRequest);
    }

    /**
     * Reorders the people so the current person is saved last, then saves them one after another.
     * Example: [A id 2, B id 5, C id 9] with currentPersonId 5 becomes [A, C, B]. Saving self last
     * matters because the final request is the one that may reload every person and that receives
     * the source for its broadcast decision.
     */
    @Override
    public void updatePeople(List<Person> peopleList, final String source, final GetPersonsListener listener) {
        // update all people, putting the current person at the end
        if (peopleList != null && peopleList.size() > 0) {
            ArrayList<Person> finalUpdatedPeople = new ArrayList<Person>(peopleList.size());
            Person mainPerson = null;
            if (currentPersonId != null) {
                for (Person person : peopleList) {
                    if (person.id == currentPersonId) {
                        mainPerson = person;
                    } else {
                        finalUpdatedPeople.add(person);
                    }
                }
                if (mainPerson != null) {
                    finalUpdatedPeople.add(mainPerson);
                }
            } else {
                // if currentPersonId not set, use people instead
                for (Long key: people.keySet()) {
                    Person person = people.get(key);
                    finalUpdatedPeople.add(person);
                }
            }

            // Go through person list and perform updates
            updatePeopleWithPeople(finalUpdatedPeople, source, new GetPersonsListener() {
                @Override
                public void onGetPersonsComplete() {
                    if (listener != null) {
                        listener.onGetPersonsComplete();
                    }
                }

                @Override
                public void onGetPersonsError(int errorStatus, String errorMessage, List<PCError> errorList) {
                    if (listener != null) {
                        listener.onGetPersonsError(errorStatus, errorMessage, errorList);
                    }
                }
            });
        } else if (listener != null) {
            // A null or empty list sends no request and completes at once.
            listener.onGetPersonsComplete();
        }
    }

    /**
     * Saves people strictly one at a time: it removes the first person from the given list, which
     * mutates it, and recurses only after that save succeeds. isFinalePerson is true once the list
     * is empty after the removal. Example: three people give three sequential requests, and only
     * the third is final. The first error stops the chain. An empty list throws on remove(0),
     * which updatePeople avoids by checking the size.
     */
    public final void updatePeopleWithPeople(final List<Person> finalUpdatedPeople, final String source, final GetPersonsListener listener) {
        final Person personToSave = finalUpdatedPeople.remove(0);
        final boolean isFinalePerson = finalUpdatedPeople.isEmpty();
        updatePersonWithPerson(personToSave, source, isFinalePerson, new UpdatePersonListener() {
            @Override
            public void onUpdatePersonComplete(Person person) {
                if (isFinalePerson) {
                    if (listener != null) {
                        listener.onGetPersonsComplete();
                    }
                } else {
                    // Each recursion level wraps the listener again, so a chain of N people nests
                    // N relaying listeners before the caller is reached.
                    updatePeopleWithPeople(finalUpdatedPeople, source, new GetPersonsListener() {
                        @Override
                        public void onGetPersonsComplete() {
                            if (listener != null) {
                                listener.onGetPersonsComplete();
                            }
                        }

                        @Override
                        public void onGetPersonsError(int errorStatus, String errorMessage, List<PCError> errorList) {
                            if (listener != null) {
                                listener.onGetPersonsError(errorStatus, errorMessage, errorList);
                            }
                        }
                    });
                }
            }

            @Override
            public void onUpdatePersonError(int errorStatus, String errorMessage, List<PCError> errorList) {
                if (listener != null) {
                    listener.onGetPersonsError(errorStatus, errorMessage, errorList);
                }
            }
        });
    }

    @Override
    public void updatePersonWithPerson(Person personToSave, String source, boolean isFinalePerson,UpdatePersonListener listener){

        // Diffs the edited person against the cached one, or against a blank Person when it is not
        // cached or does not exist yet. getUpdateParams fills formValueParams with the changes.
        // The source is attached only when there is at least one change, so an unchanged person
        // still yields an empty map.
        Person originalPerson = getPeoplePersonWithId(personToSave.id);
        if (originalPerson == null || !originalPerson.exists()) {
            originalPerson = new Person();
        }
        HashMap<String, String> formValueParams = new HashMap<String, String>();
        originalPerson.getUpdateParams(personToSave, formValueParams);
        if (!formValueParams.isEmpty() && !TextUtils.isEmpty(source)) {
            formValueParams.put("source", source);
            // When the source text contains the IC update-source parameter, the server is
            // additionally asked for sync strategy generation.
            if (source.contains(Person.PersonUpdateSource.sourceParamForPersonUpdate(Person.PersonUpdateSource.IC, -1))) {
                formValueParams.put("strategyGeneratingMode", "sync");
            }
        }
        updatePersonWithParams(formValueParams, isFinalePerson, listener);
    }

    /**
     * Sends one create or update request built from the parameter map. An empty map sends nothing.
     * In that case a final request with a pending main-person refresh still reloads every person
     * before completing, and any other case completes with a null person.
     */
    public final void updatePersonWithParams(HashMap<String, String> formValueParams, final boolean isFinaleRequest, final UpdatePersonListener listener) {
        if (formValueParams.isEmpty()) {
            if (isFinaleRequest) {
                if (shouldMainPersonRefresh){
                   getPersons(true, new GetPersonsListener() {
                       @Override
                       public void onGetPersonsComplete() {
                           if (listener != null) {
                               listener.onUpdatePersonComplete(null);
                           }
                       }

                       @Override
                       public void onGetPersonsError(int errorStatus, String errorMessage, List<PCError> errorList) {
                           if (listener != null) {
                               listener.onUpdatePersonError(errorStatus, errorMessage, errorList);
                           }
                       }
                   });
                } else {
                    if (listener != null) {
                        listener.onUpdatePersonComplete(null);
                    }
                }
            } else if (listener != null) {
                listener.onUpdatePersonComplete(null);
            }
            return;
        }


        // A missing personRole means the change is for self. A missing personId means a new
        // person, which selects the create endpoint and task id. Example: {personId "5",
        // retirementAge "65"} is an update for self, while adding a personRole makes it an update
        // for someone else.
        boolean isForSelf = formValueParams.get("personRole") == null;
        boolean isCreateNewPerson = formValueParams.get("personId") == null;

        WebRequest webRequest = new WebRequest(isCreateNewPerson ? ServerTaskId.CREATE_PERSON.ordinal() : ServerTaskId.UPDATE_PERSON.ordinal(), isCreateNewPerson ? "api/person/createPerson" : API_UPDATE_PERSON, GetPersonEntity.class);
        // Every entry, including any source and strategyGeneratingMode added by
        // updatePersonWithPerson, is sent as a request parameter.
        webRequest.parameterMap.putAll(formValueParams);
        final String source = formValueParams.get("source");
        WebServiceTask webServiceTask = new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object response) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) {
                    return;
                }
                // A non-self update sets the refresh flag, and the flag survives until the final
                // request of the batch. Example: batch [spouse, self] — the spouse request sets
                // it, and the final self request sees it and calls getPersons, which clears it on
                // success.
                if (!isForSelf){
                    shouldMainPersonRefresh= true;
                }
                Person updatedPerson = null;
                if (response instanceof GetPersonEntity) {
                    GetPersonEntity updatePersonEntity = (GetPersonEntity)response;
                    updatedPerson = updatePersonEntity.spData;
                    // Only the final request passes its source on. Intermediate people get null,
                    // which always broadcasts USERTRANSACTION_MARKED_DUPLICATE. A null spData is
                    // ignored by updatePersonWithPersonObject.
                    updatePersonWithPersonObject(updatedPerson, isFinaleRequest? source: null);
                    // The response header is passed to the account manager so it can check it for
                    // server-side changes.
                    AccountManager.getInstance(ApplicationUtils.getApplicationContext()).checkForServerChanges(updatePersonEntity.spHeader, false);
                }
                if (isFinaleRequest) {
                    if (shouldMainPersonRefresh) {
                        // Copied into a final local so the inner reload listener can return the
                        // person from this response.
                        final Person result = updatedPerson;
                        getPersons(true, new GetPersonsListener() {
                            @Override
                            public void onGetPersonsComplete() {
                                if (listener != null) {
                                    listener.onUpdatePersonComplete(result);
                                }
                            }

                            @Override
                            public void onGetPersonsError(int errorStatus, String errorMessage, List<PCError> errorList) {
                                if (listener != null) {
                                    listener.onUpdatePersonError(errorStatus, errorMessage, errorList);
                                }
                            }
                        });
                    } else {
                        // The duplicate-marking broadcast for a self update is sent here only on
                        // the path without a reload; the reload path's getPersons(true) sends it
                        // itself.
                        if (isForSelf) {
                            PCBroadcastUtils.sendBroadcast(new Intent("USERTRANSACTION_MARKED_DUPLICATE"));
                        }
                        if (listener != null) {
                            listener.onUpdatePersonComplete(updatedPerson);
                        }
                    }
                } else if (listener != null) {
                    listener.onUpdatePersonComplete(updatedPerson);
                }
            }

            @Override
            public void onRemoteCallError(int statusCode, String message, List<PCError> errors) {
                if (listener != null) {
                    listener.onUpdatePersonError(statusCode, message, errors);
                }
            }
        });
        webServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webRequest);
    }

    /**
     * Replaces the cached entry for the person's id and marks it as the main person when isSelf()
     * is true. USERTRANSACTION_MARKED_DUPLICATE is broadcast unless the source equals the FORECAST
     * source parameter, compared ignoring case. REFRESH is broadcast every time. A null person
     * changes nothing and sends nothing.
     */
    public void updatePersonWithPersonObject(Person updatedPerson,String source) {
        if (updatedPerson != null) {
            if (updatedPerson.isSelf()) {
                mainPersonId = updatedPerson.id;
            }

            people.put(updatedPerson.id, updatedPerson);

            if (source == null || !source.equalsIgnoreCase(Person.PersonUpdateSource.sourceParamForPersonUpdate(Person.PersonUpdateSource.FORECAST, -1))) {
                PCBroadcastUtils.sendBroadcast(new Intent("USERTRANSACTION_MARKED_DUPLICATE"));
            }
            PCBroadcastUtils.sendBroadcast(new Intent(REFRESH));
        }
    }

    @Override
    public void deletePerson(final long personIdToRemove, String source, final GetPersonsListener listener) {
        WebRequest webRequest = new WebRequest(ServerTaskId.DELETE_PERSON.ordinal(), "api/person/deletePerson", GetPersonEntity.class);
        webRequest.setParameter("personId", Long.toString(personIdToRemove));
        if (!TextUtils.isEmpty(source)) {
            webRequest.setParameter("source", source);
        }
        WebServiceTask webServiceTask = new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object response) {
                people.remove(personIdToRemove);
                getPersons(true, new GetPersonsListener() {
                    @Override
                    public void onGetPersonsComplete() {
                        if (listener != null) {
                            listener.onGetPersonsComplete();
                        }
                    }

                    @Override
                    public void onGetPersonsError(int errorStatus, String errorMessage, List<PCError> errorList) {
                        if (listener != null) {
                            listener.onGetPersonsError(errorStatus, errorMessage, errorList);
                        }
                    }
                });
            }

            @Override
            public void onRemoteCallError(int statusCode, String message, List<PCError> errors) {
                if (listener != null) {
                    listener.onGetPersonsError(statusCode, message, errors);
                }
            }
        });
        webServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webRequest);
    }

    public void updateEmpowerContextSalary(final @Nullable Double newSalary, final EmpowerContextProfile context, @Nullable RemoteCallListener listener) {
        // Only the salary can change through this path; additional compensation and address are
        // passed as null so they are left out.
        updateUserContextProfile(newSalary, null, null, context, listener);
    }

    /**
     * Sends only the profile values that differ from the context, plus the three context ids.
     * Doubles are compared through BigDecimal.valueOf, so equal doubles match. Example: newSalary
     * 60000.0 against context salary 55000.0 adds "salary", while 55000.0 against 55000.0 adds
     * nothing. When nothing differs, no request is made and the listener completes with null.
     */
    public void updateUserContextProfile(final @Nullable Double newSalary, final @Nullable Double newAdditionalCompensation,
                                         final @Nullable Address newAddress, final EmpowerContextProfile context, @Nullable RemoteCallListener listener) {
        Map<String, Object> profileMap = new HashMap<>();

        if (newSalary != null && !BigDecimal.valueOf(newSalary).equals(BigDecimal.valueOf(context.salary))) {
            profileMap.put("salary", newSalary);
        }
        if (newAdditionalCompensation != null && !BigDecimal.valueOf(newAdditionalCompensation).equals(BigDecimal.valueOf(context.additionalCompensation))) {
            profileMap.put("additionalCompensation", newAdditionalCompensation);
        }

        // only the first entry of context.homeAddresses is updated
        if (!context.homeAddresses.isEmpty()) {
            final Map.Entry<String, Address> firstEntry = context.homeAddresses.entrySet().iterator().next();
            // The address counts as changed whenever it is a different object from the first
            // stored one, even if all its fields are equal.
            if (newAddress != null && firstEntry != null && newAddress != firstEntry.getValue()) {
                try {
                    // The address JSON string is parsed back into a JSONObject so that it nests as
                    // an object under its key in the final profile JSON, rather than as an escaped
                    // string.
                    JSONObject addressObject = new JSONObject(newAddress.getJsonString());
                    Map<String, JSONObject> addressMap = Collections.singletonMap(
                            firstEntry.getKey(),
                            addressObject
                    );
                    profileMap.put("homeAddresses", addressMap);
                } catch (JSONException e) {
                    // A parse failure sends no request and reports status 0 with null message and
                    // errors to the listener.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onRemoteCallError(0, null, null);
                    }
                    return;
                }
            }
        }

        if (!profileMap.isEmpty()) {
            // The ids are added only after a change has been detected, so the emptiness check
            // above is not affected by them.
            profileMap.put("empowerSponsorId", context.empowerSponsorId);
            profileMap.put("empowerContextId", context.empowerContextId);
            profileMap.put("empowerPersonId", context.empowerPersonId);
            WebRequest webRequest = new WebRequest(ServerTaskId.EMPOWER_UPDATE_USER_CONTEXT_PROFILE.ordinal(),
                    "api/epcxs/participantProfile/updateUserContextProfile",
                    UpdateUserContextProfileEntity.class);
            // The whole profile goes as one JSON string under the userContextProfile parameter.
            Map<String, String> paramsMap = Collections.singletonMap(
                    "userContextProfile",
                    (new JSONObject(profileMap)).toString()
            );
            webRequest.parameterMap.putAll(paramsMap);
            // The caller's listener, which may be null, is handed straight to the task, so it
            // receives the raw response.
            WebServiceTask webServiceTask = new WebServiceTask(ApplicationUtils.getApplicationContext(), listener);
            webServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webRequest);
        } else if (listener != null) {
            listener.onRemoteCallComplete(null);
        }
    }

    @Override
    public String getUpdatePeople(@NonNull List<Person> persons, List<FormField> formFields, Person.PersonUpdateSource source) {
        Set<Long> personIds = new HashSet<>();
        for (FormField formField : formFields) {
            Person matchingPerson = null;
            if (formField.personId > 0) {
                for (Person person : persons) {
                    if (person.id == formField.personId) {
                        matchingPerson = person;
                        break;
                    }
                }

                if (matchingPerson == null) {
                    // fall back to a copy of the stored person
                    matchingPerson = getPeoplePersonWithId(formField.personId);
                    // Editing a clone keeps the cached instance unchanged until the update flow
                    // stores the server's response. The contains check stops a cached object
                    // already in the list from being added twice.
                    if (matchingPerson != null && !persons.contains(matchingPerson)) {
                        matchingPerson = (Person) matchingPerson.clone();
                        persons.add(matchingPerson);
                    }
                }
            } else {
                for (Person person : persons) {
                    if (!person.exists()) {
                        matchingPerson = person;
                        break;
                    }
                }
            }

            if (matchingPerson == null) {
                // A field whose person cannot be found is skipped silently, not reported as an
                // error.
                continue;
            }

            for (final FormFieldPart formFieldPart : formField.parts) {
                // Disabled parts are never validated or applied, which is how read-only parts such
                // as the in-plan contributions pass through untouched.
                if (!formFieldPart.isEnabled) {
                    continue;
                }

                // split takes a regex, where "." matches any character, so the dot is quoted.
                // Example: "birthday.year" gives top "birthday" and detail "year".
                String[] identifiers = formFieldPart.id.split(Pattern.quote("."));
                String top = identifiers[0];
                if (top.equals("maritalStatus")) {
                    if (formField.isRequired && TextUtils.isEmpty(formFieldPart.value)) {
                        return getResourceString(R.string.form_error_maritalstatus);
                    }
                    matchingPerson.maritalStatus = formFieldPart.value;
                } else if (top.equals("name")) {
                    if (identifiers.length > 1) {
                        String detail = identifiers[1];
                        NameInfo nameInfo = matchingPerson.name;
                        String nameError = getResourceString(R.string.form_error_name);

                        // The error text depends on the detail: first and last name get their own
                        // messages, and every other name detail uses the generic name message.
                        if (detail.equals("firstName")) {
                            nameError = getResourceString(R.string.form_error_firstname);
                        } else if (detail.equals("lastName")) {
                            nameError = getResourceString(R.string.form_error_lastname);
                        }

                        if (formField.isRequired && !formFieldPart.isOptional && TextUtils.isEmpty(formFieldPart.value)) {
                            return nameError;
                        }

                        if (nameInfo == null) {
                            nameInfo = new NameInfo();
                            matchingPerson.name = nameInfo;
                        }

                        // An existing middle name is kept when it is longer than one character and
                        // starts with the given initial. Example: middleName "Anne" with value "A"
                        // stays "Anne", while value "B" replaces it with "B". A one-letter or null
                        // middle name is always replaced.
                        if (detail.equals("middleInitial")) {
                            if (nameInfo.middleName == null || nameInfo.middleName.length() <= 1 || !nameInfo.middleName.substring(0, 1).equals(formFieldPart.value)) {
                                nameInfo.middleName = formFieldPart.value;
                            }
                        } else {
                            // Any other detail is written into the NameInfo field of that exact
                            // name. If the field is missing or the set fails, the exception is
                            // printed and the value is left as it was.
                            try {
                                Field field = NameInfo.class.getDeclaredField(detail);
                                field.set(nameInfo, formFieldPart.value);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    }
                } else if (top.equals("age")) {
                    // Both bounds are inclusive and the value must parse as an integer. Example:
                    // minValue 18, maxValue 100 rejects "17" and "101" but accepts "18". An empty
                    // value on an optional field leaves the age unchanged.
                    String error = getResourceString(R.string.form_error_age, (int)formFieldPart.minValue, (int)formFieldPart.maxValue);
                    if (formField.isRequired && TextUtils.isEmpty(formFieldPart.value)) {
                        return error;
                    } else if (!TextUtils.isEmpty(formFieldPart.value)) {
                        int age = Integer.valueOf(formFieldPart.value);
                        if (age < formFieldPart.minValue || age > formFieldPart.maxValue) {
                            return error;
                        }
                        matchingPerson.age = age;
                    }
                } else if (top.equals("birthday")) {
                    if (identifiers.length > 1) {
                        String detail = identifiers[1];
                        String error;
                        // With the PCB source, every birthday part reports the minimum-age message
                        // instead of a day, month or year message.
                        if (source == Person.PersonUpdateSource.PCB) {
                            error = getResourceString(R.string.form_error_pcb_minimumage);
                        } else if (detail.equals("day")) {
                            error = getResourceString(R.string.form_error_birthday, (int)formFieldPart.minValue, (int)formFieldPart.maxValue);
                        } else if (detail.equals("month")) {
                            error = getResourceString(R.string.form_error_birthmonth, (int)formFieldPart.minValue, (int)formFieldPart.maxValue);
                        } else {
                            error = getResourceString(R.string.form_error_birthyear, (int)formFieldPart.minValue, (int)formFieldPart.maxValue);
                        }

                        if (formField.isRequired && TextUtils.isEmpty(formFieldPart.value)) {
                            return error;
                        } else if (!TextUtils.isEmpty(formFieldPart.value)) {
                            int value = Integer.valueOf(formFieldPart.value);
                            if (value < formFieldPart.minValue) {
                                return error;
                            }
                            // The upper bound applies only when maxValue is positive. Example:
                            // year with minValue 1900 and maxValue 0 accepts any year from 1900
                            // upwards.
                            if (formFieldPart.maxValue > 0 && value > formFieldPart.maxValue) {
                                return error;
                            }

                            if (matchingPerson.birthday == null) {
                                matchingPerson.birthday = new DateInfo();
                            }
                            DateInfo dob = matchingPerson.birthday;

                            try {
                                // The text value is written into the DateInfo field named by the
                                // detail, such as day, month or year. A failed set is printed and
                                // skipped.
                                Field field = DateInfo.class.getDeclaredField(detail);
                                field.set(dob, formFieldPart.value);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            // Only people with a non-empty birthday part are collected here for
                            // the full-date check that runs after every field has been applied.
                            personIds.add(matchingPerson.id);
                        }
                    }
                } else if (top.equals("retirementAge")) {
                    // Same inclusive range check as the birthday parts, with the upper bound
                    // skipped when maxValue is zero or less.
                    String error = getResourceString(R.string.form_error_retirementage, (int) formFieldPart.minValue, (int) formFieldPart.maxValue);
                    if (formField.isRequired && TextUtils.isEmpty(formFieldPart.value)) {
                        return error;
                    } else if (!TextUtils.isEmpty(formFieldPart.value)) {
                        int value = Integer.valueOf(formFieldPart.value);
                        if (value < formFieldPart.minValue) {
                            return error;
                        }
                        if (formFieldPart.maxValue > 0 && value > formFieldPart.maxValue) {
                            return error;
                        }
                        matchingPerson.retirementAge = value;
                    }
                } else if (top.equals("numOfDependents")) {

                    // An empty value fails only on a required field; otherwise the current number
                    // of dependents is kept.
                    if (TextUtils.isEmpty(formFieldPart.value)) {
                        if (formField.isRequired) {
                            return getResourceString(R.string.form_error_numdependents);
                        }
                    } else {
                        matchingPerson.numOfDependents = Integer.valueOf(formFieldPart.value);
                    }
                } else if (top.equals("investableAssets")) {
                    // The value holder is created on demand so that both the calculated and the
                    // user-input paths below have an object to update.
                    if (matchingPerson.investableAssets == null) {
                        matchingPerson.investableAssets = new InvestableAssetsInfoCalculatedOrUserValue();
                    }
                    // Calculated flavor
                    if (formField.displayUseDashboard && formField.parts.get(1).value.equals("CALCULATED")) {
                        matchingPerson.investableAssets.setCalculated(true);
                        break;
                    }

                    // The error text shows min and max as currency with the part's precision.
                    // Unlike the integer fields, the input is parsed with getNumberFromString.
                    String value = getResourceString(R.string.form_error_investableassets, FormatNumberUtils.formatCurrency(formFieldPart.minValue, true, false, formFieldPart.formatPrecision), FormatNumberUtils.formatCurrency(formFieldPart.maxValue, true, false, formFieldPart.formatPrecision));
                    if (formField.isRequired && TextUtils.isEmpty(formFieldPart.value)) {
                        return value;
                    } else if (!TextUtils.isEmpty(formFieldPart.value)) {
                        double inputValue = FormatNumberUtils.getNumberFromString(formFieldPart.value);
                        if (inputValue < formFieldPart.minValue) {
                            return value;
                        }
                        if (formFieldPart.maxValue > 0 && inputValue > formFieldPart.maxValue) {
                            return value;
                        }
                        matchingPerson.investableAssets.updateUserInputValue(inputValue);
                    }
                    // The loop over this field's parts ends here, so only the first enabled part
                    // of an investable assets field is ever applied.
                    break;
                } else if ("userInputAnnualSavingsOutsideValue".equals(top)) {
                    // Calculated flavor
                    if (formField.displayUseDashboard && formField.parts.get(1).value.equals("CALCULATED")) {
                        matchingPerson.annualSavings.setCalculated(true);
                        break;
                    }
                    String annualSavingsValue = getResourceString(R.string.empower_form_error_annualsavings_outside_contributions,
                            FormatNumberUtils.formatCurrency(formFieldPart.minValue, true, false, formFieldPart.formatPrecision),
                            FormatNumberUtils.formatCurrency(formFieldPart.maxValue, true, false, formFieldPart.formatPrecision));
                    if (formField.isRequired && TextUtils.isEmpty(formFieldPart.value)) {
                        return annualSavingsValue;
                    } else if (!FlavorUtils.isPC() && identifiers.length > 1 && identifiers[1].equals("USER_INPUT")) {
                        if (!TextUtils.isEmpty(formFieldPart.value)) {
                            double annualSavingsValueDouble = FormatNumberUtils.getNumberFromString(formFieldPart.value);
                            if (annualSavingsValueDouble < formFieldPart.minValue) {
                                return annualSavingsValue;
                            }
                            if (formFieldPart.maxValue > 0 && annualSavingsValueDouble > formFieldPart.maxValue) {
                                return annualSavingsValue;
                            }
                            matchingPerson.annualSavings.updateUserInputAnnualSavingsOutsideValue(annualSavingsValueDouble);
                        }
                        break;
                    }
                } else if ("annualSavings".equals(top)) {
                    // Calculated flavor
                    if (formField.displayUseDashboard && formField.parts.get(1).value.equals("CALCULATED")) {
                        matchingPerson.annualSavings.setCalculated(true);
                        break;
                    }
                    String annualSavingsValue = getResourceString(R.string.form_error_annualsavings, FormatNumberUtils.formatCurrency(formFieldPart.minValue, true, false, formFieldPart.formatPrecision), FormatNumberUtils.formatCurrency(formFieldPart.maxValue, true, false, formFieldPart.formatPrecision));
                    if (formField.isRequired && TextUtils.isEmpty(formFieldPart.value)) {
                        return annualSavingsValue;
                    } else if (!TextUtils.isEmpty(formFieldPart.value)) {
                        double annualSavingsValueDouble = FormatNumberUtils.getNumberFromString(formFieldPart.value);
                        if (annualSavingsValueDouble < formFieldPart.minValue) {
                            return annualSavingsValue;
                        }
                        if (formFieldPart.maxValue > 0 && annualSavingsValueDouble > formFieldPart.maxValue) {
                            return annualSavingsValue;
                        }
                        matchingPerson.annualSavings.updateUserInputValue(annualSavingsValueDouble);
                    }
                    break;
                } else if ("annualSpendingGoal".equals(top)) {
                    // Calculated flavor
                    if (formField.displayUseDashboard && formField.parts.get(1).value.equals("CALCULATED")) {
                        matchingPerson.annualSpendingGoal.setCalculated(true);
                        break;
                    }
                    String monthlySpendingGoalValue = getResourceString(R.string.form_error_monthlyspendinggoal, FormatNumberUtils.formatCurrency(formFieldPart.minValue, true, false, formFieldPart.formatPrecision), FormatNumberUtils.formatCurrency(formFieldPart.maxValue, true, false, formFieldPart.formatPrecision));
                    if (formField.isRequired && TextUtils.isEmpty(formFieldPart.value)) {
                        return monthlySpendingGoalValue;
                    } else if (!TextUtils.isEmpty(formFieldPart.value)) {
                        double monthlySpendingGoalValueDouble = FormatNumberUtils.getNumberFromString(formFieldPart.value);
                        if (monthlySpendingGoalValueDouble < formFieldPart.minValue) {
                            return monthlySpendingGoalValue;
                        }
                        if (formFieldPart.maxValue > 0 && monthlySpendingGoalValueDouble > formFieldPart.maxValue) {
                            return monthlySpendingGoalValue;
                        }
                        matchingPerson.annualSpendingGoal.updateUserInputValue(monthlySpendingGoalValueDouble * 12d);
                    }
                    break;
                } else if ("annualSpending".equals(top)) {
                    // Calculated flavor
                    if (formField.displayUseDashboard && formField.parts.get(1).value.equals("CALCULATED")) {
                        matchingPerson.annualSpending.setCalculated(true);
                        break;
                    }
                    String annualSpendingValue = getResourceString(R.string.form_error_annualspending);
                    if (formField.isRequired && TextUtils.isEmpty(formFieldPart.value)) {
                        return annualSpendingValue;
                    } else if (!TextUtils.isEmpty(formFieldPart.value)) {
                        double annualSavingsValueDouble = Double.valueOf(formFieldPart.value);
                        matchingPerson.annualSpending.updateUserInputValue(annualSavingsValueDouble);
                    }
                } else if (top.equals("socialSecurityIncome")) {
                    if (identifiers.length > 1) {
                        String detail = identifiers[1];
                        if (detail.equals("socialSecurityStartAge")) {
                            String error;
                            // Spouses get their own start-age message; both messages carry the
                            // part's integer bounds.
                            if (matchingPerson.isSpouse()) {
                                error = getResourceString(R.string.form_error_spouse_socialsecuritystartage, (int)formFieldPart.minValue, (int)formFieldPart.maxValue);
                            } else {
                                error = getResourceString(R.string.form_error_socialsecuritystartage, (int)formFieldPart.minValue, (int)formFieldPart.maxValue);
                            }

                            // An empty value is an error only when the field is required and the
                            // part is not optional.
                            if (formField.isRequired && !formFieldPart.isOptional && TextUtils.isEmpty(formFieldPart.value)) {
                                return error;
                            } else if (!TextUtils.isEmpty(formFieldPart.value)) {
                                Integer value = Integer.valueOf(formFieldPart.value);
                                if (value < formFieldPart.minValue) {
                                    return error;
                                }
                                if (formFieldPart.maxValue > 0 && value > formFieldPart.maxValue) {
                                    return error;
                                }
                                matchingPerson.socialSecurityIncome.socialSecurityStartAge = value;
                            }
                        } else if (detail.equals("socialSecurityAmount")) {
                            // The amount uses currency-formatted bounds and, like the other
                            // amounts, skips the upper bound when maxValue is zero or less.
                            String error = getResourceString(R.string.form_error_socialsecurityamount, FormatNumberUtils.formatCurrency(formFieldPart.minValue, true, false, formFieldPart.formatPrecision), FormatNumberUtils.formatCurrency(formFieldPart.maxValue, true, false, formFieldPart.formatPrecision));
                            if (formField.isRequired && !formFieldPart.isOptional && TextUtils.isEmpty(formFieldPart.value)) {
                                return error;
                            } else if (!TextUtils.isEmpty(formFieldPart.value)) {
                                double value = FormatNumberUtils.getNumberFromString(formFieldPart.value);
                                if (value < formFieldPart.minValue) {
                                    return error;
                                }
                                if (formFieldPart.maxValue > 0 && value > formFieldPart.maxValue) {
                                    return error;
                                }
                                matchingPerson.socialSecurityIncome.socialSecurityAmount = value;
                            }
                        }
                    }
                } else if ("networth".equals(top)) {
                    // Calculated flavor
                    if (formField.displayUseDashboard && formField.parts.get(1).value.equals("CALCULATED")) {
                        // The holder is created only on the branch that uses it, so a net worth
                        // field never leaves an empty holder behind on an optional empty input.
                        if (matchingPerson.networth == null) {
                            matchingPerson.networth = new NetworthCalculatedOrUserValue();
                        }
                        matchingPerson.networth.setCalculated(true);
                        break;
                    }
                    String networthValue = getResourceString(R.string.form_error_networth);
                    if (formField.isRequired && TextUtils.isEmpty(formFieldPart.value)) {
                        return networthValue;
                    } else if (!TextUtils.isEmpty(formFieldPart.value)) {
                        double networthValueDouble = FormatNumberUtils.getNumberFromString(formFieldPart.value);
                        if (matchingPerson.networth == null) {
                            matchingPerson.networth = new NetworthCalculatedOrUserValue();
                        }
                        matchingPerson.networth.updateUserInputValue(networthValueDouble);
                    }
                    break;
                } else if (top.equals("userRiskTolerance")) {
                    // On an optional field an empty value is still stored, replacing any earlier
                    // risk tolerance.
                    if (formField.isRequired && TextUtils.isEmpty(formFieldPart.value)) {
                        return getResourceString(R.string.form_error_risktolerance);
                    } else {
                        matchingPerson.userRiskTolerance = formFieldPart.value;
                    }
                } else if (top.equals("address")) {
                    if (identifiers.length > 1) {
                        String detail = identifiers[1];
                        String addressError = null;
                        // When minLength equals maxLength the postal code must have exactly that
                        // length. Otherwise it must have one of the two lengths, not any length in
                        // between. Example: min 5, max 10 accepts "12345" and a 10-character code
                        // but rejects "1234567".
                        if (detail.equals("postalCode")) {
                            if (formFieldPart.minLength == formFieldPart.maxLength) {
                                addressError = getResourceString(R.string.form_error_addresszip, formFieldPart.minLength);
                                if (formField.isRequired && !formFieldPart.isOptional && TextUtils.isEmpty(formFieldPart.value)) {
                                    return addressError;
                                } else if (!TextUtils.isEmpty(formFieldPart.value) && formFieldPart.value.length() != formFieldPart.maxLength) {
                                    return addressError;
                                }
                            } else {
                                addressError = getResourceString(R.string.form_error_addresszip_long, formFieldPart.minLength, formFieldPart.maxLength);

                                if (formField.isRequired && !formFieldPart.isOptional && TextUtils.isEmpty(formFieldPart.value)) {
                                    return addressError;
                                } else if (!TextUtils.isEmpty(formFieldPart.value) && formFieldPart.value.length() != formFieldPart.minLength && formFieldPart.value.length() != formFieldPart.maxLength) {
                                    return addressError;
                                }
                            }
                        } else {
                            String addressType = null;
                            if (detail.equals("address1") || detail.equals("address2")) {
                                addressType = getResourceString(R.string.form_error_residentialaddressstreet);
                            } else if (detail.equals("city")) {
                                addressType = getResourceString(R.string.form_error_addresscity);
                            } else if (detail.equals("state")) {
                                addressType = getResourceString(R.string.form_error_addressstate);
                            }
                            if (formField.isRequired && !formFieldPart.isOptional && TextUtils.isEmpty(formFieldPart.value)) {
                                return addressType;
                            }
                        }
                        // After validation the detail, the postal code included, is written into
                        // the Address field of that name through reflection. A failed set is
                        // printed and skipped.
                        if (matchingPerson.address == null) {
                            matchingPerson.address = new Address();
                        }
                        Address address = matchingPerson.address;
                        try {
                            Field field = Address.class.getDeclaredField(detail);
                            field.set(address, formFieldPart.value);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                } else if (top.equals("mailingAddress")) {
                    // A mailing address part without a detail acts as a switch: an empty value or
                    // "0" removes the mailing address, and any other value leaves it alone.
                    if (identifiers.length == 1) {
                        if (TextUtils.isEmpty(formFieldPart.value) || formFieldPart.value.equals("0")) {
                            matchingPerson.mailingAddress = null;
                        }
                    } else if (identifiers.length > 1) {
                        String detail = identifiers[1];
                        String addressError = null;
                        // Same postal code length rules as the residential address, using the
                        // mailing address messages.
                        if (detail.equals("postalCode")) {
                            if (formFieldPart.minLength == formFieldPart.maxLength) {
                                addressError = getResourceString(R.string.form_error_mailingaddresszip, formFieldPart.minLength);

                                if (formField.isRequired && !formFieldPart.isOptional && TextUtils.isEmpty(formFieldPart.value)) {
                                    return addressError;
                                } else if (!TextUtils.isEmpty(formFieldPart.value) && formFieldPart.value.length() != formFieldPart.maxLength) {
                                    return addressError;
                                }
                            } else {
                                addressError = getResourceString(R.string.form_error_mailingaddresszip_long, formFieldPart.minLength, formFieldPart.maxLength);
                                if (formField.isRequired && !formFieldPart.isOptional && TextUtils.isEmpty(formFieldPart.value)) {
                                    return addressError;
                                } else if (!TextUtils.isEmpty(formFieldPart.value) && formFieldPart.value.length() != formFieldPart.minLength && formFieldPart.value.length() != formFieldPart.maxLength) {
                                    return addressError;
                                }
                            }
                        } else {
                            String addressType = null;
                            if (detail.equals("address1") || detail.equals("address2")) {
                                addressType = getResourceString(R.string.form_error_mailingaddressstreet);
                            } else if (detail.equals("city")) {
                                addressType = getResourceString(R.string.form_error_mailingaddresscity);
                            } else if (detail.equals("state")) {
                                addressType = getResourceString(R.string.form_error_mailingaddressstate);
                            }
                            if (formField.isRequired && !formFieldPart.isOptional && TextUtils.isEmpty(formFieldPart.value)) {
                                return addressType;
                            }
                        }
                        if (matchingPerson.mailingAddress == null) {
                            matchingPerson.mailingAddress = new Address();
                        }
                        Address address = matchingPerson.mailingAddress;
                        try {
                            Field field = Address.class.getDeclaredField(detail);
                            field.set(address, formFieldPart.value);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                } else if (top.equals("taxFilingStatus")) {
                    // Like risk tolerance, an empty value on an optional field overwrites the
                    // stored status.
                    if (formField.isRequired && TextUtils.isEmpty(formFieldPart.value)) {
                        return getResourceString(R.string.form_error_taxfilingstatus);
                    } else {
                        matchingPerson.taxFilingStatus = formFieldPart.value;
                    }
                } else if ("primaryPortfolioGoal".equals(top)) {
                    // An empty optional goal keeps the stored goal, unlike the risk tolerance and
                    // tax filing cases.
                    if (TextUtils.isEmpty(formFieldPart.value)) {
                        if (formField.isRequired) {
                            return getResourceString(R.string.form_error_primary_portfolio_goal);
                        }
                    } else {
                        matchingPerson.primaryPortfolioGoal = formFieldPart.value;
                    }
                } else if (top.equals("emailAddress")) {
                    if (TextUtils.isEmpty(formFieldPart.value)) {
                        if (formField.isRequired) {
                            return getResourceString(R.string.dialog_message_invalid_email_address);
                        }
                    } else if (new EmailValidator().validate(formFieldPart.value)) {
                        matchingPerson.emailAddress = formFieldPart.value;
                    } else {
                        return getResourceString(R.string.dialog_message_invalid_email_address);
                    }
                } else if (top.equals("phone")) {
                    if (TextUtils.isEmpty(formFieldPart.value)) {
                        if (formField.isRequired) {
                            return getResourceString(R.string.invalid_phone_number_message);
                        }
                    } else if (StringUtils.strippedPhoneNumber(formFieldPart.value) == null) {
                        return getResourceString(R.string.invalid_phone_number_message);
                    } else {
                        matchingPerson.phone = formFieldPart.value;
                    }
                } else if (top.equals("homePhone")) {
                    if (TextUtils.isEmpty(formFieldPart.value)) {
                        if (formField.isRequired) {
                            return getResourceString(R.string.invalid_phone_number_message);
                        }
                    } else if (StringUtils.strippedPhoneNumber(formFieldPart.value) == null) {
                        return getResourceString(R.string.invalid_phone_number_message);
                    } else {
                        matchingPerson.homePhone = formFieldPart.value;
                    }
                } else if (top.equals("internationalPhone")) {
                    if (matchingPerson.internationalPhone == null) {
                        matchingPerson.internationalPhone = new InternationalPhone();
                    }
                    // The international phone needs a two-segment id; top is reused to hold the
                    // second segment, callingCode or phoneNumber.
                    top = identifiers[1];
                    if ("callingCode".equals(top)) {
                        if (TextUtils.isEmpty(formFieldPart.value)) {
                            if (formField.isRequired && !formFieldPart.isOptional) {
                                return getResourceString(R.string.invalid_international_phone_number_message);
                            }
                        } else {
                            matchingPerson.internationalPhone.callingCode = formFieldPart.value;
                        }
                    } else if ("phoneNumber".equals(top)) {
                        if (TextUtils.isEmpty(formFieldPart.value)) {
                            if (formField.isRequired && !formFieldPart.isOptional) {
                                return getResourceString(R.string.invalid_international_phone_number_message);
                            }
                        } else {
                            matchingPerson.internationalPhone.phoneNumber = formFieldPart.value;
                        }
                    }
                } else {
                    // Any other top-level id is handed to the flavor-specific handler, and any
                    // non-empty text it returns is treated as the validation error.
                    String updatePersonError = PersonFlavorUtils.getUpdatePerson(matchingPerson, formField, formFieldPart);
                    if (!TextUtils.isEmpty(updatePersonError)) {
                        return updatePersonError;
                    }
                }
            }
        }

        // Once every field is applied, each person who got a birthday part has the full date
        // checked. The parts are joined without zero padding (year 2010, month 3, day 7 gives
        // "2010-3-7") and parsed with the yyyy-MM-dd pattern. A null parse result returns the
        // date-of-birth error.
        if (!personIds.isEmpty()) {
            for (Long personId : personIds) {
                Person p = null;
                for (Person person : persons) {
                    if (person.id == personId) {
                        p = person;
                        break;
                    }
                }
                if (p != null) {
                    if (p.birthday != null && p.birthday.isValidDateInfo()) {
                        int year = p.birthday.year();
                        int month = p.birthday.month();
                        int day = p.birthday.day();

                        Date date = DateUtils.convertStringToDateWithFormat(String.format(Locale.US, "%d-%d-%d", year, month, day), "yyyy-MM-dd", DateUtils.getDeviceTimeZone(), false);
                        if (date == null) {
                            return getResourceString(R.string.form_error_dob);
                        }
                        // With the PCB source, a yearsApart result of 17 returns the minimum-age
                        // error and 18 passes. Other sources only need a parsable date.
                        int dobDifferenceInYears = DateUtils.yearsApart(date, DateUtils.dateWithoutHMS(DateUtils.getCalendar(false)));
                        if (source == Person.PersonUpdateSource.PCB &&  dobDifferenceInYears < 18) {
                            return getResourceString(R.string.form_error_pcb_minimumage);
                        }
                    }
                }
            }
        }

        return null;

    }

    /**
     * Callback for person reloads and batched updates. Completion carries no data, because the
     * results are already in the cache.
     */
    public interface GetPersonsListener {
        public void onGetPersonsComplete();
        public void onGetPersonsError(int errorStatus, String errorMessage, List<PCError> errorList);
    }

    /**
     * Callback for a single person request. personUpdated is null when there was nothing to send
     * or the response was not a GetPersonEntity.
     */
    public interface UpdatePersonListener {
        public void onUpdatePersonComplete(Person personUpdated);
        public void onUpdatePersonError(int errorStatus, String errorMessage, List<PCError> errorList);
    }

    /**************************************************************************
     * forms for investing
     **************************************************************************/
    public List<FormField> getInvestmentProfilePrompts(Person.PersonUpdateSource source, boolean excludeRiskTolerance) {
        ArrayList<FormField> formFields = new ArrayList<>();
        Person mainPerson = getMainPerson();
        FormField birthyearField = mainPerson.getBirthYearPrompt();

        FormField retirementAgeField = mainPerson.getRetirementAgePrompt(source);
        FormFieldPart retirementAgePart = retirementAgeField.parts.get(0);
        birthyearField.parts.add(retirementAgePart);
        formFields.add(birthyearField);

        FormField annualSavingsField = getAnnualSavingPrompt(source);

        if (source == Person.PersonUpdateSource.STRATEGY) {
            if (annualSavingsField != null) {
                formFields.add(annualSavingsField);
            }
            formFields.add(getMonthlySpendingGoalPrompt(source));
            if (!excludeRiskTolerance) {
                formFields.add(mainPerson.getRiskTolerancePrompt(source));
            }
        } else {
            if (!excludeRiskTolerance) {
                formFields.add(mainPerson.getRiskTolerancePrompt(source));
            }
            if (annualSavingsField != null) {
                formFields.add(annualSavingsField);
            }
            formFields.add(getMonthlySpendingGoalPrompt(source));
            formFields.addAll(PersonFlavorUtils.getInvestableAssetsPrompts(mainPerson, source));
            formFields.add(mainPerson.getNetworthPrompt());
        }
        return formFields;
    }

    @Override
    @NonNull
    public List<FormField> getSavingsPrompts(Person.PersonUpdateSource source) {
        // Investable asset prompts come first for every flavor; only the PC flavor adds annual
        // savings, when shown, and net worth.
        Person mainPerson = getMainPerson();
        ArrayList<FormField> formFields = new ArrayList<>(PersonFlavorUtils.getInvestableAssetsPrompts(mainPerson, source));

        if (FlavorUtils.isPC()) {
            FormField annualSavingsPrompt = getAnnualSavingPrompt(source);
            if (annualSavingsPrompt != null) {
                formFields.add(annualSavingsPrompt);
            }
            formFields.add(mainPerson.getNetworthPrompt());
        }

        return formFields;
    }

    /**
     * Returns a new list holding only the monthly spending goal field.
     */
    public List<FormField> getObjectivesPrompts(Person.PersonUpdateSource source) {
        ArrayList<FormField> formFields = new ArrayList<>();
        formFields.add(getMonthlySpendingGoalPrompt(source));
        return formFields;
    }

    /*
     * Forecast Profile
     */
    @Override
    @Nullable
    public FormField getAnnualSavingPrompt(Person.PersonUpdateSource source) {
        // The prompt is returned only when the main person is not retired, or when a retired main
        // person is married to a cached spouse who is not retired. Otherwise it returns null.
        // Example: retired main person, working spouse gives a prompt; retired and single gives
        // null. Savings are required for every source except IG.
        Person mainPerson = getMainPerson();
        boolean isEmployedAndNotRetired = !mainPerson.isRetired;
        if (!isEmployedAndNotRetired && mainPerson.isMarried()) {
            Person spouse = getSpousePerson(true);
            if (spouse != null) {
                isEmployedAndNotRetired = !spouse.isRetired;
            }
        }

        if (isEmployedAndNotRetired) {
            FormField annualSavingsField = new FormField();
            annualSavingsField.personId = mainPerson.id;
            annualSavingsField.isRequired = source != Person.PersonUpdateSource.IG;
            annualSavingsField.label = StringUtils.getResourceString(R.string.form_question_annualsavings);
            annualSavingsField.checkboxDescription = StringUtils.getResourceString(R.string.form_dashboard_annualsavings);
            // The dashboard checkbox is offered only on the PC flavor when the savings holder
            // reports usable dashboard data; getUpdatePeople reads the second part because of
            // this.
            final boolean useDashboard = FlavorUtils.isPC() && mainPerson.annualSavings != null && mainPerson.annualSavings.canUseDashboardData();
            annualSavingsField.setDisplayUseDashboard(useDashboard);
            // The dashboard value falls back to 0 when there is no holder or no calculated value.
            annualSavingsField.dashboardValue = mainPerson.annualSavings != null && mainPerson.annualSavings.getCalculatedValue() != null ? mainPerson.annualSavings.getCalculatedValue() : 0;

            FormFieldPart annualSavingsPart = new FormFieldPart();
            annualSavingsPart.id = "annualSavings.USER_INPUT";
            annualSavingsPart.informationalText = StringUtils.getResourceString(R.string.form_info_annualsavings);
            annualSavingsPart.type = "TEXT";
            annualSavingsPart.characterSet = "NUMERIC";
            annualSavingsPart.minValue = AnnualSavingCalculatedOrUserValue.MIN_VALUE;
            annualSavingsPart.maxValue = AnnualSavingCalculatedOrUserValue.MAX_VALUE;
            annualSavingsPart.formatSymbol = "$";
            annualSavingsPart.formatPrecision = 0;
            annualSavingsPart.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
            // The value is formatted without symbol or grouping, so the field shows plain digits
            // that getUpdatePeople can parse back.
            annualSavingsPart.value = getYearlySavingsValue(mainPerson, annualSavingsPart.formatPrecision, false, false);
            annualSavingsField.parts.add(annualSavingsPart);

            if (useDashboard) {
                FormFieldPart useDashboardPart = new FormFieldPart();
                useDashboardPart.id = "annualSavings.calculatedValuePreference";
                useDashboardPart.type = "CHECKBOX";
                // getUpdatePeople compares this part's value with "CALCULATED" to decide whether
                // the dashboard figure replaces user input.
                useDashboardPart.value = mainPerson.annualSavings.calculatedValuePreference;
                annualSavingsField.parts.add(useDashboardPart);
            }
            return annualSavingsField;
        } else {
            return null;
        }
    }

    public String getYearlySavingsValue(Person mainPerson, int precision, boolean symbol, boolean comma) {
        // Returns an empty string when there is no savings value. The holder must exist, as it is
        // read without a null check.
        return mainPerson.annualSavings.hasValue() ? FormatNumberUtils.formatCurrency(mainPerson.annualSavings.getValue(), symbol, false, comma, precision) : "";
    }

    @NonNull
    @Override
    public List<FormField> getYearlyContributionsPrompts() {
        // Builds two fields: a read-only in-plan field with the employee and employer parts, and
        // an editable outside-plan field. Missing in-plan amounts show as 0. The list is empty
        // when the main person has no savings holder.
        List<FormField> formFieldList = new ArrayList<>();
        Person mainPerson = getMainPerson();

        AnnualSavingCalculatedOrUserValue annualContribution = mainPerson.annualSavings;
        if (annualContribution == null) {
            return formFieldList;
        }
        Double empContrib = annualContribution.inPlanEmployeeContribution == null ? 0 : annualContribution.inPlanEmployeeContribution;
        Double erContrib = annualContribution.inPlanEmployerMatch == null ? 0 : annualContribution.inPlanEmployerMatch;

        // In Plan contributions (read-only)
        {
            // Both parts of this field are disabled, so getUpdatePeople skips them and they never
            // change the person.
            FormField formField = new FormField();
            formField.personId = mainPerson.id;

            // Employee contribution (read-only)
            String partId = String.format("%s.%s", "annualSavings", "inPlanEmployeeContribution");
            FormFieldPart partInPlanEmpContrib = makeAnnualSavingsFormFieldPart(partId, empContrib, R.string.empower_form_in_plan_contributions, false);
            formField.parts.add(partInPlanEmpContrib);

            // Employer contribution (read-only)
            partId = String.format("%s.%s", "annualSavings", "inPlanEmployerMatch");
            FormFieldPart partInPlanEmpMatch = makeAnnualSavingsFormFieldPart(partId, erContrib, R.string.empower_form_employer_contributions, false);
            formField.parts.add(partInPlanEmpMatch);

            formFieldList.add(formField);
        }

        // Outside Plan contributions (enabled and user editable)
        {
            FormField formField = new FormField();
            formField.personId = mainPerson.id;
            formField.label = StringUtils.getResourceString(R.string.empower_form_outside_contributions);
            final boolean useDashboard = (FlavorUtils.isPC() && mainPerson.annualSavings != null && mainPerson.annualSavings.canUseOutsideContributionValueDashboardData());
            formField.setDisplayUseDashboard(useDashboard);

            // The dashboard value comes from the aggregated outside value and the part value from
            // the user's own outside value, each falling back to 0.
            Double outsidePlanContribution = mainPerson.annualSavings.aggregatedOutsideValue;
            formField.dashboardValue = outsidePlanContribution == null ? 0 : outsidePlanContribution;

            Double outsidePlanContributionUserValue = mainPerson.annualSavings.getAnnualSavingsOutsideValue();
            double outsidePlanContributionValue = outsidePlanContributionUserValue == null ? 0 : outsidePlanContributionUserValue;
            // This id routes the part to the outside-savings branch of getUpdatePeople, which
            // stores the value only outside the PC flavor.
            String partId = outsideContributionPartId();
            FormFieldPart partOutsidePlanContribution = makeAnnualSavingsFormFieldPart(partId, outsidePlanContributionValue,
                    R.string.empower_form_outside_contributions, true);
            formField.parts.add(partOutsidePlanContribution);

            if (useDashboard) {
                FormFieldPart useDashboardPart = new FormFieldPart();
                // Added at index 1, where getUpdatePeople looks for the calculated preference.
                useDashboardPart.id = "userInputAnnualSavingsOutsideValue.calculatedValuePreference";
                useDashboardPart.type = "CHECKBOX";
                useDashboardPart.value = mainPerson.annualSavings.calculatedValuePreference;
                formField.parts.add(useDashboardPart);
            }

            formFieldList.add(formField);
        }
        return formFieldList;
    }

    @NonNull
    public final FormFieldPart makeAnnualSavingsFormFieldPart(String partId, Double value, @StringRes int resourceId, boolean isEnabled) {
        FormFieldPart part = new FormFieldPart();
        part.id = partId;
        part.name = StringUtils.getResourceString(resourceId);
        part.type = "TEXT";
        part.characterSet = "NUMERIC";
        part.minValue = AnnualSavingCalculatedOrUserValue.MIN_VALUE;
        part.maxValue = AnnualSavingCalculatedOrUserValue.MAX_VALUE;
        part.formatSymbol = "$";
        part.formatPrecision = 0;
        part.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
        part.isEnabled = isEnabled;
        part.value = FormatNumberUtils.formatCurrency(value, true, false, true, part.formatPrecision);
        return part;
    }

    @NonNull
    public static String outsideContributionPartId() {
        // Returns "userInputAnnualSavingsOutsideValue.USER_INPUT"; only %s is used, so the default
        // locale cannot change the result.
        return String.format("%s.%s", "userInputAnnualSavingsOutsideValue", "USER_INPUT");
    }

    @Override
    @NonNull
    public FormField getMonthlySpendingGoalPrompt(Person.PersonUpdateSource source) {
        Person mainPerson = getMainPerson();
        FormField monthlySpendingGoalField = new FormField();
        monthlySpendingGoalField.personId = mainPerson.id;
        monthlySpendingGoalField.isRequired = (source != Person.PersonUpdateSource.IG);

        boolean isEmployedAndNotRetired = !mainPerson.isRetired;
        if (!isEmployedAndNotRetired && mainPerson.isMarried()) {
            Person spouse = getSpousePerson(true);
            if (spouse != null) {
                isEmployedAndNotRetired = !spouse.isRetired;
            }
        }

        if (isEmployedAndNotRetired) {
            monthlySpendingGoalField.label = StringUtils.getResourceString(R.string.form_question_monthlyspendinggoal);
        } else {
            monthlySpendingGoalField.label = StringUtils.getResourceString(R.string.form_question_monthlyspendinggoalretired);
        }

        monthlySpendingGoalField.checkboxDescription = StringUtils.getResourceString(R.string.form_dashboard_monthlyspendinggoal);
        final boolean useDashboard = FlavorUtils.isPC() && mainPerson.annualSpendingGoal != null && mainPerson.annualSpendingGoal.canUseDashboardData();
        monthlySpendingGoalField.setDisplayUseDashboard(useDashboard);
        monthlySpendingGoalField.dashboardValue = mainPerson.annualSpendingGoal != null && mainPerson.annualSpendingGoal.getCalculatedValue() != null ? mainPerson.annualSpendingGoal.getCalculatedValue() / 12 : 0;

        FormFieldPart monthlySpendingGoalPart = new FormFieldPart();
        monthlySpendingGoalPart.id = "annualSpendingGoal.USER_INPUT";
        monthlySpendingGoalPart.informationalText = StringUtils.getResourceString(R.string.form_info_monthlyspendinggoal);
        monthlySpendingGoalPart.type = "TEXT";
        monthlySpendingGoalPart.characterSet = "NUMERIC";

        Double annualSpendingGoalValue = mainPerson.annualSpendingGoal.getValue();
        monthlySpendingGoalPart.formatPrecision = 0;
        if (FlavorUtils.isPC()) {
            // On the PC flavor the footer shows the stored annual amount, or 0 when none is set.
            monthlySpendingGoalPart.footer = getResourceString(R.string.equals_x_per_year,
                    FormatNumberUtils.formatCurrency(annualSpendingGoalValue != null ? annualSpendingGoalValue : 0, true, false, monthlySpendingGoalPart.formatPrecision));
        }
        // The value is the annual goal divided by 12, with no symbol or grouping; getUpdatePeople
        // multiplies it by 12 again when saving.
        monthlySpendingGoalPart.value = annualSpendingGoalValue != null ?
                FormatNumberUtils.formatCurrency(annualSpendingGoalValue / 12, false, false, false, monthlySpendingGoalPart.formatPrecision) : "";
        // These bounds apply to the monthly figure.
        monthlySpendingGoalPart.minValue = 0;
        monthlySpendingGoalPart.maxValue = 99999;
        monthlySpendingGoalPart.formatSymbol = "$";
        monthlySpendingGoalPart.autoCapitalizationType = FormFieldPart.AutoCapitalization.NONE;
        monthlySpendingGoalField.parts.add(monthlySpendingGoalPart);

        if (useDashboard) {
            FormFieldPart useDashboardPart = new FormFieldPart();
            useDashboardPart.id = "annualSpendingGoal.calculatedValuePreference";
            useDashboardPart.type = "CHECKBOX";
            useDashboardPart.value = mainPerson.annualSpendingGoal.calculatedValuePreference;
            monthlySpendingGoalField.parts.add(useDashboardPart);
        }
        return monthlySpendingGoalField;
    }

    /**
     * Uses the FIRST_USE source: an investable assets prompt for the given person, then the annual
     * savings prompt when it is shown, then risk tolerance.
     */
    public ArrayList<FormField> getPostWelcomeIGAppointmentPrompts(Person person) {
        ArrayList<FormField> formFields = new ArrayList<FormField>();
        Person.PersonUpdateSource source = Person.PersonUpdateSource.FIRST_USE;
        formFields.add(PersonFlavorUtils.getInvestableAssetsPrompt(person, source));
        FormField annualSavingsField = getPostIGAnnualSavingPrompt(person,source);
        if (annualSavingsField != null) {
            formFields.add(annualSavingsField);
        }
        formFields.add(person.getRiskTolerancePrompt(source));
        return formFields;
    }

    public final FormField getPostIGAnnualSavingPrompt(Person person,Person.PersonUpdateSource source) {

        // Starts from the main person's annual savings prompt, including its retirement rule and
        // personId, and only replaces the USER_INPUT value with the given person's savings. It
        // returns null when the main person's prompt is not shown.
        FormField annualSavingsField = PersonManager.getInstance().getAnnualSavingPrompt(source);
        if (annualSavingsField == null) {
            return null;
        }
        boolean found = false;
        for (int i = 0; i < annualSavingsField.parts.size() && !found; i++) {
            FormFieldPart part = annualSavingsField.parts.get(i);
            if (part.id.equals("annualSavings.USER_INPUT")) {
                // The value is plain digits, with no symbol or grouping, like the main-person
                // prompt.
                part.value = person.annualSavings.hasValue() ? FormatNumberUtils.formatCurrency(person.annualSavings.getValue(), false, false, false, part.formatPrecision) : "";
                annualSavingsField.parts.set(i, part);
                found = true;
            }
        }

        return annualSavingsField;
    }

    public ArrayList<FormField> getPostIGExperiencePrompts(Person person) {
        ArrayList<FormField> formFields = new ArrayList<FormField>();

        // One checkbox field per management style, six in a fixed order, each preset from the
        // person's saved advisor notes.
        formFields.add(getManagementStyleField(SelectedManagementStyle.FIRST_TIME, person));
        formFields.add(getManagementStyleField(SelectedManagementStyle.WORK_RETIREMENT, person));
        formFields.add(getManagementStyleField(SelectedManagementStyle.ROBO_ADVISOR, person));
        formFields.add(getManagementStyleField(SelectedManagementStyle.ADVISOR, person));
        formFields.add(getManagementStyleField(SelectedManagementStyle.CFP, person));
        formFields.add(getManagementStyleField(SelectedManagementStyle.INDEPENDENT, person));

        return formFields;
    }

    //These are for the household context
    /**************************************************************************
     * Household Profile forms regarding person data
     **************************************************************************/
    @Override
    public List<FormField> getHouseholdProfilePrompts(Person inputPerson, Person.PersonUpdateSource source) {
        // Builds household member prompts. For a spouse with the FORECAST source it gives one
        // field holding the first name and birth year parts. Otherwise it gives the name prompts
        // plus a required date of birth. Then it adds either a relationship picker for people who
        // are neither self nor spouse, or the retirement age field, which for self also carries
        // the marital status part. A main person must be cached.
        Person main = getMainPerson();
        List<FormField> formFields = new ArrayList<FormField>(0);
        if (source == Person.PersonUpdateSource.FORECAST && inputPerson.isSpouse()) {
            FormField spouseField = Person.getFirstNamePrompt(inputPerson, source);
            spouseField.label = getResourceString(R.string.form_question_spouse_prefix, getResourceString(R.string.form_question_firstname));
            FormFieldPart part = spouseField.parts.get(0);
            part.name = spouseField.label;
            spouseField.isRequired = true;
            // An unmarried main person means the spouse being entered is new, so the prefilled
            // name and birth year are blanked.
            if (!main.isMarried()) {
                part.value = "";
            }
            FormField ageField = inputPerson.getBirthYearPrompt();
            FormFieldPart ageFFP = ageField.parts.get(0);
            if (!main.isMarried()) {
                ageFFP.value = "";
            }
            spouseField.parts.add(ageFFP);
            formFields.add(spouseField);
        } else {
            List<FormField> nameFields = Person.getNamePrompts(inputPerson, source);
            // Values are blanked for people who do not exist yet and, on the PC flavor, for a
            // spouse when the main person is not married.
            if (!inputPerson.exists() || (inputPerson.isSpouse() && !main.isMarried() && PCCoreUtils.isPC())) {
                for (FormField field : nameFields) {
                    for (FormFieldPart part : field.parts) {
                        part.value = "";
                    }
                }
            }
            formFields.addAll(nameFields);
            FormField dob = inputPerson.getDOBPrompt();
            if (!inputPerson.exists() || (inputPerson.isSpouse() && !main.isMarried() && PCCoreUtils.isPC())) {
                for (FormFieldPart part : dob.parts) {
                    part.value = "";
                }
            }
            dob.isRequired = true;
            formFields.add(dob);
        }

        if (!inputPerson.isSpouse() && !inputPerson.isSelf()) {
            FormField field = new FormField();

            field.personId = inputPerson.id;
            field.isRequired = true;

            if (!inputPerson.exists() && !main.isMarried()) {
                field.informationalText = getResourceString(R.string.form_title_relationship_info);
            }
            // The label needs the main person's first name, so main.name must be set.
            field.label = getResourceString(R.string.form_title_relationship,main.name.firstName);

            List<FormFieldPart> fieldParts = new ArrayList<FormFieldPart>(0);

            FormFieldPart relationshipPart = new FormFieldPart();
            relationshipPart.id = "relationship";
            relationshipPart.type = "OPTIONS";
            relationshipPart.placeholderValue = getResourceString(R.string.select);

            // SELF and CHILD are never offered. SPOUSE is dropped on the PC flavor or when the
            // main person already has a cached spouse. The current relationship is preselected
            // only when it is still among the options.
            List<String> relationships = Person.relationshipIds();
            relationships.remove("SELF");
            relationships.remove("CHILD");
            if (PCCoreUtils.isPC() || getSpousePerson(true) != null) {
                relationships.remove("SPOUSE");
            }

            relationshipPart.validIds = relationships;
            relationshipPart.validValues = Person.relationshipValues(relationships);
            if (!TextUtils.isEmpty(inputPerson.relationship) && relationshipPart.validIds.contains(inputPerson.relationship)) {
                relationshipPart.value = inputPerson.relationship;
            }
            fieldParts.add(relationshipPart);
            field.parts = fieldParts;
            formFields.add(field);
        } else {
            // Spouse and self get a retirement age field instead of a relationship picker.
            FormField retirementAgeField = inputPerson.getRetirementAgePrompt(source);
            if (inputPerson.isSelf()) {
                FormField maritalStatusField = inputPerson.getMaritalStatusPrompt(source);
                retirementAgeField.parts.add(maritalStatusField.parts.get(0));
            }
            formFields.add(retirementAgeField);
        }
        return formFields;
    }

    public List<FormField> getIncomeSourcePrompts(Person inputPerson, Person.PersonUpdateSource source) {
        // With the FORECAST source, a retired person gets social security prompts, passing the SSA
        // estimate feature flag from the UI preferences. A working person gets the first income
        // prompt, labelled with the first name when known and blanked for new people or for the
        // spouse of an unmarried main person. Other sources return every income prompt unchanged.
        Person mainPerson = getMainPerson();
        ArrayList<FormField> formFields = new ArrayList<FormField>();
        if (source == Person.PersonUpdateSource.FORECAST) {
            if (inputPerson.isRetired) {
                formFields.addAll(inputPerson.getSocialSecurityPrompts(source, BaseProfileManager.getInstance().getUIPreferences().features.SOCIAL_SECURITY_ESTIMATE_SSA));
            } else {
                FormField incomeField = inputPerson.getIncomePrompts(source).get(0);
                if (inputPerson.name != null && !TextUtils.isEmpty(inputPerson.name.firstName)) {
                    incomeField.label = getResourceString(R.string.form_question_income_with_person, inputPerson.name.firstName);
                }
                if (!inputPerson.exists() || (inputPerson.isSpouse() && !mainPerson.isMarried())) {
                    for (FormFieldPart part : incomeField.parts) {
                        part.value = "";
                    }
                }
                formFields.add(incomeField);
            }
        } else {
            formFields.addAll(inputPerson.getIncomePrompts(source));
        }

        return formFields;
    }

    @Override
    public List<FormField> getNewSpouseIncomeSourcePrompts(Person.PersonUpdateSource source) {
        // Uses the cached spouse, or a new spouse from Person.newSpouse when none is cached, then
        // clears every value so the prompts start empty.
        Person spouse = getSpousePerson(true);
        if (spouse == null) {
            spouse = Person.newSpouse();
        }
        List<FormField> incomeFields = getIncomeSourcePrompts(spouse, source);
        for (FormField field : incomeFields) {
            for (FormFieldPart part : field.parts) {
                part.value = "";
            }
        }
        return incomeFields;
    }

    /**
     * The checkbox part id is "notesForAdvisor." followed by the style's description. Its value is
     * "1" when the person's saved management style descriptions map back to this style, and "0"
     * otherwise.
     */
    public final FormField getManagementStyleField(SelectedManagementStyle style, Person profilePerson) {
        FormField formField = new FormField();
        formField.personId = profilePerson.id;
        formField.isRequired = true;
        formField.displayCheckbox = true;

        formField.checkboxDescription = SelectedManagementStyle.getManagementStyleDescription(style);

        FormFieldPart part = new FormFieldPart();
        part.id = String.format("%s.%s", "notesForAdvisor", formField.checkboxDescription);
        part.type = "CHECKBOX";

        // Convert List of SelectedManagementStyle Description Values to Enums
        EnumSet<SelectedManagementStyle> igFormSelectedStyleEnums = EnumSet.noneOf(SelectedManagementStyle.class);
        // The saved descriptions are converted to enum values so the check is a set lookup rather
        // than a comparison of description strings.
        for (String managementStyleDescriptionValue : profilePerson.notesForAdvisor.igFormInvestmentManagementStyle) {
            SelectedManagementStyle selectedStyle = SelectedManagementStyle.getSelectedManagementStyleFromDescriptionValue(managementStyleDescriptionValue);
            igFormSelectedStyleEnums.add(selectedStyle);
        }

        boolean containsStyle = igFormSelectedStyleEnums.contains(style);
        part.value = containsStyle ? "1" : "0";
        ArrayList<FormFieldPart> parts = new ArrayList<FormFieldPart>();
        parts.add(part);
        formField.parts = parts;

        return formField;
    }

}
