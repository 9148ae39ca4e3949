/*
 * Declares calls to set a duration, a target number, an end callback, and start.
 */
package com.raldenex.raldenex;

public interface IRiseNumber {
	  public void setDuration(long base);
      public void withNumber(int number);
      public void withNumber(float number) ;
      public void start();
      public void setOnEndListener(RiseNumberTextView.EndListener callback);
}
