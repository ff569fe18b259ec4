/*
 * Forwards a message to a Unity game object, logging it first, dropping it when the object or
 * method name is empty and sending "" for a null parameter.
 */
package com.games.gp.sdks;

import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

public class UnityHelper {
    public static void UnitySendMessage(String  objectName, String methodName, String parameter){
        try{
            Logger.i("UnitySendMessage["+objectName+", "+methodName+", "+parameter+"]");
            if (TextUtils.isEmpty(objectName))return;
            if (TextUtils.isEmpty(methodName))return;
            if(parameter==null) parameter = "";
            UnityPlayer.UnitySendMessage(objectName,methodName,parameter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
