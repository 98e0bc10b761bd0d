/* Stand-in for Google Analytics' HitBuilders: event and exception hits as parameter maps. */
package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

public final class HitBuilders {
    private static class HitBuilder<T extends HitBuilder<T>> {
        /**
         * Keys here lack the leading & that Google Analytics' own builders put on parameter names,
         * such as &t and &ec.
         */
        private final Map<String, String> hit = new TreeMap<>();

        HitBuilder(String type) {
            hit.put("t", type);
        }

        @SuppressWarnings("unchecked")
        T set(String key, String value) {
            hit.put(key, value);
            return (T) this;
        }

        public Map<String, String> build() {
            return new TreeMap<>(hit);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("el", label);
        }

        public EventBuilder setValue(long value) {
            return set("ev", String.valueOf(value));
        }
    }

    public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
        public ExceptionBuilder() {
            super("exception");
        }

        public ExceptionBuilder setDescription(String description) {
            return set("exd", description);
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            return set("exf", fatal ? "1" : "0");
        }
    }
}
