package app.logging;

/**
 * Composite pattern based Logger implementation.
 * It delegates the Logger's functionality to a list of logging implementation
 * in the order of the declaration of the list
 */
public class CompositeLogger extends Logger {

    /**
     * Shared by every instance: setLoggers configures the delegates for the whole process, not per
     * object.
     */
    private static boolean initialized;
    private static Logger[] loggers;

    /**
     * Throws unless setLoggers has completed, so no instance exists without its delegate array.
     */
    public CompositeLogger() {
        super();
        if (!initialized) {
            throw new RuntimeException("You forgot to call the LogImplComposite class init() " +
                    "method before creating an instance");
        }
    }

    /**
     * Initializes the array of Logger implementations by instantiating each given class.
     *
     * @param classes the Logger implementation classes
     */
    public static void setLoggers(final Class[] classes) {
        // Cleared first so that if any class fails to instantiate, the flag stays false and later
        // constructor calls keep failing.
        initialized = false;
        loggers = new Logger[classes.length];
        for (int i = 0; i < classes.length; ++i) {
            try {
                // Each class needs an accessible no-argument constructor and must extend Logger;
                // otherwise the exception is rethrown as a RuntimeException carrying its class and
                // message, and the remaining classes are not created.
                loggers[i] = (Logger) (classes[i].newInstance());
            } catch (final IllegalAccessException e) {
                throw new RuntimeException(e.getClass() + " " + e.getMessage());
            } catch (final InstantiationException e) {
                throw new RuntimeException(e.getClass() + " " + e.getMessage());
            } catch (final ClassCastException e) {
                throw new RuntimeException(e.getClass() + " " + e.getMessage());
            }
        }
        // Set only after every delegate was created.
        initialized = true;
    }

    // Call the same method in all implementations
    @Override
    protected void warn(final String tag, final String msg) {
        // Delegates receive calls in array order; null entries are skipped, and with no array or
        // an empty one the call is dropped silently.
        if (!(loggers == null || loggers.length == 0)) {
            for (int i = 0; i < loggers.length; ++i) {
                if (loggers[i] != null) {
                    loggers[i].warn(tag, msg);
                }
            }
        }
    }

    // Call the same method in all implementations
    @Override
    protected void warn(final String tag, final String msg, final Throwable t) {
        if (!(loggers == null || loggers.length == 0)) {
            for (int i = 0; i < loggers.length; ++i) {
                if (loggers[i] != null) {
                    loggers[i].warn(tag, msg, t);
                }
            }
        }
    }

    // Call the same method in all implementations
    @Override
    protected void wtf(final String tag, final String msg) {
        if (!(loggers == null || loggers.length == 0)) {
            for (int i = 0; i < loggers.length; ++i) {
                if (loggers[i] != null) {
                    loggers[i].wtf(tag, msg);
                }
            }
        }
    }

    // Call the same method in all implementations
    @Override
    protected void wtf(final String tag, final String msg, final Throwable t) {
        if (!(loggers == null || loggers.length == 0)) {
            for (int i = 0; i < loggers.length; ++i) {
                if (loggers[i] != null) {
                    loggers[i].wtf(tag, msg, t);
                }
            }
        }
    }

    // Call the same method in all implementations
    @Override
    protected void debug(final String tag, final String msg) {
        if (!(loggers == null || loggers.length == 0)) {
            for (int i = 0; i < loggers.length; ++i) {
                if (loggers[i] != null) {
                    loggers[i].debug(tag, msg);
                }
            }
        }
    }

    // Call the same method in all implementations
    @Override
    protected void debug(final String tag, final String msg, final Throwable t) {
        if (!(loggers == null || loggers.length == 0)) {
            for (int i = 0; i < loggers.length; ++i) {
                if (loggers[i] != null) {
                    loggers[i].debug(tag, msg, t);
                }
            }
        }
    }

    // Call the same method in all implementations
    @Override
    protected void error(final String tag, final String msg) {
        if (!(loggers == null || loggers.length == 0)) {
            for (int i = 0; i < loggers.length; ++i) {
                if (loggers[i] != null) {
                    loggers[i].error(tag, msg);
                }
            }
        }
    }

    // Call the same method in all implementations
    @Override
    protected void error(final String tag, final String msg, final Throwable t) {
        if (!(loggers == null || loggers.length == 0)) {
            for (int i = 0; i < loggers.length; ++i) {
                if (loggers[i] != null) {
                    loggers[i].error(tag, msg, t);
                }
            }
        }
    }

    // Call the same method in all implementations
    @Override
    protected void info(final String tag, final String msg) {
        if (!(loggers == null || loggers.length == 0)) {
            for (int i = 0; i < loggers.length; ++i) {
                if (loggers[i] != null) {
                    loggers[i].info(tag, msg);
                }
            }
        }
    }

    // Call the same method in all implementations
    @Override
    protected void verbose(final String tag, final String msg) {
        if (!(loggers == null || loggers.length == 0)) {
            for (int i = 0; i < loggers.length; ++i) {
                if (loggers[i] != null) {
                    loggers[i].verbose(tag, msg);
                }
            }
        }
    }
}
