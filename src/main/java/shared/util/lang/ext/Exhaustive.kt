package shared.util.lang.ext

/**
 * Turns a `when` statement into an expression, so the compiler asks for every branch.
 */
val <T> T.exhaustive: T
    get() = this
