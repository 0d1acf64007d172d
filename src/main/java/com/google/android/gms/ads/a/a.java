/*
 * Holds seven consecutive int constants in a nested static class; being compile-time constants,
 * their values are inlined into code that references them.
 */
package com.google.android.gms.ads.a;

public final class a {

  public static final class a_2 {
   /**
    * Values rise by one from s1 through s7.
    */
   public static final int s1=2131558643;
   public static final int s2=2131558644;
   public static final int s3=2131558645;
   public static final int s4=2131558646;
   public static final int s5=2131558647;
   public static final int s6=2131558648;
   public static final int s7=2131558649;
  }

}
