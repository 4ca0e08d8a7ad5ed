/*
 * Keeps the signed-in user's in-app messages in memory and syncs them with the server. On sign-in,
 * `initializeUserMessages` may first post a pending deep-link action, then asks for a post-login
 * action, and then fetches the message list; each step's callback starts the next, and the
 * caller's listener runs at the end whether the calls succeed or fail. The list, the single
 * current interjection and the post-login message id are shared instance fields, changed by
 * network callbacks and broadcast observers alike. Changes are announced with the
 * `MESSAGE_REFRESH` and `INTERJECTION_REFRESH` broadcasts and a "loading" property event.
 * Session-start and session-end broadcasts turn the refresh observer on and reset all state.
 */
package com.bridezo.pcapandroid.core.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.messaging.RemoteMessagingManager;
import com.bridezo.pcapandroid.core.model.ActionContext;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.messages.PostLoginAction;
import com.bridezo.pcapandroid.core.model.messages.UserMessage;
import com.bridezo.pcapandroid.core.model.messages.UserMessageAction;
import com.bridezo.pcapandroid.core.net.RemoteCallListener;
import com.bridezo.pcapandroid.core.net.ServerTaskId;
import com.bridezo.pcapandroid.core.net.WebRequest;
import com.bridezo.pcapandroid.core.net.WebServiceTask;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;
import com.bridezo.pcapandroid.core.net.entity.GetPostLoginActionEntity;
import com.bridezo.pcapandroid.core.net.entity.GetUserMessagesEntity;
import com.bridezo.pcapandroid.core.util.AppNavigationUtils;
import com.bridezo.pcapandroid.core.util.KeychainUtils;
import com.bridezo.pcapandroid.core.util.PreferenceUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.AppUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.UriUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reached through `getInstance`; every field is public, so other code may read or replace state
 * between the callbacks that also change it.
 */
public class MessageManager {

	/**
	 * Called once per initialize chain, on success and on failure alike, so callers can always
	 * move on.
	 */
	public interface InitializeUserMessagesListener {
		void onInitializeUserMessagesComplete();
	}

	/**
	 * The id is the advice message's id, or -1 when there is none; `isRedirect` is true when the
	 * post-login action itself was a redirect.
	 */
	public interface GetPLAListener {
		void onGetPLAComplete(long postLoginActionMessageId, boolean isRedirect);
	}

	/**
	 * The message passed is the one whose id matched the requested post-login id, or null when no
	 * id was requested or none matched.
	 */
	public interface GetUserMessagesListener {
		void onGetUserMessagesComplete(UserMessage interjectionMessage);
		void onGetUserMessagesError(String errorMessage);
	}

	public interface UpdateUserMessageListener {
		void onUpdateUserMessageComplete();
		void onUpdateUserMessageError(String errorMessage);
	}

	public static final String API_GETPOSTLOGINACTION 	= "api/profile/getPostLoginAction";
	public static final String API_GETUSERMESSAGES  	= "api/message/getUserMessages";

	/**
	 * Action names sent in the "actions" parameter; a null or empty action list goes out as
	 * `MARK_VIEWED`.
	 */
	public static final String MARK_VIEWED 			= "markViewed";
	public static final String MARK_CLICKED 		= "markClicked";
	public static final String MARK_DISMISSED 		= "markDismissed";
	public static final String MARK_IMPRESSED 		= "markImpressed";

	/**
	 * `MESSAGE_REFRESH` follows each list load and each successful update; `INTERJECTION_REFRESH`
	 * is sent only when a non-null interjection is set.
	 */
	public static final String MESSAGE_REFRESH      = "MESSAGES_REFRESH";
	public static final String INTERJECTION_REFRESH = "INTERJECTION_REFRESH";

	/**
	 * Static and set to the application context by the constructor; every web task and pending
	 * navigation uses it.
	 */
	public static Context context;

	/**
	 * Created on the first `getInstance` call; the context passed on later calls is ignored.
	 */
	public static MessageManager instance = null;

	/**
	 * Null means not yet loaded, which is what `messagesLoaded` tests; after any successful fetch
	 * it holds a sorted list, possibly empty.
	 */
	public ArrayList<UserMessage> messages = null;
	/**
	 * A message added on the client; the next fetch appends it to the new list, makes it the
	 * interjection again and then clears this field.
	 */
	public UserMessage manualMessage = null;
	/**
	 * Holds the result of `clone()` on the message passed to `setInterjectionMessage`, not the
	 * list element itself.
	 */
	public UserMessage interjectionMessage = null;
	/**
	 * -1 means no post-login advice message is held.
	 */
	public long postLoginActionMessageId = -1;
	/**
	 * 0 means no pending deep link; `initializeUserMessages` consumes it together with the action.
	 */
	public long deepLinkUserMessageId = 0;
	public String deepLinkUserMessageAction = null;
	/**
	 * Set false when initialization starts and true only when the whole chain has finished.
	 */
	public boolean plaInitialized = false;

	public static MessageManager getInstance(Context c) {
		if (instance == null) {
			instance = new MessageManager(c);
		}
		return instance;
	}

	/**
	 * Removes the three observers that the constructor registered.
	 */
	@Override
	public void finalize() {
		PCBroadcastUtils.removeObserver("USER_SESSION_DID_START", mOnUserSessionDidStart);
		PCBroadcastUtils.removeObserver("USER_SESSION_DID_END", mSwitchUserMessageObserver);
		PCBroadcastUtils.removeObserver("action.APP_BADGE_UPDATED", mApplicationBadgeDidUpdateBadgeObserver);
	}

	/**
	 * The argument is not used; the application context is stored instead, so the singleton does
	 * not keep an activity alive.
	 */
	public MessageManager(Context c) {
		context = ApplicationUtils.getApplicationContext();

		PCBroadcastUtils.observe("USER_SESSION_DID_START", mOnUserSessionDidStart);
		PCBroadcastUtils.observe("USER_SESSION_DID_END", mSwitchUserMessageObserver);
		PCBroadcastUtils.observe("action.APP_BADGE_UPDATED", mApplicationBadgeDidUpdateBadgeObserver);
	}

	/**
	 * Returns to the unloaded state for a new session. Removing the refresh observer undoes the
	 * registration made at session start. `setInterjectionMessage(null)` sends no broadcast.
	 * Emptying the impressed set lets the next session mark messages again.
	 */
	public void clearData() {
		PCBroadcastUtils.removeObserver("REFRESH_USER_MESSAGES", mUserMessageRefreshMessageObserver);

		plaInitialized = false;
		messages = null;
		manualMessage = null;
		setInterjectionMessage( null );
		postLoginActionMessageId = -1;
		loading = false;
		mMarkImpressSet.clear();
	}

	public boolean isPLAInitialized() {
		return plaInitialized;
	}

	public long getPostLoginActionMessageId() {
		return postLoginActionMessageId;
	}

	public boolean hasInterjectionMessage() {
		return interjectionMessage != null;
	}

	public UserMessage getInterjectionMessage() {
		return interjectionMessage;
	}

	/**
	 * Fills the interjection slot only when it is empty. It takes the first new message in
	 * category "INTERJECTION" shown on this screen; `refreshMessageId` matters only for
	 * account-details locations.
	 */
	public void setInterjectionForAppNavigationScreen( NavigationCode code, long refreshMessageId ) {
        if( !hasInterjectionMessage() ) {
            List<UserMessage> interjections = getUserMessagesForAppNavigationScreen(code, refreshMessageId, null, "INTERJECTION");
            if ( interjections != null ) {
                for( UserMessage message : interjections) {
                    if( message.isNew() ) {
                        setInterjectionMessage( message );
                        break;
                    }
                }
            }
        }
    }

	/**
	 * `new Handler()` binds to the calling thread's looper, so this needs a thread with a looper.
	 * Re-checking after the 1000 ms delay skips the broadcast if the interjection was cleared in
	 * the meantime.
	 */
	public void resendInterjectionMessageForObservers() {
		if( hasInterjectionMessage() ) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    //make sure interjection is still valid since we had a delay and
                    //it may have updated since the delay started
                    if( hasInterjectionMessage() ) {
                        PCBroadcastUtils.sendBroadcast( new Intent( INTERJECTION_REFRESH ) );
                    }
                }
            }, 1000 );
        }
	}

	/**
	 * First drops the interjection if it is the message just viewed. Then, if the viewed message
	 * was the post-login one, it clears that id and picks a new interjection: a new interjection
	 * with no display locations. The loop does not break, so with two such messages A and B, A is
	 * set, then B replaces it; the last one wins. A `refreshMessageId` of -1 also matches when no
	 * post-login id is held. This path walks `messages` directly, so the list must be loaded.
	 */
	public final void refreshInterjectionMessageWithViewedUserMessageId( long refreshMessageId ) {
        if( hasInterjectionMessage() ) {
            if( interjectionMessage.userMessageId == refreshMessageId ) {
                setInterjectionMessage( null );
            }
        }
        if( postLoginActionMessageId == refreshMessageId ) {
            postLoginActionMessageId = -1;
            if( !hasInterjectionMessage() ) {
                for (UserMessage message : messages) {
                    if( message.isNew() && message.isInterjection() ) {
                        if( ( message.displayLocations == null || message.displayLocations.size() == 0 ) &&
                            ( interjectionMessage == null || interjectionMessage.userMessageId != message.userMessageId ) ) {
                            setInterjectionMessage(message);
                        }
                    }
                }
            }
        }
    }

	/**
	 * Does nothing for null, when an interjection is already held, or when the list already has
	 * this id. It walks `messages` directly, so the list must be loaded first.
	 */
	public void addManualInterjectionMessage( UserMessage message ) {
		if( message != null && !hasInterjectionMessage() ) {
			boolean found = false;
			for( UserMessage msg : messages ) {
				if( msg.userMessageId == message.userMessageId ) {
					found = true;
					break;
				}
			}
			if( !found ) {
				manualMessage = message;
				messages.add( manualMessage );

                setInterjectionMessage(manualMessage);
			}
		}
	}

	/**
	 * With a pending deep link (id > 0 and a non-empty action), posts that action with channel
	 * "EMAIL". Either outcome then runs `getPostLoginActionAndMessages`. Both paths set
	 * `plaInitialized` only when that chain completes.
	 */
	public void initializeUserMessages( final InitializeUserMessagesListener listener ) {
		plaInitialized = false;
		if( deepLinkUserMessageId > 0 && deepLinkUserMessageAction != null && !deepLinkUserMessageAction.isEmpty() ) {
			updateUserMessageId(deepLinkUserMessageId, Arrays.asList(deepLinkUserMessageAction), "EMAIL", new UpdateUserMessageListener() {
				@Override
				public void onUpdateUserMessageComplete() {
					getPostLoginActionAndMessages(new InitializeUserMessagesListener() {
						@Override
						public void onInitializeUserMessagesComplete() {
							plaInitialized = true;
							if( listener != null ) {
								listener.onInitializeUserMessagesComplete();
							}
						}
					});
				}
				@Override
				public void onUpdateUserMessageError(String errorMessage) {
					getPostLoginActionAndMessages(new InitializeUserMessagesListener() {
						@Override
						public void onInitializeUserMessagesComplete() {
							plaInitialized = true;
							if( listener != null ) {
								listener.onInitializeUserMessagesComplete();
							}
						}
					});
				}
			});
			// Cleared as soon as the request starts, not when it completes, so a second initialize
			// does not send the deep-link action again.
			deepLinkUserMessageId = 0;
			deepLinkUserMessageAction = null;
		} else {
			// Builds a listener and calls it at once, which simply runs the same completion chain
			// as the deep-link branch, without the update.
			new InitializeUserMessagesListener() {
				@Override
				public void onInitializeUserMessagesComplete() {
					getPostLoginActionAndMessages(new InitializeUserMessagesListener() {
						@Override
						public void onInitializeUserMessagesComplete() {
							plaInitialized = true;
							if( listener != null ) {
								listener.onInitializeUserMessagesComplete();
							}
						}
					});
				}
			}.onInitializeUserMessagesComplete();
		}
	}

	/**
	 * A pending add-account or open-account navigation skips the post-login action: the list is
	 * fetched with -1 and the listener completes either way. Otherwise the post-login action comes
	 * first and its id is passed to the fetch.
	 */
	public final void getPostLoginActionAndMessages( final InitializeUserMessagesListener listener ) {
		if( AppNavigationManager.getInstance().hasPendingNavigation() ) {
			NavigationCode code = AppNavigationManager.getInstance().getPendingNavigation().navigationCode;
			if( code == NavigationCode.AppNavigationScreenAddAccount || code == NavigationCode.AppNavigationScreenPCBOpenAccount ) {
				//pending add account or open account navigation, just get the messages and move on
				fetchMessagesWithPLAUserMessageId( -1, new GetUserMessagesListener() {
					@Override
					public void onGetUserMessagesComplete(UserMessage interjectionMessage) {
						if( listener != null ) {
							listener.onInitializeUserMessagesComplete();
						}
					}
					@Override
					public void onGetUserMessagesError(String errorMessage) {
						if( listener != null ) {
							listener.onInitializeUserMessagesComplete();
						}
					}
				});
				return;
			}
		}

		// Captured for the nested callbacks; inside this method the local name hides the static
		// field of the same name.
		final MessageManager instance = this;
		getPostLoginAction( new GetPLAListener() {
			@Override
			public void onGetPLAComplete( final long postLoginActionMessageId, final boolean isRedirect ) {

				instance.fetchMessagesWithPLAUserMessageId( postLoginActionMessageId, new GetUserMessagesListener() {
					@Override
					public void onGetUserMessagesComplete( final UserMessage interjectionMessage ) {
						// When the post-login action was not a redirect, the fetched interjection
						// can act as one. With several actions, the first redirect action that
						// yields a non-null URI is used, falling back to action 0; with exactly
						// one action, action 0 is used. Pending navigation is set only when the
						// URI maps to a known screen.
						boolean isValidForRedirect = false;
						Uri pendingNavigationUri = null;
						if( !isRedirect ) {
							isValidForRedirect = interjectionMessage != null && interjectionMessage.isRedirect();
							if (isValidForRedirect) {
								if (interjectionMessage.action != null && interjectionMessage.action.size() > 0) {
									if( interjectionMessage.action.size() != 1 ) {
										for (UserMessageAction action : interjectionMessage.action) {
											if (action.isRedirect()) {
												pendingNavigationUri = interjectionMessage.getActionUri( action );
												if( pendingNavigationUri != null ) {
													break;
												}
											}
										}
										if( pendingNavigationUri == null ) {
											pendingNavigationUri = interjectionMessage.getActionUri(0);
										}
									} else {
										pendingNavigationUri = interjectionMessage.getActionUri(0);
									}
								}
								if( pendingNavigationUri != null ) {
									if (AppNavigationUtils.navigationCodeForUri(pendingNavigationUri) != NavigationCode.AppNavigationScreenNone) {
										AppNavigationManager.getInstance().setPendingNavigation(context, pendingNavigationUri, false);
									}
								}
							}
						}
						// A redirect in either form drops any held post-login interjection and
						// marks the message when its id is known. Null actions are sent as
						// MARK_VIEWED. The listener completes whether or not the update succeeds.
						if( ( isRedirect || isValidForRedirect ) && instance.postLoginActionMessageId != -1 ) {
							instance.postLoginActionMessageId = -1;
							instance.setInterjectionMessage( null );
						}
						// Uses the callback parameter, not the field. For a post-login redirect
						// `getPostLoginAction` always passes -1, so only the `isValidForRedirect`
						// case with a real id sends the update.
						if( ( isRedirect || isValidForRedirect ) && postLoginActionMessageId != -1 ) {
							updateUserMessageId( postLoginActionMessageId, null, null, new UpdateUserMessageListener() {
								@Override
								public void onUpdateUserMessageComplete() {
									if (listener != null) {
										listener.onInitializeUserMessagesComplete();
									}
								}
								@Override
								public void onUpdateUserMessageError(String errorMessage) {
									if (listener != null) {
										listener.onInitializeUserMessagesComplete();
									}
								}
							});
						} else {
							if (listener != null) {
								listener.onInitializeUserMessagesComplete();
							}
						}
					}
					@Override
					public void onGetUserMessagesError(String errorMessage) {
						// On a fetch error the same fetch is retried once. The retry's outcome is
						// ignored, and the listener completes in both cases.
						instance.fetchMessagesWithPLAUserMessageId(postLoginActionMessageId, new GetUserMessagesListener() {
							@Override
							public void onGetUserMessagesComplete(UserMessage interjectionMessage) {
								if (listener != null) {
									listener.onInitializeUserMessagesComplete();
								}
							}
							@Override
							public void onGetUserMessagesError(String errorMessage) {
								if (listener != null) {
									listener.onInitializeUserMessagesComplete();
								}
							}
						});
					}
				} );
			}
		} );
	}

	/**
	 * A redirect action turns `redirectUrl` into a navigation URI and queues it only when it maps
	 * to a known screen. An advice action yields its message id. Any error reports (-1, false), so
	 * the chain in `getPostLoginActionAndMessages` always continues.
	 */
	public final void getPostLoginAction( final GetPLAListener listener ) {
		WebRequest request = new WebRequest(ServerTaskId.GET_POSTLOGINACTION.ordinal(),
				API_GETPOSTLOGINACTION, GetPostLoginActionEntity.class);
		// appVersion is sent only when it is non-null.
		String appVersion = AppUtils.getVersionCode( context );
		if (appVersion != null) {
			request.setParameter("appVersion", appVersion);
		}
		WebServiceTask task = new WebServiceTask(context, new RemoteCallListener() {

			@Override
			public void onRemoteCallComplete(Object o) {
				long postLoginActionMessageId = -1;
				boolean isRedirect = false;
				if (o instanceof GetPostLoginActionEntity) {
					GetPostLoginActionEntity plaEntity = (GetPostLoginActionEntity) o;
					PostLoginAction postLoginAction = plaEntity.spData;
					if( postLoginAction != null ) {
						isRedirect = postLoginAction.isRedirect();
						if( isRedirect ) {
							Uri uri = UriUtils.buildNavigationUri( postLoginAction.actionDetail.redirectUrl );
							if (AppNavigationUtils.navigationCodeForUri(uri) != NavigationCode.AppNavigationScreenNone) {
								AppNavigationManager.getInstance().setPendingNavigation(context, uri, false);
							}
						} else if( postLoginAction.isAdvice() ) {
							postLoginActionMessageId = postLoginAction.actionDetail.userMessageId;
						}
					}
				}
				if( listener != null ) {
					listener.onGetPLAComplete( postLoginActionMessageId, isRedirect );
				}
			}

			@Override
			public void onRemoteCallError(int errorCode, String errorMessage,
										  List<PCError> errorsList) {
				if( listener != null ) {
					listener.onGetPLAComplete( -1, false );
				}
			}

		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
	}

	/**
	 * A message with no display locations counts as shown everywhere, the notification center
	 * included. Otherwise at least one location must resolve to the notifications screen.
	 */
	public static boolean shouldDisplayMessageInNotificationFeature(UserMessage message) {
		if( message.displayLocations == null || message.displayLocations.isEmpty() ) {
			return true;
		} else {
			Uri uri;
			for (String displayLocation : message.displayLocations) {
				uri = UriUtils.getDisplayLocationUri(displayLocation);
				if( AppNavigationUtils.navigationCodeForUri(uri) == NavigationCode.AppNavigationScreenNotifications ) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean messagesLoaded() {
		return ( messages != null );
	}

	/**
	 * Returns a new list each time, so callers may change it. When nothing is loaded it is empty.
	 * Passing false keeps only messages that are still new.
	 */
	public List<UserMessage> getNotificationCenterMessages(boolean includeViewedMessageInList) {
		if (messagesLoaded()) {
			ArrayList<UserMessage> filtered = new ArrayList<UserMessage>(messages.size());

			for( UserMessage message : messages ) {
				if (shouldDisplayMessageInNotificationFeature(message) && ( includeViewedMessageInList || message.isNew() )) {
					filtered.add(message);
				}
			}
			return filtered;
		}
		return new ArrayList<>();
	}

	/**
	 * A linear search by id; returns null when the list is not loaded or the id is absent.
	 */
	public UserMessage getUserMessage(long userMessageId) {
		if( messagesLoaded() ) {
			for (UserMessage message : messages) {
				if (message.userMessageId == userMessageId) {
					return message;
				}
			}

		}
		return null;
	}

	/**
	 * Only stored here; `initializeUserMessages` sends it and then clears it.
	 */
	public void setDeepLinkUserMessageId(long userMessageId, String action) {
		deepLinkUserMessageId = userMessageId;
		deepLinkUserMessageAction = action;
	}

	/**
	 * Sets loading to true before the request. A success that arrives after the user is no longer
	 * authenticated returns early, so the list, the broadcast, `setLoading(false)` and the
	 * listener are all skipped.
	 */
	public void fetchMessagesWithPLAUserMessageId(final long userMessageId, final GetUserMessagesListener listener) {
		WebRequest request = new WebRequest(ServerTaskId.GET_USERMESSAGES.ordinal(),
				API_GETUSERMESSAGES, GetUserMessagesEntity.class);
		String appVersion = AppUtils.getVersionCode(context);
		if (appVersion != null) {
			request.setParameter("appVersion", appVersion);
		}
		setLoading( true );
		WebServiceTask task = new WebServiceTask(context, new RemoteCallListener() {

			@Override
			public void onRemoteCallComplete(Object o) {
				if( !BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess() ) {
					return;
				}
				UserMessage interjectionMessage = null;
				if (o instanceof GetUserMessagesEntity) {
					GetUserMessagesEntity messageEntity = (GetUserMessagesEntity) o;
					ArrayList<UserMessage> localMessages = new ArrayList<>();
					ArrayList<UserMessage> serverMessages = null;
					if( messageEntity != null && messageEntity.spData != null ) {
						serverMessages = messageEntity.spData.userMessages;
					}
					if( serverMessages != null ) {
						for( UserMessage message : serverMessages ) {

							// With an explicit id, only that message becomes the interjection, and
							// its id is stored as the post-login id. With -1, each new
							// interjection without display locations is set while no post-login id
							// is held; there is no break, so the last such message in server order
							// stays.
							if( userMessageId != -1 ) {
								if( userMessageId == message.userMessageId ) {
									interjectionMessage = message;
									postLoginActionMessageId = userMessageId;
									setInterjectionMessage( interjectionMessage );
								}
							} else if( postLoginActionMessageId == -1 && message.isNew() && message.isInterjection() ) {
								if( ( message.displayLocations == null || message.displayLocations.size() == 0 ) ) {
									setInterjectionMessage(message);
								}
							}

							// A message with mapped messages is replaced in the local list by
							// those messages; the parent itself is not added.
							if( message.hasMappedMessages() ) {
								localMessages.addAll(message.getMappedUserMessages());
							} else {
								localMessages.add(message);
							}
						}
					}

					// Keeps a client-added message across a refresh and makes it the interjection
					// again; clearing it ensures it is carried over only once.
					if( manualMessage != null ) {
						localMessages.add( manualMessage );
						setInterjectionMessage( manualMessage );
						manualMessage = null;
					}

					// Ordered by `UserMessage`'s own natural ordering.
					Collections.sort( localMessages );

					MessageManager.this.messages = localMessages;
				}
				// A response that is not the expected entity still marks the list as loaded, as an
				// empty list when none existed.
				if( MessageManager.this.messages == null ) {
					MessageManager.this.messages = new ArrayList<>();
				}
				PCBroadcastUtils.sendBroadcast( new Intent( MESSAGE_REFRESH ) );
				setLoading( false );

				if( listener != null ) {
					listener.onGetUserMessagesComplete( interjectionMessage );
				}
			}

			@Override
			public void onRemoteCallError(int errorCode, String errorMessage,
										  List<PCError> errorsList) {

				if( listener != null ) {
					listener.onGetUserMessagesError( errorMessage );
				}
				// On error the existing list stays unchanged; the listener runs before loading is
				// cleared.
				setLoading( false );
			}

		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
	}

	/**
	 * A message in the loaded list goes through `updateUserMessage`, which can settle a viewed
	 * mark locally; an unknown id is posted to the server directly.
	 */
	public void updateUserMessageId(long userMessageId, List<String> userMessageActions, String userMessageMethod, final UpdateUserMessageListener listener) {

		if (messagesLoaded()) {
			for( UserMessage message : messages ) {
				if( message.userMessageId == userMessageId ) {
					updateUserMessage( message, userMessageActions, userMessageMethod, listener );
					return;
				}
			}
		}
		postUpdateUserMessageId( userMessageId, userMessageActions, userMessageMethod, listener );
	}

	/**
	 * A null message completes at once with no request. A null action list counts as viewed, like
	 * an explicit `MARK_VIEWED`. A viewed mark always clears display locations. For a message that
	 * is no longer new, it only refreshes the interjection state and completes without a server
	 * call. Otherwise it stamps `lastViewedTime` in epoch milliseconds and then posts.
	 */
	public void updateUserMessage( UserMessage message, List<String> userMessageActions, String userMessageMethod, final UpdateUserMessageListener listener ) {
		if( message == null ) {
			if( listener != null ) {
				listener.onUpdateUserMessageComplete();
			}
			return;
		}
		if ( userMessageActions == null || userMessageActions.contains(MARK_VIEWED) ) {
			//viewed should always clear out display locations
			message.displayLocations = null;
			if( message.isNew() == false ) {
				refreshInterjectionMessageWithViewedUserMessageId( message.userMessageId );

				if( listener != null ) {
					listener.onUpdateUserMessageComplete();
				}
				return;
			}
			message.lastViewedTime = (new Date()).getTime();
		}
		postUpdateUserMessageId( message.userMessageId, userMessageActions, userMessageMethod, listener );
	}

	/**
	 * Clears the interjection and post-login state for this id before the request, so the
	 * interface updates even if the post fails. The single id is sent as an array string, e.g. 42
	 * becomes "[42]".
	 */
	public final void postUpdateUserMessageId(long userMessageId, final List<String> userMessageActions, String userMessageMethod, final UpdateUserMessageListener listener) {
		refreshInterjectionMessageWithViewedUserMessageId( userMessageId );

		updateUserMessageIds("[" + userMessageId + "]", userMessageActions, userMessageMethod, listener);
	}

	public void updateUserMessageIds(final String userMessageIdsAsArrayString, final List<String> userMessageActions, String userMessageMethod, final UpdateUserMessageListener listener) {
		updateUserMessageIds(userMessageIdsAsArrayString, userMessageActions, null, userMessageMethod, listener);
	}

	/**
	 * When the session is not authenticated, the secure device token stored for the current user's
	 * guid is used with the securedpublic endpoint. Without a token, the listener gets an error
	 * with a null message and nothing is sent.
	 */
	public void updateUserMessageIds(final String userMessageIdsAsArrayString, final List<String> userMessageActions, String userMessageActionKeys, String userMessageMethod, final UpdateUserMessageListener listener) {
		Log.d("MESSAGEMANAGER", "updateUserMessageIds: " + userMessageIdsAsArrayString + " " + userMessageActions);

		int requestCode = ServerTaskId.UPDATE_USERMESSAGE.ordinal();
		String apiPath = "api/message/updateUserMessages";
		String secureDeviceToken = null;
		if( !BaseLoginManager.getInstance().isSessionAuthenticated() ) {
			String guid = PreferenceUtils.getCurrentUserGuid( ApplicationUtils.getApplicationContext() );
			if( !TextUtils.isEmpty( guid ) ) {
				secureDeviceToken = KeychainUtils.dataForAccount( guid, "SECURE_DEVICE_TOKEN", false );
			}
			if( TextUtils.isEmpty( secureDeviceToken ) ) {
				if( listener != null ) {
					listener.onUpdateUserMessageError(null);
				}
				return;
			}
			requestCode = ServerTaskId.SECURED_PUBLIC_UPDATE_USERMESSAGE.ordinal();
			apiPath = "api/securedpublic/updateUserMessages";
		}

		WebRequest request = new WebRequest(requestCode,
				apiPath, BaseWebEntity.class);

		if( !TextUtils.isEmpty( secureDeviceToken ) ) {
			request.setParameter("secureDeviceToken", secureDeviceToken);
		}

		// A null or empty action list is sent as a one-element array holding `MARK_VIEWED`.
		String actionsString = null;
		if ( userMessageActions != null && !userMessageActions.isEmpty() ) {
			actionsString = StringUtils.getArrayString(userMessageActions);
		} else {
			actionsString = StringUtils.getArrayStringFromString( MARK_VIEWED );
		}

		request.setParameter( "userMessageIds", userMessageIdsAsArrayString );
		request.setParameter( "actions", actionsString );
		// actionKey and channel are added only when non-empty.
		if( !TextUtils.isEmpty( userMessageActionKeys ) ) {
			request.setParameter( "actionKey", userMessageActionKeys );
		}
		if( !TextUtils.isEmpty( userMessageMethod ) ) {
			request.setParameter( "channel", userMessageMethod );
		}

		WebServiceTask task = new WebServiceTask(context, new RemoteCallListener() {
			@Override
			public void onRemoteCallComplete(Object o) {

				Log.d("MESSAGEMANAGER", "postUpdateUserMessageIds success");
				// Server changes in the response header are checked before the authentication
				// test. A success that arrives after sign-out calls neither the listener nor the
				// broadcast.
				AccountManager.getInstance( context ).checkForServerChanges( ( (BaseWebEntity) o ).spHeader, false );
				if( !BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess() ) {
					return;
				}

				if( listener != null ) {
					listener.onUpdateUserMessageComplete();
				}

				PCBroadcastUtils.sendBroadcast( new Intent( MESSAGE_REFRESH ) );
			}

			@Override
			public void onRemoteCallError(int errorCode, String errorMessage,
										  List<PCError> errorsList) {

				Log.d("MESSAGEMANAGER", "updateUserMessageIds fail");
				// A token-auth failure deletes the stored token, so later unauthenticated updates
				// fail locally until a new token is stored.
				if( errorsList != null ) {
					for (PCError err : errorsList) {
						if ( err.code == PCError.ErrorCode.SECURE_DEVICE_TOKEN_AUTH_FAILED ) {
							final String guid = PreferenceUtils.getCurrentUserGuid( ApplicationUtils.getApplicationContext() );
							if( !TextUtils.isEmpty( guid ) ) {
								KeychainUtils.removeDataForAccount( guid, "SECURE_DEVICE_TOKEN", false );
							}
						}
					}
				}

				if( listener != null ) {
					listener.onUpdateUserMessageError(errorMessage);
				}
			}

		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
	}

	/**
	 * Looks only at new, non-interjection messages with a display location on this screen. A
	 * non-insight match returns at once; the first insight match is kept as a fallback. Example:
	 * with the list [insight I, banner B], both matching, B is returned.
	 */
	public UserMessage getUserMessageForAppNavigationScreen( NavigationCode code ) {
		if( code == NavigationCode.AppNavigationScreenNone ) {
			return null;
		}

		UserMessage insight = null;
		if (messagesLoaded()) {
			for (UserMessage message : messages) {
				if( message.isNew() && !message.isInterjection() && message.displayLocations != null ) {
					for (String displayLocation : message.displayLocations) {
						Uri uri = UriUtils.getDisplayLocationUri(displayLocation);
						NavigationCode displayCode = AppNavigationUtils.navigationCodeForUri(uri);
						if( displayCode == code ) {
							if( !message.isInsight() ) {
                                return message;
                            } else if( insight == null ) {
								insight = message;
                            }
						}
					}
				}
			}
		}

		if( insight != null ) {
			return insight;
		}
		return null;
	}

	/**
	 * Keeps non-stale messages whose template and category match; null for either means any. Each
	 * message is added at most once because of the break. For account details, the id comes from
	 * the "ua" query value or the last path component and must equal a positive `userMessageId`.
	 * `Long.valueOf` throws if that id is not numeric.
	 */
	public ArrayList<UserMessage> getUserMessagesForAppNavigationScreen( NavigationCode code, long userMessageId, String type, String category ) {
		ArrayList<UserMessage> returnValue = new ArrayList<>();

		if( code == NavigationCode.AppNavigationScreenNone ) {
			return returnValue;
		}

		if (messagesLoaded()) {
			for (UserMessage message : messages) {
				if ( !message.isStale && message.displayLocations != null && (type == null || type.equals(message.template))
						&& (category == null || category.equals(message.category))) {
					for (String displayLocation : message.displayLocations) {
						Uri uri = UriUtils.getDisplayLocationUri(displayLocation);
						ActionContext actionContext = AppNavigationUtils.actionContextForUri(uri);
						if (actionContext != null && actionContext.navigationCode == code) {
							if (actionContext.navigationCode == NavigationCode.AppNavigationScreenAccountDetails) {
								String accountId = actionContext.queryParams.get("ua");
								if (TextUtils.isEmpty(accountId)) {
									accountId = actionContext.remainingPathComponentStack.get(actionContext.remainingPathComponentStack.size() - 1);
								}
								if (userMessageId > 0 && !TextUtils.isEmpty(accountId) && Long.valueOf(accountId) == userMessageId) {
									returnValue.add(message);
									break;
								}
							} else {
								returnValue.add(message);
								break;
							}
						}
					}
				}
			}
		}
		return returnValue;
	}

	/**
	 * Registers the refresh observer for the session; `clearData` removes it again.
	 */
	public PCObserver<Intent> mOnUserSessionDidStart = new PCObserver<Intent>() {
		@Override
		public void onChanged(Intent value) {
			PCBroadcastUtils.observe("REFRESH_USER_MESSAGES", mUserMessageRefreshMessageObserver);
		}
	};

	/**
	 * Session end clears every piece of cached message state.
	 */
	public PCObserver<Intent> mSwitchUserMessageObserver = new PCObserver<Intent>() {
		@Override
		public void onChanged(Intent value) {
			clearData();
		}
	};

	/**
	 * Refetches with -1, so no post-login id is forced and no listener is told.
	 */
	public PCObserver<Intent> mUserMessageRefreshMessageObserver = new PCObserver<Intent>() {
		@Override
		public void onChanged(Intent value) {
			fetchMessagesWithPLAUserMessageId(-1, null);
		}
	};

	/**
	 * Refetches only when the badge is 0 or more, the user is authenticated, and the badge differs
	 * from the local count of new notification-center messages. Example: a badge of 3 with 2 local
	 * messages triggers a fetch.
	 */
	public PCObserver<Intent> mApplicationBadgeDidUpdateBadgeObserver = new PCObserver<Intent>() {
		@Override
		public void onChanged(Intent value) {
			int applicationBadge = RemoteMessagingManager.getInstance().getApplicationBadgeValue();
			if( applicationBadge > -1 ) {
				if( BaseLoginManager.getInstance().isUserAuthenticatedLoginSuccess() ) {
					if (getNotificationCenterMessages(false).size() != applicationBadge) {
						fetchMessagesWithPLAUserMessageId(-1, null);
					}
				}
			}
		}
	};

	/****Start Loading****/
	public boolean loading = false;
	public boolean isLoading() {
		return loading;
	}
	/**
	 * `firePropertyChange` sends nothing when the old and new values are equal, so only real
	 * transitions reach observers.
	 */
	public void setLoading( boolean value ) {
		boolean oldValue = this.loading;
		this.loading = value;
		mPropertyChangeSupport.firePropertyChange(
				"loading",
				oldValue, value);
	}

	public void addLoadingObserver( PropertyChangeListener observer ) {
		addPropertyChangeListener( "loading", observer );
	}

	public void removeLoadingObserver( PropertyChangeListener observer ) {
		removePropertyChangeListener( "loading", observer );
	}

	/**
	 * Listeners register per property name; only "loading" is fired in this class.
	 */
	public PropertyChangeSupport mPropertyChangeSupport = new PropertyChangeSupport(this);

	/**
	 * Setting a message whose id equals the current one does nothing, even if its content changed.
	 * Otherwise a clone is stored. The broadcast goes out only for a non-null result, so clearing
	 * the interjection is silent.
	 */
	public void setInterjectionMessage( UserMessage message ) {
		UserMessage oldInterjection = interjectionMessage;
		if( !( oldInterjection != null && message != null && oldInterjection.userMessageId == message.userMessageId ) ) {
			if( message == null ) {
				this.interjectionMessage = null;
			} else {
				this.interjectionMessage = (UserMessage) message.clone();
			}
			if( hasInterjectionMessage() ) {
				PCBroadcastUtils.sendBroadcast( new Intent( INTERJECTION_REFRESH ) );
			}
		}

	}

	public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
		mPropertyChangeSupport.addPropertyChangeListener(property, listener);
	}

	public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
		mPropertyChangeSupport.removePropertyChangeListener( property, listener );
	}

	/**
	 * Ids already marked impressed in this session; `clearData` empties it.
	 */
	public Set<Long> mMarkImpressSet = new HashSet<>();

	/*
	 * Given userMessage object:
	 * 1. verifies it hasn't been marked as impressed yet (to prevent more calls than necessary)
	 * 2. analytics
	 * 3. updateUserMessageId
	 * */
	public void markMessageImpressed( UserMessage userMessage ) {
		if( mMarkImpressSet.contains( userMessage.userMessageId )) {
			return;
		}
		// The id is recorded before the request, so a failed update is not retried for that id in
		// this session.
		mMarkImpressSet.add( userMessage.userMessageId );

		AnalyticsManager.getInstance().viewUserMessage( ApplicationUtils.getApplicationContext(), "User Message Banner", userMessage.userMessageId,
				userMessage.getTitle(), userMessage.template, userMessage.getActionKey(),
				null);

		// An action list without `MARK_VIEWED` makes `updateUserMessage` skip the viewed branch
		// and post. `postUpdateUserMessageId` still refreshes the interjection state for this id
		// first.
		updateUserMessageId( userMessage.userMessageId, Arrays.asList( MARK_IMPRESSED ),
				null, null );
	}
}
