/*
 * Lists the languages read from the bundled asset language.json and lets the user pick one for
 * discussions. A tap stores the language id under "DiscussLanguageKey". If the id changed and the
 * user is not a guest, it is also sent to the server. The tap then resets the global discussion
 * thread adapter and closes the screen. The inner adapter reads the parsed languageArray and marks
 * the stored language with a check drawable.
 */
package com.syrovel.enny.ui.activity.option;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.common.Config;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.component.HeaderBar;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageActivity extends Activity {
	
	/**
	 * Set only after the JSON parses, and the adapter is attached only after that, so the adapter
	 * never sees it unset.
	 */
	private JSONArray languageArray;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.enny_language);
        initView();
    }

	private void initView() {
	    final HeaderBar headerBar = (HeaderBar)findViewById(R.id.enny_language_option_header_bar);
	    headerBar.setTitleContent(getString(R.string.language_title));
	    headerBar.setFirstButtonView(R.drawable.icon_btn_back);
	    headerBar.setFirstButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LanguageActivity.this.finish();
			}
		});
		ListView listView = (ListView)findViewById(R.id.listView1);

		// If the asset cannot be read, the list is left without an adapter and shows nothing.
		String res = loadLanguageJson();
		if (res != null) {
			try {
				JSONObject json = new JSONObject(res);
				// The JSON is expected to hold {"data":{"languages":[{"id":…,"name":…}]}}. A
				// missing key throws and leaves the list empty.
				languageArray = json.getJSONObject("data").getJSONArray("languages");
				listView.setAdapter(new LanguageAdapter());
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
						// id comes from getItemId, which is the language's "id" field as a long.
						// An id of 3 is compared as the string "3", and only a change is stored
						// and sent.
						if (!StorageManager.getStringValue(view.getContext(), "DiscussLanguageKey").equals("" + id)) {
							StorageManager.setValue(view.getContext(), "DiscussLanguageKey", "" + id);
							// Guests keep the choice only in local storage.
							if (!Config.getInstance().isGuest()) {
								JSONObject json = new JSONObject();
								try {
									json.put("language_id", "" + id);
									API.PutUserUpdate(json, new API.BaseAPICallback<APIResponse.PutUserUpdateResponse>(LanguageActivity.this) {
									});
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						// The thread list is reset on every tap, even when the language did not
						// change.
						if (ApplicationController.getInstance().getAllDiscussionThreadListAdapter() != null) {
							ApplicationController.getInstance().getAllDiscussionThreadListAdapter().resetData();
						}
						LanguageActivity.this.finish();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8. It returns
	 * null on IOException.
	 */
	public String loadLanguageJson() {
		try {
			InputStream is = getAssets().open("language.json");
			int size     = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			return new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return null;
	}

	@Override
	public void onResume() {
		// The screen view is reported before the superclass resume runs.
		ApplicationController.sendView("my_language");
		super.onResume();
	}
	
	class LanguageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return languageArray.length();
		}
		
		@Override
	    public JSONObject getItem(int position) {		    
		    try {
			    return languageArray.getJSONObject(position);
		    } catch (JSONException e) {
			    e.printStackTrace();
		    }
		    return null;
	    }

		@Override
		public long getItemId(int position) {
			// An "id" of "7" gives 7. It returns 1 when the item cannot be read.
			JSONObject lanObj = getItem(position);
			if (lanObj != null) {
				String id = lanObj.optString("id");
				if (id != null) {
					return Long.parseLong(id);
				}
			}
	        return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = (TextView) convertView;
			JSONObject object = getItem(position);
			// Recycled TextViews are reused as they are. New ones get 15dp of padding, which is 30
			// pixels at density 2.
			if (convertView == null) {
				textView = new TextView(LanguageActivity.this);

                float scale = LanguageActivity.this.getApplicationContext().getResources().getDisplayMetrics().density;
                int pixels = (int) (scale * 15);
				textView.setPadding(pixels, pixels, pixels, pixels);
			}

			if (object != null) {
				textView.setText(object.optString("name"));
			}
			// Both branches set the drawable, so a recycled view that had the check does not keep
			// it when its row is not the stored language.
			if (StorageManager.getStringValue(LanguageActivity.this, "DiscussLanguageKey").equals(String.valueOf(getItemId(position)))) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.v, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

			return textView;
		}
	}
}
