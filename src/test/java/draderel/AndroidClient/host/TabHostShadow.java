package draderel.AndroidClient.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host shim: a TabHost (and its TabSpec, below) that runs the framework's own code, as on a
 * device; Robolectric's own shadow keeps the tabs in a list and never puts the tab indicators into
 * the TabWidget.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}
}
