/*
 * Builds a contact form in code and sends its contents through BaseProfileManager.emailUs. Views
 * are created in onCreateView and prefilled with the main person's name. After the activity
 * exists, the recipient, title, username and current person's phone are filled in. Pressing send
 * validates each field in turn and disables the inputs while the request runs. The inputs are
 * re-enabled when the success or error callback arrives, and a success dialog goes back once
 * dismissed.
 */
package com.bridezo.pcapandroid.core.ui.forms.contactform;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentActivity;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.BaseProfileManager;
import com.bridezo.pcapandroid.core.manager.PersonManager;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.model.person.NameInfo;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.ButtonUtils;
import com.bridezo.pcapandroid.core.util.EditTextUtils;
import com.bridezo.pcapandroid.core.util.PreferenceUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.pcapandroid.util.UIUtils;

public class ContactFormFragment extends BaseFragment implements View.OnClickListener, BaseProfileManager.EmailUsListener {

	/**
	 * The whole view tree is built in code, so textUsername and the edit fields already exist when
	 * onActivityCreated writes into them.
	 */
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return buildContentView(savedInstanceState);
	}

	/* Constants */
	public static final String EXTRA_RECIPIENT = "extra_recipient";

	/* Members */
	private String recipient;
	/**
	 * Assigned in onActivityCreated, so a send can happen only after that point.
	 */
	private BaseProfileManager profileManager;

	/* Views */
	private EditText editFirstName, editLastName, editPhoneNumber, editSubject, editBody;
	private Button btnSend;
	private DefaultTextView textUsername;

	/* View creation */
	private View buildContentView(Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		// Base spacing of 15dp: the outer padding is twice this (30dp), and the field margins use
		// it once.
		int pixelSpacing = UIUtils.dpToPixel(getActivity(),15);

		editSubject = EditTextUtils.newTextInputField(activity, InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, R.string.hint_contact_form_subject, 128);
		editBody = EditTextUtils.newTextInputField(activity, InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES|InputType.TYPE_TEXT_FLAG_MULTI_LINE, R.string.hint_contact_form_body, 512);
		editFirstName = EditTextUtils.newTextInputField(activity, InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_WORDS, R.string.first_name, 40);
		editLastName = EditTextUtils.newTextInputField(activity, InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_WORDS, R.string.last_name, 40);
		editPhoneNumber = EditTextUtils.newTextInputField(activity, InputType.TYPE_CLASS_PHONE, R.string.hint_phone_number, 14);

		// Put first name and last name from the main person's name
		NameInfo mainPersonName = PersonManager.getInstance().getMainPerson().name;
		// If the main person's name parts are empty, the fields stay blank, and validation then
		// asks the user to enter them.
		String firstName = mainPersonName.firstName;
		String lastName =mainPersonName.lastName;
		if (!TextUtils.isEmpty(firstName)) {
			editFirstName.setText(firstName);
		}
		if (!TextUtils.isEmpty(lastName)) {
			editLastName.setText(lastName);
		}


		// Outer ScrollView / container
		ScrollView container = new ScrollView(activity);
		container.setFadingEdgeLength(0);
		container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// Inner LinearLayout
		LinearLayout linearLayout = new LinearLayout(activity);
		UIUtils.disableViewGroupDescendantAutoFocus(linearLayout);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		linearLayout.setPadding(pixelSpacing*2, pixelSpacing*2, pixelSpacing*2, pixelSpacing*2);
		// The inner layout wraps its content height inside the ScrollView, so a long form can
		// scroll.
		container.addView(linearLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// One params object is shared by every field row, giving each a 15dp bottom margin.
		params.bottomMargin = pixelSpacing;

		// My Message Section
		linearLayout.addView(editSubject, params);
		linearLayout.addView(editBody, params);

		// My Contact Info Section
		final DefaultTextView contactLabel = ViewUtils.newLabel(activity, R.string.text_contact_info);
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		labelParams.topMargin = pixelSpacing;
		linearLayout.addView(contactLabel, labelParams);

		// First Name
		linearLayout.addView(editFirstName, params);

		// Last Name
		linearLayout.addView(editLastName, params);

		// Phone Number
		linearLayout.addView(editPhoneNumber, params);

		// Username
		textUsername = new DefaultTextView(activity);
		textUsername.setListLabelTextSize();
		textUsername.setSingleLine(true);
		textUsername.setEllipsize();
		textUsername.setBackgroundResource(R.drawable.textfield_selector);
		// The username is shown but stays disabled. It is left out of setUIElementsEnabled and is
		// not sent with the message.
		textUsername.setEnabled(false);
		linearLayout.addView(textUsername, params);

		// Send button
		btnSend = ButtonUtils.rectButtonWithTitle(getActivity(),R.string.btn_send, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE,true);
		ButtonUtils.setButtonLayoutParamMargins(btnSend, true, true);
		btnSend.setOnClickListener(this);
		linearLayout.addView(btnSend);
		return container;
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A missing or empty recipient falls back to "SUPPORT". The check below ignores case, so
		// any other value shows the advisor title and is passed unchanged to emailUs.
		recipient = getArguments().getString(EXTRA_RECIPIENT);
		if (recipient == null || recipient.isEmpty()) recipient = "SUPPORT";

		if (recipient.equalsIgnoreCase("SUPPORT")) {
			getActivity().setTitle(R.string.title_contact_support);
		} else {
			getActivity().setTitle(R.string.title_contact_advisor);
		}

		profileManager = BaseProfileManager.getInstance();

		/* Populate */
		// Username
		String username = PreferenceUtils.getCurrentUsername(getActivity());
		textUsername.setText(username);

		// Phone number
		String phoneNumber = PersonManager.getInstance().getCurrentPerson().phone;
		// If the current person has no phone, the field is left empty and validation will reject
		// it.
		if (phoneNumber != null) {
			editPhoneNumber.setText(FormatNumberUtils.formatPhoneNumber(phoneNumber));
		}
	}

	/* UI stuff */
	// Update the UI elements to either an enabled or disabled (waiting/loading) state
	@Override public void setUIElementsEnabled(boolean isEnabled) {
		editFirstName.setEnabled(isEnabled);
		editLastName.setEnabled(isEnabled);
		editPhoneNumber.setEnabled(isEnabled);
		editSubject.setEnabled(isEnabled);
		editBody.setEnabled(isEnabled);
		btnSend.setEnabled(isEnabled);
	}

	/* OnClickListener implementation */
	@Override public void onClick(View v) {
		// A click first validates the form and sends only if every check passes.
		if (v == btnSend || v == editBody) {
			// Verify the fields
			if (verifyFields()) {
				sendSupportEmail();
			}
		}
	}

	//Check all EditText Fields for valid input.
	//If Error shows alert with error description, selects the text of the invalid EditText and returns false
	private boolean verifyFields(){
		// Checks run in order (first name, last name, phone, subject, body) and only the first
		// failure is reported. For example, an empty subject with a valid phone shows only the
		// subject error, with the subject text selected.
		if(editFirstName.length() < 1){
			AlertUtils.displayGenericErrorDialog(this.getActivity(), R.string.dialog_message_invalid_first_name, false);
			editFirstName.selectAll();
			return false;
		}
		else if(editLastName.length() < 1){
			AlertUtils.displayGenericErrorDialog(this.getActivity(), R.string.dialog_message_invalid_last_name, false);
			editLastName.selectAll();
			return false;
		}
		else if(StringUtils.strippedPhoneNumber(editPhoneNumber.getText().toString()) == null){
			AlertUtils.displayGenericErrorDialog(this.getActivity(), R.string.invalid_phone_number_message, false);
			editPhoneNumber.selectAll();
			return false;
		}
		else if(editSubject.length() < 1){
			AlertUtils.displayGenericErrorDialog(this.getActivity(), R.string.dialog_message_invalid_email_subject, false);
			editSubject.selectAll();
			return false;
		}
		else if(editBody.length() < 1){
			AlertUtils.displayGenericErrorDialog(this.getActivity(), R.string.dialog_message_invalid_email_body, false);
			editBody.selectAll();
			return false;
		}
		return true;
	}

	// action methods
	private void sendSupportEmail() {
		String emailRecipient = recipient;
		String firstName = editFirstName.getText().toString();
		String lastName = editLastName.getText().toString();
		// The same stripped form checked during validation is the one sent.
		String phone = StringUtils.strippedPhoneNumber(editPhoneNumber.getText().toString());
		String subject = editSubject.getText().toString();
		String body = editBody.getText().toString();

		// Inputs stay disabled until onEmailUsComplete or onEmailUsError re-enables them.
		setUIElementsEnabled(false);
		profileManager.emailUs(firstName, lastName, phone, subject, body, emailRecipient, this);
	}

	// Email support callbacks
	@Override public void onEmailUsComplete() {
		/* Success */
		setUIElementsEnabled(true);
		// Show a success message
		if (isActive) {
			// The controls are re-enabled whatever the state, but the dialog is shown only while
			// isActive is set. Dismissing it returns to the previous screen.
			AlertUtils.displayGenericDialog(this.getActivity(), R.string.dialog_message_email_succeeded, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					goBack();
				}
			});
		}
	}
	@Override public void onEmailUsError(String error) {
		/* Error */
		setUIElementsEnabled(true);
		// Show an error
		if (isActive) {
			// The error text comes from the profile manager unchanged.
			AlertUtils.displayGenericErrorDialog(this.getActivity(), error, false);
		}
	}

	/* BaseFragment override */
	@Override public NavigationCode navigationCodeForScreen() {
		return NavigationCode.AppNavigationScreenContactUs;
	}
}
