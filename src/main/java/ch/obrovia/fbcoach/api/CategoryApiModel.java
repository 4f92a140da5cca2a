package ch.obrovia.fbcoach.api;

/**
 * One category row as the content server sends it. A parent of 0 marks a top-level category, and
 * a subscriptionOnly of 1 a category for subscribers.
 */
public class CategoryApiModel {

    private int id;
    private int parent;
    private String title;
    private int subscriptionOnly;

    public int getId() {
        return id;
    }

    public int getParent() {
        return parent;
    }

    public String getTitle() {
        return title;
    }

    public int getSubscriptionOnly() {
        return subscriptionOnly;
    }
}
