package br.com.mibevel.store;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  /**
   * The permission name is the application id followed by the C2D_MESSAGE suffix.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "com.root.mrcat.Activities.permission.C2D_MESSAGE";
  }
}
