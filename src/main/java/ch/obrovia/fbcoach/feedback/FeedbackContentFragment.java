package ch.obrovia.fbcoach.feedback;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ch.obrovia.fbcoach.BuildConfig;
import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.common.NavigationContentFragment;

/**
 * Asks for feedback and composes a mail to the app's feedback address in the user's mail app.
 */
public class FeedbackContentFragment extends NavigationContentFragment {

    public FeedbackContentFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText.setText(getResources().getText(R.string.feedback));

        view.findViewById(R.id.feedbackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                composeFeedbackMail();
            }
        });
    }

    /**
     * A mailto: intent reaches mail apps only. The version in the subject tells which build the
     * feedback is about.
     */
    private void composeFeedbackMail() {
        String address = getResources().getString(R.string.feedbackAddress);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedbackSubject, BuildConfig.VERSION_NAME));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), getString(R.string.newsletterSubmitFailed), Toast.LENGTH_LONG).show();
        }
    }
}
