/*
 * Holds two permission-name strings as constants under a nested permission class.
 */
package com.bb.vtc;

public final class Manifest {

    public final static class permission {

        public final static String C2D_MESSAGE = "com.hani.permission.C2D_MESSAGE";

        public final static String MAPS_RECEIVE = "com.hani.permission.MAPS_RECEIVE";

    }

}
