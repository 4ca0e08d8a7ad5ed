package com.zalromex.Pcap.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bridezo.pcapandroid.contextprompt.ActivationRule;
import com.bridezo.pcapandroid.contextprompt.ContextPrompt;
import com.bridezo.pcapandroid.core.manager.AppNavigationManager;
import com.bridezo.pcapandroid.core.manager.BaseTrackingEventManager;
import com.bridezo.pcapandroid.core.manager.MessageManager;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.model.messages.UserMessage;
import com.bridezo.pcapandroid.core.model.messages.UserMessageAction;
import com.bridezo.pcapandroid.core.model.messages.UserMessageResource;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * The app's tracking event manager: BaseTrackingEventManager.getInstance() loads
 * "&lt;application package&gt;.manager.TrackingEventManager". It adds what the base ignores, the app
 * actions: an action posted from a screen raises the context prompt that the server's user
 * messages hold for that screen (a new message of category CONTEXT_PROMPT whose display location
 * is the screen). The prompt shows the message's title, explanation (header) and summary, one
 * button per message action, and the view class and header icon named in the style of its DATA
 * resource. The chosen button answers the message (viewed, clicked, with the action's key) and
 * opens the action's link when it has one.
 */
public class TrackingEventManager extends BaseTrackingEventManager {
    public static final String CATEGORY_CONTEXT_PROMPT = "CONTEXT_PROMPT";

    /** The message shown as the latest prompt, answered by contextPromptSelectedAction. */
    private UserMessage promptMessage;

    TrackingEventManager() {
    }

    @Override
    public void postAppAction(ActivationRule.AppAction appAction, NavigationCode navigationCode) {
        MessageManager messageManager = MessageManager.getInstance(ApplicationUtils.getApplicationContext());
        for (UserMessage message : messageManager.getUserMessagesForAppNavigationScreen(navigationCode, -1, null, CATEGORY_CONTEXT_PROMPT)) {
            if (message.isNew()) {
                promptMessage = message;
                messageManager.markMessageImpressed(message);
                Intent intent = new Intent("CONTEXT_PROMPT_NOTIFICATION");
                intent.putExtra(ContextPrompt.class.getSimpleName(), contextPrompt(message));
                PCBroadcastUtils.sendBroadcast(intent);
                return;
            }
        }
    }

    @Override
    public void contextPromptSelectedAction(ContextPrompt contextPrompt, int index) {
        UserMessage message = promptMessage;
        if (message == null || !TextUtils.equals(message.getTitle(), contextPrompt.title)) {
            return;
        }
        promptMessage = null;
        Context context = ApplicationUtils.getApplicationContext();
        UserMessageAction action = message.getAction(index);
        // Answered: no longer new, so the prompt is not raised again.
        message.lastViewedTime = System.currentTimeMillis();
        MessageManager.getInstance(context).updateUserMessageIds("[" + message.userMessageId + "]",
                Arrays.asList(MessageManager.MARK_VIEWED, MessageManager.MARK_CLICKED),
                action != null ? action.key : null, null, null);
        Uri uri = message.getActionUri(action);
        if (uri != null) {
            AppNavigationManager.getInstance().broadcastPendingNavigation(context, uri);
        }
    }

    private static ContextPrompt contextPrompt(UserMessage message) {
        ContextPrompt prompt = new ContextPrompt();
        prompt.title = message.getTitle();
        prompt.header = message.getExplanation();
        prompt.summary = message.getStringSummary();
        prompt.contentButtons = new ArrayList<>();
        if (message.action != null) {
            for (UserMessageAction action : message.action) {
                prompt.contentButtons.add(action.label);
            }
        }
        if (message.resources != null) {
            for (UserMessageResource resource : message.resources) {
                if (UserMessageResource.Type.DATA.equals(resource.type) && resource.jsonContent != null && resource.jsonContent.style != null) {
                    Map<String, String> style = resource.jsonContent.style;
                    prompt.viewClass = style.get("viewClass");
                    prompt.headerIcon = style.get("headerIcon");
                    break;
                }
            }
        }
        return prompt;
    }
}
