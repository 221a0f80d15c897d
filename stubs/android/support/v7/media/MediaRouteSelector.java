/*
 * Stand-in for the support library's MediaRouteSelector (mediarouter-v7 is not served by Maven
 * Central): the control categories of the routes wanted.
 */
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only a list of control categories, without the support library's methods for matching
 * routes or converting to a bundle.
 */
public final class MediaRouteSelector {

    private final List<String> controlCategories;

    private MediaRouteSelector(List<String> controlCategories) {
        this.controlCategories = controlCategories;
    }

    public List<String> getControlCategories() {
        return new ArrayList<String>(controlCategories);
    }

    public static final class Builder {
        private final List<String> categories = new ArrayList<String>();

        public Builder addControlCategory(String category) {
            if (category == null) {
                throw new IllegalArgumentException("category must not be null");
            }
            if (!categories.contains(category)) {
                categories.add(category);
            }
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new ArrayList<String>(categories));
        }
    }
}
