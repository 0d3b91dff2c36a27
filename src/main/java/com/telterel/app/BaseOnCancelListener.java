/*
 * Cancels an AsyncTask when a dialog is cancelled or a cancel view is clicked, then hands control
 * to a subclass hook. Both paths cancel the task once and drop the reference, so a later cancel
 * only runs the hook. The nested Builder makes a listener whose hooks show an optional toast, and
 * parcels only the toast settings.
 */
package com.telterel.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

public abstract class BaseOnCancelListener implements DialogInterface.OnCancelListener, View.OnClickListener {
	
	private AsyncTask<?, ?, ?> task = null;
	
	public BaseOnCancelListener(AsyncTask<?, ?, ?> task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		LogPrivate.d("BaseOnCancelListener", "onCancel");
		if (task != null) {
			// Passing false lets a running doInBackground finish instead of interrupting its
			// thread; AsyncTask then calls onCancelled rather than onPostExecute.
			task.cancel(false);
			// Clearing the reference means a second cancel, from either path, skips the task and
			// only calls onCancelImpl.
			task = null;
		}
		onCancelImpl(dialog);
	}
		
	@Override
	public void onClick(View v) {
		LogPrivate.d("BaseOnCancelListener", "onCancel");
		if (task != null) {
			task.cancel(false);
			task = null;
		}
		onCancelImpl(v);
	}
	
	/** Richiamato quando l'utente clicca all'esterno del dialog o preme il tasto back. */
	public abstract void onCancelImpl(DialogInterface dialog);
	
	/** Richiamato quando l'utente clicca sul bottone CANCEL del dialog. */
	public abstract void onCancelImpl(View view);
	
	public static class Builder implements Parcelable {
		
		private AsyncTask task;
		private String toastMessage;
		private int toastDuration;
		
		public Builder(AsyncTask task) {
			this.task = task;
		}
		/**
		 * The returned listener reads toastMessage and toastDuration from this builder each time
		 * it fires, so setters called after build still apply.
		 */
		public BaseOnCancelListener build(final Context co) {
			return new BaseOnCancelListener(this.task) {
				
				@Override
				public void onCancelImpl(DialogInterface dialog) {
					showToast();
				}
				
				@Override
				public void onCancelImpl(View v) {
					showToast();
				}
				
				private void showToast() {
					// With no message set, cancelling shows nothing.
					if (toastMessage != null) {
						int duration = Toast.LENGTH_SHORT;
						// Any value other than LENGTH_LONG, including the default 0 or an unknown
						// 7, falls back to LENGTH_SHORT.
						if(toastDuration == Toast.LENGTH_LONG)
							duration = Toast.LENGTH_LONG;
						Toast.makeText(co, toastMessage, duration).show();
					}
				}
			};
		}
		public Builder setToastMessage(String toastMessage) {
			this.toastMessage = toastMessage;
			return this;
		}
		public Builder setToastDuration(int toastDuration) {
			this.toastDuration = toastDuration;
			return this;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The task itself cannot be written to a parcel; a restored builder has no task.
			dest.writeString(toastMessage);
			dest.writeInt(toastDuration);
		}
		
		
		protected Builder(Parcel in) {
			toastMessage = in.readString();
			toastDuration = in.readInt();
		}
		
		public static final Parcelable.Creator<Builder> CREATOR = new Parcelable.Creator<Builder>() {
			@Override
			public Builder createFromParcel(Parcel source) {
				return new Builder(source);
			}
			@Override
			public Builder[] newArray(int size) {
				return new Builder[size];
			}
		};
	}

}
