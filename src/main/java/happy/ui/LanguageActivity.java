package happy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalveren.live.R;

import happy.application.language.LanguageSwitcher;
import happy.ui.base.BaseActivity;
import happy.ui.main.MainActivity;
import happy.util.Utility;

import java.util.Locale;

/**
 * Lists the supported languages, each named in its own language, with the current one checked.
 * Choosing one saves it and restarts the main screen so every screen is rebuilt in it.
 */
public class LanguageActivity extends BaseActivity {

    /**
     * The tags SupportLanguageUtil supports, in the order LanguageSwitcher.initLanguage lists them.
     */
    private static final String[] LANGUAGE_TAGS = {
            "zh-cn", "zh-hk", "zh-tw", "en-us", "th-th", "ar-ae", "en-ph", "in-id"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        setTitle(R.string.language_setting, 0);

        String[] names = new String[LANGUAGE_TAGS.length];
        int checked = -1;
        for (int i = 0; i < LANGUAGE_TAGS.length; i++) {
            Locale locale = Locale.forLanguageTag(LANGUAGE_TAGS[i]);
            names[i] = locale.getDisplayName(locale);
            if (LANGUAGE_TAGS[i].equals(Utility.getLanguageCode())) {
                checked = i;
            }
        }
        ListView languageList = (ListView) findViewById(R.id.lv_language);
        languageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        languageList.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_single_choice, names));
        if (checked >= 0) {
            languageList.setItemChecked(checked, true);
        }
        languageList.setOnItemClickListener((parent, view, position, id) -> {
            String tag = LANGUAGE_TAGS[position];
            LanguageSwitcher.applyLanguage(this, tag);
            // Reads the saved tag back into Utility.languageCode and languageType.
            LanguageSwitcher.initLanguage(this);
            // NEW_TASK | CLEAR_TASK drops every open screen, so they are all created again with
            // the new language.
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
    }
}
