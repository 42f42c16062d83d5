/*
 * A closed set of logging modes: only the three nested classes can extend it, each exposing one
 * shared INSTANCE, so callers can compare modes by identity.
 */
package ee.syrenor.base.dto;

public abstract class AppLoggingType {
    /**
     * Private so no type outside this class can subclass it.
     */
    private AppLoggingType(){}

    public final static class None extends AppLoggingType {
        public final static AppLoggingType.None INSTANCE = new None();

        private None() {
            super();
        }
    }

    public final static class Normal extends AppLoggingType {
        public final static AppLoggingType.Normal INSTANCE = new Normal();

        private Normal() {
            super();
        }
    }

    public final static class NormalWithRequestBody extends AppLoggingType {
        public final static AppLoggingType.NormalWithRequestBody INSTANCE = new NormalWithRequestBody();

        private NormalWithRequestBody() {
            super();
        }
    }
}
