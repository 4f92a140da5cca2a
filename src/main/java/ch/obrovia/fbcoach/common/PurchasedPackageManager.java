/*
 * Holds the fixed store catalogue. It fills the inherited skuLanguageAvailabilityMap with the
 * language codes for each SKU, answers which base content packages a purchase flag unlocks, and
 * builds the ordered list of store items. Each item offered under a language check is tested with
 * inAppProductAvailableInLanguage against the current default language, so the map entries decide
 * which items appear. MyAppContext calls both public methods and passes in the purchasedUpgradKey
 * flag from its preferences.
 */
package ch.obrovia.fbcoach.common;

import ch.obrovia.fbcoach.store.PurchasableItemModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PurchasedPackageManager extends AbstractPurchasedPackageManager {

    /**
     * Each key is a store SKU and each value the language codes it is offered in. "*" stands in
     * place of a language list for packets without one. Editing a list changes which gated blocks
     * in getPurchaseableItems include that SKU, and also what skusAvailableInCurrentLanguage in
     * MyAppContext reports.
     */
    @Override
    protected void populateSkuLanguageAvailability() {
        skuLanguageAvailabilityMap.put("packet0",  new ArrayList<>(Arrays.asList("*")));
        skuLanguageAvailabilityMap.put("packet1",  new ArrayList<>(Arrays.asList("*")));
        skuLanguageAvailabilityMap.put("packet2",  new ArrayList<>(Arrays.asList("*")));
        skuLanguageAvailabilityMap.put("packet3",  new ArrayList<>(Arrays.asList("en", "de", "fr", "nl", "es", "it")));
        skuLanguageAvailabilityMap.put("packet4",  new ArrayList<>(Arrays.asList("*")));
        skuLanguageAvailabilityMap.put("packet5",  new ArrayList<>(Arrays.asList("en", "de", "es", "it", "fr")));
        skuLanguageAvailabilityMap.put("packet6",  new ArrayList<>(Arrays.asList("en", "de", "it")));
        skuLanguageAvailabilityMap.put("packet7",  new ArrayList<>(Arrays.asList("nl")));
        skuLanguageAvailabilityMap.put("packet8",  new ArrayList<>(Arrays.asList("en", "de", "es", "fr", "nl")));
        skuLanguageAvailabilityMap.put("packet9",  new ArrayList<>(Arrays.asList("en", "de", "fr", "es", "nl", "zh")));
        skuLanguageAvailabilityMap.put("packet12",  new ArrayList<>(Arrays.asList("en", "de", "fr", "es", "nl", "zh")));

        skuLanguageAvailabilityMap.put("packet13",  new ArrayList<>(Arrays.asList("de", "it")));
        skuLanguageAvailabilityMap.put("packet15",  new ArrayList<>(Arrays.asList("en", "de", "fr", "es")));
        skuLanguageAvailabilityMap.put("packet16",  new ArrayList<>(Arrays.asList("en", "de", "fr", "es")));
        skuLanguageAvailabilityMap.put("packet17",  new ArrayList<>(Arrays.asList("en", "de")));
        skuLanguageAvailabilityMap.put("packet18",  new ArrayList<>(Arrays.asList("de", "en")));
        skuLanguageAvailabilityMap.put("packet21",  new ArrayList<>(Arrays.asList("de", "en")));
        skuLanguageAvailabilityMap.put("packet23",  new ArrayList<>(Arrays.asList("de", "en")));
        skuLanguageAvailabilityMap.put("packet24",  new ArrayList<>(Arrays.asList("de", "en")));
        skuLanguageAvailabilityMap.put("packet25",  new ArrayList<>(Arrays.asList("de")));
        skuLanguageAvailabilityMap.put("packet26",  new ArrayList<>(Arrays.asList("de")));
        skuLanguageAvailabilityMap.put("packet27",  new ArrayList<>(Arrays.asList("de")));
        skuLanguageAvailabilityMap.put("packet28",  new ArrayList<>(Arrays.asList("de", "en")));
        skuLanguageAvailabilityMap.put("packet30",  new ArrayList<>(Arrays.asList("de")));
        // Upgrade
        skuLanguageAvailabilityMap.put("packet_upgrade",  new ArrayList<>(Arrays.asList("*")));
    }

    /**
     * Package 0 is returned in every case. When the flag is true, 11 more are added, which gives 0
     * to 9 plus 12 and 13, 12 numbers in all. When it is false, the result is only [0].
     * MyAppContext adds the numbers parsed from purchased SKUs on top of these.
     */
    public List<Integer> getPurchasedPackages(boolean shouldHideOtherPackages) {
        List<Integer> result = new ArrayList<>();
        // Package 0 is always included
        result.add(0);
        if (shouldHideOtherPackages) {
            result.add(1);
            result.add(2);
            result.add(3);
            result.add(4);
            result.add(5);
            result.add(6);
            result.add(7);
            result.add(8);
            result.add(9);
            result.add(12);
            result.add(13);
        }
        return result;
    }

    /**
     * Builds the list in a fixed order. Newer packets come first, each behind a language check,
     * and the older packets follow unless the flag is set. Each check reads the default locale
     * again, so a language change takes effect on the next call. For example, with "nl" only
     * packet12 passes among the newer ones, so a true flag returns 1 item. A false flag returns 8
     * items: packet12, 1, 2, 3, 4, 7, 8 and 9.
     */
    public List<PurchasableItemModel> getPurchaseableItems(boolean shouldHideOtherPackages) {
        List<PurchasableItemModel> result = new ArrayList<>();
        // Every gated block follows this pattern: check the SKU for the current language, then add
        // a new model with that SKU and a fixed content count, 24 in this block.
        if (inAppProductAvailableInLanguage("packet27", Locale.getDefault().getLanguage())) {
            PurchasableItemModel tttcx4ItemModel = new PurchasableItemModel();
            tttcx4ItemModel.setSku("packet27");
            tttcx4ItemModel.setContentCount(24);
            result.add(tttcx4ItemModel);
        }

        if (inAppProductAvailableInLanguage("packet28", Locale.getDefault().getLanguage())) {
            PurchasableItemModel tttcx5ItemModel = new PurchasableItemModel();
            tttcx5ItemModel.setSku("packet28");
            tttcx5ItemModel.setContentCount(29);
            result.add(tttcx5ItemModel);
        }

        if (inAppProductAvailableInLanguage("packet25", Locale.getDefault().getLanguage())) {
            PurchasableItemModel tttcx1ItemModel = new PurchasableItemModel();
            tttcx1ItemModel.setSku("packet25");
            tttcx1ItemModel.setContentCount(24);
            result.add(tttcx1ItemModel);
        }

        if (inAppProductAvailableInLanguage("packet23", Locale.getDefault().getLanguage())) {
            PurchasableItemModel pro23ItemModel = new PurchasableItemModel();
            pro23ItemModel.setSku("packet23");
            pro23ItemModel.setContentCount(24);
            result.add(pro23ItemModel);
        }

        if (inAppProductAvailableInLanguage("packet24", Locale.getDefault().getLanguage())) {
            PurchasableItemModel pro24ItemModel = new PurchasableItemModel();
            pro24ItemModel.setSku("packet24");
            pro24ItemModel.setContentCount(24);
            result.add(pro24ItemModel);
        }

        if (inAppProductAvailableInLanguage("packet26", Locale.getDefault().getLanguage())) {
            PurchasableItemModel pro26ItemModel = new PurchasableItemModel();
            pro26ItemModel.setSku("packet26");
            pro26ItemModel.setContentCount(25);
            result.add(pro26ItemModel);
        }

        if (inAppProductAvailableInLanguage("packet30", Locale.getDefault().getLanguage())) {
            PurchasableItemModel drills30ItemModel = new PurchasableItemModel();
            drills30ItemModel.setSku("packet30");
            drills30ItemModel.setContentCount(24);
            result.add(drills30ItemModel);
        }

        if (inAppProductAvailableInLanguage("packet21", Locale.getDefault().getLanguage())) {
            PurchasableItemModel power21ItemModel = new PurchasableItemModel();
            power21ItemModel.setSku("packet21");
            power21ItemModel.setContentCount(24);
            result.add(power21ItemModel);
        }

        if (inAppProductAvailableInLanguage("packet18", Locale.getDefault().getLanguage())) {
            PurchasableItemModel power18ItemModel = new PurchasableItemModel();
            power18ItemModel.setSku("packet18");
            power18ItemModel.setContentCount(24);
            result.add(power18ItemModel);
        }

        if (inAppProductAvailableInLanguage("packet17", Locale.getDefault().getLanguage())) {
            PurchasableItemModel backyard17ItemModel = new PurchasableItemModel();
            backyard17ItemModel.setSku("packet17");
            backyard17ItemModel.setContentCount(24);
            result.add(backyard17ItemModel);
        }

        // packet16 comes before packet12 and packet15. The order of the blocks is the order of the
        // returned list.
        if (inAppProductAvailableInLanguage("packet16", Locale.getDefault().getLanguage())) {
            PurchasableItemModel tttcx5ItemModel = new PurchasableItemModel();
            tttcx5ItemModel.setSku("packet16");
            tttcx5ItemModel.setContentCount(21);
            result.add(tttcx5ItemModel);
        }

        if (inAppProductAvailableInLanguage("packet12", Locale.getDefault().getLanguage())) {
            PurchasableItemModel pro12ItemModel = new PurchasableItemModel();
            pro12ItemModel.setSku("packet12");
            pro12ItemModel.setContentCount(24);
            result.add(pro12ItemModel);
        }

        if (inAppProductAvailableInLanguage("packet15", Locale.getDefault().getLanguage())) {
            PurchasableItemModel pro15ItemModel = new PurchasableItemModel();
            pro15ItemModel.setSku("packet15");
            pro15ItemModel.setContentCount(24);
            result.add(pro15ItemModel);
        }

        // packet13 has the highest content count of the gated group, 30. It is offered only for
        // "de" and "it".
        if (inAppProductAvailableInLanguage("packet13", Locale.getDefault().getLanguage())) {
            PurchasableItemModel mentalfw13ItemModel = new PurchasableItemModel();
            mentalfw13ItemModel.setSku("packet13");
            mentalfw13ItemModel.setContentCount(30);
            result.add(mentalfw13ItemModel);
        }

        // With the flag set, only the language-checked newer packets are returned. packet1 to
        // packet9 are left out entirely.
        if (shouldHideOtherPackages) {
            return result;
        }

        // packet1, packet2, packet4 and packet9 are added without a language check. Only packet3,
        // 5, 6, 7 and 8 depend on the map.
        PurchasableItemModel packet1ItemModel = new PurchasableItemModel();
        packet1ItemModel.setSku("packet1");
        packet1ItemModel.setContentCount(48);
        result.add(packet1ItemModel);
        PurchasableItemModel packet2ItemModel = new PurchasableItemModel();
        packet2ItemModel.setSku("packet2");
        packet2ItemModel.setContentCount(48);
        result.add(packet2ItemModel);

        if (inAppProductAvailableInLanguage("packet3", Locale.getDefault().getLanguage())) {
            PurchasableItemModel packetNmes3ItemModel = new PurchasableItemModel();
            packetNmes3ItemModel.setSku("packet3");
            packetNmes3ItemModel.setContentCount(48);
            result.add(packetNmes3ItemModel);
        }

        PurchasableItemModel packetNmes4ItemModel = new PurchasableItemModel();
        packetNmes4ItemModel.setSku("packet4");
        packetNmes4ItemModel.setContentCount(48);
        result.add(packetNmes4ItemModel);

        if (inAppProductAvailableInLanguage("packet5", Locale.getDefault().getLanguage())) {
            PurchasableItemModel packetFspbsItemModel = new PurchasableItemModel();
            packetFspbsItemModel.setSku("packet5");
            packetFspbsItemModel.setContentCount(32);
            result.add(packetFspbsItemModel);
        }

        if (inAppProductAvailableInLanguage("packet6", Locale.getDefault().getLanguage())) {
            PurchasableItemModel packetPoolItemModel = new PurchasableItemModel();
            packetPoolItemModel.setSku("packet6");
            packetPoolItemModel.setContentCount(32);
            result.add(packetPoolItemModel);
        }

        if (inAppProductAvailableInLanguage("packet7", Locale.getDefault().getLanguage())) {
            PurchasableItemModel packetNlItemModel = new PurchasableItemModel();
            packetNlItemModel.setSku("packet7");
            packetNlItemModel.setContentCount(32);
            result.add(packetNlItemModel);
        }

        if (inAppProductAvailableInLanguage("packet8", Locale.getDefault().getLanguage())) {
            PurchasableItemModel packetMethodItemModel = new PurchasableItemModel();
            packetMethodItemModel.setSku("packet8");
            packetMethodItemModel.setContentCount(31);
            result.add(packetMethodItemModel);
        }

        // This block has no language check, even though the map lists only some languages for
        // packet9. After purchase, MyAppContext turns this SKU into content package 12.
        PurchasableItemModel packetTrainingItemModel = new PurchasableItemModel();
        packetTrainingItemModel.setSku("packet9");
        packetTrainingItemModel.setContentCount(29);
        result.add(packetTrainingItemModel);

        return result;
    }

}
