package com.lansavex.library.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.telterel.app.utils.Log;

public class WishListUtils {

        public static final int     FLAG_TO_UPDATE = 0;
        public static final int     FLAG_NO_CHANGES = 1;
        public static final int     FLAG_TO_DELETE = 2;
        public static final String  SOCIAL_ID_MYFVG = "myfvg_social_id";

        public static void main(String[] args){
            
        }
        
        /**
         * Restituisce l'identificativo per la wishlist, composto
         * dall'identificativo del telefono e dal timestamp corrente
         * 
         * @param context Il contesto dell'applicazione
         * @return l'identificativo per la wishlit
         */
        public static String getWishlistId(Context context){
        	
        	String phoneId = WishListUtils.getPhoneId(context);
        	// The id is the phone id, an underscore and the milliseconds, e.g. "a:b:c_1234". Two
        	// calls in the same millisecond return the same id.
        	return phoneId + '_' + System.currentTimeMillis(); 
        }
        
        /**
         * Restituisce l'unique id del cellulare. Utilizza Android ID, MAC e numero
         * seriale per essere maggiormente sicuro
         * 
         * @param context il contesto dell'applicazione
         * @return a stringa con l'unique id
         */
        @SuppressLint("NewApi")
        private static String getPhoneId(Context context){
                  
         String macAddress = "";
         // Each source is read in its own try block, so a failure leaves only that part empty.
         try{
             WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
             WifiInfo wifiInf = wifiMan.getConnectionInfo();
             macAddress = wifiInf.getMacAddress();
         }catch(Exception e){e.printStackTrace();}

         String androidId = "";
         try{
             androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
         }catch(Exception e){e.printStackTrace();}
         
         String androidSerial = "";
         try{
          // Build.SERIAL exists only from API 9, so older devices never read the field.
          if(Build.VERSION.SDK_INT >= 9)
              androidSerial = Build.SERIAL;
         }catch(Exception e){e.printStackTrace();}
         
         String divisor = ":";
         // A part that could not be read stays empty, e.g. "id::serial" when no MAC was read. A
         // getter that returns null adds the text "null".
         String phoneId = androidId + divisor + macAddress + divisor + androidSerial;
         
         Log.d(null, "PHONEID= " + phoneId);
         
         return phoneId;
        }
        
}
