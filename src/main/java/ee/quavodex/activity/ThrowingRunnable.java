/*
 * A shared Runnable whose run calls BaseActivity.throwFatalError, then throws null, raising a
 * NullPointerException should that call return.
 */
package ee.quavodex.activity;

public final class ThrowingRunnable implements Runnable
{

    public final static ThrowingRunnable instance = new ThrowingRunnable();

    private ThrowingRunnable()
    {
        // singleton pattern
    }

    @Override
    public final void run()
    {
        BaseActivity.throwFatalError();
        throw null;
    }

}
