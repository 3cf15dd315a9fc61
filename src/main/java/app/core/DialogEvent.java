/*
 * Parcelable value for a dialog button: its text, a code and which of three button positions it
 * occupies. Writing stores text, then code, then the type, and the Parcel constructor reads them
 * back in that same order. equals needs all three fields to match, while isSameButton ignores the
 * text.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

public class DialogEvent implements Parcelable {

	public static final Creator<DialogEvent> CREATOR = new DialogButtonCreator();
	
	/**
	 * Each constant is parcelled as its ordinal, so reordering or inserting constants changes what
	 * values written earlier mean.
	 */
	public enum DialogEventType implements Parcelable{
		Positive,
		Negative,
		Neutral;
		
		public static final Creator<DialogEventType> CREATOR = new DialogEventTypeCreator();

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(ordinal());
		}
	};

	private final String text;

	private final int code;
	
	private final DialogEventType buttonType;

	public DialogEvent(String text, int code, DialogEventType buttonType) {
		this.text = text;
		this.code = code;
		this.buttonType = buttonType;
	}
	
	/**
	 * Must read in exactly the order writeToParcel writes (string, int, then the type parcelable);
	 * any mismatch shifts every later field.
	 */
	DialogEvent(Parcel in){
		text = in.readString();
		code = in.readInt();
		buttonType = in.readParcelable(getClass().getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(text);
		dest.writeInt(code);
		dest.writeParcelable(buttonType, flags);
	}
	
	/**
	 * Matches on button type and code only, so two events with different text still count as the
	 * same button.
	 */
	public boolean isSameButton(Object o){
		return o instanceof DialogEvent 
				&& ((DialogEvent)o).getButtonType() == getButtonType()
				&& ((DialogEvent)o).getCode() == getCode();
	}
	
	@Override
	public boolean equals(Object o) {
		return o instanceof DialogEvent 
				&& ((DialogEvent)o).getButtonType() == getButtonType()
				&& ((DialogEvent)o).getCode() == getCode()
				&& ((DialogEvent)o).getText().equals(text);
	}
	
	@Override
	public int hashCode() {
		// Equal events share code and type, so this stays consistent with equals; e.g. code 3 with
		// Negative (ordinal 1) gives 31.
		return (code * 10) + getButtonType().ordinal();
	}
	
	@Override
	public String toString() {
		// Gives e.g. "3 Negative Cancel" for code 3, type Negative and text Cancel.
		return String.valueOf(code) + " " + buttonType.toString() + " " + text;
	}
	
	/**
	 * Return text of button.
	 * @return String text of button
	 */
	public String getText(){
		return text;
	}
	
	/**
	 * Return code of button representing the responsibility.
	 * @return int code of button
	 */
	public int getCode(){
		return code;
	}
	
	/**
	 * Return type of button representing the position.
	 * @return DialogEventType One of {{@link DialogEventType#Positive}, {@link DialogEventType#Negative}, {@link DialogEventType#Neutral}}.
	 */
	public DialogEventType getButtonType(){
		return buttonType;
	}
}
