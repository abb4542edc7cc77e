/*
 * Describes a feature module that the app can list, launch against an Activity, mark for shortcut
 * or print use, and shut down.
 */
package draderel.AndroidClient.Components;

import android.app.Activity;

public interface IModule {
	int getBusinessType();
	String getKeyName();
	String getText();
	int getIndexId();
	int getImageId();
	String getCatalog();
	boolean IsShortCut();
	boolean IsPrint();
	void Run(Activity activity, Object... params);
	void Run(Activity activity, CallbackMethods callback) throws Exception;
	void Term();
}
