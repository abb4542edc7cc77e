/*
 * Abstract base for the terminal-specific drivers of card reading, printing and barcode scanning.
 * Subclasses supply reading and printing and keep their instance in the shared static field, while
 * InitDev, TransferMedia and getMessageArray default to doing nothing or returning null.
 */
package draderel.AndroidClient.HardwareFactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import draderel.AndroidClient.Components.Decode.BarcodeScannerActivity;

/**
 * 硬件工厂类
 * 实现类：手机，好得心Pos，付有Pos，WizarPos
 * 功能：提供硬件操作
 */
public abstract class HardwareFactory {
    protected static Object lockObj = new Object();
    /**
     * FuyouPosFactory, HaodexinPosFactory and MobileFactory each check and fill this one field, so
     * whichever is created first is what their getInstance methods return afterwards.
     */
    protected static HardwareFactory hardwareFactory = null;

    public void InitDev() {
    }

    public abstract void TransferPrint(String[] dataStr);

    public void TransferMedia() {
    }

    public abstract void TransferRfidCard();

    public abstract void TransferMagneticStripe();

    /**
     * con must be an Activity; the scan result comes back to its onActivityResult with request
     * code 1.
     */
    public void TransferCamera(Context con) {
        Intent openCameraIntent = new Intent();
        openCameraIntent.setClass(con, BarcodeScannerActivity.class);
        ((Activity) con).startActivityForResult(openCameraIntent, 1);
    }

    public abstract void initReadCard(Handler handler, Context context);

    public abstract void destroyReadcard();

    public abstract void initPrint(Handler handler, Context context);


    /*
    * field : 模板字段
    * param : 对应字段的值
    * return : 字符串数组，表示要打印的内容（好得心）
    * */
    public String[] getMessageArray(String[] field,String[] param) {
        return null;
    }


    public abstract void destroyPrint();

    public String isaddress=null;

}
