/*
 * Chooses the hardware factory from Mglobal.whichMachine: 0 phone, 1 Haodexin, 2 Fuyou, 3
 * WizarPos.
 */
package draderel.AndroidClient.HardwareFactory;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.Mglobal;

public class HardwareManager {
	public static HardwareFactory hardwareFactory;

	public static HardwareFactory getInstance() {

		SplashScreen.myLog(("---------->>>> Mglobal.whichMachine ="+ Mglobal.whichMachine));
		// Any other value leaves hardwareFactory as it was, which may be null.
		if (Mglobal.whichMachine == 0) {
			hardwareFactory = MobileFactory.getInstance();
		} else if (Mglobal.whichMachine == 1) {
			hardwareFactory = HaodexinPosFactory.getInstance();
		} else if (Mglobal.whichMachine == 2) {
			hardwareFactory = FuyouPosFactory.getInstance();
		} else if (Mglobal.whichMachine == 3) {
			hardwareFactory = WizarPosFactory.getInstance();
		}

		return hardwareFactory;
	}
}
