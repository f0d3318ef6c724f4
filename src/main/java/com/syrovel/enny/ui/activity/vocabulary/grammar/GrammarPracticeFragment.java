/*
 * Lists grammar practice questions and checks an answer when one of their options is tapped.
 * Questions load the same way as the document page: cached JSON keyed by the topic id fills the
 * list at once, then a network request replaces both the adapter and the cache. The click listener
 * reads adapter.getmData() by position and colors the tapped row. It also marks the correct row
 * when the choice was wrong, and sets an answered flag on every option of that question so later
 * taps are ignored.
 */
package com.syrovel.enny.ui.activity.vocabulary.grammar;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovel.enny.R;
import com.syrovel.enny.model.grammar.GrammarQuestion;
import com.syrovel.enny.model.grammar.GrammarQuestionItem;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.adapter.GrammarQuestionAdapter;
import com.syrovel.enny.util.AppUtil;
import com.syrovel.enny.util.TextUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class GrammarPracticeFragment extends Fragment {

    private static final String ARG_GRAMMAR_ID = "ARG_GRAMMAR_ID";

    private ListView listView;

    private String grammarId;
    /**
     * Null until data arrives from either the cache or the network, and replaced wholesale by each
     * successful load, which drops any answered flags set on the previous items.
     */
    private GrammarQuestionAdapter adapter;

    private ProgressBar progressBar;

    public static GrammarPracticeFragment newInstance(String id) {
        GrammarPracticeFragment fragment = new GrammarPracticeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_GRAMMAR_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    public GrammarPracticeFragment() {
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
        View view = inflater.inflate(R.layout.enny_grammar_practice, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        loadGrammarQestion();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
                // Taps can arrive before any data has loaded, while the adapter is still null.
                if (adapter == null || adapter.getmData() == null) {
                    return;
                }

                GrammarQuestionItem questionItem = adapter.getmData().get(position);

                // Any option already marked answered, or with type 0, ends the tap here; because
                // the loop below marks every option of the question, one tap locks the whole
                // question.
                if (questionItem.getAnswered() != 0 || questionItem.getType() == 0) {
                    //Only check for first check or not null answer
                    return;
                }


                TextView textView = (TextView) convertView.findViewById(R.id.textView);
                textView.setTextColor(questionItem.isTrue() ? Color.GREEN : Color.RED);
                if (questionItem.isTrue()) {
                    ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
                    imageView.setVisibility(View.VISIBLE);
                }

                // The for-each loop has no index, so itemPosition follows it by hand to find the
                // list row of each matching option; this relies on data order matching row order,
                // as the get(position) above does.
                int itemPosition = 0;
                for (GrammarQuestionItem item : adapter.getmData()) {
                    // Options of one question share a number. Example: options A (true), B and C
                    // of question 3 sit at positions 4, 5 and 6; tapping B turns B red, finds A
                    // and turns it green with its image, then sets A to 1, B to 1 as the chosen
                    // item, and C to 2.
                    if (item.getNumber() == questionItem.getNumber()) {
                        //Set correct answer if fail
                        if (item.isTrue() && !questionItem.isTrue()) {
                            View view = getViewByPosition(itemPosition, listView);
                            TextView tv = (TextView) view.findViewById(R.id.textView);
                            tv.setTextColor(Color.GREEN);

                            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                            imageView.setVisibility(View.VISIBLE);
                        }

                        //Update status
                        if ((item.isTrue() || item.equals(questionItem) )) {
                            item.setAnswered(1);//True
                        } else {
                            item.setAnswered(2);//False
                        }

                    }

                    itemPosition++;
                }

            }
        });
        return view;
    }


    /**
     * Returns the attached child when pos is on screen, or else a view the adapter builds anew
     * with no convertView, which is not a child of the list. Example: first visible 10 with 5
     * children gives range 10 to 14, so pos 12 maps to child 2 and pos 20 goes to the adapter.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    private void loadGrammarQestion() {

        // The cache key is GrammarQuestion plus the id, matching the key loadDataOnline writes
        // after a good response.
        String returnJSON = StorageManager.getStringValue(getActivity(), "GrammarQuestion" + grammarId);
        if (!TextUtil.isEmpty(returnJSON)) {
            Gson gson = new Gson();
            GrammarQuestion grammarQuestion = gson.fromJson(returnJSON, GrammarQuestion.class);
            adapter = new GrammarQuestionAdapter(getActivity(), grammarQuestion.getQuestionAndAnswers());
            listView.setAdapter(adapter);
        }

        loadDataOnline();
    }

    private void loadDataOnline() {
        if (!AppUtil.isNetworkAvailable(getActivity())) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<>();
        // The same id is sent here under the name topic_id.
        params.put("topic_id", grammarId);
        API.GetGrammarQuestion(params, new API.BaseAPICallback<APIResponse.GetGrammarQuestionResponse>(getActivity()) {
            @Override
            public void onResponse(final APIResponse.GetGrammarQuestionResponse response) {
                super.onResponse(response);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);

                        GrammarQuestion grammarQuestion = response.grammarQuestion;
                        // A null or empty question list counts as a failure and returns before the
                        // adapter or the cache is touched, so the cached list stays in place.
                        if (grammarQuestion == null || grammarQuestion.getQuestionAndAnswers() == null || grammarQuestion.getQuestionAndAnswers().isEmpty()) {
                            Toast.makeText(getCurrentContext(), getResources().getString(R.string.api_error_load_data_fail), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        adapter = new GrammarQuestionAdapter(getActivity(), grammarQuestion.getQuestionAndAnswers());
                        listView.setAdapter(adapter);

                        StorageManager.setValue(getCurrentContext(), "GrammarQuestion" + grammarId, response.responseJson);
                    }
                });
            }

            @Override
            public void onError(int statusCode, String message) {
                super.onError(statusCode, message);

                // Every error status, 401 included, gets only the toast here.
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
