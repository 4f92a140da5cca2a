/*
 * Plain holder for one row of the category list: the category data, its exercise count, a row
 * type, and flags read by the fragment and the adapter.
 */
package ch.obrovia.fbcoach.training.categories;

public class CategoryViewModel {

    /**
     * In the overview fragment, RegularItem rows navigate into a category and SpecialItem rows
     * lead to the store.
     */
    public enum CategoryItemType {
        RegularItem,
        SpecialItem
    }

    private CategoryDataModel categoryDataModel;
    private int numberOfExercises;
    private CategoryItemType itemType;
    /**
     * Decides whether tapping a regular row opens nested categories or the exercise list.
     */
    private boolean hasSubcategories;
    private boolean showPlusButton;
    /**
     * Stored as an int but returned boxed as Integer; the adapter treats 1 as subscription-only.
     */
    private int subscriptionOnly;

    public CategoryDataModel getCategoryDataModel() {
        return categoryDataModel;
    }

    public void setCategoryDataModel(CategoryDataModel categoryDataModel) {
        this.categoryDataModel = categoryDataModel;
    }

    public void setNumberOfExercises(int count){
        this.numberOfExercises = count;
    }

    public int getNumberOfExercises(){ return numberOfExercises; }

    public CategoryItemType getItemType() {
        return itemType;
    }

    public void setItemType(CategoryItemType itemType) {
        this.itemType = itemType;
    }

    public void setHasSubcategories(boolean hasSubcategories) {
        this.hasSubcategories = hasSubcategories;
    }

    public boolean hasSubcategories() {
        return hasSubcategories;
    }

    public void setShowPlusButton(boolean showPlusButton) {
        this.showPlusButton = showPlusButton;
    }

    public boolean isShowPlusButton() {
        return showPlusButton;
    }

    public Integer getSubscriptionOnly() {
        return subscriptionOnly;
    }

    public void setSubscriptionOnly(int subscriptionOnly) {
        this.subscriptionOnly = subscriptionOnly;
    }
}
