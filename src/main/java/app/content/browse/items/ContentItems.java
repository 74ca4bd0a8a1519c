package app.content.browse.items;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of the plain list that the list fragments hand to their hosts.
 */
public class ContentItems {

    public static final List<ContentItem> ITEMS = new ArrayList<ContentItem>();

    public static class ContentItem {
        public final String id;
        public final String content;

        public ContentItem(String id, String content) {
            this.id = id;
            this.content = content;
        }

        @Override
        public String toString() {
            return content;
        }
    }
}
