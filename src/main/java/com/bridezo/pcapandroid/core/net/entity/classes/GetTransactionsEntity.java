/*
 * Holds transactions for a date range with money-in, money-out and net cash-flow totals plus
 * income and expense categories. After the data is fetched, it decodes the HTML-encoded fields of
 * each transaction.
 */
package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.model.Transaction;
import com.bridezo.pcapandroid.core.model.TransactionCategory;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

import java.util.List;

public class GetTransactionsEntity extends BaseWebEntity {

    public static class SpData {
        /**
         * Both dates stay as strings; nothing in this class parses them.
         */
        public String startDate;
        public String endDate;
        public double moneyIn;
        public double moneyOut;
        public double netCashflow;
        public List<Transaction> transactions;
        public List<TransactionCategory> incomeCategories;
        public List<TransactionCategory> expenseCategories;
    }

    public SpData spData;

    @Override
    public void updateProperties() {
        super.updateProperties();
        // A missing spData or transaction list leaves nothing to decode.
        if (spData != null && spData.transactions != null) {
            for (Transaction t : spData.transactions) {
                t.decodeHTMLProperties();
            }
        }
    }
}
