/*
 * Converts account-type JSON into an AccountType tree for Gson, reading the code, the label, the
 * ownership list under attributes and the children array. Nested children and ownerships are
 * parsed through a Gson instance that registers this same deserializer, so the method recurses
 * down the tree. After a node is read, any direct child without its own ownership list receives
 * deep copies of the parent's list.
 */
package com.bridezo.pcapandroid.core.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.bridezo.pcapandroid.model.ObjectDeserializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AccountTypeJsonDeserializer implements JsonDeserializer<AccountType> {

    @Override
    public AccountType deserialize(JsonElement json,
                                   Type typeOfT,
                                   JsonDeserializationContext context)
                                throws JsonParseException {
        // Builds a fresh Gson on each call; registering this class for AccountType is what routes
        // the nested fromJson calls below back through deserialize.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Object.class, new ObjectDeserializer());
        builder.registerTypeAdapter(AccountType.class, new AccountTypeJsonDeserializer());
        Gson gson = builder.create();

        AccountType newAccountType = null;

        // Any input that is not a JSON object, including JSON null, yields null.
        if(!json.isJsonNull()
                && json.isJsonObject()) {
            JsonObject jobj = json.getAsJsonObject();

            newAccountType = new AccountType();

            // Keys that are missing or hold null leave value and label null.
            if(jobj.has(AccountType.VALUE)) {
                JsonElement childJson = jobj.get(AccountType.VALUE);
                if(!childJson.isJsonNull()) {
                    // Try to get the accountType value.
                    newAccountType.value = childJson.getAsString();
                }
            }

            if(jobj.has(AccountType.LABEL)) {
                JsonElement childJson = jobj.get(AccountType.LABEL);
                if(!childJson.isJsonNull()) {
                    // Try to get the accountType label.
                    newAccountType.label = childJson.getAsString();
                }
            }

            if(jobj.has(AccountType.ATTRIBUTES)) {
                JsonElement attributesJson = jobj.get(AccountType.ATTRIBUTES);
                if(!attributesJson.isJsonNull()
                        && attributesJson.isJsonObject()) {
                    JsonObject attributesJsonObject = attributesJson.getAsJsonObject();

                    // Try to get the available ownerships for the given account type.
                    if(attributesJsonObject.has(AccountType.AVAILABLE_OWNERSHIPS)) {
                        JsonElement ownershipsJson = attributesJsonObject.get(AccountType.AVAILABLE_OWNERSHIPS);
                        JsonArray ownershipJsonArray;

                        List<AccountType> ownerships = new ArrayList<AccountType>();

                        // A key that is present but holds null still sets an empty list rather
                        // than leaving the field null.
                        if(!ownershipsJson.isJsonNull()) {
                            if(ownershipsJson.isJsonArray()) {
                                ownershipJsonArray = ownershipsJson.getAsJsonArray();
                            } else {
                                // Also accepts the array when it is encoded inside a JSON string;
                                // Gson parses that text into a JsonArray.
                                ownershipJsonArray = gson.fromJson(ownershipsJson.getAsString(), JsonArray.class);
                            }

                            for(JsonElement c : ownershipJsonArray) {
                                // Null entries are skipped, so the resulting list may be shorter
                                // than the JSON array.
                                if(!c.isJsonNull()) {
                                    AccountType ownership = gson.fromJson(c, AccountType.class);
                                    ownerships.add(ownership);
                                }
                            }
                        }

                        newAccountType.availableOwnerships = ownerships;
                    }
                }
            }

            if(jobj.has(AccountType.CHILDREN)) {
                JsonElement childrenJson = jobj.get(AccountType.CHILDREN);
                // A children value that is null or not an array leaves children null, which
                // addFormField treats as a leaf.
                if(!childrenJson.isJsonNull()
                        && childrenJson.isJsonArray()) {
                    JsonArray childJsonArray = childrenJson.getAsJsonArray();

                    List<AccountType> accountTypeChildren = new ArrayList<AccountType>();

                    for(JsonElement c : childJsonArray) {
                        if(!c.isJsonNull()) {
                            AccountType childAccountType = gson.fromJson(c, AccountType.class);
                            accountTypeChildren.add(childAccountType);
                        }
                    }

                    newAccountType.children = accountTypeChildren;
                }
            }
        }

        // Children without their own availableOwnerships get copies of the parent's.
        if(newAccountType != null
                && newAccountType.children != null
                && newAccountType.availableOwnerships != null) {
            // Children are fully deserialized before this loop runs, so only direct children are
            // filled. A grandchild under a child that lacked its own list was parsed before that
            // child got copies, and it stays without a list. Cloning gives each child a separate
            // list.
            for (AccountType child : newAccountType.children) {
                if (child.availableOwnerships == null
                        && newAccountType.availableOwnerships != null) {
                    List<AccountType> newAvailableOwnerships = new ArrayList<AccountType>();

                    for (int i = 0; i < newAccountType.availableOwnerships.size(); i++) {
                        newAvailableOwnerships.add((AccountType) newAccountType.availableOwnerships.get(i).clone());
                    }

                    child.availableOwnerships = newAvailableOwnerships;
                }
            }
        }

        return newAccountType;
    }
}
