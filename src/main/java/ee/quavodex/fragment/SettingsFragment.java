/*
 * Builds the settings screen: onCreateView inflates the list, shows the app version and current
 * language name, and wires each row to a launcher action (store page, language dialog, policy
 * links, feedback mail). The fragment joins the ApolloDataManager event bus in onCreateView and
 * leaves it in onDestroyView. While joined, onDialogEvent receives the language picked in the
 * dialog shown under PICK_LANGUAGE_DIALOG. changeLanguage then saves that choice, updates the
 * locale, clears language data and restarts the main activity.
 */
package ee.quavodex.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.quavodex.R;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.dialog.LanguageDialogFragment;
import ee.quavodex.util.AppPreferences;
import ee.quavodex.util.AppUtils;
import ee.quavodex.util.IntentLauncher;
import ee.quavodex.util.LocaleHelper;

public class SettingsFragment extends BaseFragment {

    /**
     * Tag under which the language dialog is shown; onDialogEvent matches replies by this same
     * tag.
     */
    private static final String PICK_LANGUAGE_DIALOG = "ee.quavodex.SettingsFragment.TAG_PICK_LANGUAGE_DIALOG";

    /**
     * Produces the text placed after "subject=" in the mailto URI. It holds the subject string,
     * then "&body=", two newlines and a line such as "<version>, <brand> <model>, Android API
     * <sdk>.", so the mail body carries the device details.
     */
    private String buildEmailBody() {

        String versionName = AppUtils.getAppVersionName(getActivity());
        String model = Build.MODEL;
        String brand = Build.BRAND;
        int sdk = Build.VERSION.SDK_INT;

        String emailBody = getString(R.string.text_email_subject) + "&body=\n\n";

        emailBody += versionName + ", ";
        emailBody += brand + " " + model + ", ";
        emailBody += "Android API " + sdk + ".\n";

        return emailBody;
    }

    /**
     * Opens the store page for this app's own package name, read from the container's context.
     */
    private void openAppStore(final ViewGroup view, View v) {

        IntentLauncher.instance.openInPlayStore(getContext(), view.getContext().getPackageName());
    }

    private void onLanguageClick(View v) {

        showLanguageDialog();
    }

    private void openYoutubeTerms(View v) {

        IntentLauncher.instance.startBrowser(getContext(), getString(R.string.label_youtube_tos) , getString(R.string.link_youtube_tos));
    }

    private void openGooglePrivacyPolicy(View v) {

        IntentLauncher.instance.startBrowser(getContext(), getString(R.string.label_google_privacy_policy), getString(R.string.link_google_privacy_policy));
    }

    private void sendFeedbackEmail(final ViewGroup view, View v) {

        IntentLauncher.instance.sendMail(view.getContext(), getString(R.string.text_send_feedback), "mailto:info@cinema.example?subject=" + buildEmailBody());

    }

    public static SettingsFragment newInstance() {

        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.settings_list_layout, container, false);

        TextView textView = view.findViewById(R.id.text_settings_version);
        // Takes the context from the container, so this setup relies on a non-null container; the
        // row listeners below capture the same container.
        textView.setText(AppUtils.getAppVersionName(container.getContext()));

        View versionLayout = view.findViewById(R.id.settings_version);
        versionLayout.setOnClickListener(v -> openAppStore(container, v));

        View language = view.findViewById(R.id.settings_language);
        language.setOnClickListener((v -> onLanguageClick(v)));

        View privacyTerms = view.findViewById(R.id.settings_privacy_terms);
        privacyTerms.setOnClickListener((v -> AppUtils.openPrivacyPolicy(container.getContext())));

        View youtubeTerms = view.findViewById(R.id.settings_youtube_tos);
        youtubeTerms.setOnClickListener((v -> openYoutubeTerms(v)));

        View googlePrivacyPolicy = view.findViewById(R.id.settings_google_privacy_policy);
        googlePrivacyPolicy.setOnClickListener((v -> openGooglePrivacyPolicy(v)));

        View helpAndFeedback = view.findViewById(R.id.settings_help_feedback);
        helpAndFeedback.setOnClickListener((v -> sendFeedbackEmail(container, v)));

        TextView languageText = view.findViewById(R.id.text_settings_language);
        languageText.setText(LocaleHelper.getLanguageNameForSelection(getActivity()));

        // Registers for bus events such as onDialogEvent; paired with the unsubscribe in
        // onDestroyView.
        ApolloDataManager.subscribeFragment(this);

        return view;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        ApolloDataManager.unsubscribeFragment(this);
    }

    @Subscribe
    public void onDialogEvent(DialogEvent evt) {

        // Button index 0 of the language dialog carries the chosen value in its first string
        // extra.
        if (evt.isFor(PICK_LANGUAGE_DIALOG, 0)) {

            String lang = evt.getString1Extra();
            changeLanguage(lang);
        }
    }

    private void showLanguageDialog() {

        log.debug("onChangeLanguage");

        LanguageDialogFragment dFrag = LanguageDialogFragment.newInstance();
        DialogUtil.showDialogFragment(this, dFrag, PICK_LANGUAGE_DIALOG);
    }

    private void changeLanguage(final String lang) {

        // With no stored language currentLang is null, so any non-null pick counts as a change,
        // while picking the stored value does nothing.
        String currentLang = AppPreferences.getLanguage(getActivity(), null);

        if (TextUtils.equals(lang, currentLang)) {

            return;
        }

        log.debug("onLanguageChanged: " + lang);

        // Language changed: drop language specific data and restart
        AppPreferences.setLanguage(getActivity(), lang);

        // Runs after the preference is written; language-specific data is then cleared so nothing
        // from the old language remains when the activity restarts.
        getModel().updateContextLocale();

        ApolloDataManager.getInstance(getActivity()).clearLanguageSpecificData();

        // Puts the manager into its loading state before the restart, but only when a customer is
        // present.
        if (ApolloDataManager.getInstance(getActivity()).hasCustomer()) {

            ApolloDataManager.getInstance(getActivity()).setLoading(true);
        }

        IntentLauncher.instance.restartMainActivity(getActivity(), false);
    }
}
