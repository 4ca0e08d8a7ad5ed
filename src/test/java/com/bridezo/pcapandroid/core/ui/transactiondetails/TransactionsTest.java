package com.bridezo.pcapandroid.core.ui.transactiondetails;

import static com.bridezo.pcapandroid.core.ui.MoneyViews.all;
import static com.bridezo.pcapandroid.core.ui.MoneyViews.dialog;
import static com.bridezo.pcapandroid.core.ui.MoneyViews.dialogTexts;
import static com.bridezo.pcapandroid.core.ui.MoneyViews.first;
import static com.bridezo.pcapandroid.core.ui.MoneyViews.fragment;
import static com.bridezo.pcapandroid.core.ui.MoneyViews.input;
import static com.bridezo.pcapandroid.core.ui.MoneyViews.items;
import static com.bridezo.pcapandroid.core.ui.MoneyViews.root;
import static com.bridezo.pcapandroid.core.ui.MoneyViews.tap;
import static com.bridezo.pcapandroid.core.ui.MoneyViews.tapRow;
import static com.bridezo.pcapandroid.core.ui.MoneyViews.text;
import static com.bridezo.pcapandroid.core.ui.MoneyViews.texts;
import static com.bridezo.pcapandroid.core.ui.MoneyViews.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.Transaction;
import com.bridezo.pcapandroid.core.ui.MoneyHost;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListView;
import com.bridezo.pcapandroid.core.ui.tablet.account.TransactionManagerFragment;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalromex.Pcap.server.Json;
import com.zalromex.Pcap.server.UserState;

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
    private final MoneyHost app = new MoneyHost();

    @After
    public void stop() {
        app.stopServer();
    }

    private UserState user() {
        return app.server.state().mainUser();
    }

    private ListView list() {
        return first(app.screen, ListView.class);
    }

    private List<Transaction> shown() {
        return items(list(), Transaction.class);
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
        for (JsonObject t : user().transactions()) {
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
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            Object item = list().getAdapter().getItem(i);
            if (item instanceof Transaction && ((Transaction) item).userTransactionId == userTransactionId) {
                tapRow(list(), i);
                app.waitForLoading();
                return app.openStartedScreen();
            }
        }
        throw new AssertionError("transaction " + userTransactionId + " is not listed");
    }

    private List<EditText> fields() {
        return all(root(app.screen), EditText.class);
    }

    private void save() {
        shadowOf(app.screen).clickMenuItem(R.id.menu_accept);
        app.waitForLoading();
    }

    @Test
    public void listShowsTheTabsAccountsAndTheSearchedDescriptions() throws Exception {
        app.signIn();
        app.call("startTransaction");
        assertEquals(serverIds(t -> true), ids(shown()));

        tap(text(app.screen, "Credit"));
        app.waitForLoading();
        Set<Long> cardIds = serverIds(t -> "CREDIT_CARD".equals(Json.str(user().account(Json.lng(t, "userAccountId")), "productType")));
        assertFalse(cardIds.isEmpty());
        assertEquals(cardIds, ids(shown()));

        fragment(app.screen, TransactionManagerFragment.class).searchView.setQuery("costco", true);
        app.waitForLoading();
        Set<Long> costcoIds = serverIds(t -> cardIds.contains(Json.lng(t, "userTransactionId"))
                && Json.str(t, "description").toLowerCase().contains("costco"));
        assertFalse(costcoIds.isEmpty());
        assertEquals(costcoIds, ids(shown()));
    }

    @Test
    public void editingDescriptionCategoryAndTagsIsStoredAndListed() throws Exception {
        app.signIn();
        app.call("startTransaction");
        Transaction row = posted(shown()).get(0);
        openDetails(row.userTransactionId);

        fields().get(0).setText("Team lunch");
        touch(fields().get(1));
        app.waitForLoading();
        tap(text(app.screen, "Groceries"));
        app.waitForLoading();
        touch(fields().get(2));
        app.waitForLoading();
        tap(text(app.screen, "Vacation"));
        app.waitForLoading();
        save();
        app.waitForLoading();
        assertTrue(texts(app.screen).contains("Vacation"));
        save();
        assertTrue(app.waitFor(() -> app.screen.isFinishing()));

        JsonObject stored = user().transaction(row.userTransactionId);
        assertEquals("Team lunch", Json.str(stored, "description"));
        assertEquals(Json.lng(user().categoryByName("Groceries"), "transactionCategoryId"), Json.lng(stored, "categoryId"));
        assertEquals("[" + Json.lng(user().tagByName("Vacation"), "tagId") + "]", Json.child(stored, "customTags").get("userTags").toString());
        app.returnToPrevious();
        assertEquals("Team lunch", listed(row.userTransactionId).description);
    }

    /**
     * Splits a posted transaction of the list in two: the first part keeps its category and gets 50, the
     * second goes to Travel with the amount computed from the transaction's.
     */
    private Transaction split(int row, java.util.function.DoubleUnaryOperator secondAmount) throws Exception {
        app.signIn();
        app.call("startTransaction");
        Transaction transaction = posted(shown()).get(row);
        openDetails(transaction.userTransactionId);
        tap(text(app.screen, "Split this transaction"));
        app.waitForLoading();
        fields().get(2).setText("50");
        all(root(app.screen), PCFormFieldListView.class).get(2).performClick();
        app.waitForLoading();
        fields().get(4).setText(String.format(java.util.Locale.US, "%.2f", secondAmount.applyAsDouble(transaction.amount)));
        touch(fields().get(3));
        app.waitForLoading();
        tap(text(app.screen, "Travel"));
        app.waitForLoading();
        save();
        return transaction;
    }

    @Test
    public void splitPartsAreStoredUnderTheirCategories() throws Exception {
        Transaction row = split(1, amount -> amount - 50);
        assertTrue(app.waitFor(() -> app.screen.isFinishing()));
        JsonObject stored = user().transaction(row.userTransactionId);
        JsonArray splits = stored.getAsJsonArray("splits");
        assertEquals(2, splits.size());
        assertEquals(50.0, Json.num(splits.get(0).getAsJsonObject(), "amount"), 0.001);
        assertEquals(row.amount - 50, Json.num(splits.get(1).getAsJsonObject(), "amount"), 0.001);
        assertEquals(Json.lng(user().categoryByName("Travel"), "transactionCategoryId"), Json.lng(splits.get(1).getAsJsonObject(), "categoryId"));
    }

    @Test
    public void splitWhosePartsDoNotAddUpIsRefused() throws Exception {
        Transaction row = split(2, amount -> 10);
        assertFalse(app.screen.isFinishing());
        assertTrue(dialogTexts().toString(), dialogTexts().contains(String.format(java.util.Locale.US, "$%.2f remaining", row.amount - 60)));
        assertEquals(0, user().transaction(row.userTransactionId).getAsJsonArray("splits").size());
    }

    /** Signs in the on-us bank customer and opens one of the cash account's transactions. */
    private Activity openOnUsTransaction(long userTransactionId) throws Exception {
        app.signIn(app.server.state().user("pcb").samlResponse());
        app.call("startTransaction");
        return openDetails(userTransactionId);
    }

    @Test
    public void contactFormNeedsASubjectAndSendsTheMessage() throws Exception {
        openOnUsTransaction(300001);
        tap(text(app.screen, "This transaction was made with your Pcap cash account."));
        app.waitForLoading();
        app.openStartedScreen();
        text(app.screen, "sam.rivera@example.com"); // the read-only username box
        input(app.screen, "First name").setText("Sam");
        input(app.screen, "Last name").setText("Rivera");
        input(app.screen, "Phone number").setText("4155550123");
        input(app.screen, "Message").setText("Please call me about this deposit.");
        tap(text(app.screen, "Send"));
        app.waitForLoading();
        assertTrue(dialogTexts().contains("Please enter a subject."));
        assertEquals(0, app.server.state().user("pcb").emails().size());

        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        input(app.screen, "Subject").setText("Direct deposit");
        tap(text(app.screen, "Send"));
        app.waitForLoading();
        assertTrue(dialogTexts().contains("Your message has been sent."));
        JsonObject mail = app.server.state().user("pcb").emails().get(0).getAsJsonObject();
        assertEquals("Direct deposit", Json.str(mail, "subject"));
        assertEquals("Please call me about this deposit.", Json.str(mail, "description"));
        assertEquals("ADVISOR_SERVICE", Json.str(mail, "destination"));
    }

    @Test
    public void pendingOnUsTransactionIsCancelled() throws Exception {
        openOnUsTransaction(300003);
        tap(text(app.screen, "Cancel"));
        app.waitForLoading();
        tap(text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes"));
        assertTrue(app.waitFor(() -> app.screen.isFinishing()));
        assertEquals("cancelled", Json.str(app.server.state().user("pcb").transaction(300003), "status"));
    }

    @Test
    public void hiddenDuplicateIsStoredAndLeavesTheList() throws Exception {
        app.signIn();
        app.call("startTransaction");
        Transaction row = posted(shown()).get(0);
        openDetails(row.userTransactionId);
        tap(text(app.screen, "Hide duplicate"));
        save();
        assertTrue(app.waitFor(() -> app.screen.isFinishing()));
        assertTrue(Json.bool(user().transaction(row.userTransactionId), "isDuplicate"));
        app.returnToPrevious();
        assertFalse(ids(shown()).contains(row.userTransactionId));
    }

    /** Opens a transaction's category or tag picker (field 1 or 2) in manage mode. */
    private void manage(int field, String manageButton) {
        touch(fields().get(field));
        app.waitForLoading();
        tap(text(app.screen, manageButton));
        app.waitForLoading();
    }

    private void tapAndWait(String shown) {
        tap(text(app.screen, shown));
        app.waitForLoading();
    }

    @Test
    public void customCategoryIsCreatedRenamedAndDeleted() throws Exception {
        app.signIn();
        app.call("startTransaction");
        openDetails(posted(shown()).get(1).userTransactionId);
        manage(1, "Manage categories");
        tapAndWait("Create category");
        fields().get(0).setText("Pet supplies");
        save();
        assertTrue(texts(app.screen).contains("Pet supplies"));
        JsonObject created = user().categoryByName("Pet supplies");
        assertEquals("EXPENSE", Json.str(created, "type"));

        manage(1, "Manage categories");
        tapAndWait("Pet supplies");
        fields().get(0).setText("Pets");
        save();
        assertTrue(texts(app.screen).contains("Pets"));
        assertEquals(Json.lng(created, "transactionCategoryId"), Json.lng(user().categoryByName("Pets"), "transactionCategoryId"));

        manage(1, "Manage categories");
        tapAndWait("Pets");
        tapAndWait("Delete category");
        tap(text(dialog(), "Delete category"));
        app.waitForLoading();
        assertNull(user().categoryByName("Pets"));
        assertFalse(texts(app.screen).contains("Pets"));
    }

    @Test
    public void customTagIsCreatedRenamedAndDeletedAndATakenNameIsRefused() throws Exception {
        app.signIn();
        app.call("startTransaction");
        openDetails(posted(shown()).get(1).userTransactionId);
        manage(2, "Manage tags");
        tapAndWait("Create tag");
        fields().get(0).setText("Vacation");
        save();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("A tag named Vacation already exists"));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        fields().get(0).setText("Reimbursed");
        save();
        JsonObject created = user().tagByName("Reimbursed");
        assertTrue(Json.bool(created, "isCustom"));
        tapAndWait("Reimbursed");
        fields().get(0).setText("Work expense");
        save();
        assertEquals(Json.lng(created, "tagId"), Json.lng(user().tagByName("Work expense"), "tagId"));

        tapAndWait("Work expense");
        tapAndWait("Delete tag");
        assertNull(user().tagByName("Work expense"));
        assertFalse(texts(app.screen).contains("Work expense"));
    }
}
