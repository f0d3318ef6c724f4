/*
 * Shows one grammar document as HTML in a WebView, loading first from a cache and then from the
 * network. The grammar id arrives through the fragment arguments, and onCreateView builds the
 * views and starts loading. A stored JSON copy keyed by that id is rendered at once, then a
 * request fetches a fresh copy when the network is available. A good response replaces both the
 * cached JSON and the page; an error hides the spinner and shows either a dialog or a toast.
 */
package com.syrovel.enny.ui.activity.vocabulary.grammar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.syrovel.enny.R;
import com.syrovel.enny.model.grammar.GrammarDetail;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.dialog.CustomDialog;
import com.syrovel.enny.util.AppUtil;
import com.syrovel.enny.util.TextUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class GrammarDocumentFragment extends Fragment {

    private static final String ARG_GRAMMAR_ID = "ARG_GRAMMAR_ID";


    private WebView webView;

    private String grammarId;
    private GrammarDetail grammarDetail;

    private ProgressBar progressBar;

    /**
     * Passes the id through the arguments Bundle rather than a constructor, because the framework
     * recreates fragments with the empty constructor and restores only their arguments.
     */
    public static GrammarDocumentFragment newInstance(String id) {
        GrammarDocumentFragment fragment = new GrammarDocumentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_GRAMMAR_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    public GrammarDocumentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            grammarId = getArguments().getString(ARG_GRAMMAR_ID);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.enny_grammar_document, container, false);
        webView = (WebView) view.findViewById(R.id.webview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Runs only after webView and progressBar are assigned, since both loading paths touch
        // them.
        loadGrammarDetail();
        return view;
    }

    private void loadGrammarDetail() {
        // The cache key is the literal prefix joined with the id, so id 12 reads the entry
        // GrammarDetail12; loadDataOnline writes the same key.
        String returnJSON = StorageManager.getStringValue(getActivity(), "GrammarDetail" + grammarId);
        if (!TextUtil.isEmpty(returnJSON)) {
            Gson gson = new Gson();
            grammarDetail = gson.fromJson(returnJSON, GrammarDetail.class);
            // Renders the cached HTML with an empty base URL; the stored string is the raw
            // response JSON that loadDataOnline saved.
            webView.loadDataWithBaseURL("", grammarDetail.getData().getContent(), "text/html", "UTF-8", "");
        }

        // Runs even when the cache was shown, so a fresh copy can replace it; with no cache and no
        // network the page stays blank.
        loadDataOnline();
    }

    private void loadDataOnline() {
        if (!AppUtil.isNetworkAvailable(getActivity())) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<>();
        params.put("id", grammarId);
        API.GetGrammarDetail(params, new API.BaseAPICallback<APIResponse.GetGrammarDetailResponse>(getActivity()) {
            @Override
            public void onResponse(final APIResponse.GetGrammarDetailResponse response) {
                super.onResponse(response);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);

                        grammarDetail = response.grammarDetail;
                        // Any missing level or empty content counts as a failure, and returning
                        // before setValue keeps a bad response from overwriting a good cached
                        // copy.
                        if (grammarDetail == null || grammarDetail.getData() == null || grammarDetail.getData().getContent() == null || grammarDetail.getData().getContent().isEmpty()) {
                            Toast.makeText(getCurrentContext(), getResources().getString(R.string.api_error_load_data_fail), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        StorageManager.setValue(getCurrentContext(), "GrammarDetail" + grammarId, response.responseJson);
                        webView.loadDataWithBaseURL("", grammarDetail.getData().getContent(), "text/html", "UTF-8", "");
                    }
                });
            }

            @Override
            public void onError(int statusCode, String message) {
                super.onError(statusCode, message);

                // Status 401 gets the dialog instead of the generic toast; the return stops the
                // second runnable from also being posted.
                if (statusCode == 401) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            CustomDialog.DialogPremium(getActivity()).show();
                        }
                    });


                    return;
                }

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getCurrentContext(), getResources().getString(R.string.api_error_load_data_fail), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

}
