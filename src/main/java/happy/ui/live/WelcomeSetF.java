/*
 * Edits the welcome text stored in preferences under "welcome", offering server-sent suggestions
 * as tappable tags. initView restores the saved text into the input and requests the suggestion
 * list. Each non-empty entry becomes a TextView that copies its own text into the input when
 * tapped. saveWelcome stores the typed text or, if the input is blank, the first suggestion
 * received.
 */
package happy.ui.live;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zalveren.live.R;

import happy.https.HttpManager;
import happy.ui.base.BaseFragment;
import happy.util.LogUtil;
import happy.util.UrlUtil;
import happy.util.SpHelper;

import org.json.JSONArray;

public class WelcomeSetF extends BaseFragment {
    Unbinder unbinder;
    @BindView(R.id.et_input)
    EditText vInput;
    @BindView(R.id.recommend_view)
    LinearLayout lyRecommend;

    String defaultWelcome;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ly_welcome_set, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in initView.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        unbinder = ButterKnife.bind(this, view);
        String welcome = SpHelper.getString3("welcome", null);
        if (!TextUtils.isEmpty(welcome)) vInput.setText(welcome);
        // Nothing is added when the reply is null, lacks "data", or holds an empty array. The
        // reply arrives after the view is built, so the tags appear later.
        HttpManager.getJSONObject(UrlUtil.getWelcomeListUrl()).subscribe(response -> {
            if (getView() != view || lyRecommend == null) return;
            if (response != null && response.has("data")) {
                JSONArray data = response.optJSONArray("data");
                if (data != null && data.length() > 0) {
                    showRecommendTags(data);
                }
            }
        });
    }

    private void showRecommendTags(JSONArray data) {
        for (int i = 0; i < data.length(); i++) {
            String label = data.optString(i);
            if (!TextUtils.isEmpty(label)) {
                // The first non-empty suggestion becomes defaultWelcome, which saveWelcome uses as
                // its fallback.
                if (TextUtils.isEmpty(defaultWelcome)) defaultWelcome = label;
                TextView tv = new TextView(getActivity());
                tv.setText(label);
                tv.setTextColor(0xffffffff);
                tv.setTextSize(14f);
                tv.setOnClickListener(new RecommendClickListener(label));
                // Each tag is appended after any views already in lyRecommend, sized to wrap its
                // content.
                lyRecommend.addView(tv, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Keeps its own label, so each tag fills the input with its own text rather than a shared
     * value.
     */
    protected class RecommendClickListener implements View.OnClickListener {
        String welcomeText;

        public RecommendClickListener(String welcomeText) {
            this.welcomeText = welcomeText;
        }

        @Override
        public void onClick(View v) {
            vInput.setText(welcomeText);
        }
    }

    public void saveWelcome() {
        String welcome = vInput.getText().toString().trim();
        LogUtil.error("setWelcome: " + welcome);
        // Blank or whitespace-only input falls back to defaultWelcome. If no suggestion has
        // arrived, that fallback is also empty and the saved value stays unchanged.
        if (TextUtils.isEmpty(welcome)) welcome = defaultWelcome;
        LogUtil.debug("setWelcome: " + welcome);
        if (!TextUtils.isEmpty(welcome)) SpHelper.putString("welcome", welcome);
    }
}
