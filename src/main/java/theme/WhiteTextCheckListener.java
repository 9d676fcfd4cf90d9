/*
 * Receives check changes on the white-text box and does nothing with them, so toggling has no
 * immediate effect.
 */
package theme;

import android.widget.CompoundButton;

/**
 * The white-text box's checked-change listener; as in Theme_custom, the choice is only read on OK.
 */
public final class WhiteTextCheckListener implements CompoundButton.OnCheckedChangeListener
{

    @Override
    public final void onCheckedChanged(final CompoundButton button, final boolean checked)
    {
    }

}
