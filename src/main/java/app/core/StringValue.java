/*
 * Holds a string as a TypedValue of type String. getValue and getText return the same stored
 * reference.
 */
package app.core;

public class StringValue extends TypedValue {
   private final String text;

   public StringValue(String text) {
      super(ValueType.String, false);
      this.text = text;
   }

   @Override
   public Object getValue() {
      return this.text;
   }

   public String getText() {
      return this.text;
   }
}
