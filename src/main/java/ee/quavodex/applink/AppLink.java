/*
 * Describes which in-app target was opened as a small serializable value: no link, an event with
 * its id and link text, or a show with its id and link text. The private constructor means only
 * the nested classes can extend it, so a receiver can branch on the concrete type with instanceof.
 * The event and show types are immutable value objects whose equality covers both the id and the
 * link.
 */
package ee.quavodex.applink;

import java.io.Serializable;

/**
 * Used to define the opened link.
 */
public abstract class AppLink implements Serializable {

    /**
     * Private, so subclasses can only be the nested classes declared here.
     */
    private AppLink() {
    }

    public static final class AppLinkNone extends AppLink {

        /**
         * The single instance for the no-link case, so callers can compare against it by identity.
         */
        public static final AppLinkNone NONE = new AppLinkNone();

        private AppLinkNone() {
        }

        /**
         * Deserialization would otherwise create a second instance; returning NONE keeps identity
         * checks against NONE true after a Bundle round trip.
         */
        private Object readResolve() {
            return NONE;
        }

        @Override
        public String toString() {
            return "AppLinkNone";
        }
    }

    public static final class AppLinkEvent extends AppLink {

        private final long eventId;
        private final String link;

        /**
         * Constructor.
         * @param eventId event id
         * @param link the link
         */
        public AppLinkEvent(long eventId, String link) {
            this.eventId = eventId;
            this.link = link;
        }

        public long getEventId() {
            return eventId;
        }

        public String getLink() {
            return link;
        }

        @Override
        public boolean equals(Object o) {
            // Equal only when the ids match and the links are both null or equal by String.equals;
            // a null argument fails the instanceof test and returns false.
            if (this == o) return true;
            if (!(o instanceof AppLinkEvent)) return false;

            AppLinkEvent that = (AppLinkEvent) o;

            if (eventId != that.eventId) return false;
            return link != null ? link.equals(that.link) : that.link == null;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into an int by XOR of its high and low halves (eventId 1L<<32
            // gives 1), then mixes in the link hash with 31, counting a null link as 0, which
            // matches equals.
            int result = (int) (eventId ^ (eventId >>> 32));
            result = 31 * result + (link != null ? link.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "AppLinkEvent(eventId=" + eventId +
                    ", link=" + link +
                    ")";
        }
    }

    public static final class AppLinkShow extends AppLink {

        private final long showId;
        private final String link;

        /**
         * Constructor.
         * @param showId show id
         * @param link the link
         */
        public AppLinkShow(long showId, String link) {
            this.showId = showId;
            this.link = link;
        }

        public String getLink() {
            return link;
        }

        public long getShowId() {
            return showId;
        }

        @Override
        public boolean equals(Object o) {
            // Same rule as the event type: equal show id plus null-safe equal link.
            if (this == o) return true;
            if (!(o instanceof AppLinkShow)) return false;

            AppLinkShow that = (AppLinkShow) o;

            if (showId != that.showId) return false;
            return link != null ? link.equals(that.link) : that.link == null;
        }

        @Override
        public int hashCode() {
            // Same hashing as the event type, with showId in place of eventId.
            int result = (int) (showId ^ (showId >>> 32));
            result = 31 * result + (link != null ? link.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "AppLinkShow(showId=" + showId +
                    ", link=" + link +
                    ")";
        }
    }
}
