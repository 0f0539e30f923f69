/*
 * Runs a search screen: a keyword typed with Enter or tapped as a label is sent to the search
 * endpoint, and the matching users are listed with duplicates by user id removed. Every searched
 * keyword is saved to a newest-first history of at most 15 entries, kept both as labels in a
 * FlowLayout and as one comma-joined string in SharedPreferences. Long-pressing a label opens one
 * of three delete dialogs, and each one calls back into removeHistoryKeyword. A horizontal strip
 * of recent users is fetched on start and on every resume. Tapping a user opens either a profile
 * or, after a user-detail lookup, a live room.
 */
package happy.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import happy.entity.AttentionAndFansInfo;
import happy.entity.LiveInfoBean;
import happy.dialog.SimpleMessageDialog;
import happy.ui.base.BaseActivity;
import happy.ui.live.RoomEnterHelper;
import happy.util.ApiUrls;
import happy.util.CommonUtil;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.ToastUtil;
import happy.view.CircularImage;
import happy.view.AnchorListAdapter;
import happy.view.FlowLayout;
import happy.view.WrapContentLinearLayoutManager;
import happy.util.LogUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
    /**
     * Log tag for the search and recent-list callbacks and for refreshAnchorList.
     */
    private String tag = "SearchActivity";
    private RelativeLayout noDataLayout = null;
    private TextView cancelButton = null;
    private EditText searchEdit = null;
    private ListView anchorListView = null;
    private AnchorListAdapter anchorAdapter = null;
    private List<AttentionAndFansInfo> anchorList = new ArrayList<>();
    private InputMethodManager inputMethodManager;

    /**
     * Set true as soon as search() sends a request and false only in resetSearch; the cancel
     * button reads it to choose between clearing the results and closing the screen.
     */
    private boolean isSearching;

    /**
     * Panel shown before any search; the search callbacks hide it whatever the outcome, and
     * resetSearch shows it again.
     */
    private View readyView;

    private FlowLayout historyLayout;
    /**
     * Newest first and capped at 15. Label order in historyLayout and the order of the saved
     * string both follow this list, so every change to it must be followed by a label update and a
     * save.
     */
    private List<String> historyKeywords = new ArrayList<>();

    /**
     * Assigned in initHistoryViews and also used by RecentAdapter.onCreateViewHolder, so history
     * setup has to run before the recent strip creates any holder.
     */
    private LayoutInflater layoutInflater;

    private View clearHistoryButton;
    private View emptyHistoryTips;

    /**
     * The "search_history" preferences file; the whole history is stored as one comma-joined
     * string under key_search_history_keyword.
     */
    private SharedPreferences historyPrefs;

    private View emptyRecentTips;
    private RecyclerView recentRecyclerView;
    /**
     * Null until the first non-empty recent list arrives; showRecentList then creates it once and
     * afterwards only notifies it.
     */
    RecentAdapter recentAdapter;

    /**
     * Handed to AnchorListAdapter in refreshAnchorList; any message it receives is dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Moves or inserts newKeyword at the front and then saves. A full label rebuild is needed only
     * when the order of existing labels changes. For example, with [a,b,c] and "b", b is removed
     * and re-added, giving [b,a,c] and a rebuild. With "d" the list becomes [d,a,b,c], and only
     * one new label is put at index 0. With 15 entries, a new "x" gives 16, which the cap cuts to
     * 15, so a rebuild follows.
     */
    private void saveHistoryKeyword(String newKeyword) {
        boolean isNeedRefresh = false;
        // an existing keyword is moved to the front
        if (!historyKeywords.isEmpty()) {
            Iterator<String> iterator = historyKeywords.iterator();
            while (iterator.hasNext()) {
                String oldKeyword = iterator.next();
                if (oldKeyword.equals(newKeyword)) {
                    // Only the first match is removed; the list never holds duplicates, because
                    // every add goes through this removal first.
                    iterator.remove();
                    isNeedRefresh = true;
                    break;
                }
            }
        }
        historyKeywords.add(0, newKeyword);
        // keep at most 15 keywords
        if (historyKeywords.size() > 15) {
            // subList keeps the 15 newest, because new keywords are always added at index 0.
            historyKeywords = historyKeywords.subList(0, 15);
            isNeedRefresh = true;
        }
        if (isNeedRefresh) {
            historyLayout.removeAllViews();
            for (int i = 0; i < historyKeywords.size(); ++i) {
                // Rebuilt labels get HistoryLabelLongClick. Their tap fills the edit box and
                // searches again, and that search moves the keyword to the front once more.
                TextView historyLabel = (TextView) layoutInflater.inflate(
                        R.layout.tv_search_label, historyLayout, false);
                final String keyword = historyKeywords.get(i);
                historyLabel.setText(keyword);
                historyLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchEdit.setText(keyword);
                        search(keyword);
                    }
                });
                historyLabel.setOnLongClickListener(new HistoryLabelLongClick(
                        this, keyword));
                historyLayout.addView(historyLabel);
            }
        } else {
            // Fast path: the existing labels are already in the right order, so only the new label
            // is inflated and prepended. It gets a NewLabelLongClick, but that handler deletes in
            // the same way.
            TextView historyLabel = (TextView) layoutInflater.inflate(
                    R.layout.tv_search_label, historyLayout, false);
            final String keyword = newKeyword;
            historyLabel.setText(keyword);
            historyLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchEdit.setText(keyword);
                    search(keyword);
                }
            });
            historyLabel
                    .setOnLongClickListener(new NewLabelLongClick(this,
                            keyword
                    ));
            // A size of 1 means this is the first keyword, and the layout may still be hidden
            // behind the empty tips from initHistoryViews or clearHistory, so it is shown again.
            if (historyKeywords.size() == 1) {
                historyLayout.setVisibility(View.VISIBLE);
                emptyHistoryTips.setVisibility(View.GONE);
            }
            historyLayout.addView(historyLabel, 0);
        }
        // Each keyword is prefixed with a comma, and substring(1) drops the leading one: [b,a,c]
        // becomes ",b,a,c" and then "b,a,c". The list always holds at least newKeyword here, so
        // the substring cannot fail.
        StringBuilder sb = new StringBuilder();
        for (String keyword : historyKeywords) {
            sb.append(",").append(keyword);
        }
        String saveValue = sb.substring(1);
        SharedPreferences.Editor editor = historyPrefs.edit();
        editor.putString("key_search_history_keyword", saveValue);
        // commit writes synchronously on the calling thread, so the saved string matches
        // historyKeywords before the method returns.
        editor.commit();
    }

    /**
     * Called from the confirm handlers of the three label delete dialogs. It drops the first entry
     * equal to targetKeyword. If none remain, it hands off to clearHistory. Otherwise it rebuilds
     * every label with a RefreshLabelLongClick and rewrites the saved string. If the keyword is
     * not found, the list is unchanged, but the labels are still rebuilt and saved.
     */
    final void removeHistoryKeyword(String targetKeyword) {
        if (!historyKeywords.isEmpty()) {
            Iterator<String> iterator = historyKeywords.iterator();
            while (iterator.hasNext()) {
                String oldKeyword = iterator.next();
                if (oldKeyword.equals(targetKeyword)) {
                    iterator.remove();
                    break;
                }
            }
        }
        // Returning here keeps the join below from running on an empty list, where substring(1) on
        // an empty builder would throw.
        if (historyKeywords.size() == 0) {
            clearHistory();
            return;
        }
        historyLayout.removeAllViews();
        for (int i = 0; i < historyKeywords.size(); ++i) {
            TextView historyLabel = (TextView) layoutInflater.inflate(
                    R.layout.tv_search_label, historyLayout, false);
            final String keyword = historyKeywords.get(i);
            historyLabel.setText(keyword);
            historyLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchEdit.setText(keyword);
                    search(keyword);
                }
            });
            historyLabel.setOnLongClickListener(new RefreshLabelLongClick(this,
                    keyword));
            historyLayout.addView(historyLabel);
        }

        StringBuilder sb = new StringBuilder();
        for (String keyword : historyKeywords) {
            sb.append(",").append(keyword);
        }
        String saveValue = sb.substring(1);

        SharedPreferences.Editor editor = historyPrefs.edit();
        editor.putString("key_search_history_keyword", saveValue);
        editor.commit();
    }

    /**
     * Sends the query and then, without waiting for the reply, saves it to history, so a keyword
     * is recorded even when the request fails or finds nothing. The reply switches the screen from
     * readyView to either the result list or the no-data layout.
     */
    private void search(String query) {
        isSearching = true;
        RequestParams requestParams = new RequestParams();
        String livekey = LiveSettings.getLiveKey();
        // The one-argument URLEncoder.encode uses the platform default charset and turns spaces
        // into '+'.
        HttpHelper.httpGetWithParams(ApiUrls.getSearchUrl(URLEncoder
                .encode(query)), livekey, requestParams,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject jsonObject) {
                        super.onSuccess(statusCode, headers, jsonObject);
                        LogUtil.info(tag, "搜索的美女列表 response =>"
                                + jsonObject.toString());
                        try {
                            int code = jsonObject.getInt("code");
                            // Only code 1 counts as success. Any other code, like an empty data
                            // array, shows the no-data layout.
                            if (code == 1) {
                                noDataLayout.setVisibility(View.GONE);
                                anchorListView.setVisibility(View.VISIBLE);
                                readyView.setVisibility(View.GONE);
                                // Cleared first, so a new search replaces the previous results
                                // instead of appending to them.
                                anchorList.clear();
                                JSONArray firstArray = jsonObject
                                        .getJSONArray("data");
                                if (firstArray.length() > 0) {
                                    for (int j = 0; j < firstArray.length(); j++) {
                                        JSONObject json = firstArray
                                                .getJSONObject(j);
                                        AttentionAndFansInfo anchor = new AttentionAndFansInfo(
                                                json);
                                        // skip anchors that are already listed
                                        boolean isNew = true;
                                        if (anchorList != null
                                                && anchorList.size() > 0) {
                                            for (int i = 0; i < anchorList
                                                    .size(); i++) {
                                                if (anchor.getUserId() == anchorList
                                                        .get(i).getUserId()) {
                                                    isNew = false;
                                                    break;
                                                }
                                            }
                                        }
                                        if (isNew) {
                                            anchorList.add(anchor);
                                        }
                                    }
                                    // Reached only with a non-empty data array, and the first
                                    // entry is always added, so refreshAnchorList always sees at
                                    // least one anchor from here.
                                    refreshAnchorList();
                                } else {
                                    anchorListView.setVisibility(View.GONE);
                                    noDataLayout.setVisibility(View.VISIBLE);
                                    readyView.setVisibility(View.GONE);
                                }
                            } else {
                                anchorListView.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                                readyView.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                        // A failure shows a toast only; the panels stay as they were before the
                        // request.
                        ToastUtil.showResource(R.string.load_fail);
                    }
                });
        saveHistoryKeyword(query);
    }

    /**
     * Loads the saved history, cuts it to 15, and builds one label per keyword, or shows the empty
     * tips when there are none. It also assigns layoutInflater, which the other label builders and
     * RecentAdapter depend on.
     */
    private void initHistoryViews() {
        layoutInflater = LayoutInflater.from(this);
        clearHistoryButton = findViewById(R.id.search_history_clear);
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClearHistory();
            }
        });
        emptyHistoryTips = findViewById(R.id.search_history_empty_tips);
        historyLayout = (FlowLayout) findViewById(R.id.search_history_list);
        historyPrefs = getSharedPreferences("search_history", MODE_PRIVATE);
        String saveValue = historyPrefs.getString(
                "key_search_history_keyword", "");
        if (!TextUtils.isEmpty(saveValue)) {
            // The saved string splits back into the list in stored order: "b,a,c" gives [b,a,c],
            // newest first.
            String[] keywords = saveValue.split(",");
            for (String k : keywords) {
                historyKeywords.add(k);
            }
            // Only the first 15 entries, which are the newest, are kept.
            if (historyKeywords.size() > 15) {
                historyKeywords = historyKeywords.subList(0, 15);
            }
        }
        if (historyKeywords.isEmpty()) {
            emptyHistoryTips.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.GONE);
        } else {
            emptyHistoryTips.setVisibility(View.GONE);
            historyLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < historyKeywords.size(); ++i) {
                TextView historyLabel = (TextView) layoutInflater.inflate(
                        R.layout.tv_search_label, historyLayout, false);
                final String keyword = historyKeywords.get(i);
                historyLabel.setText(keyword);
                historyLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchEdit.setText(keyword);
                        search(keyword);
                    }
                });
                // Startup labels get the same HistoryLabelLongClick as a full rebuild in
                // saveHistoryKeyword.
                historyLabel.setOnLongClickListener(new HistoryLabelLongClick(
                        this, keyword));
                historyLayout.addView(historyLabel);
            }
        }
    }

    /**
     * Wires the result list, the cancel button and the edit box. Searching starts only on Enter or
     * a history-label tap; typing alone sends nothing.
     */
    private void initSearchViews() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        noDataLayout = (RelativeLayout) findViewById(R.id.nodata_search);
        anchorListView = (ListView) findViewById(R.id.search_anchor_list);
        anchorListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        Intent intent = new Intent(SearchActivity.this,
                                OtherPersonInfoActivity.class);
                        // The user id is read from the adapter's own data at the tapped position
                        // rather than from anchorList.
                        intent.putExtra("uid",
                                anchorAdapter.getData().get(position)
                                        .getUserId());
                        startActivity(intent);
                    }
                });
        cancelButton = (TextView) findViewById(R.id.txt_cancle);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The catch also covers getCurrentFocus() returning null when no view has focus.
                try {
                    if (inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(
                                getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // During a search, cancel goes back to the ready panel; otherwise it closes the
                // screen.
                if (isSearching) {
                    resetSearch();
                } else {
                    finish();
                }
            }
        });
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Matching only ACTION_DOWN means one Enter press starts one search, not a second
                // one on key up.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER) {
                    try {
                        if (inputMethodManager.isActive()) {
                            inputMethodManager.hideSoftInputFromWindow(
                                    getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String query = searchEdit.getText().toString();
                    search(query);
                }
                // Returning false lets the EditText go on handling the key after the search has
                // started.
                return false;
            }
        });
        // All three callbacks are empty, so text changes trigger nothing.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void showRecentEmpty() {
        emptyRecentTips.setVisibility(View.VISIBLE);
        recentRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Returns the screen to its pre-search state. It clears both anchorList and the adapter's
     * data, so a later refreshAnchorList starts from empty.
     */
    private void resetSearch() {
        isSearching = false;
        searchEdit.setText("");
        noDataLayout.setVisibility(View.GONE);
        anchorListView.setVisibility(View.GONE);
        readyView.setVisibility(View.VISIBLE);
        anchorList.clear();
        // The adapter is null until a search has returned at least one anchor.
        if (anchorAdapter != null) {
            if (anchorAdapter.getData().size() > 0) {
                anchorAdapter.getData().clear();
            }
            anchorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks before wiping the history; only the dialog's confirm path calls clearHistory.
     */
    private void confirmClearHistory() {
        new SimpleMessageDialog(this, getString(R.string.tips),
                getString(R.string.search_history_clear)) {
            @Override
            public void onConfirm() {
                clearHistory();
            }
        }.show();
    }

    /**
     * Used by the clear button's dialog and by removeHistoryKeyword when the last keyword goes. It
     * removes the saved key, so the next initHistoryViews reads the default and shows the empty
     * tips.
     */
    private void clearHistory() {
        historyPrefs.edit().remove("key_search_history_keyword").commit();
        historyKeywords.clear();
        historyLayout.removeAllViews();
        historyLayout.setVisibility(View.GONE);
        emptyHistoryTips.setVisibility(View.VISIBLE);
    }

    /**
     * The first call builds the adapter and layout manager. Later calls only notify, because the
     * adapter holds recentlist itself, and onLoadedRecentData has already refilled that list in
     * place.
     */
    private void showRecentList() {
        if (recentAdapter != null) {
            emptyRecentTips.setVisibility(View.GONE);
            recentRecyclerView.setVisibility(View.VISIBLE);
            recentAdapter.notifyDataSetChanged();
        } else {
            emptyRecentTips.setVisibility(View.GONE);
            recentRecyclerView.setVisibility(View.VISIBLE);
            recentRecyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(
                    this);
            // Horizontal orientation makes the recent users scroll sideways in one row.
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recentRecyclerView.setLayoutManager(linearLayoutManager);
            recentAdapter = new RecentAdapter(recentlist);
            recentRecyclerView.setAdapter(recentAdapter);
        }
    }

    /**
     * The search views come first so that searchEdit exists before history labels can call
     * search(). History setup comes before the recent strip so that layoutInflater is set before
     * any recent item is inflated.
     */
    private void initView() {
        initSearchViews();
        readyView = findViewById(R.id.ly_ready);
        initHistoryViews();
        initRecentViews();
    }

    /**
     * Shared with RecentAdapter by reference. onLoadedRecentData clears and refills it, and must
     * not replace it.
     */
    ArrayList<RecentUser> recentlist = new ArrayList<>();

    /**
     * Fetches the look-record list. Success with code 1 goes to onLoadedRecentData. Any other
     * code, or a null body, leaves the strip as it was. Each failure variant shows the empty tips
     * instead.
     */
    void loadRecentData() {
        RequestParams requestParams = new RequestParams();
        String livekey = LiveSettings.getLiveKey();
        HttpHelper.httpGetWithParams(ApiUrls.getLookRecordUrl(), livekey,
                requestParams, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (response != null) {
                            try {
                                int code = response.getInt("code");
                                if (code == 1) {
                                    onLoadedRecentData(response);
                                }
                            } catch (JSONException e) {
                                // A missing or non-integer code is only logged, and the strip is
                                // left unchanged.
                                LogUtil.logException(e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        showRecentEmpty();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        showRecentEmpty();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                        showRecentEmpty();
                    }

                    // onFinish only logs and does not call super.
                    @Override
                    public void onFinish() {
                        LogUtil.info("hck", "onFinish");
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initView, because every findViewById in the init methods
        // looks up this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen even during a search, unlike the cancel button, which first
        // resets the results.
        if (keyCode == event.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds recentlist in place from the "data" array: a non-empty array shows the strip, and
     * an empty one shows the empty tips.
     */
    public void onLoadedRecentData(JSONObject response) {
        LogUtil.info(tag, "onLoadedRecentData ");
        // Clearing in place keeps the adapter's reference valid. If parsing fails partway, the
        // entries read so far stay in the list and the views are not updated.
        recentlist.clear();
        try {
            JSONArray jsonArray = response.getJSONArray("data");
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    RecentUser recentUser = new RecentUser(obj);
                    recentlist.add(recentUser);
                }
                showRecentList();
            } else {
                showRecentEmpty();
            }
        } catch (JSONException e) {
            LogUtil.logException(e);
        }
    }

    @Override
    protected void onResume() {
        // This runs after onCreate as well, so on first start the list is requested both here and
        // from initRecentViews; each successful reply replaces recentlist.
        super.onResume();
        loadRecentData();
    }

    /**
     * Holds one recent-user item and handles its taps. Each holder builds its own image options
     * and RoomEnterHelper.
     */
    class RecentViewHolder extends RecyclerView.ViewHolder {

        public RecentViewHolder(View itemView) {
            super(itemView);
            // RGB_565 uses two bytes per pixel. The default head is shown while loading, for an
            // empty URI and on failure, and images are cached both in memory and on disc.
            DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
            b.bitmapConfig(Bitmap.Config.RGB_565);
            b.showImageOnLoading(R.drawable.defaulthead);
            b.showImageForEmptyUri(R.drawable.defaulthead);
            b.showImageOnFail(R.drawable.defaulthead);
            b.cacheInMemory(true);
            b.cacheOnDisc(true);
            options = b.build();
            // The helper only starts the room intent from this activity; everything else is left
            // to RoomEnterHelper.
            liveEnterHelper = new RoomEnterHelper(SearchActivity.this) {
                @Override
                protected void startRoomActivity(Intent intent) {
                    SearchActivity.this.startActivity(intent);
                }
            };
            avatar = (CircularImage) itemView.findViewById(R.id.cover);
            nicknameView = (TextView) itemView.findViewById(R.id.nickname);
            liveIcon = (ImageView) itemView.findViewById(R.id.iv_live);
            livingIcon = (ImageView) itemView.findViewById(R.id.iv_living);
        }

        private DisplayImageOptions options;
        CircularImage avatar;
        TextView nicknameView;
        ImageView liveIcon;
        ImageView livingIcon;
        RoomEnterHelper liveEnterHelper = null;

        /**
         * Fills the item for one user and sets its tap action. A null user leaves the holder as it
         * was.
         */
        public void bind(final RecentUser user) {
            if (user == null) {
                return;
            }
            if (TextUtils.isEmpty(user.headImage)) {
                // The default bitmap is decoded only when the avatar has no tag; a tagged avatar
                // keeps its current image.
                if (avatar.getTag() == null) {
                    Bitmap bm = CommonUtil.decodeRawBitmap(SearchActivity.this,
                            R.drawable.defaulthead);
                    avatar.setImageBitmap(bm);
                }
            } else {
                ImageLoader.getInstance().displayImage(user.headImage, avatar, options);
            }
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When isLiving is false, the tap looks up the user and may open a room;
                    // otherwise it opens the profile.
                    if (!user.isLiving) {
                        enterRoom(user.userId);
                    } else {
                        Intent intent = new Intent(SearchActivity.this,
                                OtherPersonInfoActivity.class);
                        intent.putExtra("uid", user.userId);
                        startActivity(intent);
                    }
                }
            });
            nicknameView.setText(user.nickname);
            liveIcon.setVisibility(user.isLiving ? View.GONE : View.VISIBLE);
            ((AnimationDrawable) livingIcon.getDrawable()).stop();
            livingIcon.setVisibility(View.GONE);
            if (!user.isLiving) {
                ((AnimationDrawable) livingIcon.getDrawable()).start();
                livingIcon.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Looks up the user by id. Only a code-1 reply whose liveRoomInfo is neither empty nor the
         * text "null" opens a room; every other reply does nothing, and only a transport failure
         * shows a toast.
         */
        void enterRoom(int userId) {
            RequestParams requestParams = new RequestParams();
            String livekey = LiveSettings.getLiveKey();
            HttpHelper.httpGetWithParams(ApiUrls.getUserDetailUrl(userId),
                    livekey, requestParams, new JsonHttpResponseHandler() {
                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers,
                                    responseString, throwable);
                            ToastUtil.showResource(R.string.change_room_fail);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                JSONObject jsonObject) {
                            super.onSuccess(statusCode, headers, jsonObject);
                            try {
                                int code = jsonObject.getInt("code");
                                if (code == 1) {
                                    JSONObject data = jsonObject
                                            .getJSONObject("data");
                                    // On Android's org.json, getString turns a JSON null into the
                                    // text "null" and a nested object into its JSON text, which is
                                    // why both are checked and the text is parsed again below.
                                    if (data.getString("liveRoomInfo").equals(
                                            "null")
                                            || TextUtils.isEmpty(data
                                                    .getString("liveRoomInfo"))) {
                                    } else {
                                        JSONObject liveRoomInfo = new JSONObject(
                                                data.getString("liveRoomInfo"));
                                        LiveInfoBean liveInfo = new LiveInfoBean(
                                                liveRoomInfo);
                                        LogUtil.info(tag,
                                                "主播信息获取成功开始进房间");
                                        liveEnterHelper.openRoom(liveInfo,
                                                false, null);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Binds recentlist items to RecentViewHolder. It shares the list by reference, so in-place
     * changes need only a notify.
     */
    class RecentAdapter extends RecyclerView.Adapter<RecentViewHolder> {

        public RecentAdapter(ArrayList<RecentUser> mDatas) {
            super();
            this.mDatas = mDatas;
        }

        private ArrayList<RecentUser> mDatas;

        public ArrayList<RecentUser> getDatas() {
            return mDatas;
        }

        ImageLoader imageLoader = ImageLoader.getInstance();

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        public void setmDatas(ArrayList<RecentUser> mDatas) {
            this.mDatas = mDatas;
        }

        @Override
        public void onBindViewHolder(RecentViewHolder holder, int position) {
            // Guards against a position beyond the current data. Binding also skips a null list or
            // holder.
            if (position >= getItemCount()) {
                return;
            }

            if (mDatas != null && holder != null && position < mDatas.size()) {
                holder.bind(mDatas.get(position));
            }

        }

        @Override
        public RecentViewHolder onCreateViewHolder(ViewGroup parent,
                int viewType) {
            // Uses the activity's layoutInflater, which initHistoryViews must have assigned.
            View itemView = layoutInflater.inflate(
                    R.layout.home_follow_item,
                    parent, false
            );
            RecentViewHolder ret = new RecentViewHolder(itemView);
            return ret;
        }

    }

    /**
     * One entry of the look-record reply.
     */
    class RecentUser {
        public RecentUser(JSONObject obj) {
            // opt getters never throw: a missing Userid becomes 0, and a missing Nickname or
            // Headimg becomes an empty string.
            userId = obj.optInt("Userid");
            nickname = obj.optString("Nickname");
            headImage = obj.optString("Headimg");
            // True only when IsEndLiveing is positive; a missing field reads as 0, giving false.
            isLiving = obj.optInt("IsEndLiveing") > 0;
        }

        int userId;
        String nickname;
        String headImage;
        boolean isLiving;
    }

    /**
     * Must run after layoutInflater is set, since a fast reply could create recent holders.
     */
    private void initRecentViews() {
        emptyRecentTips = findViewById(R.id.recent_empty_tips);
        recentRecyclerView = (RecyclerView) findViewById(R.id.recent_recyclerview);
        loadRecentData();
    }

    /**
     * The first non-empty result creates the adapter over anchorList. Later calls copy anchorList
     * into the adapter's data and notify, so the list view shows exactly the latest search.
     */
    private void refreshAnchorList() {
        if (anchorAdapter == null) {
            if (anchorList.size() > 0) {
                LogUtil.info(tag, "关注列表 size ：" + anchorList.size());
                anchorAdapter = new AnchorListAdapter(SearchActivity.this,
                        handler, anchorList);
                anchorListView.setAdapter(anchorAdapter);
            }
        } else {
            // The adapter's data is cleared before addAll, so old results are replaced, not
            // appended to.
            if (anchorAdapter.getData().size() > 0) {
                anchorAdapter.getData().clear();
            }
            anchorAdapter.getData().addAll(anchorList);
            anchorAdapter.notifyDataSetChanged();
        }
    }
}
