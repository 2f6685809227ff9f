package com.revenuecat.purchases.models;

/**
 * Stand-in for the billing SDK's (RevenueCat) store transaction. The stand-in makes none; the
 * type is only passed to purchase callbacks.
 */
public class StoreTransaction
{
}
