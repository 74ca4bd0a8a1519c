// Stand-in for Firebase JobDispatcher's Constraint: conditions a job asks for.
package com.firebase.jobdispatcher;

public final class Constraint {
    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {
    }
}
