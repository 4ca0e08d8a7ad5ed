/*
 * Sends grant requests to the server, fetching grant histories and adding, updating and removing
 * grants, and turns fetched histories into stacked chart series. Each request is a WebRequest run
 * by a WebServiceTask on the AsyncTask thread pool. Every response handler first checks that the
 * login succeeded and otherwise returns without calling the listener. Successful add, update and
 * remove responses go to the listener and then to AccountManager.checkForServerChanges, while
 * fetched histories also write the quoted price and market-priced flag onto the matching Account.
 * One shared instance, reached through getInstance, keeps the application context in a static
 * field that every task uses.
 */
package com.bridezo.pcapandroid.core.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.Grant;
import com.bridezo.pcapandroid.core.model.GrantHistory;
import com.bridezo.pcapandroid.core.model.GrantSummaries;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.net.RemoteCallListener;
import com.bridezo.pcapandroid.core.net.ServerTaskId;
import com.bridezo.pcapandroid.core.net.WebRequest;
import com.bridezo.pcapandroid.core.net.WebServiceTask;
import com.bridezo.pcapandroid.core.net.entity.classes.GetGrantEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.GetGrantHistoriesEntity;
import com.bridezo.pcapandroid.core.ui.chart.PCLineChartMarker;
import com.bridezo.pcapandroid.core.ui.chart.PCXYSeries;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.PCNumberUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// This class maintains state and retrieves the ESOG grant information from the server
public class GrantManager {

    /**
     * Set from ApplicationUtils rather than from the constructor argument, and shared by every
     * task and AccountManager lookup.
     */
    public static Context context;
    public static GrantManager instance;

    // API paths
    public final static String API_GETGRANTHISTORIES = "api/esog/getGrantHistories";
    public final static String API_ADDGRANT = "api/esog/addGrant";
    public final static String API_UPDATEGRANT = "api/esog/updateGrant";
    public final static String API_REMOVEGRANT = "api/esog/removeGrant";


    /**
     * The context parameter is ignored and the application context is used instead, so no
     * caller-supplied context is kept.
     */
    public GrantManager(Context context) {
        GrantManager.context = ApplicationUtils.getApplicationContext();
    }


    /**
     * Only the first call constructs the instance; context arguments on later calls have no
     * effect.
     */
    public static GrantManager getInstance(Context context) {
        if (null == instance) {
            instance = new GrantManager(context);
        }
        return instance;
    }


    /**
     * Callbacks for getGrantHistories; completion may deliver null summaries with empty lists when
     * the server returned no data.
     */
    public interface QueryGrantHistoriesListener {
        void onQueryGrantHistoriesComplete(GrantSummaries grantSummaries, ArrayList<Grant> grants, ArrayList<GrantHistory> grantHistories);

        void onQueryGrantHistoriesError(String errorMessage);
    }

    /**
     * Callbacks for addGrant, updateGrant and removeGrant, which deliver either the server's grant
     * payload or only the error message.
     */
    public interface QueryGrantListener {
        void onQueryGrantComplete(Grant grant);

        void onQueryGrantError(String errorMessage);
    }


    // Wrapper method to retrieve the grants histories
    // @param userAccountId The related ESOG account
    // @param price The price at which the vehicle was valued
    // @param hypotheticalPrice A hypothetical price to show
    // @param listener The callback listener
    public void getGrantHistories(final long userAccountId, final Number price, final Number hypotheticalPrice, final QueryGrantHistoriesListener listener) {

        // The task id is the ordinal of GET_GRANT_HISTORIES, so reordering the ServerTaskId
        // constants changes this id.
        WebRequest request = new WebRequest(ServerTaskId.GET_GRANT_HISTORIES.ordinal(), API_GETGRANTHISTORIES, GetGrantHistoriesEntity.class);
        request.setParameter("userAccountId", Long.toString(userAccountId));

        // Both prices are optional and are sent only when non-null, formatted by PCNumberUtils
        // with 4 as the precision argument.
        if (null != hypotheticalPrice)
            request.setParameter("whatIfPrice", PCNumberUtils.apiFormattedQuantity(hypotheticalPrice.doubleValue(), 4));

        if (null != price)
            request.setParameter("currentPrice", PCNumberUtils.apiFormattedQuantity(price.doubleValue(), 4));

        // Initalize the web service task which returns the success or error response to the supplied response listener
        WebServiceTask webServiceTask = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object responseData) {
                // When the login is not in a successful authenticated state, the response is
                // dropped and the listener never hears back; a response of any other type is
                // dropped the same way.
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;

                if (responseData instanceof GetGrantHistoriesEntity) {

                    GetGrantHistoriesEntity response = (GetGrantHistoriesEntity) responseData;

                    if (null != response && null != response.spData) {
                        // Grants are sorted before they are handed on, and getGrantHistoryData
                        // relies on their order for stacking and colors.
                        response.sortGrants();

                        // Looked up by userAccountId on AccountManager's shared instance; the
                        // assignments below write onto that Account object.
                        Account account = AccountManager.getInstance(context).getAccountWithUserAccountId(userAccountId);

                        // Update the account with quoted values
                        if (null != response.spData.summaries) {
                            account.isMarketPriced = response.spData.summaries.isMarketPriced;

                            // Server changes are checked only when the quoted price differs from
                            // the stored one, so a repeated fetch at the same price triggers no
                            // check.
                            if (account.currentPrice != response.spData.summaries.currentPrice) {
                                account.currentPrice = response.spData.summaries.currentPrice;
                                AccountManager.getInstance(context).checkForServerChanges(response.spHeader, false);
                            }
                        }
                        else if (null != price) {
                            // Without server summaries, the caller's price, if given, becomes the
                            // account's current price, and no server change check follows.
                            account.currentPrice = price.doubleValue();
                        }

                        // Send the entire payload back to the listener
                        listener.onQueryGrantHistoriesComplete(response.spData.summaries, response.spData.grants, response.translateHistories());

                    }
                    else {
                        // A response without spData still completes rather than failing, with null
                        // summaries and empty lists.
                        listener.onQueryGrantHistoriesComplete(null, new ArrayList<Grant>(), new ArrayList<GrantHistory>());
                    }

                }
            }

            @Override
            public void onRemoteCallError(int httpStatusCode, String errorMessage, List<PCError> errorList) {
                // Only the message is passed on; the HTTP status code and error list are dropped.
                listener.onQueryGrantHistoriesError(errorMessage);
            }
        });

        // THREAD_POOL_EXECUTOR runs the request in parallel with other AsyncTasks instead of on
        // the default serial executor, so completion order across calls is not fixed.
        webServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);

    }



    // Returns an array of ordered PCXYSeries for the grant history
    // @param grants An array of the grants
    // @param histories An array of the grant histories
    public ArrayList<PCXYSeries> getGrantHistoryData(ArrayList<Grant> grants, ArrayList<GrantHistory> histories, boolean showWhatIfValues) {

        // Builds one stacked series per grant: each point of grant i sums the balances of grant i
        // and of every grant after it, so grant 0's series is the total. For example, balances 10,
        // 20 and 30 for three grants give series values 60, 50 and 30. Null or empty grants return
        // an empty list, even when what-if values are requested.
        int grantCount = 0;
        int pointCount = 0;

        ArrayList<PCXYSeries> seriesList = new ArrayList<PCXYSeries>();

        if (null != grants && !grants.isEmpty()) grantCount = grants.size();
        if (null != histories && !histories.isEmpty()) pointCount = histories.size();
        double maxValue = 0.0d;

        if (grantCount > 0) {

            int colors[] = PCColors.ColorGroup.ASSET.getColors(grantCount);

            // Walks the grants from last to first and inserts each series at the front, so the
            // returned list ends up in the same order as grants, with the what-if series appended
            // last.
            for (int i = grantCount - 1; i > -1; i--) {
                Grant grant = grants.get(i);
                long grantId = grant.grantId;
                PCXYSeries series = new PCXYSeries(grant.grantName);

                for (int k = 0; k < pointCount; k++) {
                    GrantHistory history = histories.get(k);
                    double value = 0d;

                    // A grant with no balance at a date contributes 0 there; summing the later
                    // grants inside this loop makes the work grow with the square of the grant
                    // count times the point count.
                    if (history.balances.get(grantId) != null) {
                        value = history.balances.get(grantId).doubleValue();
                    }

                    // Should also add any subsequent grant's balance to the total
                    double moreValue = 0d;
                    for (int s = grantCount - 1; s > i; s--) {
                        long moreGrantId = grants.get(s).grantId;
                        if (history.balances.get(moreGrantId) != null) {
                            moreValue += history.balances.get(moreGrantId).doubleValue();
                        }
                    }
                    // Add the additional value to the value
                    value += moreValue;

                    if (maxValue < value) {
                        maxValue = value;
                    }
                    // X is the history date converted to a long and y is the stacked value; points
                    // keep the order of histories.
                    series.add(DateUtils.convertDateToLong(history.date), value);
                }

                // For the latest series, show a marker for today
                if (i == grantCount - 1) {
                    // Only the series for the last grant, which is built first, carries this
                    // marker, placed at the current time.
                    PCLineChartMarker chartMarker = new PCLineChartMarker("Today",DateUtils.convertDateToLong(new Date()));
                    chartMarker.labelColor = PCColors.POSITIVE_COLOR;
                    series.addMarker(chartMarker);
                }

                // The color is chosen by the grant's index i, not by build order, so each grant
                // keeps the same color slot however the loop runs.
                series.setColor(PCColors.getColorForItemAtIndex(colors, grantCount, i));
                seriesList.add(0, series);
            }

            // The what-if series plots each history's whatIfValue without stacking, and it is
            // built only when there is at least one grant.
            if (showWhatIfValues) {
                PCXYSeries whatIfSeries = new PCXYSeries("whatIfValue");
                for (int j = 0; j < pointCount; j++) {
                    GrantHistory history = histories.get(j);
                    double value = history.whatIfValue;

                    if (maxValue < value) {
                        maxValue = value;
                    }
                    whatIfSeries.add(DateUtils.convertDateToLong(history.date), value);
                }
                whatIfSeries.setColor(0xFFFF7722);

                seriesList.add(whatIfSeries);
            }
        }

        return seriesList;
    }


    public void addGrant(final long userAccountId, final String grantName, final Date vestingStartDate, final int vestingTotalMonth, final int vestingCliffMonth, final int vestingIntervalMonth, final double exercisePrice, final double currentPrice, final double totalShares, final int cliffQuantity, final QueryGrantListener listener) {

        String startDateString = DateUtils.apiFormattedStringFromDate(vestingStartDate);

        WebRequest request = new WebRequest(ServerTaskId.ADD_GRANT.ordinal(), API_ADDGRANT, GetGrantEntity.class);
        request.setParameter("userAccountId", Long.toString(userAccountId));
        request.setParameter("grantName", grantName);
        request.setParameter("vestingStartDate", startDateString);
        request.setParameter("vestingTotalMonth", Integer.toString(vestingTotalMonth));
        request.setParameter("vestingCliffMonth", Integer.toString(vestingCliffMonth));
        request.setParameter("vestingIntervalMonth", Integer.toString(vestingIntervalMonth));
        // Locale.US keeps a dot as the decimal separator whatever the device locale; prices round
        // to 4 decimals and totalShares to a whole number, so 1500.6 becomes 1501.
        request.setParameter("exercisePrice", String.format(Locale.US, "%.4f", exercisePrice));
        request.setParameter("currentPrice", String.format(Locale.US, "%.4f", currentPrice));
        request.setParameter("totalShares", String.format(Locale.US, "%.0f", totalShares));
        // expirationDate is sent as the literal text null and grantType is always ISO; the caller
        // can set neither.
        request.setParameter("expirationDate", "null");
        request.setParameter("grantType", "ISO");

        // The cliff quantity is sent only when positive, so 0 or a negative value leaves it out of
        // the request.
        if (cliffQuantity > 0)
            request.setParameter("vestingCliffQuantity", Integer.toString(cliffQuantity));

        // Initalize the web service task which returns the success or error response to the supplied response listener
        WebServiceTask webServiceTask = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object responseData) {
                // As in getGrantHistories, responses are ignored unless the login succeeded; here,
                // and in updateGrant and removeGrant, the listener is optional.
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;

                if (responseData instanceof GetGrantEntity) {

                    GetGrantEntity response = (GetGrantEntity) responseData;

                    // The listener is told first, and only afterwards does checkForServerChanges
                    // process the response header.
                    if (null != listener)
                        listener.onQueryGrantComplete(response.spData);

                    // Common function to process server changes
                    AccountManager.getInstance(context).checkForServerChanges(response.spHeader, false);
                }
            }

            @Override
            public void onRemoteCallError(int httpStatusCode, String errorMessage, List<PCError> errorList) {
                // An error passes only its message to the listener.
                if (null != listener)
                    listener.onQueryGrantError(errorMessage);
            }
        });

        webServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);

    }


    /**
     * Identified by grantId; only the name, vested shares rounded to a whole number and current
     * price at 4 decimals are sent.
     */
    public void updateGrant(final long grantId, final String grantName, final double vestedShares, final double currentPrice, final QueryGrantListener listener) {
        WebRequest request = new WebRequest(ServerTaskId.UPDATE_GRANT.ordinal(), API_UPDATEGRANT, GetGrantEntity.class);
        request.setParameter("grantId", Long.toString(grantId));
        request.setParameter("grantName", grantName);
        request.setParameter("vestedShares", String.format(Locale.US, "%.0f", vestedShares));
        request.setParameter("currentPrice", String.format(Locale.US, "%.4f", currentPrice));

        // Initalize the web service task which returns the success or error response to the supplied response listener
        WebServiceTask webServiceTask = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object responseData) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;

                if (responseData instanceof GetGrantEntity) {
                    GetGrantEntity response = (GetGrantEntity) responseData;
                    if (null != listener)
                        listener.onQueryGrantComplete(response.spData);

                    // Common function to process server changes
                    AccountManager.getInstance(context).checkForServerChanges(response.spHeader, false);
                }
            }

            @Override
            public void onRemoteCallError(int httpStatusCode, String errorMessage, List<PCError> errorList) {
                if (null != listener)
                    listener.onQueryGrantError(errorMessage);
            }
        });

        webServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);

    }


    /**
     * Identified by grantId alone; on success it hands the response's spData to
     * onQueryGrantComplete like add and update do, then checks for server changes.
     */
    public void removeGrant(final long grantId, final QueryGrantListener listener) {
        WebRequest request = new WebRequest(ServerTaskId.REMOVE_GRANT.ordinal(), API_REMOVEGRANT, GetGrantEntity.class);
        request.setParameter("grantId", Long.toString(grantId));

        // Initalize the web service task which returns the success or error response to the supplied response listener
        WebServiceTask webServiceTask = new WebServiceTask(context, new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object responseData) {
                if (!BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess()) return;

                if (responseData instanceof GetGrantEntity) {
                    GetGrantEntity response = (GetGrantEntity) responseData;

                    if (null != listener)
                        listener.onQueryGrantComplete(response.spData);

                    // Common function to process server changes
                    AccountManager.getInstance(context).checkForServerChanges(response.spHeader, false);

                }

            }

            @Override
            public void onRemoteCallError(int httpStatusCode, String errorMessage, List<PCError> errorList) {
                if (null != listener)
                    listener.onQueryGrantError(errorMessage);
            }
        });

        webServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);

    }


}
