/*
 * A plain View subclass that adds nothing beyond the context constructor.
 */
package ui.navigation;

import android.content.Context;
import android.view.View;

public final class EmptyView extends View {
    public EmptyView(final Context context) {
        super(context);
    }
}
