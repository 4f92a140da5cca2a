/*
 * Builds and shows the navigation drawer list. The fragment inflates its layout, builds a fixed
 * list of section headings and entries that depends on the device language, shows it through
 * DrawerMenuListAdapter, and hands the model of a tapped row to the callback set with setCallback.
 * The list is built once per view creation. The adapter and the click lookup use the same list
 * instance, so a row position always maps to the model that row shows.
 */
package ch.obrovia.fbcoach.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import ch.obrovia.fbcoach.BuildConfig;
import ch.obrovia.fbcoach.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FbCoachDrawerMenuFragment extends Fragment {

    /**
     * Null until setCallback runs. Taps that arrive before then are dropped, not queued.
     */
    private IDrawerMenuFragmentCallback callback;
    private ListView drawerMenuList;
    /**
     * Kept as a field so the click listener can turn a position back into the exact model the
     * adapter was given.
     */
    private List<DrawerMenuItemModel> menuEntries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fbcoach_drawer_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        drawerMenuList = (ListView) view.findViewById(R.id.drawerMenuList);

        menuEntries = generateMenuEntries();
        // The adapter receives the same list object that the click listener indexes, so the two
        // must never be built separately.
        drawerMenuList.setAdapter(new DrawerMenuListAdapter(getActivity(), R.id.drawerMenuList, menuEntries));

        drawerMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int pos, long id) {
                // The field is read when the tap happens, so a callback set after the view exists
                // still gets clicks. Heading rows are in the same list and are forwarded like any
                // other row.
                if (callback != null) {
                    callback.selectedDrawerItem(menuEntries.get(pos));
                }
            }
        });
    }

    /**
     * Adds rows in display order. The default language is read once. "en" adds the settings row
     * after feedback, "de" adds the more-offers row before the version heading, and any other
     * language gets neither. For example, "fr" yields 14 rows, while "en" and "de" yield 15 each.
     */
    private List<DrawerMenuItemModel> generateMenuEntries() {
        List<DrawerMenuItemModel> result = new ArrayList<>();
        // Menu
        result.add(new DrawerMenuItemModel(getResources().getString(R.string.training), true));
        result.add(new DrawerMenuItemModel(getResources().getString(R.string.training), R.drawable.training));
        result.add(new DrawerMenuItemModel(getResources().getString(R.string.store), R.drawable.store));
        result.add(new DrawerMenuItemModel(getResources().getString(R.string.program), R.drawable.program));
        result.add(new DrawerMenuItemModel(getResources().getString(R.string.search), R.drawable.search));
        result.add(new DrawerMenuItemModel(getResources().getString(R.string.favorites), R.drawable.star));
        result.add(new DrawerMenuItemModel(getResources().getString(R.string.trainingTips), R.drawable.tips));

        // General
        result.add(new DrawerMenuItemModel(getResources().getString(R.string.general), true));
        result.add(new DrawerMenuItemModel(getResources().getString(R.string.share), R.drawable.more));
        result.add(new DrawerMenuItemModel(getResources().getString(R.string.feedback), R.drawable.feedback));

        // The comparison ignores case, so "EN" would match as well. The language is taken when the
        // list is built, not when it is shown.
        String lang = Locale.getDefault().getLanguage();
        if (lang.equalsIgnoreCase("en")) {
            result.add(new DrawerMenuItemModel(getResources().getString(R.string.action_settings), R.drawable.settings));
        }

        result.add(new DrawerMenuItemModel(getResources().getString(R.string.newsletter), R.drawable.newsletter));
        result.add(new DrawerMenuItemModel(getResources().getString(R.string.imprint), R.drawable.imprint));

        if (lang.equalsIgnoreCase("de")) {
            result.add(new DrawerMenuItemModel(getResources().getString(R.string.more_offers), 0));
        }

        // Version
        result.add(new DrawerMenuItemModel("Version", true));
        // Joins the name and the code of the build. For example, name 2.1 and code 40 give "2.1
        // (40)". Like the more-offers row, it passes 0 as the second argument.
        result.add(new DrawerMenuItemModel(BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")", 0));
        return result;
    }

    /**
     * Can be called before or after the view exists, because the listener reads the field on every
     * tap.
     */
    public void setCallback(IDrawerMenuFragmentCallback callback) {
        this.callback = callback;
    }
}
