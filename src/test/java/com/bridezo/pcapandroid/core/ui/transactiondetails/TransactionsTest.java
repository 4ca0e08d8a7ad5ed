package com.bridezo.pcapandroid.core.ui.transactiondetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.Transaction;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListView;
import com.bridezo.pcapandroid.core.ui.tablet.account.TransactionManagerFragment;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalromex.Pcap.driver.AppDriver;
import com.zalromex.Pcap.server.Json;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Job 9: the transactions list and a transaction's details, started as the host starts them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TransactionsTest {
    private final AppDriver a = new AppDriver();
    /** The details screen the test opened. */
    private Activity details;

    @After
    public void stop() {
        a.stop();
    }

    private List<Transaction> shown() {
        return AppDriver.items(a.list(), Transaction.class);
    }

    private static Set<Long> ids(List<Transaction> transactions) {
        Set<Long> ids = new HashSet<>();
        for (Transaction t : transactions) ids.add(t.userTransactionId);
        return ids;
    }

    /** The server's transactions of the list's date range (the DEFAULT range) that pass a test. */
    private Set<Long> serverIds(java.util.function.Predicate<JsonObject> test) {
        String start = DateUtils.convertDateToFormattedString(
                DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.DEFAULT).getStartDate(true), "yyyy-MM-dd", false);
        Set<Long> ids = new HashSet<>();
        for (JsonObject t : a.user().transactions()) {
            if (Json.str(t, "transactionDate").compareTo(start) >= 0 && test.test(t)) ids.add(Json.lng(t, "userTransactionId"));
        }
        return ids;
    }

    private static List<Transaction> posted(List<Transaction> transactions) {
        List<Transaction> out = new ArrayList<>();
        for (Transaction t : transactions) if (!t.isPending()) out.add(t);
        return out;
    }

    private Transaction listed(long userTransactionId) {
        for (Transaction t : shown()) if (t.userTransactionId == userTransactionId) return t;
        throw new AssertionError("transaction " + userTransactionId + " is not listed");
    }

    /** Opens the details of a transaction of the list by tapping its row. */
    private Activity openDetails(long userTransactionId) throws Exception {
        for (int i = 0; i < a.list().getAdapter().getCount(); i++) {
            Object item = a.list().getAdapter().getItem(i);
            if (item instanceof Transaction && ((Transaction) item).userTransactionId == userTransactionId) {
                a.tapRow(a.list(), i);
                return details = a.app.screen;
            }
        }
        throw new AssertionError("transaction " + userTransactionId + " is not listed");
    }

    private List<EditText> fields() {
        return a.all(EditText.class);
    }

    private void save() throws Exception {
        a.menu(R.id.menu_accept);
    }

    @Test
    public void listShowsTheTabsAccountsAndTheSearchedDescriptions() throws Exception {
        a.signIn().start("startTransaction");
        assertEquals(serverIds(t -> true), ids(shown()));

        a.tap("Credit");
        Set<Long> cardIds = serverIds(t -> "CREDIT_CARD".equals(Json.str(a.user().account(Json.lng(t, "userAccountId")), "productType")));
        assertFalse(cardIds.isEmpty());
        assertEquals(cardIds, ids(shown()));

        a.fragment(TransactionManagerFragment.class).searchView.setQuery("costco", true);
        a.settle();
        Set<Long> costcoIds = serverIds(t -> cardIds.contains(Json.lng(t, "userTransactionId"))
                && Json.str(t, "description").toLowerCase().contains("costco"));
        assertFalse(costcoIds.isEmpty());
        assertEquals(costcoIds, ids(shown()));
    }

    @Test
    public void editingDescriptionCategoryAndTagsIsStoredAndListed() throws Exception {
        a.signIn().start("startTransaction");
        Transaction row = posted(shown()).get(0);
        openDetails(row.userTransactionId);

        fields().get(0).setText("Team lunch");
        a.touch(fields().get(1));
        a.tap("Groceries");
        a.touch(fields().get(2));
        a.tap("Vacation");
        save();
        assertTrue(a.texts().contains("Vacation"));
        save();
        assertTrue(a.waitUntil(() -> details.isFinishing(), 20));

        JsonObject stored = a.user().transaction(row.userTransactionId);
        assertEquals("Team lunch", Json.str(stored, "description"));
        assertEquals(Json.lng(a.user().categoryByName("Groceries"), "transactionCategoryId"), Json.lng(stored, "categoryId"));
        assertEquals("[" + Json.lng(a.user().tagByName("Vacation"), "tagId") + "]", Json.child(stored, "customTags").get("userTags").toString());
        assertEquals("Team lunch", listed(row.userTransactionId).description);
    }

    /**
     * Splits a posted transaction of the list in two: the first part keeps its category and gets 50, the
     * second goes to Travel with the amount computed from the transaction's.
     */
    private Transaction split(int row, java.util.function.DoubleUnaryOperator secondAmount) throws Exception {
        a.signIn().start("startTransaction");
        Transaction transaction = posted(shown()).get(row);
        openDetails(transaction.userTransactionId);
        a.tap("Split this transaction");
        fields().get(2).setText("50");
        a.all(PCFormFieldListView.class).get(2).performClick();
        a.settle();
        fields().get(4).setText(String.format(java.util.Locale.US, "%.2f", secondAmount.applyAsDouble(transaction.amount)));
        a.touch(fields().get(3));
        a.tap("Travel");
        save();
        return transaction;
    }

    @Test
    public void splitPartsAreStoredUnderTheirCategories() throws Exception {
        Transaction row = split(1, amount -> amount - 50);
        assertTrue(a.waitUntil(() -> details.isFinishing(), 20));
        JsonObject stored = a.user().transaction(row.userTransactionId);
        JsonArray splits = stored.getAsJsonArray("splits");
        assertEquals(2, splits.size());
        assertEquals(50.0, Json.num(splits.get(0).getAsJsonObject(), "amount"), 0.001);
        assertEquals(row.amount - 50, Json.num(splits.get(1).getAsJsonObject(), "amount"), 0.001);
        assertEquals(Json.lng(a.user().categoryByName("Travel"), "transactionCategoryId"), Json.lng(splits.get(1).getAsJsonObject(), "categoryId"));
    }

    @Test
    public void splitWhosePartsDoNotAddUpIsRefused() throws Exception {
        Transaction row = split(2, amount -> 10);
        assertFalse(details.isFinishing());
        assertTrue(a.dialogTexts().toString(), a.dialogTexts().contains(String.format(java.util.Locale.US, "$%.2f remaining", row.amount - 60)));
        assertEquals(0, a.user().transaction(row.userTransactionId).getAsJsonArray("splits").size());
    }

    @Test
    public void splitWithAPartAmountClearedIsRefused() throws Exception {
        a.signIn().start("startTransaction");
        Transaction row = posted(shown()).get(1);
        openDetails(row.userTransactionId);
        a.tap("Split this transaction");
        fields().get(2).setText(String.format(java.util.Locale.US, "%.2f", row.amount));
        a.all(PCFormFieldListView.class).get(2).performClick();
        a.settle();
        fields().get(4).setText("");
        a.tap(a.all(PCFormFieldListView.class).get(1)); // back to the first split
        save();
        assertFalse(details.isFinishing());
        assertTrue(a.dialogTexts().toString(), a.dialogTexts().contains("The split amounts must add up to the transaction amount."));
        assertEquals(0, a.user().transaction(row.userTransactionId).getAsJsonArray("splits").size());
    }

    /** Signs in the on-us bank customer and opens one of the cash account's transactions. */
    private Activity openOnUsTransaction(long userTransactionId) throws Exception {
        a.start(a.user("pcb"), "startTransaction");
        return openDetails(userTransactionId);
    }

    @Test
    public void contactFormNeedsASubjectAndSendsTheMessage() throws Exception {
        openOnUsTransaction(300001);
        a.tap("This transaction was made with your Pcap cash account.");
        a.text("sam.rivera@example.com"); // the read-only username box
        a.type("First name", "Sam");
        a.type("Last name", "Rivera");
        a.type("Phone number", "4155550123");
        a.type("Message", "Please call me about this deposit.");
        a.tap("Send");
        assertTrue(a.dialogTexts().contains("Please enter a subject."));
        assertEquals(0, a.user("pcb").emails().size());

        a.dialog().dismiss();
        a.type("Subject", "Direct deposit");
        a.tap("Send");
        assertTrue(a.dialogTexts().contains("Your message has been sent."));
        JsonObject mail = a.user("pcb").emails().get(0).getAsJsonObject();
        assertEquals("Direct deposit", Json.str(mail, "subject"));
        assertEquals("Please call me about this deposit.", Json.str(mail, "description"));
        assertEquals("ADVISOR_SERVICE", Json.str(mail, "destination"));
    }

    @Test
    public void pendingOnUsTransactionIsCancelled() throws Exception {
        openOnUsTransaction(300003);
        a.tap("Cancel");
        a.tap("Yes");
        assertTrue(a.waitUntil(() -> details.isFinishing(), 20));
        assertEquals("cancelled", Json.str(a.user("pcb").transaction(300003), "status"));
    }

    @Test
    public void hiddenDuplicateIsStoredAndLeavesTheList() throws Exception {
        a.signIn().start("startTransaction");
        Transaction row = posted(shown()).get(0);
        openDetails(row.userTransactionId);
        a.tap("Hide duplicate");
        save();
        assertTrue(a.waitUntil(() -> details.isFinishing(), 20));
        assertTrue(Json.bool(a.user().transaction(row.userTransactionId), "isDuplicate"));
        assertFalse(ids(shown()).contains(row.userTransactionId));
    }

    /** Opens a transaction's category or tag picker (field 1 or 2) in manage mode. */
    private void manage(int field, String manageButton) throws Exception {
        a.touch(fields().get(field));
        a.tap(manageButton);
    }

    @Test
    public void customCategoryIsCreatedRenamedAndDeleted() throws Exception {
        a.signIn().start("startTransaction");
        openDetails(posted(shown()).get(1).userTransactionId);
        manage(1, "Manage categories");
        a.tap("Create category");
        fields().get(0).setText("Pet supplies");
        save();
        assertTrue(a.texts().contains("Pet supplies"));
        JsonObject created = a.user().categoryByName("Pet supplies");
        assertEquals("EXPENSE", Json.str(created, "type"));

        manage(1, "Manage categories");
        a.tap("Pet supplies");
        fields().get(0).setText("Pets");
        save();
        assertTrue(a.texts().contains("Pets"));
        assertEquals(Json.lng(created, "transactionCategoryId"), Json.lng(a.user().categoryByName("Pets"), "transactionCategoryId"));

        manage(1, "Manage categories");
        a.tap("Pets");
        a.tap("Delete category");
        a.tap("Delete category");
        assertNull(a.user().categoryByName("Pets"));
        assertFalse(a.texts().contains("Pets"));
    }

    @Test
    public void customTagIsCreatedRenamedAndDeletedAndATakenNameIsRefused() throws Exception {
        a.signIn().start("startTransaction");
        openDetails(posted(shown()).get(1).userTransactionId);
        manage(2, "Manage tags");
        a.tap("Create tag");
        fields().get(0).setText("Vacation");
        save();
        assertTrue(a.dialogTexts().toString(), a.dialogTexts().contains("A tag named Vacation already exists"));
        a.dialog().dismiss();

        fields().get(0).setText("Reimbursed");
        save();
        JsonObject created = a.user().tagByName("Reimbursed");
        assertTrue(Json.bool(created, "isCustom"));
        a.tap("Reimbursed");
        fields().get(0).setText("Work expense");
        save();
        assertEquals(Json.lng(created, "tagId"), Json.lng(a.user().tagByName("Work expense"), "tagId"));

        a.tap("Work expense");
        a.tap("Delete tag");
        assertNull(a.user().tagByName("Work expense"));
        assertFalse(a.texts().contains("Work expense"));
    }

    @Test
    public void tagCreatedFromTheSearchAndATagFoundBySearchAreBothStored() throws Exception {
        a.signIn().start("startTransaction");
        Transaction row = posted(shown()).get(0);
        openDetails(row.userTransactionId);
        a.touch(fields().get(2));
        fields().get(0).setText("Zzq");
        a.settle();
        a.tap("Create tag"); // the button of the search's "create" row
        save();
        fields().get(0).setText("Vac"); // lists Vacation and a "create" row
        a.settle();
        a.tap("Vacation");
        save();
        save();
        assertTrue(a.dialogTexts().toString(), a.waitUntil(() -> details.isFinishing(), 20));
        Set<Long> stored = new HashSet<>();
        for (JsonElement id : Json.child(a.user().transaction(row.userTransactionId), "customTags").getAsJsonArray("userTags")) stored.add(id.getAsLong());
        assertEquals(Set.of(Json.lng(a.user().tagByName("Zzq"), "tagId"), Json.lng(a.user().tagByName("Vacation"), "tagId")), stored);
    }
}
