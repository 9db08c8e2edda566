package com.braredex.notifisystem.Fragment.Event.dummy;

import com.braredex.notifisystem.NotifiCloud.NotifiEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class for providing sample content for user interfaces.
 */
public class DummyContent {

    /**
     * An array of sample (dummy) items.
     */
    public static final List<Event_alert_Item> ITEMS = new ArrayList<Event_alert_Item>();

    /**
     * A map of sample (dummy) items, by ID.
     */
    public static final Map<String, Event_alert_Item> ITEM_MAP = new HashMap<String, Event_alert_Item>();

    /**
     * This gives 25 sample items with ids "1" to "25".
     */
    private static final int COUNT = 25;

    static {
        // Add some sample items.
        for (int i = 1; i <= COUNT; i++) {
            addItem(createDummyItem(i));
        }
    }

    private static void addItem(Event_alert_Item item) {
        ITEMS.add(item);
        // ITEMS and ITEM_MAP share the same objects. A repeated id would replace the map entry,
        // while ITEMS keeps both items.
        ITEM_MAP.put(item.id, item);
    }

    private static Event_alert_Item createDummyItem(int position) {
        // For example, position 3 gives id "3" and content "Item 3", with no NotifiEvent attached.
        return new Event_alert_Item(String.valueOf(position), "Item " + position, null);
    }

    /**
     * A dummy item representing a piece of content.
     */
    public static class Event_alert_Item {
        public final String id;
        public final String content;
        public final NotifiEvent thNotifiEventm;

        public Event_alert_Item(String id, String content,NotifiEvent notifiEvent) {
            this.id = id;
            this.content = content;
            this.thNotifiEventm=notifiEvent;
        }

        @Override
        public String toString() {
            return content;
        }
    }
}
