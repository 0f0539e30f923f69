/*
 * Bottom picker for a voice room background, with two horizontal lists: recent backgrounds and
 * recommended ones. onCreate builds both lists, puts a fixed first entry in the recommended list,
 * and sends two requests to the background list endpoint, opt 1 for recommended and opt 2 for
 * recent. A tap on a recent item, or on any recommended item after the first, passes that bean to
 * the VoiceRoomBgListener. A tap on the first recommended item opens the gallery through the host
 * activity, so the picked image comes back to the activity's onActivityResult and not to this
 * dialog.
 */
package happy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;

import happy.entity.VoiceRoomBgBean;
import happy.ui.live.VoiceRoomBgListener;
import happy.util.ApiUrls;
import happy.util.HttpHelper;
import happy.util.LiveSettings;
import happy.util.ToastUtil;
import happy.view.VoiceRoomBgSelectAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceRoomBgDialog extends Dialog {
    /**
     * The host activity; it starts the gallery for result and supplies the inflater and layout
     * managers.
     */
    private final Activity activity;
    private RecyclerView recentList;
    private VoiceRoomBgSelectAdapter recentAdapter;
    private VoiceRoomBgSelectAdapter recommendAdapter;
    /**
     * May be null; background taps are then ignored, but the gallery entry still opens, since it
     * does not use the listener.
     */
    private VoiceRoomBgListener listener;
    private List<VoiceRoomBgBean> recommendBgs;
    private List<VoiceRoomBgBean> recentBgs;
    private RecyclerView recommendList;

    public VoiceRoomBgDialog(Activity activity) {
        super(activity, R.style.Dialog_Tip);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(inflater.inflate(R.layout.dialog_voiceroombg_select, null));
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.person_anim_style);

        recentBgs = new ArrayList<>();
        recommendBgs = new ArrayList<>();
        // Fixed entry at index 0 that the recommended click handler treats as the gallery opener;
        // loaded items are appended after it.
        recommendBgs.add(new VoiceRoomBgBean(-1, "drawable://2131231012", 0, 1));
        recentAdapter = new VoiceRoomBgSelectAdapter(recentBgs);
        recommendAdapter = new VoiceRoomBgSelectAdapter(recommendBgs);

        recentList = findViewById(R.id.recyclerview_horizontal_recent);
        recommendList = findViewById(R.id.recyclerview_horizontal_recooend);
        // Each RecyclerView needs its own layout manager, because one manager cannot be attached
        // to two lists.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        LinearLayoutManager layoutManagerRec = new LinearLayoutManager(activity);
        layoutManagerRec.setOrientation(LinearLayoutManager.HORIZONTAL);
        recentList.setLayoutManager(layoutManager);
        recommendList.setLayoutManager(layoutManagerRec);
        recentList.setAdapter(recentAdapter);
        recommendList.setAdapter(recommendAdapter);
        recentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (listener == null) {
                    return;
                }
                listener.onBgChanged(recentBgs.get(position));
            }
        });
        recommendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Position 0 is always the fixed entry, because loads only ever append to the
                // recommended list.
                if (position == 0) {
                    openGallery();
                } else {
                    if (listener == null) {
                        return;
                    }
                    listener.onBgChanged(recommendBgs.get(position));
                }
            }
        });
        // Both requests are asynchronous and may finish in either order; each response updates
        // only its own list and then refreshes both adapters.
        loadBackgrounds(1);
        loadBackgrounds(2);
    }

    /**
     * Type 2 replaces the recent list. Type 1 only appends to the recommended list, behind the
     * fixed entry and anything loaded before it.
     */
    public void loadBackgrounds(final int type) {
        RequestParams params = new RequestParams();
        params.put("opt", type);
        HttpHelper.httpGetWithParams(ApiUrls.getBackgroundListUrl(), LiveSettings.getLiveKey(),
                params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (response != null) {
                            try {
                                // Success means a string code of "1"; any other code toasts the
                                // server's msg and leaves both lists unchanged.
                                if (response.optString("code").equals("1")) {
                                    // Only the recent list is reset here, and only when the recent
                                    // list is loaded. The recommended list is only appended
                                    // to, so its first entry stays in place.
                                    if (type == 2) {
                                        recentBgs.clear();
                                    }
                                    JSONArray array = response.optJSONArray("data");
                                    // Example: a type 1 response with three items makes the
                                    // recommended list four long, with the fixed entry still at
                                    // index 0.
                                    for (int i = 0; i < array.length(); i++) {
                                        if (type == 1) {
                                            recommendBgs.add(new VoiceRoomBgBean(array.getJSONObject(i)));
                                        } else if (type == 2) {
                                            recentBgs.add(new VoiceRoomBgBean(array.getJSONObject(i)));
                                        }
                                    }
                                    // Both adapters are refreshed whichever type was loaded.
                                    recentAdapter.notifyDataSetChanged();
                                    recommendAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtil.showToast(response.optString("msg"));
                                }
                            } catch (JSONException e) {
                                // If an item fails to parse, the loop stops; items added before it
                                // stay in the list, but neither adapter is notified.
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    public void setListener(VoiceRoomBgListener listener) {
        this.listener = listener;
    }

    private void openGallery() {
        //调用相册
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // Picks from the shared external image store and accepts any image MIME type.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The activity's onActivityResult must match request code 2 to receive the chosen image.
        activity.startActivityForResult(intent, 2);
    }
}
