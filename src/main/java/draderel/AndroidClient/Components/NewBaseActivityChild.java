/*
 * Activity base that only defers to BaseActivity on creation and does nothing when an animation
 * completes.
 */
package draderel.AndroidClient.Components;

import android.os.Bundle;

public class NewBaseActivityChild extends BaseActivity implements
		OnAnimationListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void OnAnimationCompleted() {
	}
}
