// Stand-in for anjlab billing's TransactionDetails: handed along with a purchase; the app reads
// nothing from it.
package com.anjlab.android.iab.v3;

public class TransactionDetails {
}
