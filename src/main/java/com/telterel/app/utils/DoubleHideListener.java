package com.telterel.app.utils;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

/**
 * Listener che riconosce una particolare sequenza di click ('.') e long click ('-') su una view
 * e, a sequenza completata, mostra un messaggio (Toast) oppure un DialogFragment.<br></br>
 * Tra un evento e il successivo non devono passare più di 1,5 secondi, altrimenti la sequenza
 * viene resettata.<br></br><b>Esempio</b><br></br>
 * <code>BaseUtils.setListener(view, "..-..-.-", "messaggio", false);</code>
 */
class DoubleHideListener implements View.OnClickListener, View.OnLongClickListener {
		
	char[] patternChars;
	long lastTapTime =0L;
	/**
	 * -1 means no tap has been counted yet, and the first tap moves the index to 0.
	 */
	int sequenceIndex =-1;
	String message =null;
	boolean patternMatched =false;
	FragmentManager fragmentManager =null;
	DialogFragment dialogFragment =null;
	
	/**
	 * creo l'easter egg passato come param
	 * @param easterEggPattern
	 * @param easterEggMessageResource
	 * @param context
	 * @param entryIsEncrypted
	 * @throws Exception
	 */
	protected DoubleHideListener(String easterEggPattern, int easterEggMessageResource, Context context, boolean entryIsEncrypted) throws Exception{
		String easterEggMessage =context.getResources().getString(easterEggMessageResource);
		this.setPattern(easterEggPattern);
		this.setMessage(easterEggMessage, entryIsEncrypted);
	}

	/**
	 * creo l'easter egg che mostra il dialog passato come param
	 * @param easterEggPattern
	 * @param fragmentManager
	 * @param dialogFragment
	 * @throws Exception
	 */
	protected DoubleHideListener(String easterEggPattern, FragmentManager fragmentManager, DialogFragment dialogFragment) throws Exception{
		this.setPattern(easterEggPattern);
		this.fragmentManager = fragmentManager;
		this.dialogFragment = dialogFragment;
	}

	
	/**
	 * creo l'easter egg passato come param
	 * @param easterEggPattern
	 * @param easterEggMessage
	 * @param entryIsEncrypted
	 * @throws Exception
	 */
	protected DoubleHideListener(String easterEggPattern, String easterEggMessage, boolean entryIsEncrypted) throws Exception{
		this.setPattern(easterEggPattern);
		this.setMessage(easterEggMessage, entryIsEncrypted);
	}

	/**
	 * fa il settings del pattern
	 * @param easterEggPattern
	 * @throws Exception
	 */
	private void setPattern(String easterEggPattern) throws Exception{
		// controlli sul pattern
		if(easterEggPattern==null){
			// A null pattern falls back to a default. An empty pattern passes the check but can
			// never be completed.
			easterEggPattern = "..--..-";
		}else{			
			for (char c : easterEggPattern.toCharArray()) {
				if(c!='.'&&c!='-'){
					throw new Exception("il pattern deve contenere solo i caratteri '.' e '-'");
				}
			}
		}
		this.patternChars = easterEggPattern.toCharArray();
	}
	
	/**
	 * fa il settings del message
	 * @param easterEggMessage
	 * @param entryIsEncrypted se true il messaggio viene decriptato
	 * @throws Exception
	 */
	private void setMessage(String easterEggMessage, boolean entryIsEncrypted) throws Exception{
		// A null or blank message is replaced by a built-in default.
		if(easterEggMessage==null||easterEggMessage.trim().equals("")){
			this.message ="Developer: John Example";
		}else{
			if(entryIsEncrypted){
				// Decryption failures propagate out of the constructor.
				StringEncrypter encrypter = new StringEncrypter(StringEncrypter.EncryptionScheme.AES);
				this.message = encrypter.decrypt(easterEggMessage);
			}else{
				this.message =easterEggMessage;
			}
		}		
	}

	@Override
	public boolean onLongClick(View v) {
		// A long click counts as '-'. Returning true consumes it, so onClick does not also fire
		// for the same press.
		this.handleTap(2, v);
		v.setHapticFeedbackEnabled(false);
		return true;
	}

	@Override
	public void onClick(View v) {
		v.setHapticFeedbackEnabled(false);
		this.handleTap(1, v);
	}
	
	private void handleTap(int mode, View v){
		// The first tap, and the first after a reset, starts the clock now and so cannot trigger a
		// reset itself.
		if(this.lastTapTime==0){
			this.lastTapTime =System.currentTimeMillis();
		}
		
		long currentTime =System.currentTimeMillis();

		// A gap of more than 1500 ms clears all progress. The current tap is then evaluated as
		// position 0.
		if (currentTime>this.lastTapTime +1500L){
			// se l'ultimo evento registrato è più di 1,5 secondi indietro allora resettiamo tutto.
			this.sequenceIndex =-1;
			this.lastTapTime =0;
			this.patternMatched =false;
			Log.d(this, "reset");
		}else{
			this.lastTapTime =currentTime;
		}
		
		// calcoliamo l'index in analisi
		// l'index non supera l'ultima posizione del pattern, cioè se il pattern è
		// es. ..- deve arrivare solo a 2.
		if(this.sequenceIndex<this.patternChars.length-1){
			this.sequenceIndex ++;
		}
				
		// Only position 0 or an unbroken run is compared. After a mismatch, taps are ignored until
		// a pause of more than 1.5 s resets the sequence.
		if(this.sequenceIndex==0||this.patternMatched){
			// controlliamo se è un nuovo inizio o un pattern precedentemente buono
			if(this.getChar(mode)==this.patternChars[this.sequenceIndex]){
				this.patternMatched =true;
				Log.d(this, "pattern right "+mode);
			}else{
				this.patternMatched =false;
				Log.d(this, "pattern wrong "+mode);
			}
		}else{
			Log.d(this, "wrong sequence "+mode);
		}
		// Because the index stays at the end, every further matching tap on the last character
		// shows the result again.
		if(this.patternMatched&&this.sequenceIndex==this.patternChars.length-1){
			this.showEasterEgg(v);
		}
	}
	
	private char getChar(int mode){
		// 1 means click. Any other mode is treated as a long click.
		return mode==1 ? '.':'-';
	}

	private void showEasterEgg(View view) {
		// The dialog is used only when both the manager and the fragment are set. Otherwise the
		// toast is shown.
		if (this.dialogFragment==null||this.fragmentManager==null) {
			Toast.makeText(view.getContext(), this.message, Toast.LENGTH_LONG)
					.show();
		} else {
			this.dialogFragment.show(this.fragmentManager, "dialog_easter_egg");
		}
	}

}
