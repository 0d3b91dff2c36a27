package com.telterel.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;

/**
 * Static helpers for connectivity, hashing, a serialization round trip and hidden tap-sequence
 * listeners.
 */
public abstract class BaseUtils {

	/**
	 * Use this method to check if you have an Internet connection
			if(!BaseUtils.isOnline(context)){
				// do something
			}
	 * @param context Context
	 * @return true if is online either false
	 */
	public static boolean isOnline(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connection still being set up counts as online. This reflects only local network
		// state, not whether a host is reachable.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting())	{
			return true;
		}
		return false;
	}
	
	/**
	 * Calcola l'hash MD5 della stringa in esadecimale.
	 * @param stringa
	 * @return String, null in caso di errore
	 */
	public static String  getMD5(String stringa){
		try{
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The bytes come from the platform default charset.
			md.update(stringa.getBytes());
			byte[] mdbytes = md.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i=0;i<mdbytes.length;i++) {
				// Each byte gives two lowercase hex digits. 0x0a would print as "a", hence the
				// zero padding, so the result is always 32 characters.
				String hex=Integer.toHexString(0xff & mdbytes[i]);
					if(hex.length()==1) {
						hexString.append('0');
					}
				hexString.append(hex);
			}
		return hexString.toString();
		}catch(Exception e){
			// Any failure, including a null input, ends with null being returned.
			System.err.println(e);
		}
		return null;
	}
		
	/**
	 * questo metodo serve per fare un test della serializzazione
	 * dell obj passato. Internamente esegue una scrittura e una
	 * lettura per vedere che non ci siano stati eventuali errori.
	 * 
	 * @param obj  l'oggetto da testare
	 * @param fos lo stream di output dove scrivere l'obj
	 * @param fis lo stream di input dove leggere l'obj.
	 * 
	 * @throws Exception se la serializzazione fallisce
	 */
	public static void testSerialization(Object obj, FileOutputStream fos, FileInputStream fis) throws Exception{
		// Writes obj to fos, then reads it back from fis, so fis must read the same data fos
		// wrote. Both streams are closed on success.
		if (obj==null){
			throw new Exception("oggetto null");
		}else
		{
			// controlliamo innanzitutto se implementa la serializzazione
			if(!(obj instanceof Serializable)){
				throw new Exception("Non è istanza di Serializable");
			}else{
				// proviamo a scrivere (due try catch separati per distinguere l'errore)
				try{
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(obj);
					oos.close();
				}catch(Exception e){
					throw new Exception("Errore in scrittura", e);
				}
				
				// proviamo a leggere...
				try{
					ObjectInputStream ois = new ObjectInputStream(fis);
					Object objIn = ois.readObject();
					if (!obj.getClass().isInstance(objIn)) {
						throw new Exception("serializzazione non valida");
					}else{
						System.out.println("serializzazione ok!");
						// proviamo ora a fare il cast!
						try{
							obj.getClass().cast(objIn);
						}catch(Exception e){
							throw new Exception("cast alla classe " + obj.getClass().getName() + " fallito",e);
						}
					}
					
					ois.close();
				}catch(Exception e){
					// Every read-side failure, including the class check and cast above, surfaces
					// with this message and the original cause attached.
					throw new Exception("Non è istanza di Serializable",e);
				}
			}
		}

		System.out.println("serializzazione dell'oggetto "+ obj + " - avvenuta con SUCCESSO.");
	}
	
	public static void setListener(View view, String easterShowPattern, String easterShowMessage, boolean entryIsEncrypted){
		// An invalid pattern, or a message that cannot be read, is only printed, and no listener
		// is installed.
		try {
			DoubleHideListener doubleHideListener =new DoubleHideListener(easterShowPattern, easterShowMessage, entryIsEncrypted);
			view.setOnClickListener(doubleHideListener);
			view.setOnLongClickListener(doubleHideListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setListener(View view, String easterShowPattern, int easterShowMessageResource, boolean entryIsEncrypted){
		try {
			DoubleHideListener doubleHideListener =new DoubleHideListener(easterShowPattern, easterShowMessageResource, view.getContext(), entryIsEncrypted);
			view.setOnClickListener(doubleHideListener);
			view.setOnLongClickListener(doubleHideListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setListener(View view, String easterShowPattern, FragmentManager fragmentManager, DialogFragment dialogFragment){
		try {
			DoubleHideListener doubleHideListener =new DoubleHideListener(easterShowPattern, fragmentManager, dialogFragment);
			view.setOnClickListener(doubleHideListener);
			view.setOnLongClickListener(doubleHideListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
