/*
 * Lists flash card groups, each expandable into its sets, and opens a set's detail screen for a
 * result. The list comes from an adapter shared through ApplicationController or, failing that,
 * from group JSON cached in StorageManager and parsed by hand. A network refresh always follows. A
 * non-empty server answer replaces the list, the shared adapter and the cache. A returned result
 * that asks for a progress update triggers the same refresh.
 */
package com.syrovel.enny.ui.activity.vocabulary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.model.flashcard.FlashCardGroup;
import com.syrovel.enny.model.flashcard.FlashCardSet;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.adapter.FlashCardGroupListAdapter;
import com.syrovel.enny.util.AppUtil;
import com.syrovel.enny.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VocabularyFragmentActivity extends Fragment {

    private ExpandableListView mFlashCardMainListView;

    private ProgressBar mLoadingBar;
    /**
     * Groups in the same order as the adapter's rows, used to resolve click positions; null until
     * a shared adapter, the cache or a response provides them.
     */
    private ArrayList<FlashCardGroup> mFlashCardGroups;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.enny_flash_card_fragment, null);
        this.initMainView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ApplicationController.sendView("flashcard_set_list");
    }


    private void initMainView(View parent) {
        this.mLoadingBar = (ProgressBar) parent.findViewById(R.id.flash_card_group_loadingbar);
        this.mFlashCardMainListView = (ExpandableListView) parent.findViewById(R.id.flash_card_group_list_view);

        this.mFlashCardMainListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // groupPosition picks the group and childPosition the set inside it, both matching
                // the adapter because the list and the adapter are always set together.
                FlashCardSet set = mFlashCardGroups.get(groupPosition).getFlashCardSets().get(childPosition);
                FlashCardGroup group = mFlashCardGroups.get(groupPosition);

                Intent intent = new Intent(getActivity(), FlashCardSetDetailActivity.class);
                intent.putExtra("extras_flash_card_group_id", group.getId());
                intent.putExtra("extras_flash_card_set_icon_url", group.getImageUrl());
                // Language id read from storage, falling back to 1 when nothing has been saved
                // under FlashCardLanguage.
                intent.putExtra("extras_language_id", StorageManager.getIntValue(getActivity(), "FlashCardLanguage", 1));
                intent.putExtra("extras_flash_card_set", set);
                intent.putExtra("extra_flash_group", group);
                // The first two sets of the first group are free
                intent.putExtra("extras_is_free_flashcard_group", (groupPosition == 0 && (childPosition == 0 || childPosition == 1)));
                // Launched for a result so the detail screen can ask this fragment to reload
                // through onActivityResult; the request code 1 is not checked there.
                startActivityForResult(intent, 1);
                // Returning true tells the list the click was handled.
                return true;
            }
        });

        FlashCardGroupListAdapter adapter = ApplicationController.getInstance().getFlashCardGroupListAdapter();
        // The shared adapter is reused only when it holds groups, sparing a reparse when the
        // fragment is recreated.
        if (adapter != null && adapter.getFlashCardGroups() != null) {
            this.mFlashCardMainListView.setAdapter(adapter);
            mFlashCardGroups = adapter.getFlashCardGroups();
        } else {
            String storedData = StorageManager.getStringValue(this.getActivity(), "FlashCardGroup");
            if (!TextUtil.isEmpty(storedData)) {
                ArrayList<FlashCardGroup> flashCardGroups = new ArrayList<FlashCardGroup>();
                try {
                    JSONObject obj = new JSONObject(storedData);
                    // The cached text must be an object holding a flashcardgroups array of group
                    // objects.
                    JSONArray jsonArray = obj.getJSONArray("flashcardgroups");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            flashCardGroups.add(FlashCardGroup.parseFromJson(jsonArray.getJSONObject(i)));
                        }
                    }
                    // The adapter and field are only set after every element has parsed, so a
                    // partly read cache is never shown.
                    adapter = new FlashCardGroupListAdapter(getActivity(), flashCardGroups);
                    this.mFlashCardMainListView.setAdapter(adapter);
                    ApplicationController.getInstance().setFlashCardGroupListAdapter(adapter);
                    mFlashCardGroups = flashCardGroups;
                } catch (JSONException e) {
                    // A parse failure is only logged: nothing is shown and mFlashCardGroups keeps
                    // whatever it held, which is null on a first creation.
                    e.printStackTrace();
                }
            }
        }
        // Runs after any local source, so cached groups appear at once and are swapped out when
        // the server answers.
        this.loadDataOnline();
    }

    private void loadDataOnline() {
        if (!AppUtil.isNetworkAvailable(this.getActivity())) {
            return;
        }

        this.mLoadingBar.setVisibility(View.VISIBLE);

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // Every request sends type set to 1.
        paramsMap.put("type", "1");

        API.GetFlashCardGroupList(paramsMap, new API.BaseAPICallback<APIResponse.GetFlashCardGroupListResponse>(this.getActivity()) {
            @Override
            public void onResponse(final APIResponse.GetFlashCardGroupListResponse response) {
                super.onResponse(response);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingBar.setVisibility(View.GONE);
                        ArrayList<FlashCardGroup> flashCardGroups = response.flashCardGroups;
                        // An empty or null list is treated as a failure, so a response with 0
                        // groups shows the toast and keeps the list and cache as they were.
                        if (flashCardGroups == null || flashCardGroups.size() <= 0) {
                            Toast.makeText(getCurrentContext(), VocabularyFragmentActivity.this.getResources().getString(R.string.api_error_load_data_fail), Toast.LENGTH_SHORT).show();
                        } else {
                            // The whole response JSON is cached, which initMainView later reads
                            // back for its flashcardgroups array.
                            StorageManager.setValue(getCurrentContext(), "FlashCardGroup", response.responseJson);
                            FlashCardGroupListAdapter adapter = new FlashCardGroupListAdapter(getCurrentContext(), flashCardGroups);
                            mFlashCardMainListView.setAdapter(adapter);
                            ApplicationController.getInstance().setFlashCardGroupListAdapter(adapter);
                            mFlashCardGroups = flashCardGroups;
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
                        Toast.makeText(getCurrentContext(), VocabularyFragmentActivity.this.getResources().getString(R.string.api_error_load_data_fail), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.getExtras() != null && data.getExtras().containsKey("extras_update_flash_card_progress_required")) {
            // Only results that carry the update flag reload the groups; the key is checked before
            // the flag is read, and intents without extras are ignored.
            if (data.getBooleanExtra("extras_update_flash_card_progress_required", true)) {
                loadDataOnline();
            }
        }
    }
}
