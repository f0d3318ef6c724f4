/*
 * Wraps the app's server endpoints as static methods that build a Volley JSON request, queue it
 * through ApplicationController under a string tag, and report back through a BaseAPICallback.
 * Each method joins getHttpUrl with a path; GetMethodRequest and DeleteMethodRequest put params in
 * the query string, while PostMethodRequest and PutMethodRequest send them as a JSON body. Each of
 * the four request types adds the user's token header unless Config reports a guest. A reply
 * Volley accepts is parsed into the matching APIResponse subclass, whose success flag picks
 * callback.onResponse or callback.onError; most methods' error listeners hand Volley failures to
 * onErrorAction. BaseAPICallback dismisses an optional progress dialog on the shared handler for
 * either outcome, so subclasses that override its handlers must call super to keep that.
 */
package com.syrovel.enny.net;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.common.Config;
import com.syrovel.enny.common.Log;
import com.syrovel.enny.net.APIResponse.AddNoteResponse;
import com.syrovel.enny.net.APIResponse.DeleteNoteResponse;
import com.syrovel.enny.net.APIResponse.DeleteThreadDeleteResponse;
import com.syrovel.enny.net.APIResponse.GetAppInformationResponse;
import com.syrovel.enny.net.APIResponse.GetChapterListResponse;
import com.syrovel.enny.net.APIResponse.GetFlashCardGroupListResponse;
import com.syrovel.enny.net.APIResponse.GetFlashCardSetResponse;
import com.syrovel.enny.net.APIResponse.GetGrammarDetailResponse;
import com.syrovel.enny.net.APIResponse.GetGrammarListResponse;
import com.syrovel.enny.net.APIResponse.GetGrammarQuestionResponse;
import com.syrovel.enny.net.APIResponse.GetLessonListResponse;
import com.syrovel.enny.net.APIResponse.GetNoteListResponse;
import com.syrovel.enny.net.APIResponse.GetPlanListResponse;
import com.syrovel.enny.net.APIResponse.GetPracticeTypicalListResponse;
import com.syrovel.enny.net.APIResponse.GetPracticeTypicalQuestionSetResponse;
import com.syrovel.enny.net.APIResponse.GetQuestionDetailResponse;
import com.syrovel.enny.net.APIResponse.GetSubjectQuestionResponse;
import com.syrovel.enny.net.APIResponse.GetSubjectResponse;
import com.syrovel.enny.net.APIResponse.GetThreadDetailResponse;
import com.syrovel.enny.net.APIResponse.GetThreadListResponse;
import com.syrovel.enny.net.APIResponse.GetUserInfoResponse;
import com.syrovel.enny.net.APIResponse.PostFlashCardProgressResponse;
import com.syrovel.enny.net.APIResponse.PostProgressSubject;
import com.syrovel.enny.net.APIResponse.PostSeriMobileCardResponse;
import com.syrovel.enny.net.APIResponse.PostSubscriptionResponse;
import com.syrovel.enny.net.APIResponse.PostTestResultUpdateResponse;
import com.syrovel.enny.net.APIResponse.PostThreadAnswerResponse;
import com.syrovel.enny.net.APIResponse.PostThreadCreateNewResponse;
import com.syrovel.enny.net.APIResponse.PostThreadFollowingResponse;
import com.syrovel.enny.net.APIResponse.PostThreadReportResponse;
import com.syrovel.enny.net.APIResponse.PostUserHistoryResponse;
import com.syrovel.enny.net.APIResponse.PostUserLoginResponse;
import com.syrovel.enny.net.APIResponse.PostUserLogoutResponse;
import com.syrovel.enny.net.APIResponse.PutUserUpdateResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so callers never build an instance; each endpoint method returns at
 * once and delivers its result later through the callback it was given.
 */
public class API {

    /**
     * Interface fields are implicitly public static final, so these are compile-time constants 0,
     * 1 and 2 that callers compare by value; any code added here must keep them distinct.
     */
    public interface Loader {
        int INIT = 0;
        int REFRESH = 1;
        int PAGING = 2;
    }

    /**
     * Its value is the https scheme, so the default base URL from getHttpUrl uses TLS.
     */
    private static final String PROTOCOL_HTTP = "https://";

    /**
     * Host plus the path prefix /server/api/v1; endpoint paths such as /information are appended
     * directly, so this must not end with a slash or URLs would contain a double slash.
     */
    private static final String HOST_PRODUCTION = "api.example/server/api/v1";
    private static final String HOST_DEV = "dev.example/server/api/v1";

    /**
     * Created with the no-argument constructor when API is first loaded, so it binds to the Looper
     * of that thread; posted work reaches the main thread only if that first load happens there,
     * and loading on a thread without a Looper fails class initialization.
     */
    private static final Handler sHandler = new Handler();


    public static String getHttpUrl() {
        return System.getProperty("enny.api.url", PROTOCOL_HTTP + getHost());
    }

    /**
     * Returns the production host unconditionally, making this the single place that chooses the
     * host for the default base URL.
     */
    public static String getHost() {
        return HOST_PRODUCTION;
    }

    /**
     * Contract for request results: onResponse receives only parsed responses whose success flag
     * was true, while onError gets a code and message taken either from a parsed response or from
     * onErrorAction.
     */
    public interface APICallback<T> {
        void onResponse(T response);
        void onError(int errorCode, String message);
    }

    /**
     * Base callback that every endpoint method requires; its two handlers only dismiss the
     * progress dialog, so real handling lives in subclass overrides that should call super to keep
     * the dialog closing.
     */
    public static abstract class BaseAPICallback<T> implements APICallback<T> {
        /**
         * Kept only to hand back through getCurrentContext; this class never uses it itself.
         */
        private final Context mContext;
        /**
         * Optional dialog shown while the request runs; null means there is nothing to dismiss. It
         * is read and cleared inside runnables posted to sHandler, so clearing happens on the
         * handler's thread.
         */
        private DialogInterface mProgressDialog;

        public BaseAPICallback(Context context) {
            mContext = context;
        }

        /**
         * Call before the request can finish: the dismissal runnable reads the field when it runs,
         * so a dialog set after that runnable has already run is never dismissed by this callback.
         */
        public void setProgressDialog(DialogInterface dialog) {
            mProgressDialog = dialog;
        }

        public Context getCurrentContext() {
            return mContext;
        }

        @Override
        public void onResponse(T response) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Dismissing and then nulling the field makes dismissal happen at most once,
                    // so a later onError or a second delivery to the same callback leaves the
                    // dialog alone.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                }
            });
        }

        @Override
        public void onError(int errorCode, String message) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                }
            });
        }

        /**
         * Protected so subclasses can put their own UI work on the same handler; post always
         * queues the action behind pending messages, so it never runs inline, even when called on
         * the handler's own thread.
         */
        protected void runOnUIThread(Runnable action) {
            sHandler.post(action);
        }

    }

    /**
     * Turns a Volley failure into callback.onError using the server's error body, which is read as
     * {"error":{"code":..., "message":...}}. A missing code arrives as 0 and a missing message as
     * "", because optInt and optString fall back to those. A failure without such a body gets the
     * HTTP status, or 0 with no response, and an empty message.
     */
    private static void onErrorAction(final BaseAPICallback<? extends APIResponse> callback, VolleyError error) {
        try {
            // When networkResponse is null, as with no connection or a timeout, there is no body
            // to read.
            if (error.networkResponse != null) {
                // Decodes the body bytes with the platform default charset; an empty body becomes
                // an empty string, which the JSONObject constructor rejects, so that case ends in
                // the status-code fallback below.
                String bodyError = new String(error.networkResponse.data);
                // Throws JSONException for a body that is not a JSON object, such as an HTML error
                // page; the catch below swallows it so control still reaches the fallback call.
                JSONObject errorObject = new JSONObject(bodyError);
                JSONObject apiError = errorObject.optJSONObject("error");
                if (apiError != null) {
                    callback.onError(apiError.optInt("code"), apiError.optString("message"));
                    // Returning here keeps the fallback below from reporting the same failure to
                    // the callback a second time.
                    return;
                }
            }
        } catch (JSONException e) {
            // Only printed; a body that fails to parse is reported through the same fallback as a
            // failure that had no body.
            e.printStackTrace();
        }
        // Example: a 503 reply whose body is {"message":"down"} has no "error" object, so apiError
        // is null and the callback receives onError(503, ""). A ParseError from JsonObjectRequest
        // carries no networkResponse and arrives as code 0.
        callback.onError(error.networkResponse != null ? error.networkResponse.statusCode : 0, "");
    }

    /**
     * Builds a query string in the entrySet order of the map, which for a HashMap is unspecified.
     * Example: "/threads" with {page=2} gives "/threads?page=2"; null or empty params return the
     * URL unchanged, with no "?" added.
     */
    private static String buildRequestUrl(String requestUrl, Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            int index = 0;
            int size = params.size();

            String buildUrl = requestUrl + "?";
            for (Map.Entry<String, String> set : params.entrySet()) {
                index++;
                buildUrl += set.getKey() + "=" + set.getValue();
                // index counts 1..size, so this holds for every entry except the last; with
                // entries a and b the result is "?a=..&b=.." and no trailing separator.
                if (index < size) {
                    buildUrl += "&";
                }
            }
            return buildUrl;
        }
        return requestUrl;
    }

    /**
     * GET /information with params in the query string and no cache flag set, so caching follows
     * the request's default.
     */
    public static void getAppInformation(Map<String, String> params, final BaseAPICallback<GetAppInformationResponse> callback) {
       String url = getHttpUrl() + "/information";
       Request request = new GetMethodRequest(url, params, new Response.Listener<JSONObject>() {
           @Override
           public void onResponse(JSONObject response) {
               // The response class parses the JSON itself; its success flag, not the HTTP status,
               // decides the branch, because Volley calls this listener only for replies it
               // already treated as successful.
               GetAppInformationResponse appInformationResponse = new GetAppInformationResponse(response);
               if (appInformationResponse.success) {
                   callback.onResponse(appInformationResponse);
               } else {
                   // errorCode and errorMessage come from the parsed body, so a failure the server
                   // reports inside a successful reply reaches onError without passing through
                   // onErrorAction.
                   callback.onError(appInformationResponse.errorCode, appInformationResponse.errorMessage);
               }
           }
       }, new Response.ErrorListener() {

           @Override
           public void onErrorResponse(VolleyError error) {
               // Timeouts, lost connections, non-2xx statuses and replies that are not JSON all
               // arrive here as a VolleyError; onErrorAction turns them into a code and message
               // for the callback.
               onErrorAction(callback, error);
           }
       });
       // Tags are plain strings handed to ApplicationController with the request;
       // postThreadCreateNew also passes its own tag to cancelPendingRequests.
       ApplicationController.getInstance().addRequest(request, "App Information");
    }

    /**
     * GET /practices with params in the query string, parsed as GetPracticeTypicalListResponse.
     */
    public static void getPracticeTypicalList(Map<String, String> params, final BaseAPICallback<GetPracticeTypicalListResponse> callback) {
        String url = getHttpUrl() + "/practices";
        Request request = new GetMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetPracticeTypicalListResponse practiceTypicalListResponse = new GetPracticeTypicalListResponse(response);
                if (practiceTypicalListResponse.success) {
                    callback.onResponse(practiceTypicalListResponse);
                } else {
                    callback.onError(practiceTypicalListResponse.errorCode, practiceTypicalListResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }
        });
        // Marks the reply cacheable in Volley, so a repeated request for an identical URL can be
        // answered from Volley's cache as its cache headers allow; the query string is part of
        // that URL, so different params get separate entries.
        request.setShouldCache(true);
        ApplicationController.getInstance().addRequest(request, "Practice Typical List");
    }


    /**
     * GET /questions/typical, marked cacheable like the practice list; entries are keyed by the
     * full URL built from params, so the same params in a different iteration order would not
     * share an entry.
     */
    public static void getPracticeTypicalQuestionSet(Map<String, String> params, final BaseAPICallback<GetPracticeTypicalQuestionSetResponse> callback) {
        String url = getHttpUrl() + "/questions/typical";
        Request request = new GetMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetPracticeTypicalQuestionSetResponse questionListResponse = new GetPracticeTypicalQuestionSetResponse(response);
                if (questionListResponse.success) {
                    callback.onResponse(questionListResponse);
                } else {
                    callback.onError(questionListResponse.errorCode, questionListResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }
        });
        request.setShouldCache(true);
        ApplicationController.getInstance().addRequest(request, "Practice Typical Question set");
    }

    /**
     * GET /question, singular, with params in the query string; no caching flag is set here,
     * unlike the two practice endpoints above.
     */
    public static void getQuestionDetail(Map<String, String> params, final BaseAPICallback<GetQuestionDetailResponse> callback) {
        String url = getHttpUrl() + "/question";
        Request request = new GetMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetQuestionDetailResponse questionDetailResponse = new GetQuestionDetailResponse(response);
                if (questionDetailResponse.success) {
                    callback.onResponse(questionDetailResponse);
                } else {
                    callback.onError(questionDetailResponse.errorCode, questionDetailResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }
        });
        ApplicationController.getInstance().addRequest(request, "Question Detail");
    }

    /**
     * POST /result with the caller's JSONObject sent unchanged as the body, so numbers, booleans
     * and nested arrays keep their JSON types, unlike the Map overloads, which send each value as
     * a string.
     */
    public static void postTestResultUpdate(JSONObject params, final BaseAPICallback<PostTestResultUpdateResponse> callback) {
        String url = getHttpUrl() + "/result";
        Request request = new PostMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PostTestResultUpdateResponse postTestResultUpdateResponse = new PostTestResultUpdateResponse(response);
                if (postTestResultUpdateResponse.success) {
                    callback.onResponse(postTestResultUpdateResponse);
                } else {
                    callback.onError(postTestResultUpdateResponse.errorCode, postTestResultUpdateResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }
        });
        ApplicationController.getInstance().addRequest(request, "Testing Result Update");
    }

    /**
     * GET /threads; unlike the other methods, the tag comes from the caller, so different screens
     * can queue thread lists under their own names.
     */
    public static void getThreadList(Map<String, String> params, final BaseAPICallback<GetThreadListResponse> callback, String tag) {
        String url = getHttpUrl() + "/threads";
        Request request = new GetMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetThreadListResponse threadListResponse = new GetThreadListResponse(response);
                if (threadListResponse.success) {
                    callback.onResponse(threadListResponse);
                } else {
                    callback.onError(threadListResponse.errorCode, threadListResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }
        });
        // Turns off Volley's cache for this request, so each call goes to the network and never
        // returns a stored list.
        request.setShouldCache(false);
        ApplicationController.getInstance().addRequest(request, tag);
    }

    /**
     * GET /thread with params in the query string; the same path with POST creates a thread and
     * with DELETE removes one, so only the HTTP method tells these three endpoints apart.
     */
    public static void getThreadDetail(Map<String, String> params, final BaseAPICallback<GetThreadDetailResponse> callback) {
        String url = getHttpUrl() + "/thread";
        Request request = new GetMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetThreadDetailResponse threadDetailResponse = new GetThreadDetailResponse(response);
                if (threadDetailResponse.success) {
                    callback.onResponse(threadDetailResponse);
                } else {
                    callback.onError(threadDetailResponse.errorCode, threadDetailResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }
        });
        ApplicationController.getInstance().addRequest(request, "Thread Detail");
    }

    /**
     * POST /thread/follow with a JSONObject body; no sendAction is issued on success, unlike the
     * create, delete, report and answer methods.
     */
    public static void postThreadFollowing(JSONObject params, final BaseAPICallback<PostThreadFollowingResponse> callback) {
        String url = getHttpUrl() + "/thread/follow";
        Request request = new PostMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PostThreadFollowingResponse postThreadFollowingResponse = new PostThreadFollowingResponse(response);
                if (postThreadFollowingResponse.success) {
                    callback.onResponse(postThreadFollowingResponse);
                } else {
                    callback.onError(postThreadFollowingResponse.errorCode, postThreadFollowingResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }
        });
        ApplicationController.getInstance().addRequest(request, "Thread Following");
    }

    public static void postThreadCreateNew(Map<String, String> params, final BaseAPICallback<PostThreadCreateNewResponse> callback) {
        // Calls cancelPendingRequests with this method's tag before addRequest queues the new
        // request under that same tag, so whatever the cancellation covers can only be earlier
        // requests, never this one.
        ApplicationController.getInstance().cancelPendingRequests("Thread Create New");
        String url = getHttpUrl() + "/thread";
        Request request = new PostMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PostThreadCreateNewResponse postThreadCreateNewResponse = new PostThreadCreateNewResponse(response);
                if (postThreadCreateNewResponse.success) {
                    // Invoked only on success and before callback.onResponse, so whatever
                    // sendAction triggers starts ahead of the caller's own handler.
                    ApplicationController.sendAction("thread_post", null);
                    callback.onResponse(postThreadCreateNewResponse);
                } else {
                    callback.onError(postThreadCreateNewResponse.errorCode, postThreadCreateNewResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }
        });
        ApplicationController.getInstance().addRequest(request, "Thread Create New");
    }

    /**
     * DELETE /thread; DeleteMethodRequest passes a null body, so the thread to remove has to be
     * named in the query string built from params.
     */
    public static void deleteThreadDelete(Map<String, String> params, final BaseAPICallback<DeleteThreadDeleteResponse> callback) {
        String url = getHttpUrl() + "/thread";
        Request request = new DeleteMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DeleteThreadDeleteResponse deleteThreadDeleteResponse = new DeleteThreadDeleteResponse(response);
                if (deleteThreadDeleteResponse.success) {
                    // thread_delete is sent only on success and ahead of the callback, in the same
                    // order as the create method.
                    ApplicationController.sendAction("thread_delete", null);
                    callback.onResponse(deleteThreadDeleteResponse);
                } else {
                    callback.onError(deleteThreadDeleteResponse.errorCode, deleteThreadDeleteResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }
        });
        ApplicationController.getInstance().addRequest(request, "Thread Delete");
    }

    /**
     * POST /thread/report; the map becomes a JSON body with string values, e.g. {id=7} goes out as
     * {"id":"7"}, and thread_report is sent on success before the callback.
     */
    public static void postThreadReport(Map<String, String> params, final BaseAPICallback<PostThreadReportResponse> callback) {
        String url = getHttpUrl() + "/thread/report";
        Request request = new PostMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PostThreadReportResponse postThreadReportResponse = new PostThreadReportResponse(response);
                if (postThreadReportResponse.success) {
                    ApplicationController.sendAction("thread_report", null);
                    callback.onResponse(postThreadReportResponse);
                } else {
                    callback.onError(postThreadReportResponse.errorCode, postThreadReportResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }
        });
        ApplicationController.getInstance().addRequest(request, "Thread Report");
    }

    /**
     * POST /thread/answer with a string-valued JSON body built from params; on success
     * thread_answer is sent before the callback, like the other thread-changing methods.
     */
    public static void postThreadAnswer(Map<String, String> params, final BaseAPICallback<PostThreadAnswerResponse> callback) {
        String url = getHttpUrl() + "/thread/answer";
        Request request = new PostMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PostThreadAnswerResponse postThreadAnswerResponse = new PostThreadAnswerResponse(response);
                if (postThreadAnswerResponse.success) {
                    ApplicationController.sendAction("thread_answer", null);
                    callback.onResponse(postThreadAnswerResponse);
                } else {
                    callback.onError(postThreadAnswerResponse.errorCode, postThreadAnswerResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }
        });
        ApplicationController.getInstance().addRequest(request, "Thread Answer");
    }

    /**
     * POST /user/login with the caller's JSONObject as body; headers follow the same Config rule
     * as every request, so a guest sends no token while a user Config already treats as signed in
     * sends the stored token alongside the body.
     */
    public static void postUserLogin(JSONObject params, final BaseAPICallback<PostUserLoginResponse> callback) {
        String url = getHttpUrl() + "/user/login";
        Request request = new PostMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PostUserLoginResponse postUserLoginResponse = new PostUserLoginResponse(response);
                if (postUserLoginResponse.success) {
                    callback.onResponse(postUserLoginResponse);
                } else {
                    callback.onError(postUserLoginResponse.errorCode, postUserLoginResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }
        });
        ApplicationController.getInstance().addRequest(request, "User Login SNS");
    }

    /**
     * GET /user with params in the query string; for a signed-in user the token header goes with
     * it, while a guest request carries none.
     */
    public static void getUserInfo(Map<String, String> params, final BaseAPICallback<GetUserInfoResponse> callback) {
        String url = getHttpUrl() + "/user";
        Request request = new GetMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetUserInfoResponse getUserInfoResponse = new GetUserInfoResponse(response);
                if (getUserInfoResponse.success) {
                    callback.onResponse(getUserInfoResponse);
                } else {
                    callback.onError(getUserInfoResponse.errorCode, getUserInfoResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }
        });
        ApplicationController.getInstance().addRequest(request, "User Info");
    }

    /**
     * PUT /user with a JSONObject body; GET on the same path reads the user, so the method alone
     * separates reading from updating.
     */
    public static void PutUserUpdate(JSONObject params, final BaseAPICallback<PutUserUpdateResponse> callback) {
        String url = getHttpUrl() + "/user";
        Request request = new PutMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PutUserUpdateResponse putUserUpdateResponse = new PutUserUpdateResponse(response);
                if (putUserUpdateResponse.success) {
                    callback.onResponse(putUserUpdateResponse);
                } else {
                    callback.onError(putUserUpdateResponse.errorCode, putUserUpdateResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }
        });
        ApplicationController.getInstance().addRequest(request, "User Update");
    }

    /**
     * POST /user/logout with a string-valued JSON body; headers are computed when Volley calls
     * getHeaders, so Config state at send time decides whether the token is attached.
     */
    public static void PostUserLogout(Map<String, String> params, final BaseAPICallback<PostUserLogoutResponse> callback) {
        String url = getHttpUrl() + "/user/logout";
        Request request = new PostMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PostUserLogoutResponse postUserLogoutResponse = new PostUserLogoutResponse(response);
                if (postUserLogoutResponse.success) {
                    callback.onResponse(postUserLogoutResponse);
                } else {
                    callback.onError(postUserLogoutResponse.errorCode, postUserLogoutResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }
        });
        ApplicationController.getInstance().addRequest(request, "User Logout");
    }

    /**
     * GET /questions/note, plural; adding and deleting a single note use the singular
     * /question/note path instead.
     */
    public static void GetNoteList(Map<String, String> params, final BaseAPICallback<GetNoteListResponse> callback) {
        String url = getHttpUrl() + "/questions/note";

        Request request = new GetMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetNoteListResponse getNoteListResponse = new GetNoteListResponse(response);
                if (getNoteListResponse.success) {
                    callback.onResponse(getNoteListResponse);
                } else {
                    callback.onError(getNoteListResponse.errorCode, getNoteListResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }
        });

        // Logs the full URL, query string included, before the request is queued.
        Log.d(request.getUrl());
        // getHeaders runs here only for logging, reading Config once more than sending does; the
        // catch is required because Request.getHeaders declares AuthFailureError, though the
        // request classes in this file never throw it.
        try {
            // only header names, the values hold the user token
            Log.d(request.getHeaders().keySet().toString());
        } catch (AuthFailureError authFailureError) {
            authFailureError.printStackTrace();
        }
        ApplicationController.getInstance().addRequest(request, "Note List");
    }


    /**
     * POST /question/note with a string-valued JSON body; DeleteNote uses the same path with
     * DELETE.
     */
    public static void PostAddNote(Map<String, String> params, final BaseAPICallback<AddNoteResponse> callback) {
        String url = getHttpUrl() + "/question/note";
        Request request = new PostMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AddNoteResponse addNoteResponse = new AddNoteResponse(response);
                if (addNoteResponse.success) {
                    callback.onResponse(addNoteResponse);
                } else {
                    callback.onError(addNoteResponse.errorCode, addNoteResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }

        }

        );
        ApplicationController.getInstance().addRequest(request, "Note Add");
    }

    /**
     * DELETE /question/note; with no body, the note to delete must be identified through params in
     * the query string.
     */
    public static void DeleteNote(Map<String, String> params, final BaseAPICallback<DeleteNoteResponse> callback) {
        String url = getHttpUrl() + "/question/note";
        Request request = new DeleteMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DeleteNoteResponse deleteNoteResponse = new DeleteNoteResponse(response);
                if (deleteNoteResponse.success) {
                    callback.onResponse(deleteNoteResponse);
                } else {
                    callback.onError(deleteNoteResponse.errorCode, deleteNoteResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }

        }

        );
        ApplicationController.getInstance().addRequest(request, "Note Delete");
    }


    /**
     * GET /plans with params in the query string, logging its URL and header names before queueing
     * in the same way as GetNoteList.
     */
    public static void GetPlanList(Map<String, String> params, final BaseAPICallback<GetPlanListResponse> callback) {
        String url = getHttpUrl() + "/plans";

        Request request = new GetMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetPlanListResponse getPlanListResponse = new GetPlanListResponse(response);
                if (getPlanListResponse.success) {
                    callback.onResponse(getPlanListResponse);
                } else {
                    callback.onError(getPlanListResponse.errorCode, getPlanListResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }
        });

        Log.d(request.getUrl());
        try {
            // only header names, the values hold the user token
            Log.d(request.getHeaders().keySet().toString());

        } catch (AuthFailureError authFailureError) {
            authFailureError.printStackTrace();
        }
        ApplicationController.getInstance().addRequest(request, "Note List");
    }

    /**
     * POST /plans/subscription with a string-valued JSON body; a parsed reply follows the usual
     * success-flag split between onResponse and onError.
     */
    public static void PostSubscription(Map<String, String> params, final BaseAPICallback<PostSubscriptionResponse> callback) {
        String url = getHttpUrl() + "/plans/subscription";
        Request request = new PostMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PostSubscriptionResponse postSubscriptionResponse = new PostSubscriptionResponse(response);
                if (postSubscriptionResponse.success) {
                    callback.onResponse(postSubscriptionResponse);
                } else {
                    callback.onError(postSubscriptionResponse.errorCode, postSubscriptionResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    onErrorAction(callback, error);
                }
            }

        }

        );
        ApplicationController.getInstance().addRequest(request, "Plan Subcription");
    }

    /**
     * POST /plans/charge_mobile; params become string-valued JSON fields like every Map-based POST
     * in this class, and the reply is parsed as PostSeriMobileCardResponse.
     */
    public static void PostSeriMobileCard(Map<String, String> params, final BaseAPICallback<PostSeriMobileCardResponse> callback) {
        String url = getHttpUrl() + "/plans/charge_mobile";
        Request request = new PostMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PostSeriMobileCardResponse postSeriMobileCardResponse = new PostSeriMobileCardResponse(response);
                if (postSeriMobileCardResponse.success) {
                    callback.onResponse(postSeriMobileCardResponse);
                } else {
                    callback.onError(postSeriMobileCardResponse.errorCode, postSeriMobileCardResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }

        }

        );
        ApplicationController.getInstance().addRequest(request, "Plan Subcription prepaid Mobile Card");
    }

    /**
     * GET /flashcardgroups with params in the query string; no cache flag is set, so the request's
     * default caching applies.
     */
    public static void GetFlashCardGroupList(Map<String, String> params, final BaseAPICallback<GetFlashCardGroupListResponse> callback) {
        String url = getHttpUrl() + "/flashcardgroups";
        Request request = new GetMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetFlashCardGroupListResponse getFlashCardGroupListResponse = new GetFlashCardGroupListResponse(response);
                if (getFlashCardGroupListResponse.success) {
                    callback.onResponse(getFlashCardGroupListResponse);
                } else {
                    callback.onError(getFlashCardGroupListResponse.errorCode, getFlashCardGroupListResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }

        }

        );
        ApplicationController.getInstance().addRequest(request, "Flash Card Group List");
    }


    /**
     * GET /grammar/list; GetGrammarDetail and GetGrammarQuestion read /grammar and
     * /grammar/questionlist, each with its own response type.
     */
    public static void GetGrammarList(Map<String, String> params, final BaseAPICallback<GetGrammarListResponse> callback) {
        String url = getHttpUrl() + "/grammar/list";
        Request request = new GetMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetGrammarListResponse getGrammarListResponse = new GetGrammarListResponse(response);
                if (getGrammarListResponse.success) {
                    callback.onResponse(getGrammarListResponse);
                } else {
                    callback.onError(getGrammarListResponse.errorCode, getGrammarListResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }

        }

        );
        ApplicationController.getInstance().addRequest(request, "Grammar List");
    }


    /**
     * GET /grammar with params in the query string, parsed as GetGrammarDetailResponse.
     */
    public static void GetGrammarDetail(Map<String, String> params, final BaseAPICallback<GetGrammarDetailResponse> callback) {
        String url = getHttpUrl() + "/grammar";
        Request request = new GetMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetGrammarDetailResponse getGrammarDetailResponse = new GetGrammarDetailResponse(response);
                if (getGrammarDetailResponse.success) {
                    callback.onResponse(getGrammarDetailResponse);
                } else {
                    callback.onError(getGrammarDetailResponse.errorCode, getGrammarDetailResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }

        }

        );
        ApplicationController.getInstance().addRequest(request, "Grammar Detail");
    }


    /**
     * GET /grammar/questionlist, built and queued like the other GET endpoints and parsed as
     * GetGrammarQuestionResponse.
     */
    public static void GetGrammarQuestion(Map<String, String> params, final BaseAPICallback<GetGrammarQuestionResponse> callback) {
        String url = getHttpUrl() + "/grammar/questionlist";
        Request request = new GetMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetGrammarQuestionResponse getGrammarQuestionResponse = new GetGrammarQuestionResponse(response);
                if (getGrammarQuestionResponse.success) {
                    callback.onResponse(getGrammarQuestionResponse);
                } else {
                    callback.onError(getGrammarQuestionResponse.errorCode, getGrammarQuestionResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }

        }

        );
        ApplicationController.getInstance().addRequest(request, "Grammar Question");
    }


    /**
     * GET /flashcardset; progress on a set is posted separately by PostFlashCardProgress to
     * /flashcardset/result.
     */
    public static void GetFlashCardSet(Map<String, String> params, final BaseAPICallback<GetFlashCardSetResponse> callback) {
        String url = getHttpUrl() + "/flashcardset";
        Request request = new GetMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetFlashCardSetResponse getFlashCardSetResponse = new GetFlashCardSetResponse(response);
                if (getFlashCardSetResponse.success) {
                    callback.onResponse(getFlashCardSetResponse);
                } else {
                    callback.onError(getFlashCardSetResponse.errorCode, getFlashCardSetResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }

        }

        );
        ApplicationController.getInstance().addRequest(request, "Flash Card Set");
    }


    /**
     * GET /subject/chapter, parsed as GetChapterListResponse.
     */
    public static void GetChapterList(Map<String, String> params, final BaseAPICallback<GetChapterListResponse> callback) {
        String url = getHttpUrl() + "/subject/chapter";
        Request request = new GetMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetChapterListResponse getChapterListResponse = new GetChapterListResponse(response);
                if (getChapterListResponse.success) {
                    callback.onResponse(getChapterListResponse);
                } else {
                    callback.onError(getChapterListResponse.errorCode, getChapterListResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }

        }

        );
        ApplicationController.getInstance().addRequest(request, "Chapter List");
    }


    /**
     * GET /subject/list, parsed as GetLessonListResponse even though the path names subject.
     */
    public static void GetLessonList(Map<String, String> params, final BaseAPICallback<GetLessonListResponse> callback) {
        String url = getHttpUrl() + "/subject/list";
        Request request = new GetMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetLessonListResponse getLessonListResponse = new GetLessonListResponse(response);
                if (getLessonListResponse.success) {
                    callback.onResponse(getLessonListResponse);
                } else {
                    callback.onError(getLessonListResponse.errorCode, getLessonListResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }

        }

        );
        ApplicationController.getInstance().addRequest(request, "Lesson List");
    }


    /**
     * GET /subject with params in the query string, parsed as GetSubjectResponse.
     */
    public static void GetSubject(Map<String, String> params, final BaseAPICallback<GetSubjectResponse> callback) {
        String url = getHttpUrl() + "/subject";
        Request request = new GetMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetSubjectResponse getSubjectResponse = new GetSubjectResponse(response);
                if (getSubjectResponse.success) {
                    callback.onResponse(getSubjectResponse);
                } else {
                    callback.onError(getSubjectResponse.errorCode, getSubjectResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }

        }

        );
        ApplicationController.getInstance().addRequest(request, "Subject");
    }


    /**
     * GET /subject/question, marked cacheable like the practice question set, so repeated
     * identical URLs can be served from Volley's cache.
     */
    public static void getSubjectQuestion(Map<String, String> params, final BaseAPICallback<GetSubjectQuestionResponse> callback) {
        String url = getHttpUrl() + "/subject/question";
        Request request = new GetMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetSubjectQuestionResponse getSubjectQuestionResponse = new GetSubjectQuestionResponse(response);
                if (getSubjectQuestionResponse.success) {
                    callback.onResponse(getSubjectQuestionResponse);
                } else {
                    callback.onError(getSubjectQuestionResponse.errorCode, getSubjectQuestionResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }
        });
        request.setShouldCache(true);
        ApplicationController.getInstance().addRequest(request, "Subject Question set");
    }


    /**
     * POST /flashcardset/result with a string-valued JSON body, so numeric progress values arrive
     * at the server as strings.
     */
    public static void PostFlashCardProgress(Map<String, String> params, final BaseAPICallback<PostFlashCardProgressResponse> callback) {
        String url = getHttpUrl() + "/flashcardset/result";
        Request request = new PostMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PostFlashCardProgressResponse postFlashCardProgressResponse = new PostFlashCardProgressResponse(response);
                if (postFlashCardProgressResponse.success) {
                    callback.onResponse(postFlashCardProgressResponse);
                } else {
                    callback.onError(postFlashCardProgressResponse.errorCode, postFlashCardProgressResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }

        }

        );
        ApplicationController.getInstance().addRequest(request, "Flash Card Progress");
    }


    /**
     * Takes a HashMap rather than a Map, so callers must pass that concrete type; it is still
     * converted into a string-valued JSON body for POST /user/history.
     */
    public static void postUserHistory(HashMap<String, String> params, final BaseAPICallback<PostUserHistoryResponse> callback) {
        String url = getHttpUrl() + "/user/history";
        Request request = new PostMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PostUserHistoryResponse postUserHistoryResponse = new PostUserHistoryResponse(response);
                if (postUserHistoryResponse.success) {
                    callback.onResponse(postUserHistoryResponse);
                } else {
                    callback.onError(postUserHistoryResponse.errorCode, postUserHistoryResponse.errorMessage);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }

        }

        );
        ApplicationController.getInstance().addRequest(request, "User History");
    }

    /**
     * POST /subject/progress; the response type shares this method's name, and its success flag
     * picks between the two callbacks as elsewhere.
     */
    public static void PostProgressSubject(HashMap<String, String> params, final BaseAPICallback<PostProgressSubject> callback) {
        String url = getHttpUrl() + "/subject/progress";
        Request request = new PostMethodRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PostProgressSubject postProgressSubject = new PostProgressSubject(response);
                if (postProgressSubject.success) {
                    callback.onResponse(postProgressSubject);
                } else {
                    callback.onError(postProgressSubject.errorCode, postProgressSubject.errorMessage);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorAction(callback, error);
            }

        }

        );
        ApplicationController.getInstance().addRequest(request, " Subject Progress");
    }


    /**
     * GET request whose params are moved into the URL by buildRequestUrl before the private
     * constructor runs; that constructor passes a null body, so only the URL and headers carry
     * data.
     */
    public static class GetMethodRequest extends JsonObjectRequest {

        private GetMethodRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(Method.GET, url, null, listener, errorListener);
        }

        public GetMethodRequest(String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            this(buildRequestUrl(url, params), listener, errorListener);
        }

        /**
         * Rebuilt on each call, so the token reflects Config when Volley asks for headers, not
         * when the request was created. A guest gets an empty map, with neither token nor
         * Content-Type; otherwise both are set, and getUserInfo(null) returning null would throw
         * NullPointerException here.
         */
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<String, String>();

            if (!Config.getInstance().isGuest()) {

                headers.put("token", Config.getInstance().getUserInfo(null).getToken());
                headers.put("Content-Type", "application/json");

            }

            return headers;
        }
    }


    /**
     * PUT request whose public constructor sends the given JSONObject as body; the private
     * body-less constructor can only be used inside this class.
     */
    public static class PutMethodRequest extends JsonObjectRequest {

        private PutMethodRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(Method.PUT, url, null, listener, errorListener);
        }

        public PutMethodRequest(String url, JSONObject jsonObject, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(Method.PUT, url, jsonObject, listener, errorListener);
        }

        /**
         * Same rule as GetMethodRequest: an empty map for a guest, the token and a JSON
         * Content-Type otherwise, without the throws clause.
         */
        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<String, String>();

            if (!Config.getInstance().isGuest()) {
                headers.put("token", Config.getInstance().getUserInfo(null).getToken());
                headers.put("Content-Type", "application/json");
            }

            return headers;
        }
    }

    /**
     * POST request; the Map constructor delegates to the JSONObject one, so both forms send a JSON
     * body.
     */
    public static class PostMethodRequest extends JsonObjectRequest {

        public PostMethodRequest(String url, JSONObject jsonObject, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(Method.POST, url, jsonObject, listener, errorListener);
        }

        public PostMethodRequest(String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            // new JSONObject(params) copies each entry as a string value, e.g. {page=2, sort=new}
            // becomes {"page":"2","sort":"new"}, with key order not guaranteed.
            this(url, new JSONObject(params), listener, errorListener);
        }

        /**
         * Shares the header rule of the other request types; because the token is read when Volley
         * calls this, a request created before sign-in but sent after it carries the token.
         */
        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<String, String>();

            if (!Config.getInstance().isGuest()) {
                headers.put("token", Config.getInstance().getUserInfo(null).getToken());
                headers.put("Content-Type", "application/json");
            }
            return headers;
        }
    }

    /**
     * DELETE request that, like GET, moves params into the query string through buildRequestUrl
     * and passes a null body.
     */
    public static class DeleteMethodRequest extends JsonObjectRequest {

        private DeleteMethodRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(Method.DELETE, url, null, listener, errorListener);
        }

        public DeleteMethodRequest(String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            this(buildRequestUrl(url, params), listener, errorListener);
        }


        /**
         * Same header rule as the other three types: nothing for a guest, token and JSON
         * Content-Type for a signed-in user.
         */
        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<String, String>();

            if (!Config.getInstance().isGuest()) {

                headers.put("token", Config.getInstance().getUserInfo(null).getToken());
                headers.put("Content-Type", "application/json");

            }
            return headers;
        }
    }


}
