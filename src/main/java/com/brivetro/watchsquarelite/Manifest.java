/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.brivetro.watchsquarelite;

public final class Manifest {
public final static class permission {
public final static String	C2D_MESSAGE="com.brivetro.watchsquarelite.permission.C2D_MESSAGE";
}
}
