package ch.obrovia.fbcoach.newsletter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.common.NavigationContentFragment;

/**
 * Signs the user up for the newsletter: the typed address is checked and a sign-up mail to the
 * newsletter address is composed in the user's mail app.
 */
public class NewsletterContentFragment extends NavigationContentFragment {

    private EditText emailField;

    public NewsletterContentFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_newsletter_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText.setText(getResources().getText(R.string.newsletter));

        emailField = (EditText) view.findViewById(R.id.newsletterEmailField);
        view.findViewById(R.id.newsletterSubmitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });
    }

    /**
     * An empty or malformed address is refused with a message at the field. A valid one composes
     * the sign-up mail; without an app to send it, a toast says so.
     */
    private void signUp() {
        String email = emailField.getText().toString().trim();
        if (email.length() == 0) {
            emailField.setError(getString(R.string.newsletterEmailMissing));
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError(getString(R.string.newsletterEmailInvalid));
            return;
        }

        String address = getResources().getString(R.string.newsletterAddress);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.newsletterSubject));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.newsletterBody, email));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), getString(R.string.newsletterSubmitFailed), Toast.LENGTH_LONG).show();
        }
    }
}
