package ch.obrovia.fbcoach.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds which languages each in-app product is offered in. Subclasses fill the map.
 */
public abstract class AbstractPurchasedPackageManager {

    /** SKU to the language codes it is offered in; "*" stands for every language. */
    protected Map<String, List<String>> skuLanguageAvailabilityMap = new HashMap<>();

    public AbstractPurchasedPackageManager() {
        populateSkuLanguageAvailability();
    }

    protected abstract void populateSkuLanguageAvailability();

    /**
     * True if the SKU is offered in every language or in this one; a SKU without an entry is
     * offered in none.
     */
    public boolean inAppProductAvailableInLanguage(String sku, String language) {
        List<String> languages = skuLanguageAvailabilityMap.get(sku);
        if (languages == null) {
            return false;
        }
        return languages.contains("*") || languages.contains(language);
    }
}
