/*
 * Shows a list of grammar topics and opens a detail screen for the one tapped. When the view is
 * created, it fills the list from an adapter kept on ApplicationController, or else from JSON
 * cached in StorageManager. It then always asks the API for a fresh copy when the network is up. A
 * non-empty response replaces the list, the shared adapter and the cache, so the next fragment
 * instance starts from it. An empty or failed response only shows an error toast and leaves the
 * current list alone.
 */
package com.syrovel.enny.ui.activity.vocabulary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.model.grammar.GrammarList;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.adapter.GrammarListAdapter;
import com.syrovel.enny.util.AppUtil;
import com.syrovel.enny.util.TextUtil;
import com.google.gson.Gson;

import java.util.HashMap;

public class GrammarFragmentActivity extends Fragment {

    private ListView mGrammarListView;
    private ProgressBar mLoadingBar;
    /**
     * Backing data for item clicks, kept in step with the list's adapter. It stays null while
     * there is no shared adapter, no cache and no successful response, but then the list has no
     * rows to click.
     */
    private GrammarList mData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.enny_grammar_fragment, null);
        this.initMainView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so it fires again each time the fragment comes back to the front,
        // not just once per creation.
        ApplicationController.sendView("grammar_list");
    }


    private void initMainView(View parent) {
        this.mLoadingBar = (ProgressBar) parent.findViewById(R.id.flash_card_group_loadingbar);
        this.mGrammarListView = (ListView) parent.findViewById(R.id.grammar_list_view);

        this.mGrammarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), GrammarDetailActivity.class);
                // The position indexes mData directly, which works because mData and the list's
                // adapter are always assigned together from the same GrammarList.
                GrammarList.Data grammar = mData.getData().get(position);
                Bundle bundle = new Bundle();
                bundle.putString("GRAMMAR_ID", grammar.getId());
                bundle.putString("GRAMMAR_NAME", grammar.getName());
                // The id and name travel inside a nested bundle under the key grammar, so the
                // detail screen must unwrap that bundle rather than read them as top-level extras.
                intent.putExtra("grammar", bundle);
                startActivity(intent);
            }
        });

        GrammarListAdapter adapter = ApplicationController.getInstance().getGrammarListAdapter();
        // A shared adapter is only reused when it actually holds data; otherwise the cached JSON
        // written by loadDataOnline is parsed instead.
        if (adapter == null || adapter.getmData() == null) {
            // Fall back to the grammar list cached from the last successful load
            String storedData = StorageManager.getStringValue(this.getActivity(), "GrammarList");
            if (!TextUtil.isEmpty(storedData)) {
                mData = new Gson().fromJson(storedData, GrammarList.class);
                adapter = new GrammarListAdapter(getActivity(), mData);
                this.mGrammarListView.setAdapter(adapter);
                ApplicationController.getInstance().setGrammarListAdapter(adapter);
            }
        } else {
            this.mGrammarListView.setAdapter(adapter);
            mData = adapter.getmData();
        }

        // Called whatever the local source produced, so cached content is shown at once and then
        // replaced when the server answers.
        this.loadDataOnline();
    }


    private void loadDataOnline() {
        // With no network nothing is requested and the loading bar is not shown, leaving whatever
        // list is already displayed.
        if (!AppUtil.isNetworkAvailable(this.getActivity())) {
            return;
        }

        this.mLoadingBar.setVisibility(View.VISIBLE);

        HashMap<String, String> paramsMap = new HashMap<String, String>();

        API.GetGrammarList(paramsMap, new API.BaseAPICallback<APIResponse.GetGrammarListResponse>(this.getActivity()) {
            @Override
            public void onResponse(final APIResponse.GetGrammarListResponse response) {
                super.onResponse(response);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingBar.setVisibility(View.GONE);
                        GrammarList grammarList = response.grammarList;
                        // A null or empty list counts as a failure: for example, a response whose
                        // data has 0 items shows the toast and keeps the previous list and cache
                        // untouched.
                        if (grammarList == null || grammarList.getData().size() == 0) {
                            Toast.makeText(getCurrentContext(), GrammarFragmentActivity.this.getResources().getString(R.string.api_error_load_data_fail), Toast.LENGTH_SHORT).show();
                        } else {
                            mData = grammarList;
                            // The raw response JSON is stored, which is what initMainView later
                            // hands to Gson to rebuild a whole GrammarList.
                            StorageManager.setValue(getCurrentContext(), "GrammarList", response.responseJson);
                            GrammarListAdapter adapter = new GrammarListAdapter(getCurrentContext(), mData);
                            mGrammarListView.setAdapter(adapter);
                            ApplicationController.getInstance().setGrammarListAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }

                    }
                });
            }

            @Override
            public void onError(int errorId, String errorMessage) {
                super.onError(errorId, errorMessage);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingBar.setVisibility(View.GONE);
                        Toast.makeText(getCurrentContext(), GrammarFragmentActivity.this.getResources().getString(R.string.api_error_load_data_fail), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result that carries the update flag triggers a reload; requestCode and resultCode
        // are not looked at, and a missing intent or missing extras do nothing.
        if (data != null && data.getExtras() != null && data.getExtras().containsKey("extras_update_flash_card_progress_required")) {
            if (data.getBooleanExtra("extras_update_flash_card_progress_required", true)) {
                loadDataOnline();
            }
        }
    }
}
