package com.Calsanex.Remote2.Data;

/**
 * Boolean wrappers, so an absent flag stays null rather than false.
 */
public class Capabilities
{
    public Boolean Grid;
    public Boolean Sync;
    public Boolean Actions;
    public Boolean Fast;
}
