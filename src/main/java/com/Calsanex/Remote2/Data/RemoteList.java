package com.Calsanex.Remote2.Data;

import java.util.ArrayList;

/**
 * Named list type used with ElementClass naming Remote.
 */
public class RemoteList extends ArrayList<Remote> 
{
}
