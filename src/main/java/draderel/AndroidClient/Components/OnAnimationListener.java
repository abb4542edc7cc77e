/*
 * Callback contract with one no-argument method, which NewBaseActivityChild implements with an
 * empty body.
 */
package draderel.AndroidClient.Components;

public interface OnAnimationListener {

	/**
	 * 当动画完成时
	 */
	void OnAnimationCompleted();

}
