/*
 * Represents a node in a tree of account types, each with a code, a display label, child types and
 * the ownership options it allows. It also turns that tree into cascading option fields for an
 * account form. addFormField walks the tree from a root, adds one OPTIONS field per level and
 * descends into whichever child is preselected, so later pickers depend on earlier choices. clone
 * copies the whole subtree, so edits to a copy never reach the original.
 */
package com.bridezo.pcapandroid.core.model;

import android.text.TextUtils;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AccountType implements Serializable, Cloneable {
    public static final String VALUE = "value";
    public static final String LABEL = "label";
    public static final String PRODUCT_TYPE = "productType";
    public static final String ACCOUNT_TYPE_GROUP = "accountTypeGroup";
    public static final String ATTRIBUTES = "attributes";
    public static final String AVAILABLE_OWNERSHIPS = "availableOwnerships";
    public static final String CHILDREN = "children";
    public static final String ACCOUNT_TYPE_SUBTYPE = "accountTypeSubtype";
    public static final String ACCOUNT_TYPE_NEW = "accountTypeNew";

    public static final String ACCOUNT_SUBTYPE_TRADITIONAL = "TRADITIONAL";

    public static final String ACCOUNT_TYPE_EMPOWER = "EMPOWER";
    public static final String ACCOUNT_TYPE_TRUST = "TRUST";
    public static final String ACCOUNT_TYPE_GROUP_RETIREMENT = "RETIREMENT";
    public static final String ACCOUNT_TYPE_401K = "401K";

    public String value = null;
    public String label = null;
    /**
     * Null or empty marks a leaf; addFormField stops descending at such a node.
     */
    public List<AccountType> children = null;
    public List<AccountType> availableOwnerships = null;

    public AccountType() {}

    /**
     * Both arguments must be non-null, because new String(null) throws NullPointerException.
     */
    public AccountType(String value, String label) {
        this.value = new String(value);
        this.label = new String(label);
    }

    @Override
    public Object clone() {
        // Makes a deep copy: the strings are duplicated and each child and ownership is cloned
        // recursively, so the copy shares no lists with the original.
        AccountType newAccountType = new AccountType();

        if(this.value != null) {
            newAccountType.value = new String(this.value);
        }

        if(this.label != null) {
            newAccountType.label = new String(this.label);
        }

        if(this.children != null) {
            List<AccountType> newChildren = new ArrayList<AccountType>();

            for(int i = 0; i < this.children.size(); i++) {
                newChildren.add((AccountType)this.children.get(i).clone());
            }

            newAccountType.children = newChildren;
        }

        if(this.availableOwnerships != null) {
            List<AccountType> newAvailableOwnerships = new ArrayList<AccountType>();

            for(int i = 0; i < this.availableOwnerships.size(); i++) {
                newAvailableOwnerships.add((AccountType)this.availableOwnerships.get(i).clone());
            }

            newAccountType.availableOwnerships = newAvailableOwnerships;
        }

        return newAccountType;
    }

    /**
     * Builds a single required picker limited to LOAN and MORTGAGE, with localized labels in the
     * same order as the ids and value as the initial selection.
     */
    public static FormField getAccountTypeProductType(String value) {

        FormField field = new FormField();
        field.isRequired = true;
        field.label = StringUtils.getResourceString(R.string.form_title_account_type);

        FormFieldPart part = new FormFieldPart();
        part.id = PRODUCT_TYPE;
        part.type = "OPTIONS";
        part.placeholderValue = StringUtils.getResourceString(R.string.select_type);

        List<String> validIds = Arrays.asList("LOAN", "MORTGAGE");
        part.validIds = validIds;
        part.validValues = Arrays.asList(
                StringUtils.getResourceString(R.string.loan),
                StringUtils.getResourceString(R.string.mortgage));
        part.value = value;

        field.parts = new ArrayList<>();

        field.parts.add(part);

        return field;

    }

    /**
     * Adds one field per level and stops when ids runs out, a leaf is reached or no option is
     * preselected; it returns the deepest node reached. ids is consumed from the front, so it must
     * be a mutable list, and the caller's list is shortened. prevPartValues must be non-null. For
     * example, with ids [accountTypeGroup, accountTypeNew], a previous group of RETIREMENT and
     * root children BANK and RETIREMENT, the method adds an enabled field set to RETIREMENT and
     * recurses. If RETIREMENT has only the child 401K, a disabled field preset to 401K follows and
     * 401K is returned.
     */
    public static AccountType addFormField(List<FormField> formFields, AccountType rootAccountType, List<String> ids, Map<String, String> prevPartValues, boolean isMinimal) {
        if(ids == null || ids.isEmpty()) {
            return rootAccountType;
        }

        String keyId = ids.get(0);
        String prevSelectedId = prevPartValues.get(keyId);

        if(rootAccountType.children == null || rootAccountType.children.isEmpty()) {
            // This accountType is a leaf node.
            // Stop adding fields.
            return rootAccountType;
        }

        FormField si = new FormField();

        if(!isMinimal) {
            // Only the top-level group field gets a title, and minimal forms show none.
            if(keyId.equals(ACCOUNT_TYPE_GROUP)) {
                si.label = StringUtils.getResourceString(R.string.form_title_account_type);
            }
        }

        si.isRequired = true;

        FormFieldPart part = new FormFieldPart();
        part.id = keyId;
        part.type = "OPTIONS";

        List<String> validValues = new ArrayList<String>(rootAccountType.children.size());
        List<String> validIds = new ArrayList<String>(rootAccountType.children.size());

        int prevIndex = -1;

        for(int i = 0; i < rootAccountType.children.size(); i++) {
            AccountType child = rootAccountType.children.get(i);

            // Children with an empty value are left out of the options.
            if(!TextUtils.isEmpty(child.value)) {
                String label = child.label;
                if(label == null) {
                    label = child.value;
                }

                validValues.add(label);
                validIds.add(child.value);

                if(prevSelectedId != null
                        && prevSelectedId.equals(child.value)) {
                    // Records the position in children rather than in validIds, because the
                    // recursion below indexes children.
                    prevIndex = i;
                }
            }
        }

        part.validIds = validIds;
        part.validValues = validValues;

        // Counts every child, including ones skipped above, so a node with a single child yields a
        // disabled, preset picker.
        part.isEnabled = rootAccountType.children.size() > 1;

        if(prevIndex != -1) {
            // Prefill with the previously chosen account type id.
            part.value = prevSelectedId;
        } else if(!part.isEnabled) {
            // A single option is preselected.
            part.value = rootAccountType.children.get(0).value;
            prevIndex = 0;
        }

        si.parts.add(part);

        formFields.add(si);

        if(prevIndex != -1
                && prevIndex < rootAccountType.children.size()) {
            ids.remove(0);
            return addFormField(formFields, rootAccountType.children.get(prevIndex), ids, prevPartValues, isMinimal);
        }

        return rootAccountType;
    }
}
