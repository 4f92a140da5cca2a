package ch.obrovia.fbcoach.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.common.NavigationContentFragment;

/**
 * Lets the user print distances in yards or in metres. The choice is kept as the boolean
 * "measureTypeYard" in the app preferences, where ProgramPDFCreator reads it.
 */
public class SettingsContentFragment extends NavigationContentFragment {

    private static final String MeasureTypeYardKey = "measureTypeYard";

    public SettingsContentFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText.setText(getResources().getText(R.string.action_settings));

        final SharedPreferences preferences = getActivity().getSharedPreferences(getResources().getString(R.string.appPreferences), Context.MODE_PRIVATE);
        RadioGroup measureTypeGroup = (RadioGroup) view.findViewById(R.id.measureTypeGroup);

        // Metres are the default, as in ProgramPDFCreator.
        measureTypeGroup.check(preferences.getBoolean(MeasureTypeYardKey, false) ? R.id.measureTypeYards : R.id.measureTypeMeters);
        measureTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                preferences.edit().putBoolean(MeasureTypeYardKey, checkedId == R.id.measureTypeYards).commit();
            }
        });
    }
}
