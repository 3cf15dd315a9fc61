/*
 * Declares an empty subclass of ObservedDimensions that adds no fields or behavior of its own.
 */
package app.core;

public class BaseDialogStub
  extends ObservedDimensions
{}
