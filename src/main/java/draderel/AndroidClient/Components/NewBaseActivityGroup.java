package draderel.AndroidClient.Components;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import draderel.AndroidClient.AndroidClient.MainAct;
import draderel.AndroidClient.R;

/**
 * Holds the app's screens after login. Each screen is a child activity run by the local activity
 * manager; its window is shown in mViewFlipper, which the subclass sets before setAnimation and the
 * first startSubActivity. The children form a back stack whose bottom is the home screen.
 * <p>
 * A child gets the caller's intent wrapped as the "baseParam" extra of its own intent
 * (BaseActivityChild.getIntent unwraps it). Results go back to a screen already in the stack as a
 * new intent with the same wrapping, which BaseActivityChild.onNewIntent hands to
 * onActivityResult.
 */
public abstract class NewBaseActivityGroup extends ActivityGroup {

	private static final String BASE_PARAM = "baseParam";

	protected ViewFlipper mViewFlipper;

	private final List<SubActivity> stack = new ArrayList<SubActivity>();
	private int idCount = 0;
	private CallbackMethods menuListener;
	private ProgressDialog pDialog;
	private Animation forwardIn;
	private Animation forwardOut;
	private Animation backIn;
	private Animation backOut;
	// The new child that waits for the end of its slide-in to hear OnAnimationCompleted.
	private Activity animatingChild;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * One screen of the back stack.
	 */
	private static class SubActivity {
		final String id;
		final Intent intent;
		final View view;

		SubActivity(String id, Intent intent, View view) {
			this.id = id;
			this.intent = intent;
			this.view = view;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pDialog = new ProgressDialog(this);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setOnCancelListener(new CancelProDlgListenerA(this));
	}

	/**
	 * Called when a button of the group is changed; id names the button.
	 */
	public abstract void setButtonChangeListener(int id);

	/**
	 * Loads the slides: a new screen comes in from the right, going back brings the previous one in
	 * from the left. A new screen hears OnAnimationCompleted once its slide has ended.
	 */
	protected void setAnimation() {
		forwardIn = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		forwardOut = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		backIn = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		backOut = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
		forwardIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						notifyAnimationCompleted();
					}
				});
			}
		});
	}

	public void startSubActivity(Class<?> cls, Intent intent, boolean newInstance) {
		startSubActivity(cls, intent, newInstance, false);
	}

	/**
	 * Shows the screen cls with intent as its "baseParam".
	 *
	 * @param newInstance true always starts a new screen. With false, a cls screen already in the
	 *            stack is returned to (the screens above it close) and gets intent through
	 *            onNewIntent; only when there is none is a new one started.
	 * @param finishCurrent true closes the current screen, so going back skips it.
	 */
	public void startSubActivity(Class<?> cls, Intent intent, boolean newInstance,
			boolean finishCurrent) {
		Intent wrapper = new Intent(this, cls);
		wrapper.putExtra(BASE_PARAM, intent);
		if (!newInstance) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (cls.getName().equals(stack.get(i).intent.getComponent().getClassName())) {
					wrapper.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					backTo(i, wrapper);
					return;
				}
			}
		}
		// The closed screen goes before the new one starts, so its onPause and onDestroy cannot undo
		// what the new screen sets on the title bar.
		SubActivity closed = null;
		if (finishCurrent && !stack.isEmpty()) {
			closed = stack.remove(stack.size() - 1);
			getLocalActivityManager().destroyActivity(closed.id, true);
		}
		// A screen still waiting for the end of its slide hears it now, before it is paused.
		notifyAnimationCompleted();
		String id = cls.getName() + "#" + (++idCount);
		Window window = getLocalActivityManager().startActivity(id, wrapper);
		View view = window.getDecorView();
		stack.add(new SubActivity(id, wrapper, view));
		mViewFlipper.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		animatingChild = getLocalActivityManager().getActivity(id);
		show(view, true);
		if (forwardIn == null || view.getAnimation() != forwardIn) {
			// Shown without a slide: nothing to wait for.
			notifyAnimationCompleted();
		}
		if (closed != null) {
			removeView(closed.view);
		}
	}

	/**
	 * Goes back one screen. On the home screen the left button opens or closes its sliding menu.
	 */
	public void backToPreviousAct() {
		if (stack.size() > 1) {
			backTo(stack.size() - 2, null);
		} else if (getCurrentActivity() instanceof MainAct) {
			MainAct.setLeftButtonListener();
		}
	}

	/**
	 * With true, goes back to the home screen, closing all others; with false, one screen back.
	 */
	public void backToPreviousAct(boolean toHome) {
		if (!toHome) {
			backToPreviousAct();
		} else if (stack.size() > 1) {
			backTo(0, null);
		}
	}

	/**
	 * Goes back one screen, or to the screen of data's component when the stack holds one, and
	 * hands it data (RequestCode, ResultCode and the result extras) as a new intent.
	 */
	public void backToPreviousAct(Intent data) {
		if (stack.size() < 2) {
			return;
		}
		int index = stack.size() - 2;
		if (data.getComponent() != null) {
			for (int i = stack.size() - 2; i >= 0; i--) {
				if (data.getComponent().getClassName()
						.equals(stack.get(i).intent.getComponent().getClassName())) {
					index = i;
					break;
				}
			}
		}
		Intent wrapper = new Intent(stack.get(index).intent);
		wrapper.putExtra(BASE_PARAM, data);
		wrapper.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		backTo(index, wrapper);
	}

	/**
	 * Closes the screens above index and resumes that one. newIntent, when given, reaches it
	 * through onNewIntent before it resumes.
	 */
	private void backTo(int index, Intent newIntent) {
		SubActivity target = stack.get(index);
		List<View> closedViews = new ArrayList<View>();
		while (stack.size() > index + 1) {
			SubActivity top = stack.remove(stack.size() - 1);
			getLocalActivityManager().destroyActivity(top.id, true);
			closedViews.add(top.view);
		}
		getLocalActivityManager().startActivity(target.id,
				newIntent != null ? newIntent : target.intent);
		show(target.view, false);
		for (View view : closedViews) {
			removeView(view);
		}
	}

	private void show(View view, boolean forward) {
		mViewFlipper.setInAnimation(forward ? forwardIn : backIn);
		mViewFlipper.setOutAnimation(forward ? forwardOut : backOut);
		int index = mViewFlipper.indexOfChild(view);
		if (mViewFlipper.getDisplayedChild() != index || view.getVisibility() != View.VISIBLE) {
			mViewFlipper.setDisplayedChild(index);
		}
	}

	// Removes a closed screen's view without starting the slides again; a view still sliding out
	// is drawn until its slide ends.
	private void removeView(View view) {
		Animation in = mViewFlipper.getInAnimation();
		Animation out = mViewFlipper.getOutAnimation();
		mViewFlipper.setInAnimation(null);
		mViewFlipper.setOutAnimation(null);
		mViewFlipper.removeView(view);
		mViewFlipper.setInAnimation(in);
		mViewFlipper.setOutAnimation(out);
	}

	private void notifyAnimationCompleted() {
		Activity child = animatingChild;
		animatingChild = null;
		if (child instanceof OnAnimationListener && !child.isFinishing()) {
			((OnAnimationListener) child).OnAnimationCompleted();
		}
	}

	/**
	 * The current screen's handler runs when the menu key is released; null removes it.
	 */
	public void addMenuListener(CallbackMethods listener) {
		this.menuListener = listener;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && menuListener != null) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				menuListener.Callback();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	public void ShowProDlg(final String message) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				pDialog.setMessage(message);
				pDialog.setOnCancelListener(new CancelProDlgListenerB(NewBaseActivityGroup.this));
				pDialog.setCanceledOnTouchOutside(false);
				pDialog.show();
			}
		});
	}

	public void DismissProDlg() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Called when the user cancels the group's progress dialog; the current screen handles it.
	 */
	protected void OnCancelProDlg() {
		Activity child = getCurrentActivity();
		if (child instanceof BaseActivity) {
			((BaseActivity) child).OnCancelProDlg();
		}
	}

	/**
	 * Runs the update on the main thread.
	 */
	public void UpdateView(final ViewUpdate update) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				update.OnUpdate();
			}
		});
	}

	public void ThrowException(Exception ex) {
		ex.printStackTrace();
		DismissProDlg();
		final String message = ex.getMessage() != null ? ex.getMessage() : "网络出现异常";
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				new AlertDialog.Builder(NewBaseActivityGroup.this).setTitle("错误")
						.setMessage(message)
						.setPositiveButton(getResources().getString(R.string.string_ok), null)
						.show();
			}
		});
	}
}
