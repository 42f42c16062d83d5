/*
 * Clickable text span that keeps the base link styling but turns off the underline; subclasses
 * supply onClick.
 */
package ee.quavodex.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class NoUnderlineSpan extends ClickableSpan
{
    @Override
    public void updateDrawState(TextPaint ds)
    {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
