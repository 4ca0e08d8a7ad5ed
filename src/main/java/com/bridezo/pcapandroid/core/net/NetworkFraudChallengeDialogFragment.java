/*
 * Shows a full-screen dialog that the user cannot cancel, holding a web view that POSTs the given
 * data to a URL. The URL and post data travel in the fragment arguments, so a recreated fragment
 * can load them again. When the web view client reports that the challenge page finished, the
 * stored status for this URL is checked in WebServiceTask.Companion. If it is Challenged, the code
 * turns on cookie syncing, sets the status to OK, calls handleNetworkFraudChallengeFinished with
 * the listener and dismisses. Callers build it with newInstance and should call
 * setRemoteCallListener before the challenge finishes.
 */
package com.bridezo.pcapandroid.core.net;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.net.URL;

public class NetworkFraudChallengeDialogFragment extends DialogFragment implements NetworkFraudChallengeWebViewClient.NetworkFraudChallengeWebViewClientDelegate {
    /**
     * Handed to handleNetworkFraudChallengeFinished when the challenge completes; stays null
     * unless setRemoteCallListener is called.
     */
    public RemoteCallListener remoteCallListener;
    /**
     * Key into WebServiceTask's per-URL status; newInstance sets it, and onCreateView reads it
     * again from the arguments because a fragment recreated through the no-arg constructor only
     * gets its arguments back.
     */
    public URL url;

    public NetworkFraudChallengeDialogFragment() {
        // With cancel turned off, back presses and outside taps do not close the dialog, so it
        // closes only through dismiss after a finished challenge.
        setCancelable(false);
    }

    public static NetworkFraudChallengeDialogFragment newInstance(URL url, String postData) {
        NetworkFraudChallengeDialogFragment instance = new NetworkFraudChallengeDialogFragment();
        instance.url = url;

        Bundle args = new Bundle();
        // URL implements Serializable, so it can be stored in the arguments Bundle and survives
        // recreation along with the post data.
        args.putSerializable("URL", url);
        args.putString("POST_DATA", postData);
        instance.setArguments(args);

        return instance;
    }

    public void setRemoteCallListener(RemoteCallListener listener) {
        remoteCallListener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The size is set in onStart because the dialog window exists by then; MATCH_PARENT in
            // both directions makes the dialog full screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The web view is the whole content view, and this fragment is its client's delegate, so
        // finish events come back to onNetworkFraudChallengeWebViewClientDidFinish.
        NetworkFraudChallengeWebView webView = new NetworkFraudChallengeWebView(getActivity(), this);

        Bundle args = getArguments();
        if (args != null) {
            url = (URL)args.getSerializable("URL");
            String postData = args.getString("POST_DATA");
            // Sent as a POST body; getBytes uses the platform default charset.
            webView.postUrl(url.toString(), postData.getBytes());
        }

        return webView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the view sets the stored status for this URL back to OK, whether or not the
        // challenge finished, unless the view is only being recreated for a configuration change.
        FragmentActivity activity = getActivity();
        if (activity == null || !activity.isChangingConfigurations()) {
            WebServiceTask.Companion.setFraudChallengeError(url, WebServiceTask.NetworkChallengeStatus.NetworkChallengeStatusOK);
        }
    }

    // NetworkFraudChallengeWebViewClientDelegate
    @Override
    public void onNetworkFraudChallengeWebViewClientDidFinish() {
        final FragmentActivity activity = getActivity();
        // With no activity the UI-thread step is skipped: on Challenged this only updates the
        // cookie settings and the status, without calling the listener or dismissing.
        if (activity == null) {
            WebServiceTask.Companion companion = WebServiceTask.Companion;
            WebServiceTask.NetworkChallengeStatus challengeError = companion.getFraudChallengeError(url);
            if (challengeError != null && challengeError == WebServiceTask.NetworkChallengeStatus.NetworkChallengeStatusChallenged) {
                CookieUtils.initializeCookieManager(activity, true);
                CookieUtils.setShouldSyncWebKitCookies(activity, true);
                companion.setFraudChallengeError(url, WebServiceTask.NetworkChallengeStatus.NetworkChallengeStatusOK);
            }
            return;
        }

        // The check, the listener call and dismiss run on the activity's UI thread, since dismiss
        // changes the fragment UI.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                WebServiceTask.Companion companion = WebServiceTask.Companion;
                WebServiceTask.NetworkChallengeStatus challengeError = companion.getFraudChallengeError(url);
                // Only the Challenged status acts; any other status, or none, leaves the dialog
                // open.
                if (challengeError != null && challengeError == WebServiceTask.NetworkChallengeStatus.NetworkChallengeStatusChallenged) {
                    CookieUtils.initializeCookieManager(activity, true);
                    CookieUtils.setShouldSyncWebKitCookies(activity, true);
                    // The status is reset before the listener runs, while the value captured
                    // earlier (Challenged) is still what gets passed on.
                    companion.setFraudChallengeError(url, WebServiceTask.NetworkChallengeStatus.NetworkChallengeStatusOK);
                    companion.handleNetworkFraudChallengeFinished(getActivity(), remoteCallListener,
                            challengeError);
                    // Dismissing destroys the view, so onDestroyView sets the same OK status
                    // again.
                    NetworkFraudChallengeDialogFragment.this.dismiss();
                }
            }
        });
    }
}
