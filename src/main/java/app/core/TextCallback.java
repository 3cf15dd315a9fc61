/*
 * Callback interface that passes a single string to its implementer.
 */
package app.core;

public interface TextCallback
{
  void onText(String text);
}
