/*
 * Holds a form's fields in two lists: originalPrompts, the fields as first given, and editPrompts,
 * clones that the UI edits. Edits are reported through notifyFormFieldChanged, which copies option
 * lists back to the originals, adds or removes fields whose dependency on another part's value has
 * changed, and posts to LiveData whether anything differs from the originals and whether the list
 * must be redrawn. A separate LiveData carries edit-mode changes from toggleIsEditable. Sublists
 * start read-only and become editable only after a toggle; other lists are always editable.
 */
package com.bridezo.pcapandroid.core.ui.forms;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.util.FormFieldUtils;

import java.util.ArrayList;
import java.util.List;

public class PCFormFieldListViewModel extends ViewModel {
	// Form Field
	public List<FormField> editPrompts;
	public List<FormField> originalPrompts;
	private boolean mShowHeader;
	private boolean mShowFooter;

	private String mId = null;
	private int mGroupId = -1;
	private boolean mIsEditable = false;
	private boolean mIsSubList = false;
	private final MutableLiveData<Boolean> mIsModifiedLiveData = new MutableLiveData<>();
	private final MutableLiveData<PCFormFieldListViewModel> mIsEditableLiveData = new MutableLiveData<>();
	public final MutableLiveData<Boolean> mNeedsRefreshLiveData = new MutableLiveData<>();

	//region Form Field
	public void setPrompts(List<FormField> prompts) {
		setPrompts(prompts, false);
	}

	public void setPrompts(List<FormField> prompts, boolean forceSetNewPrompts) {
		// Later calls without force keep the first list as the baseline, so edits are still
		// measured against it.
		if (originalPrompts == null || forceSetNewPrompts) {
			originalPrompts = prompts;
		}

		editPrompts = new ArrayList<>(prompts.size());
		for (FormField formField : prompts) {
			FormField clonedField = (FormField) formField.clone();
			editPrompts.add(clonedField);
			for (FormFieldPart part : clonedField.parts) {
				// Parts given as disabled stay disabled; enabled ones follow edit mode, so a
				// sublist not in edit mode shows them disabled.
				if (part.isEnabled) {
					part.isEnabled = isEditable();
				}
			}
		}
	}

	public List<FormField> getPrompts() {
		return editPrompts;
	}

	public List<FormField> getModifiedPrompts() {
		List<FormField> modifiedPrompts = new ArrayList<>();
		// A field counts as modified when no original equals it by FormField.equals; e.g. if one
		// of three fields had its value changed, only that one is returned. Fields removed from
		// editPrompts are never walked here.
		for (FormField prompt: editPrompts) {
			boolean modified = true;
			for (FormField originalPrompt: originalPrompts) {
				if (prompt.equals(originalPrompt)) {
					modified = false;
					break;
				}
			}

			if (modified) {
				modifiedPrompts.add(prompt);
			}
		}

		return modifiedPrompts;
	}

	@Nullable
	public String validatePrompts() {
		// Only modified fields are validated, and the first non-empty error is returned; null
		// means none was found.
		List<FormField> prompts = getModifiedPrompts();
		for (FormField formField : prompts) {
			String errorText = FormFieldUtils.getPromptError(formField);
			if (!TextUtils.isEmpty(errorText)) {
				return errorText;
			}
		}
		return null;
	}
	//endregion

	//region Getter/Setter
	public boolean isSubList() {
		return mIsSubList;
	}

	public void setIsSubList(boolean isSubList) {
		this.mIsSubList = isSubList;
	}

	@Nullable
	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public int getGroupId() {
		return mGroupId;
	}

	public void setGroupId(int groupId) {
		mGroupId = groupId;
	}

	public LiveData<Boolean> getIsModifiedLiveData() {
		return mIsModifiedLiveData;
	}
	//endregion

	public void notifyFormFieldChanged() {
		// Copy the valid ids, values and descriptions of matching edited parts onto the original parts
		for (FormField originalFormField : originalPrompts) {
			for (FormFieldPart originalPart : originalFormField.parts) {
				for (FormField field : getPrompts()) {
					for (FormFieldPart part : field.parts) {
						// Parts are matched by id across all fields, so fields later cloned from
						// originals in updateDependentPrompts carry the latest options.
						if (part.id.equals(originalPart.id)) {
							originalPart.validIds = part.validIds;
							originalPart.validValues = part.validValues;
							originalPart.validDescriptions = part.validDescriptions;
						}
					}
				}
			}
		}

		if (updateDependentPrompts()) {
			mNeedsRefreshLiveData.postValue(true);
		}

		// The size check catches dependent fields that were added or removed: a removed one isn't
		// walked by getModifiedPrompts, and an added clone may equal its original.
		mIsModifiedLiveData.postValue(!getModifiedPrompts().isEmpty() || originalPrompts.size() != editPrompts.size());
	}

	/**
	 * Works in three passes over editPrompts: drop dependent fields whose controlling part no
	 * longer holds a matching value, collect originals whose controlling value now matches and
	 * which aren't shown, then insert each after its parent. Returns true if any field was dropped
	 * or collected.
	 */
	private boolean updateDependentPrompts() {
		boolean isListModified = false;
		List<FormField> fieldsToRemove = new ArrayList<>();
		for (FormField formField : editPrompts) {
			if (!formField.hasDependency()) {
				continue;
			}

			for (FormField field : editPrompts) {
				for (FormFieldPart part : field.parts) {
					// A field is dropped when some part it depends on holds a value it doesn't
					// depend on.
					if (formField.hasDependencyOnPromptPart(part) &&
						!formField.hasDependencyOnPromptPartValue(part)) {
						fieldsToRemove.add(formField);
						isListModified = true;
					}
				}
			}
		}

		// Removal waits until the scan ends so editPrompts isn't changed while it is being
		// iterated.
		for (FormField formField : fieldsToRemove) {
			editPrompts.remove(formField);
		}

		List<FormField> fieldsToAdd = new ArrayList<>();
		for (FormField originalFormField : originalPrompts) {
			if (!originalFormField.hasDependency()) {
				continue;
			}

			for (FormField field : editPrompts) {
				for (FormFieldPart part : field.parts) {
					if (originalFormField.hasDependencyOnPromptPartValue(part)) {
						// Check if the field has already been added
						boolean foundOriginFormField = false;
						for (FormField f: editPrompts) {
							// Presence is judged by label, so two fields with the same label count
							// as one.
							if (f.label.equals(originalFormField.label)){
								foundOriginFormField = true;
								break;
							}
						}
						if (!foundOriginFormField) {
							fieldsToAdd.add((FormField) originalFormField.clone());
							isListModified = true;
						}
					}
				}
			}
		}

		for (FormField formField : fieldsToAdd) {
			// Find the position of where to add the new FormField
			int i = -1;
			FormFieldPart parentFormFieldPart = null;
			for (int fieldIndex = 0; fieldIndex < editPrompts.size(); fieldIndex++) {
				FormField field = editPrompts.get(fieldIndex);
				for (FormFieldPart part : field.parts) {
					if (formField.hasDependencyOnPromptPart(part)) {
						i = fieldIndex;
						parentFormFieldPart = part;
						break;
					}
				}
				if (i >= 0) {
					break;
				}
			}

			// Example: with [A, B, C] where B depends on a part of A, a new D depending on that
			// part starts at i = 0, steps past B to i = 2, stops at C and is inserted there,
			// giving [A, B, D, C]. A field whose parent part isn't in editPrompts is not inserted.
			if (i >= 0) {
				// Add new field to the end of the list of fields with the same dependency
				do {
					i++;
				} while(i < editPrompts.size() &&
					editPrompts.get(i).hasDependencyOnPromptPart(parentFormFieldPart));

				if (i < editPrompts.size()) {
					editPrompts.add(i, formField);
				} else {
					editPrompts.add(formField);
				}
			}
		}

		return isListModified;
	}

	public LiveData<PCFormFieldListViewModel> getIsEditableLiveData() {
		return mIsEditableLiveData;
	}

	public LiveData<Boolean> getNeedsRefreshLiveData() {
		return mNeedsRefreshLiveData;
	}

	public void clearNeedsRefresh() {
		// Posting false after a handled refresh keeps an observer registered later from receiving
		// a stale true as the latest value.
		mNeedsRefreshLiveData.postValue(false);
	}

	public void refresh() {
		mNeedsRefreshLiveData.postValue(true);
	}

	public void toggleIsEditable() {
		// Unlike setPrompts, every part is set here, including ones given as disabled. For a
		// non-sublist isEditable stays true whatever the flag.
		mIsEditable = !mIsEditable;
		for (FormField formField : getPrompts()) {
			for (FormFieldPart part : formField.parts) {
				part.isEnabled = isEditable();
			}
		}
		// Posts the model itself; delivery comes later on the main thread, after the parts above
		// are already updated.
		mIsEditableLiveData.postValue(this);
	}

	//region Getter/Setter
	@Nullable
	public String getHeaderTitle() {
		return null;
	}

	public void setShowHeader(boolean showHeader) {
		mShowHeader = showHeader;
	}

	public boolean showHeader() {
		return mShowHeader;
	}

	@Nullable
	public String getFooterTitle() {
		return null;
	}

	public void setShowFooter(boolean showFooter) {
		mShowFooter = showFooter;
	}

	public boolean showFooter() {
		return mShowFooter;
	}

	public boolean isEditable() {
		// Top-level lists are always editable; a sublist only after an odd number of toggles.
		return !isSubList() || mIsEditable;
	}
	//endregion
}
