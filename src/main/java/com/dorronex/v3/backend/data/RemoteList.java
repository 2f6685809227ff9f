/*
 * Named ArrayList subclass holding Remote items, with no added behavior.
 */
package com.dorronex.v3.backend.data;

import java.util.ArrayList;

public class RemoteList extends ArrayList<Remote> 
{
}
