/*
 * Holds an empty nested permission class and declares nothing else.
 */
package com.torvovan.lovetest;

public final class Manifest {
  public static final class permission {
  }
}
